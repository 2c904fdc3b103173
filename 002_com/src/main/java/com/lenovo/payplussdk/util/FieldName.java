/*
 * Runtime retention is needed because HttpClient's GSON reads this annotation by reflection to
 * choose each field's JSON key.
 */
package com.lenovo.payplussdk.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the reply key a bean field is bound from.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldName {
	String value();
}
