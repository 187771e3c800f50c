/*
 * Writes characters and strings to an Appendable, in one of two modes chosen at construction. The
 * general mode turns each IOException into an unchecked WrappedException. The StringBuilder mode
 * appends directly, with no exception handling. Both append methods return this for chaining.
 * Static helpers lowercase and trim strings, treating null as an empty string.
 */
package app.textutil;

import java.io.IOException;
import java.util.Locale;

import am.WrappedException;

public final class AppendableWriter {
   public static final String[] FORM_ELEMENT_NAMES = new String[]{"input", "keygen", "object", "select", "textarea"};
   // 0: any Appendable, I/O errors are wrapped; 1: the target is a StringBuilder
   public final int kind;
   public final Appendable out;

   public AppendableWriter(Appendable a, int kind) {
      this.kind = kind;
      this.out = a;
   }

   /**
    * Uses Locale.ROOT so the result does not change with the device's default locale; null gives
    * "" instead of throwing.
    */
   public static String toLowerCase(String str) {
      return str != null ? str.toLowerCase(Locale.ROOT) : "";
   }

   public static String normalize(String str) {
      return toLowerCase(str).trim();
   }

   /**
    * A null builder gets kind 0, so it never reaches the StringBuilder cast in append or toString.
    */
   public static AppendableWriter forBuilder(StringBuilder b) {
      if (b != null) {
         return new AppendableWriter(b, 1);
      }
      return new AppendableWriter(b, 0);
   }

   public AppendableWriter append(char c) {
      switch (this.kind) {
         case 0:
            try {
               this.out.append(c);
               return this;
            } catch (IOException e) {
               throw new WrappedException(0, e);
            }
         default:
            ((StringBuilder) this.out).append(c);
            return this;
      }
   }

   public AppendableWriter append(String str) {
      switch (this.kind) {
         case 0:
            try {
               this.out.append(str);
               return this;
            } catch (IOException e) {
               throw new WrappedException(0, e);
            }
         default:
            ((StringBuilder) this.out).append((CharSequence) str);
            return this;
      }
   }

   @Override
   public String toString() {
      // Only a StringBuilder target returns its accumulated text; kind 0 falls back to
      // Object.toString.
      switch (this.kind) {
         case 1:
            return ((StringBuilder) this.out).toString();
         default:
            return super.toString();
      }
   }
}
