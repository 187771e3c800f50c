/*
 * One shared kind constant, SINGLE, built with the value 1.
 */
package app.dispatch2;

public final class SingleKind extends com.bumptech.glide.e_2 {
   public static final SingleKind SINGLE = new SingleKind(1);

   public SingleKind(int value) {
      super(value);
   }
}
