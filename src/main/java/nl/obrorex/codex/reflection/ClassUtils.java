/*
 * Casts object to clazz, giving null for null or incompatible objects.
 */
package nl.obrorex.codex.reflection;

public class ClassUtils {
  public static <T> T cast(Class<T> clazz, Object object) {
    return object == null || !clazz.isAssignableFrom(object.getClass()) ? null : (T) object;
  }
}
