/*
 * Tags a type with a string alias; RUNTIME retention keeps it readable by reflection.
 */
package com.torverel.libbase;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Activity的别名，由ActivityAliasHelper在运行时读取
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ActivityAlias {
    String value();
}
