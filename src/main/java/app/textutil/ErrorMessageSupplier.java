/*
 * Builds a new object from the stored message on each get() call, with kind choosing which one.
 * Kind 0 gives a fresh JoinState that uses the message as its delimiter. Kinds 1 to 4, and any
 * other kind, give an exception whose text includes the message.
 */
package app.textutil;

import java.util.function.Supplier;

import lm.ParsingException;

public final class ErrorMessageSupplier implements Supplier {
   public final int kind;
   public final String message;

   public ErrorMessageSupplier(String m, int kind) {
      this.kind = kind;
      this.message = m;
   }

   @Override
   public Object get() {
      switch (this.kind) {
         case 0:
            return new JoinState(this.message);
         case 1:
            return new ParsingException("Could not parse upload date \"" + this.message + "\"");
         case 2:
            return new ParsingException("not a valid locale language code: " + this.message);
         case 3:
            return new IllegalArgumentException("Not a localization code: ".concat(this.message));
         case 4:
            return new ParsingException("Unable to parse the date: " + this.message);
         default:
            return new ParsingException("Cannot convert this language to a locale: ".concat(this.message));
      }
   }
}
