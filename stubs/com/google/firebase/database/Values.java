/*
 * Part of the Firebase Realtime Database stand-in (no Firebase artifact is served): JSON values of
 * the tree (String, Long, Double, Boolean, and key-ordered maps for objects and arrays), Firebase's
 * orderings, and conversion between them and the app's classes through their fields.
 */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class Values {
    /** Keys that are 32-bit integers come first, by value; the others follow as strings. */
    static final Comparator<String> KEYS = (a, b) -> {
        Integer x = index(a);
        Integer y = index(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        return x != null ? -1 : y != null ? 1 : a.compareTo(b);
    };

    private Values() {
    }

    private static Integer index(String key) {
        try {
            return key.matches("-?[1-9][0-9]*|0") ? Integer.valueOf(key) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object node) {
        return (Map<String, Object>) node;
    }

    static String join(String path, String child) {
        StringBuilder result = new StringBuilder(path);
        for (String key : child.split("/")) {
            if (!key.isEmpty()) {
                result.append(result.length() == 0 ? "" : "/").append(key);
            }
        }
        return result.toString();
    }

    static Object at(Object node, String path) {
        for (String key : join("", path).split("/")) {
            if (!key.isEmpty()) {
                node = node instanceof Map ? map(node).get(key) : null;
            }
        }
        return node;
    }

    /** Firebase's order of child values: missing, false, true, numbers, strings, objects. */
    static int compare(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0 || rank(a) < 3 || rank(a) > 4) {
            return c;
        }
        return a instanceof Number ? Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue()) : ((String) a).compareTo((String) b);
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? ((Boolean) v ? 2 : 1) : v instanceof Number ? 3 : v instanceof String ? 4 : 5;
    }

    /** A JSON value of the tree for a written value: nulls and empty objects drop out. */
    static Object toJson(Object o) {
        if (o == null || o == JSONObject.NULL) {
            return null;
        }
        if (o instanceof String || o instanceof Boolean) {
            return o;
        }
        if (o instanceof Double || o instanceof Float) {
            double d = ((Number) o).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Object) (long) d : (Object) d;
        }
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        // Firebase's own mapper refuses a Character and asks for a String instead; here it is
        // written as a one-letter string.
        if (o instanceof Character || o instanceof Enum) {
            return o instanceof Enum ? ((Enum<?>) o).name() : o.toString();
        }
        Map<String, Object> map = new TreeMap<>(KEYS);
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                put(map, String.valueOf(e.getKey()), e.getValue());
            }
        } else if (o instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) o) {
                put(map, String.valueOf(i++), item);
            }
        } else if (o instanceof JSONObject) {
            JSONObject json = (JSONObject) o;
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                put(map, key, json.opt(key));
            }
        } else if (o instanceof JSONArray) {
            JSONArray json = (JSONArray) o;
            for (int i = 0; i < json.length(); i++) {
                put(map, String.valueOf(i), json.opt(i));
            }
        } else {
            try {
                // Every non-static, non-transient field is written, private ones included;
                // Firebase's mapper writes only public fields and getters and skips those marked
                // @Exclude, which nothing here looks for.
                for (Field f : fields(o.getClass())) {
                    put(map, f.getName(), f.get(o));
                }
            } catch (IllegalAccessException e) {
                throw new DatabaseException("Can't write " + o.getClass().getName(), e);
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void put(Map<String, Object> map, String key, Object value) {
        Object json = toJson(value);
        if (json != null) {
            map.put(key, json);
        }
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !f.isSynthetic() && f.getName().indexOf('$') < 0) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static Class<?> raw(Type type) {
        if (type instanceof ParameterizedType) {
            return raw(((ParameterizedType) type).getRawType());
        }
        if (type instanceof WildcardType) {
            return raw(((WildcardType) type).getUpperBounds()[0]);
        }
        return type instanceof Class ? (Class<?>) type : Object.class;
    }

    private static Type argument(Type type, int i) {
        if (type instanceof WildcardType) {
            return argument(((WildcardType) type).getUpperBounds()[0], i);
        }
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[i] : Object.class;
    }

    /** The value as the given type: numbers between number types, objects into maps, lists or classes. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object value, Type type) {
        Class<?> c = raw(type);
        // With Object as the target, a stored map comes back as a map even when its keys are 0, 1,
        // 2 and so on; Firebase gives a List for such array-like nodes.
        if (value == null || c == Object.class || c.isInstance(value) && !(value instanceof Map)) {
            return value;
        }
        if (value instanceof Boolean && c == boolean.class) {
            return value;
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            if (c == int.class || c == Integer.class) {
                return n.intValue();
            } else if (c == long.class || c == Long.class) {
                return n.longValue();
            } else if (c == double.class || c == Double.class) {
                return n.doubleValue();
            } else if (c == float.class || c == Float.class) {
                return n.floatValue();
            }
        }
        if (value instanceof String && c.isEnum()) {
            return Enum.valueOf((Class<Enum>) c, (String) value);
        }
        if (value instanceof Map) {
            Map<String, Object> map = map(value);
            if (c.isAssignableFrom(HashMap.class)) {
                Map<String, Object> result = new HashMap<>();
                for (Map.Entry<String, Object> e : map.entrySet()) {
                    result.put(e.getKey(), convert(e.getValue(), argument(type, 1)));
                }
                return result;
            }
            if (c.isAssignableFrom(ArrayList.class)) {
                List<Object> result = new ArrayList<>();
                for (Object item : map.values()) {
                    result.add(convert(item, argument(type, 0)));
                }
                return result;
            }
            return fill(c, map);
        }
        throw new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to " + c.getName());
    }

    private static Object fill(Class<?> type, Map<String, Object> map) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object result = constructor.newInstance();
            // Fields are set by name whatever their access; Firebase uses only public fields and
            // setters, and it logs a warning for a key with no match, which is skipped silently
            // here.
            for (Field f : fields(type)) {
                Object value = convert(map.get(f.getName()), f.getGenericType());
                if (value != null) {
                    f.set(result, value);
                }
            }
            return result;
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + type.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't read " + type.getName(), e);
        }
    }
}
