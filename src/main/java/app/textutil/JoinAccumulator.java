/*
 * Adds one CharSequence to a JoinState, writing the delimiter first unless nothing was added yet,
 * so "a" then "b" under "," gives "a,b".
 */
package app.textutil;

import java.util.function.BiConsumer;

import bm.HexCodec;

public final class JoinAccumulator implements BiConsumer {
   @Override
   public void accept(Object state, Object element) {
      JoinState st = (JoinState) state;
      CharSequence value = (CharSequence) element;
      HexCodec.checkNotNull(st.buffer);
      if (!st.first) {
         st.buffer.append(st.delimiter);
      }

      st.buffer.append(value);
      st.first = false;
   }
}
