/*
 * Reads the ActivityAlias annotation value from a class, and returns null when the class has no
 * such annotation.
 */
package com.torverel.libbase;

public class ActivityAliasHelper {
    //获取Activity的别名：注解ActivityAlias的value值
    public static String getActivityAlias(Class<?> clazz) {
        String name = null;
        if (clazz.isAnnotationPresent(ActivityAlias.class)) {
            ActivityAlias alias=clazz.getAnnotation(ActivityAlias.class);
             name = alias.value();
        }
        return name;
    }
}
