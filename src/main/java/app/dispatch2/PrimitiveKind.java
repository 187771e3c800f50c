/*
 * Nine shared kind constants for boolean, the integer and floating types, char and string, each
 * passing the same value 1 to the superclass constructor, so that value does not tell them apart.
 */
package app.dispatch2;

public final class PrimitiveKind extends com.bumptech.glide.e_2 {
   public static final PrimitiveKind BOOLEAN = new PrimitiveKind(1);
   public static final PrimitiveKind INT = new PrimitiveKind(1);
   public static final PrimitiveKind LONG = new PrimitiveKind(1);
   public static final PrimitiveKind FLOAT = new PrimitiveKind(1);
   public static final PrimitiveKind DOUBLE = new PrimitiveKind(1);
   public static final PrimitiveKind CHAR = new PrimitiveKind(1);
   public static final PrimitiveKind BYTE = new PrimitiveKind(1);
   public static final PrimitiveKind SHORT = new PrimitiveKind(1);
   public static final PrimitiveKind STRING = new PrimitiveKind(1);

   public PrimitiveKind(int value) {
      super(value);
   }
}
