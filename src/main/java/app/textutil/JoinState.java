/*
 * Mutable state for one delimiter join: a borrowed buffer, the delimiter, and whether nothing has
 * been appended yet.
 */
package app.textutil;

public final class JoinState {
   public final String delimiter;
   public StringBuilder buffer;
   public boolean first;

   public JoinState(String delimiter) {
      this.buffer = StringBuilders.borrow();
      this.first = true;
      this.delimiter = delimiter;
   }
}
