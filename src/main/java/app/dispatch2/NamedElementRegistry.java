/*
 * Records elements in registration order in parallel lists: register appends the name, its
 * descriptor, o_2.a and FALSE together, so index i in names, items, defaults and flags refers to
 * one element.
 */
package app.dispatch2;

import java.util.ArrayList;
import java.util.HashSet;

import qi.o_2;

public final class NamedElementRegistry {
   public final String name;
   public final ArrayList names;
   public final HashSet nameSet;
   public final ArrayList items;
   public final ArrayList defaults;
   public final ArrayList flags;

   public NamedElementRegistry(String name) {
      this.name = name;
      this.names = new ArrayList();
      this.nameSet = new HashSet();
      this.items = new ArrayList();
      this.defaults = new ArrayList();
      this.flags = new ArrayList();
   }

   public static void register(NamedElementRegistry registry, String elementName, TypeDescriptor descriptor) {
      // A null registry or descriptor throws here, before anything changes.
      registry.getClass();
      descriptor.getClass();
      // A repeated name makes HashSet.add return false, so registering "id" twice throws
      // IllegalArgumentException and leaves all four lists unchanged.
      if (!registry.nameSet.add(elementName)) {
         StringBuilder builder = new StringBuilder("Element with name '");
         builder.append(elementName);
         builder.append("' is already registered in ");
         builder.append(registry.name);
         String message = builder.toString();
         throw new IllegalArgumentException(message.toString());
      } else {
         registry.names.add(elementName);
         registry.items.add(descriptor);
         registry.defaults.add(o_2.a);
         registry.flags.add(Boolean.FALSE);
      }
   }
}
