/*
 * Describes a type: name, annotations, nullability, inline flag, an e_2 from getSuperclass,
 * element count, lookup by name, and per-index name, type, nullability and annotations.
 */
package app.dispatch2;

import java.util.List;

public interface TypeDescriptor {
   String getName();

   List getAnnotations();

   boolean isNullable();

   TypeDescriptor getParamType(int index);

   boolean isParamNullable(int index);

   int getFieldCount();

   int indexOfName(String name);

   com.bumptech.glide.e_2 getSuperclass();

   String getParamName(int index);

   List getParamAnnotations(int index);

   boolean isInline();
}
