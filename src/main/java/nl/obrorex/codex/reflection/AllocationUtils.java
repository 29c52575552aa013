/*
 * Creates objects by reflection and returns null instead of throwing, logging each failure. The
 * class-name overload loads the class by name, checks that it is a subclass of the expected type,
 * and hands it to the class overload. That overload looks up a public constructor and invokes it.
 */
package nl.obrorex.codex.reflection;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AllocationUtils {
  private static final Logger sLogger = LoggerFactory.getLogger(AllocationUtils.class);

  public static <Type> Type createSilently(Class<Type> classObject, String className, Class<?>... parameterTypes) {
    try {
      // asSubclass throws ClassCastException when the loaded class neither extends nor implements
      // classObject, and the catch below turns that into null; a misspelled name ends the same way
      // through ClassNotFoundException.
      Class<? extends Type> typedClass = Class.forName(className).asSubclass(classObject);
      return createSilently(typedClass, parameterTypes);
    } catch (ClassNotFoundException e) {
      sLogger.error(String.format("class %s not found", className));
      e.printStackTrace();
    } catch (ClassCastException e) {
      sLogger.error(String.format("class %s could not be cast to %s", className, classObject.getName()));
      e.printStackTrace();
    }

    return null;
  }

  /**
   * getConstructor looks up a public constructor with the given parameter types. newInstance is
   * always called without arguments, so it only succeeds when no parameter types are passed; with
   * any, it returns null.
   */
  public static <Type> Type createSilently(Class<Type> classObject, Class<?>... parameterTypes) {
    // Each checked reflection failure and IllegalArgumentException is logged with the class name
    // and yields null; an exception thrown by the constructor itself arrives wrapped in
    // InvocationTargetException.
    try {
      Constructor<Type> constructor = classObject.getConstructor(parameterTypes);
      Type instance = constructor.newInstance();
      if (!classObject.isAssignableFrom(instance.getClass())) {
        sLogger.error("fragment is not derived from android.support.v4.app.Fragment");
        instance = null;
      }
      return instance;
    } catch (NoSuchMethodException e) {
      sLogger.error(String.format("default constructor not found for %s", classObject.getName()));
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      sLogger.error(String.format("failed to call default constructor on %s", classObject.getName()));
      e.printStackTrace();
    } catch (InstantiationException e) {
      sLogger.error(String.format("failed to instantiate %s", classObject.getName()));
      e.printStackTrace();
    } catch (IllegalAccessException | IllegalArgumentException e) {
      sLogger.error(String.format("failed to instantiate %s", classObject.getName()));
      e.printStackTrace();
    }

    return null;
  }
}
