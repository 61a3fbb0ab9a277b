/*
 * A field annotation kept at runtime so it can be read by reflection; dynamicFiled names the
 * entity field, and classType is Object.class unless it is given.
 */
package kd.imc.bdm.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the entity field a bean field is copied from and to; classType is the element class of a
 * list field (or the type to convert a value to).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BeanFieldAnnotation {

    String dynamicFiled() default "";

    Class<?> classType() default Object.class;
}
