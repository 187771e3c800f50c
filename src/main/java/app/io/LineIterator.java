/*
 * Yields the lines of the BufferedReader stored in a KindedIterable one at a time, reading one
 * line ahead: hasNext caches the next line, next hands it out and clears the cache, and a null
 * from readLine ends the sequence for good.
 */
package app.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Iterator;

import ej.a_2;

public final class LineIterator implements Iterator, a_2 {
   public final KindedIterable source;
   public String pendingLine;
   public boolean endReached;

   public LineIterator(KindedIterable source) {
      this.source = source;
   }

   @Override
   public final boolean hasNext() {
      try {
         // Reads only when nothing is cached, so calling hasNext twice does not skip a line, and
         // endReached stops any read after the first null.
         if (this.pendingLine == null && !this.endReached) {
            String line = ((BufferedReader)this.source.value).readLine();
            this.pendingLine = line;
            if (line == null) {
               this.endReached = true;
            }
         }
      } catch (IOException e) {
         // Iterator methods cannot declare IOException, so the original exception propagates
         // unchecked.
         throw sneakyThrow(e);
      }

      boolean hasLine;
      if (this.pendingLine != null) {
         hasLine = true;
      } else {
         hasLine = false;
      }

      return hasLine;
   }

   @Override
   public final Object next() {
      Object result;
      if (this.hasNext()) {
         String line = this.pendingLine;
         this.pendingLine = null;
         line.getClass();
         result = line;
      } else {
         l4.a_2.c();
         result = null;
      }

      return result;
   }

   @Override
   public final void remove() {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
