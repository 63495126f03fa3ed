/*
 * Runtime field annotation that reflection can read to learn the item class of a list field.
 */
package com.welnoto.ischool.net.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 列表字段，itemType为数组项的类型
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonList {
    /**
     * Declared class of the JSON array's items.
     */
    Class<?> itemType();
}
