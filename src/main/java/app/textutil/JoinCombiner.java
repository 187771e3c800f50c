/*
 * Merges two partial results: kind 0 appends the second JoinState's text to the first, and any
 * other kind keeps the second String and drops the first.
 */
package app.textutil;

import java.util.function.BinaryOperator;

import bm.HexCodec;

public final class JoinCombiner implements BinaryOperator {
   public final int kind;

   public JoinCombiner(int kind) {
      this.kind = kind;
   }

   @Override
   public Object apply(Object a, Object b) {
      switch (this.kind) {
         case 0:
            JoinState first = (JoinState)a;
            JoinState second = (JoinState)b;
            // The second state's buffer becomes text and is set to null, so only first holds the
            // merged result; "a,b" and "c" under "," give "a,b,c".
            String secondValue = StringBuilders.release(second.buffer);
            second.buffer = null;
            HexCodec.checkNotNull(first.buffer);
            // The delimiter joins the two parts only when both hold elements.
            if (!first.first && !second.first) first.buffer.append(first.delimiter);
            first.first &= second.first;
            first.buffer.append(secondValue);
            return first;
         default:
            String first1 = (String)a;
            String second1 = (String)b;
            return second1;
      }
   }
}
