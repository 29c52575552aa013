/*
 * Declares a field annotation kept at run time so reflection can read its single class value,
 * targetType.
 */
package nl.obrorex.codex.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ManyToManyField {

	Class<?> targetType();
}
