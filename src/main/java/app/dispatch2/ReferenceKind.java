/*
 * Four shared kind constants, ENUM, CLASS, OBJECT and NULL, each built with value 1, so the value
 * does not separate them.
 */
package app.dispatch2;

public final class ReferenceKind extends com.bumptech.glide.e_2 {
   public static final ReferenceKind ENUM = new ReferenceKind(1);
   public static final ReferenceKind CLASS = new ReferenceKind(1);
   public static final ReferenceKind OBJECT = new ReferenceKind(1);
   public static final ReferenceKind NULL = new ReferenceKind(1);

   public ReferenceKind(int value) {
      super(value);
   }
}
