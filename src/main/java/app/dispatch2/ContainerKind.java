/*
 * Two shared kind constants, ARRAY and MAP, each built with the same value 1.
 */
package app.dispatch2;

public final class ContainerKind extends com.bumptech.glide.e_2 {
   public static final ContainerKind ARRAY = new ContainerKind(1);
   public static final ContainerKind MAP = new ContainerKind(1);

   public ContainerKind(int value) {
      super(value);
   }
}
