/*
 * Runtime field annotation holding the JSON key name, or several comma-separated names, that a
 * field is filled from.
 */
package com.welnoto.ischool.net.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段对应的JSON键名，多个别名用逗号分隔
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonAlias {
    String value();
}
