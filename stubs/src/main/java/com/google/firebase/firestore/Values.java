/*
 * Part of the Cloud Firestore stand-in (no public API of its own): the values the store keeps and how they
 * come in and go out. Stored values are null, Boolean, Long, Double, String, Timestamp, List and
 * Map<String, Object>. Writes turn ints, floats, Dates, enums (by name) and model objects (their fields, by
 * @PropertyName or field name) into those; toObject builds a model back through its no-argument
 * constructor, setting each document field on the setter or field of that name, converting numbers,
 * Timestamp/Date, enums by name, and nested lists, maps and models.
 */
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Values {
  /** What fieldValue gives for a field the document does not have (a stored null is null). */
  static final Object MISSING = new Object();

  private static final Map<Class<?>, Map<String, Property>> PROPERTIES = new ConcurrentHashMap<>();

  private Values() {}

  // Writes

  @SuppressWarnings("unchecked")
  static Map<String, Object> encodeDocument(Object data) {
    Object encoded = encode(data);
    if (!(encoded instanceof Map)) {
      throw new IllegalArgumentException("A document must be a map or a model object, not " + data);
    }
    return (Map<String, Object>) encoded;
  }

  /** A stored value (a new copy) for a value given by the app. */
  static Object encode(Object value) {
    if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long
        || value instanceof Double || value instanceof Timestamp) {
      return value;
    }
    // Short and Byte become longs here, whereas the library's mapper rejects numbers other than
    // int, long, float and double.
    if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
      return ((Number) value).longValue();
    }
    // Any other Number, BigDecimal included, becomes a double here; the library's mapper throws
    // for these types.
    if (value instanceof Number) {
      return ((Number) value).doubleValue();
    }
    // The library's mapper rejects Character values; this stub stores them as one-character
    // strings.
    if (value instanceof Character) {
      return value.toString();
    }
    if (value instanceof Date) {
      return new Timestamp((Date) value);
    }
    if (value instanceof Enum) {
      return ((Enum<?>) value).name();
    }
    if (value instanceof Map) {
      Map<String, Object> map = new LinkedHashMap<>();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        if (!(entry.getKey() instanceof String)) {
          throw new IllegalArgumentException("Map keys must be strings: " + entry.getKey());
        }
        map.put((String) entry.getKey(), encode(entry.getValue()));
      }
      return map;
    }
    if (value instanceof Collection) {
      List<Object> list = new ArrayList<>();
      for (Object item : (Collection<?>) value) {
        list.add(encode(item));
      }
      return list;
    }
    // Java arrays become lists here, while the library's mapper throws and asks for a List.
    if (value.getClass().isArray()) {
      List<Object> list = new ArrayList<>();
      for (int i = 0; i < Array.getLength(value); i++) {
        list.add(encode(Array.get(value, i)));
      }
      return list;
    }
    Map<String, Object> map = new LinkedHashMap<>();
    for (Property property : properties(value.getClass()).values()) {
      // Only fields are written. The library's mapper also writes public getters and skips
      // non-public fields, so a property with only a getter is dropped here.
      if (property.field != null) {
        map.put(property.name, encode(property.read(value)));
      }
    }
    return map;
  }

  /** old with update's fields put in, maps inside merged the same way. */
  @SuppressWarnings("unchecked")
  static Map<String, Object> merge(Map<String, Object> old, Map<String, Object> update) {
    Map<String, Object> merged = new LinkedHashMap<>(old);
    for (Map.Entry<String, Object> entry : update.entrySet()) {
      Object before = merged.get(entry.getKey());
      if (before instanceof Map && entry.getValue() instanceof Map) {
        merged.put(entry.getKey(), merge((Map<String, Object>) before, (Map<String, Object>) entry.getValue()));
      } else {
        merged.put(entry.getKey(), entry.getValue());
      }
    }
    return merged;
  }

  // Reads

  /** A copy of a stored value that the caller may change. */
  static Object copy(Object value) {
    if (value instanceof Map) {
      Map<String, Object> map = new LinkedHashMap<>();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        map.put((String) entry.getKey(), copy(entry.getValue()));
      }
      return map;
    }
    if (value instanceof List) {
      List<Object> list = new ArrayList<>();
      for (Object item : (List<?>) value) {
        list.add(copy(item));
      }
      return list;
    }
    return value;
  }

  static Object fieldValue(Map<String, Object> fields, FieldPath path) {
    Object value = fields;
    for (String segment : path.segments()) {
      if (!(value instanceof Map) || !((Map<?, ?>) value).containsKey(segment)) {
        return MISSING;
      }
      value = ((Map<?, ?>) value).get(segment);
    }
    return value;
  }

  /** Firestore equality: numbers by value (1 == 1.0), lists and maps by their contents. */
  static boolean same(Object a, Object b) {
    if (a instanceof Number && b instanceof Number) {
      if (a instanceof Long && b instanceof Long) {
        return a.equals(b);
      }
      // Double == never holds for NaN, so a NaN value never equals NaN here, whereas a Firestore
      // equality filter on NaN matches NaN fields.
      return ((Number) a).doubleValue() == ((Number) b).doubleValue();
    }
    if (a instanceof List && b instanceof List) {
      List<?> left = (List<?>) a;
      List<?> right = (List<?>) b;
      if (left.size() != right.size()) {
        return false;
      }
      for (int i = 0; i < left.size(); i++) {
        if (!same(left.get(i), right.get(i))) {
          return false;
        }
      }
      return true;
    }
    if (a instanceof Map && b instanceof Map) {
      Map<?, ?> left = (Map<?, ?>) a;
      Map<?, ?> right = (Map<?, ?>) b;
      if (!left.keySet().equals(right.keySet())) {
        return false;
      }
      for (Map.Entry<?, ?> entry : left.entrySet()) {
        if (!same(entry.getValue(), right.get(entry.getKey()))) {
          return false;
        }
      }
      return true;
    }
    return a == null ? b == null : a.equals(b);
  }

  static boolean containsSame(List<?> list, Object value) {
    for (Object item : list) {
      if (same(item, value)) {
        return true;
      }
    }
    return false;
  }

  /** Firestore order: null, booleans, numbers, timestamps, strings, lists, maps; within a type by value. */
  @SuppressWarnings("unchecked")
  static int compare(Object a, Object b) {
    int byType = Integer.compare(rank(a), rank(b));
    if (byType != 0 || a == null) {
      return byType;
    }
    if (a instanceof Boolean) {
      return ((Boolean) a).compareTo((Boolean) b);
    }
    if (a instanceof Number) {
      if (a instanceof Long && b instanceof Long) {
        return ((Long) a).compareTo((Long) b);
      }
      // Double.compare puts NaN after every other number, whereas Firestore sorts NaN before all
      // other numbers.
      return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
    }
    if (a instanceof Timestamp) {
      return ((Timestamp) a).compareTo((Timestamp) b);
    }
    if (a instanceof String) {
      // String.compareTo orders UTF-16 code units, while Firestore orders strings by UTF-8 bytes,
      // so the two can disagree for characters outside the Basic Multilingual Plane.
      return ((String) a).compareTo((String) b);
    }
    if (a instanceof List) {
      Iterator<?> left = ((List<?>) a).iterator();
      Iterator<?> right = ((List<?>) b).iterator();
      while (left.hasNext() && right.hasNext()) {
        int result = compare(left.next(), right.next());
        if (result != 0) {
          return result;
        }
      }
      return Boolean.compare(left.hasNext(), right.hasNext());
    }
    // Maps reach this line and are ordered by their toString text, not as Firestore orders maps,
    // key by key and then by value.
    return String.valueOf(a).compareTo(String.valueOf(b));
  }

  private static int rank(Object value) {
    if (value == null) {
      return 0;
    }
    if (value instanceof Boolean) {
      return 1;
    }
    if (value instanceof Number) {
      return 2;
    }
    if (value instanceof Timestamp) {
      return 3;
    }
    if (value instanceof String) {
      return 4;
    }
    return value instanceof List ? 5 : 6;
  }

  // toObject

  @SuppressWarnings("unchecked")
  static <T> T toObject(Map<String, Object> fields, Class<T> type) {
    return (T) convert(fields, type, type.getName());
  }

  private static Object convert(Object value, Type type, String where) {
    if (value == null) {
      return null;
    }
    if (type instanceof WildcardType) {
      return convert(value, ((WildcardType) type).getUpperBounds()[0], where);
    }
    if (type instanceof TypeVariable || type instanceof GenericArrayType) {
      return copy(value);
    }
    if (type instanceof ParameterizedType) {
      ParameterizedType generic = (ParameterizedType) type;
      Class<?> raw = (Class<?>) generic.getRawType();
      Type[] arguments = generic.getActualTypeArguments();
      if (Collection.class.isAssignableFrom(raw)) {
        return convertCollection(value, raw, arguments[0], where);
      }
      if (Map.class.isAssignableFrom(raw)) {
        return convertMap(value, arguments[1], where);
      }
      return convert(value, raw, where);
    }
    Class<?> target = (Class<?>) type;
    if (target == Object.class) {
      return copy(value);
    }
    if (target == String.class) {
      return expect(value, String.class, where);
    }
    if (target == Boolean.class || target == boolean.class) {
      return expect(value, Boolean.class, where);
    }
    if (target == Long.class || target == long.class) {
      return expect(value, Number.class, where).longValue();
    }
    if (target == Integer.class || target == int.class) {
      // intValue() truncates silently, so 3000000000L gives -1294967296, whereas the library
      // throws for values outside the 32-bit range.
      return expect(value, Number.class, where).intValue();
    }
    if (target == Double.class || target == double.class) {
      return expect(value, Number.class, where).doubleValue();
    }
    if (target == Float.class || target == float.class) {
      return expect(value, Number.class, where).floatValue();
    }
    if (target == Short.class || target == short.class) {
      return expect(value, Number.class, where).shortValue();
    }
    if (target == Number.class) {
      return expect(value, Number.class, where);
    }
    if (target == Timestamp.class) {
      return value instanceof Date ? new Timestamp((Date) value) : expect(value, Timestamp.class, where);
    }
    if (target == Date.class) {
      return value instanceof Date ? value : expect(value, Timestamp.class, where).toDate();
    }
    if (target.isEnum()) {
      String name = expect(value, String.class, where);
      for (Object constant : target.getEnumConstants()) {
        if (((Enum<?>) constant).name().equals(name)) {
          return constant;
        }
      }
      throw new RuntimeException("No " + target.getName() + " named '" + name + "' (at " + where + ")");
    }
    if (Collection.class.isAssignableFrom(target)) {
      return convertCollection(value, target, Object.class, where);
    }
    if (Map.class.isAssignableFrom(target)) {
      return convertMap(value, Object.class, where);
    }
    if (target.isArray() || target.isPrimitive() || target.isInterface()
        || Modifier.isAbstract(target.getModifiers())) {
      throw new RuntimeException("Cannot build a " + target.getName() + " (at " + where + ")");
    }
    return convertBean(expect(value, Map.class, where), target, where);
  }

  private static Object convertCollection(Object value, Class<?> raw, Type itemType, String where) {
    List<?> items = expect(value, List.class, where);
    Collection<Object> result = Set.class.isAssignableFrom(raw) ? new LinkedHashSet<>() : new ArrayList<>();
    for (int i = 0; i < items.size(); i++) {
      result.add(convert(items.get(i), itemType, where + "[" + i + "]"));
    }
    return result;
  }

  private static Object convertMap(Object value, Type valueType, String where) {
    Map<?, ?> map = expect(value, Map.class, where);
    Map<String, Object> result = new LinkedHashMap<>();
    for (Map.Entry<?, ?> entry : map.entrySet()) {
      String key = (String) entry.getKey();
      result.put(key, convert(entry.getValue(), valueType, where + "." + key));
    }
    return result;
  }

  private static Object convertBean(Map<?, ?> fields, Class<?> target, String where) {
    Object bean;
    try {
      Constructor<?> constructor = target.getDeclaredConstructor();
      constructor.setAccessible(true);
      bean = constructor.newInstance();
    } catch (NoSuchMethodException e) {
      throw new RuntimeException(target.getName() + " has no no-argument constructor (at " + where + ")", e);
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException("Cannot make a " + target.getName() + " (at " + where + ")", e);
    }
    Map<String, Property> properties = properties(target);
    for (Map.Entry<?, ?> entry : fields.entrySet()) {
      Property property = properties.get(entry.getKey());
      if (property == null) {
        continue; // Like Firestore: a field the model does not have is skipped.
      }
      Object converted = convert(entry.getValue(), property.type(), where + "." + entry.getKey());
      if (converted != null || !property.isPrimitive()) {
        property.write(bean, converted);
      }
    }
    return bean;
  }

  private static <T> T expect(Object value, Class<T> type, String where) {
    if (!type.isInstance(value)) {
      throw new RuntimeException("Cannot convert a " + value.getClass().getName() + " (" + value + ") to "
          + type.getSimpleName() + " (at " + where + ")");
    }
    return type.cast(value);
  }

  // Model properties

  /**
   * The document-field names of a model class: each instance field (superclasses too) under its
   * @PropertyName or its own name, and each public one-argument setter under the @PropertyName of the
   * setter, of its getter or of the field of that property, else under the property's name. A setter
   * is used in place of a field of the same name.
   */
  private static Map<String, Property> properties(Class<?> type) {
    Map<String, Property> cached = PROPERTIES.get(type);
    if (cached != null) {
      return cached;
    }
    Map<String, Property> properties = new LinkedHashMap<>();
    Map<String, String> namesByField = new LinkedHashMap<>();
    for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
      // Every instance field counts whatever its visibility, since Property makes it accessible,
      // unlike the library's mapper, which maps only public fields.
      for (Field field : c.getDeclaredFields()) {
        int modifiers = field.getModifiers();
        if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
            || field.getName().indexOf('$') >= 0 || namesByField.containsKey(field.getName())) {
          continue;
        }
        PropertyName annotation = field.getAnnotation(PropertyName.class);
        String name = annotation != null ? annotation.value() : field.getName();
        namesByField.put(field.getName(), name);
        properties.putIfAbsent(name, new Property(name, field, null));
      }
    }
    for (Method method : type.getMethods()) {
      String methodName = method.getName();
      if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1 || methodName.length() < 4
          || !methodName.startsWith("set") || method.isBridge() || method.isSynthetic()) {
        continue;
      }
      String javaName = Character.toLowerCase(methodName.charAt(3)) + methodName.substring(4);
      String name = annotatedName(method);
      if (name == null) {
        name = getterName(type, methodName.substring(3));
      }
      if (name == null) {
        name = namesByField.getOrDefault(javaName, javaName);
      }
      Property field = properties.get(name);
      properties.put(name, new Property(name, field == null ? null : field.field, method));
    }
    PROPERTIES.put(type, properties);
    return properties;
  }

  private static String getterName(Class<?> type, String capitalized) {
    for (String prefix : new String[] {"get", "is"}) {
      try {
        String name = annotatedName(type.getMethod(prefix + capitalized));
        if (name != null) {
          return name;
        }
      } catch (NoSuchMethodException ignored) {
        // no such getter
      }
    }
    return null;
  }

  private static String annotatedName(Method method) {
    PropertyName annotation = method.getAnnotation(PropertyName.class);
    return annotation == null ? null : annotation.value();
  }

  private static final class Property {
    final String name;
    final Field field;
    final Method setter;

    Property(String name, Field field, Method setter) {
      this.name = name;
      this.field = field;
      this.setter = setter;
      if (field != null) {
        field.setAccessible(true);
      }
      if (setter != null) {
        setter.setAccessible(true);
      }
    }

    Type type() {
      return setter != null ? setter.getGenericParameterTypes()[0] : field.getGenericType();
    }

    boolean isPrimitive() {
      return setter != null ? setter.getParameterTypes()[0].isPrimitive() : field.getType().isPrimitive();
    }

    Object read(Object bean) {
      try {
        return field.get(bean);
      } catch (IllegalAccessException e) {
        throw new RuntimeException("Cannot read " + field, e);
      }
    }

    void write(Object bean, Object value) {
      try {
        if (setter != null) {
          setter.invoke(bean, value);
        } else {
          field.set(bean, value);
        }
      } catch (ReflectiveOperationException | IllegalArgumentException e) {
        throw new RuntimeException("Cannot set '" + name + "' of " + bean.getClass().getName(), e);
      }
    }
  }
}
