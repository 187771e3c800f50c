/*
 * Turns one stored value into an iterator according to kind: 0 reads lines from a BufferedReader
 * through LineIterator, 1 calls create on the stored h block with a new j_2 as both arguments, 2
 * returns a stored iterator, 3 wraps a string in d_2, and any other kind asks a stored Iterable.
 */
package app.io;

import dj.p_2;

import java.util.Iterator;

import app.util.sequence.i_2;
import app.util.sequence.j_2;

import kj.d_2;

import app.coroutines2.h;

public final class KindedIterable implements i_2 {
   public final int kind;
   public final Object value;

   public KindedIterable(p_2 block) {
      this.kind = 1;
      this.value = (h)block;
   }

   @Override
   public final Iterator iterator() {
      Iterator result;
      switch(this.kind) {
      case 0:
         result = new LineIterator(this);
         break;
      case 1:
         h block = (h)this.value;
         j_2 iterator = new j_2();
         iterator.d = block.create(iterator, iterator);
         result = iterator;
         break;
      case 2:
         result = (Iterator)this.value;
         break;
      case 3:
         result = new d_2((String)this.value);
         break;
      default:
         result = ((Iterable)this.value).iterator();
      }

      return result;
   }

   public KindedIterable(Object value, int kind) {
      this.kind = kind;
      this.value = value;
   }
}
