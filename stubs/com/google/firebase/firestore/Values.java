// Stand-in for Firestore's value handling: stored forms, ordering, field transforms and POJO mapping.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Values {

    private Values() {
    }

    /** The stored form of a value the app hands in: integers become Long, decimals Double, POJOs maps. */
    static Object toStore(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Timestamp
                || v instanceof DocumentReference || v instanceof FieldValue) {
            return v;
        }
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        // A Character or an enum is stored by its toString() here, while Firestore's mapper stores
        // an enum by its name (or its @PropertyName) and rejects a Character.
        if (v instanceof Character || v instanceof Enum) {
            return v.toString();
        }
        if (v instanceof Date) {
            return new Timestamp((Date) v);
        }
        if (v instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Map keys must be strings: " + e.getKey());
                }
                out.put((String) e.getKey(), toStore(e.getValue()));
            }
            return out;
        }
        if (v instanceof Collection) {
            List<Object> out = new ArrayList<>();
            for (Object o : (Collection<?>) v) {
                out.add(toStore(o));
            }
            return out;
        }
        // Java arrays become lists here, whereas Firestore's mapper rejects arrays and asks for
        // Lists instead.
        if (v.getClass().isArray()) {
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < Array.getLength(v); i++) {
                out.add(toStore(Array.get(v, i)));
            }
            return out;
        }
        return beanToMap(v);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> toStoreMap(Object data) {
        Object v = toStore(data);
        if (!(v instanceof Map)) {
            throw new IllegalArgumentException("Invalid data: a document must be a map or a POJO, not " + data);
        }
        return (Map<String, Object>) v;
    }

    /** Public getters and public fields, named as Firestore names bean properties (or by @PropertyName). */
    private static Map<String, Object> beanToMap(Object bean) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Method m : bean.getClass().getMethods()) {
            String name = m.getName();
            if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                    || m.getDeclaringClass() == Object.class) {
                continue;
            }
            String prop;
            if (name.startsWith("get") && name.length() > 3) {
                prop = name.substring(3);
            } else if (name.startsWith("is") && name.length() > 2
                    && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
                prop = name.substring(2);
            } else {
                continue;
            }
            PropertyName pn = m.getAnnotation(PropertyName.class);
            if (documentIdField(bean.getClass(), decapitalize(prop)) != null) {
                continue;
            }
            try {
                out.put(pn != null ? pn.value() : decapitalize(prop), toStore(m.invoke(bean)));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Could not serialize " + bean.getClass().getName(), e);
            }
        }
        for (Field f : bean.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) {
                continue;
            }
            PropertyName pn = f.getAnnotation(PropertyName.class);
            String prop = pn != null ? pn.value() : f.getName();
            if (!out.containsKey(prop) && f.getAnnotation(DocumentId.class) == null) {
                try {
                    out.put(prop, toStore(f.get(bean)));
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException("Could not serialize " + bean.getClass().getName(), e);
                }
            }
        }
        return out;
    }

    private static String decapitalize(String s) {
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) {
            c[i] = Character.toLowerCase(c[i]);
        }
        return new String(c);
    }

    /** A copy that shares no map or list with the store. */
    @SuppressWarnings("unchecked")
    static Object copy(Object v) {
        if (v instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                out.put(e.getKey(), copy(e.getValue()));
            }
            return out;
        }
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<Object>) v) {
                out.add(copy(o));
            }
            return out;
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> copyMap(Map<String, Object> m) {
        return (Map<String, Object>) copy(m);
    }

    // ---- Ordering, as Firestore orders values of mixed types ----

    static int typeOrder(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Timestamp) return 3;
        if (v instanceof String) return 4;
        if (v instanceof DocumentReference) return 6;
        if (v instanceof List) return 8;
        if (v instanceof Map) return 9;
        // Any type not listed above ranks after maps here, where Firestore would place bytes
        // between strings and references, and geopoints between references and arrays.
        return 10;
    }

    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        int ta = typeOrder(a), tb = typeOrder(b);
        if (ta != tb) {
            return Integer.compare(ta, tb);
        }
        switch (ta) {
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                if (a instanceof Long && b instanceof Long) {
                    return Long.compare((Long) a, (Long) b);
                }
                // NaN sorts above every number here through Double.compare, while Firestore orders
                // NaN before all other numbers.
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3:
                return ((Timestamp) a).compareTo((Timestamp) b);
            case 4:
                // Strings compare by UTF-16 code units here, while Firestore orders them by their
                // UTF-8 bytes, and the two differ between characters outside the Basic
                // Multilingual Plane and those from U+E000 up.
                return ((String) a).compareTo((String) b);
            case 6:
                return ((DocumentReference) a).getPath().compareTo(((DocumentReference) b).getPath());
            case 8: {
                List<Object> la = (List<Object>) a, lb = (List<Object>) b;
                for (int i = 0; i < Math.min(la.size(), lb.size()); i++) {
                    int c = compare(la.get(i), lb.get(i));
                    if (c != 0) return c;
                }
                return Integer.compare(la.size(), lb.size());
            }
            case 9: {
                Iterator<Map.Entry<String, Object>> ia = new TreeMap<>((Map<String, Object>) a).entrySet().iterator();
                Iterator<Map.Entry<String, Object>> ib = new TreeMap<>((Map<String, Object>) b).entrySet().iterator();
                while (ia.hasNext() && ib.hasNext()) {
                    Map.Entry<String, Object> ea = ia.next(), eb = ib.next();
                    int c = ea.getKey().compareTo(eb.getKey());
                    if (c == 0) c = compare(ea.getValue(), eb.getValue());
                    if (c != 0) return c;
                }
                return Boolean.compare(ia.hasNext(), ib.hasNext());
            }
            case 0:
                return 0;
            default:
                return a.equals(b) ? 0 : Integer.compare(System.identityHashCode(a), System.identityHashCode(b));
        }
    }

    static boolean same(Object a, Object b) {
        return compare(a, b) == 0;
    }

    // ---- Writes ----

    /** Applies a FieldValue to the value a field held before (null when it had none). */
    static Object transform(FieldValue t, Object old) {
        switch (t.kind) {
            case INCREMENT:
                Number by = (Number) t.operand;
                if (!(old instanceof Number)) return by;
                // Long addition wraps on overflow here (Long.MAX_VALUE plus 1 gives
                // Long.MIN_VALUE), while Firestore caps an integer increment at Long.MAX_VALUE or
                // Long.MIN_VALUE.
                if (old instanceof Long && by instanceof Long) return (Long) old + (Long) by;
                return ((Number) old).doubleValue() + by.doubleValue();
            case ARRAY_UNION: {
                List<Object> out = old instanceof List ? new ArrayList<>((List<?>) old) : new ArrayList<>();
                for (Object e : (List<?>) t.operand) {
                    if (!containsValue(out, e)) out.add(e);
                }
                return out;
            }
            case ARRAY_REMOVE: {
                List<Object> out = new ArrayList<>();
                if (old instanceof List) {
                    for (Object e : (List<?>) old) {
                        if (!containsValue((List<?>) t.operand, e)) out.add(e);
                    }
                }
                return out;
            }
            default:
                throw new IllegalStateException();
        }
    }

    static boolean containsValue(List<?> list, Object v) {
        for (Object e : list) {
            if (same(e, v)) return true;
        }
        return false;
    }

    /** Puts the fields of data into target: nested maps merge when merge is set; FieldValues apply. */
    @SuppressWarnings("unchecked")
    static void apply(Map<String, Object> target, Map<String, Object> data, boolean merge) {
        for (Map.Entry<String, Object> e : data.entrySet()) {
            String k = e.getKey();
            Object v = e.getValue();
            if (v instanceof FieldValue) {
                if (((FieldValue) v).kind == FieldValue.Kind.DELETE) {
                    target.remove(k);
                } else {
                    target.put(k, transform((FieldValue) v, target.get(k)));
                }
            } else if (v instanceof Map && (merge || hasTransforms(v))) {
                Object old = target.get(k);
                Map<String, Object> sub = merge && old instanceof Map
                        ? new LinkedHashMap<>((Map<String, Object>) old) : new LinkedHashMap<>();
                apply(sub, (Map<String, Object>) v, merge);
                target.put(k, sub);
            } else {
                target.put(k, copy(v));
            }
        }
    }

    @SuppressWarnings("unchecked")
    static boolean hasTransforms(Object v) {
        if (v instanceof FieldValue) return true;
        if (v instanceof Map) {
            for (Object o : ((Map<String, Object>) v).values()) {
                if (hasTransforms(o)) return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    static boolean hasDelete(Object v) {
        if (v instanceof FieldValue) return ((FieldValue) v).kind == FieldValue.Kind.DELETE;
        if (v instanceof Map) {
            for (Object o : ((Map<String, Object>) v).values()) {
                if (hasDelete(o)) return true;
            }
        }
        return false;
    }

    // ---- Reading into the app's classes (Gson, fields named as stored or by @PropertyName) ----

    static final Gson GSON = new GsonBuilder()
            .setFieldNamingStrategy(Values::storedName)
            .registerTypeAdapterFactory(new KeyCaseFactory())
            .create();

    static <T> T toObject(Object value, Class<T> type) {
        if (value == null) {
            return null;
        }
        // Gson sets fields directly and can build an object without running any constructor, while
        // Firestore's mapper uses setters where present and throws for a class that has no
        // no-argument constructor.
        return GSON.fromJson(GSON.toJsonTree(value), type);
    }

    /** The field of that name marked @DocumentId, if any. */
    private static Field documentIdField(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name) && f.getAnnotation(DocumentId.class) != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Fills the object's @DocumentId fields with the id of the document it was read from. */
    static <T> T withDocumentId(T object, String id) {
        for (Class<?> c = object == null ? null : object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getAnnotation(DocumentId.class) != null) {
                    try {
                        f.setAccessible(true);
                        f.set(object, id);
                    } catch (IllegalAccessException e) {
                        throw new IllegalArgumentException("Could not set the document id of " + c.getName(), e);
                    }
                }
            }
        }
        return object;
    }

    private static String storedName(Field f) {
        PropertyName pn = f.getAnnotation(PropertyName.class);
        if (pn != null) {
            return pn.value();
        }
        for (Method m : f.getDeclaringClass().getDeclaredMethods()) {
            String n = m.getName();
            String prop = n.startsWith("get") || n.startsWith("set") ? n.substring(3)
                    : n.startsWith("is") ? n.substring(2) : null;
            pn = m.getAnnotation(PropertyName.class);
            if (pn != null && prop != null && prop.equalsIgnoreCase(f.getName())) {
                return pn.value();
            }
        }
        return f.getName();
    }

    /** A stored key that differs from a field's name only in case (a bean property name) still fills it. */
    private static final class KeyCaseFactory implements TypeAdapterFactory {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<?> raw = type.getRawType();
            String pkg = raw.getName();
            if (raw.isPrimitive() || raw.isArray() || raw.isEnum() || Collection.class.isAssignableFrom(raw)
                    || Map.class.isAssignableFrom(raw) || pkg.startsWith("java.") || pkg.startsWith("android.")
                    || pkg.startsWith("kotlin.") || pkg.startsWith("com.google.")) {
                return null;
            }
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
            final Map<String, String> names = new HashMap<>();
            for (Class<?> c = raw; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    String n = storedName(f);
                    names.put(n.toLowerCase(java.util.Locale.US), n);
                }
            }
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    delegate.write(out, value);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    JsonElement tree = TypeAdapters.JSON_ELEMENT.read(in);
                    if (tree.isJsonObject()) {
                        JsonObject o = tree.getAsJsonObject();
                        for (String k : new ArrayList<>(o.keySet())) {
                            String n = names.get(k.toLowerCase(java.util.Locale.US));
                            if (n != null && !n.equals(k) && !o.has(n)) {
                                o.add(n, o.remove(k));
                            }
                        }
                    }
                    return delegate.fromJsonTree(tree);
                }
            };
        }
    }
}
