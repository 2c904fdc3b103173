/*
 * Kept at run time so JsonParser's naming rule can read it; name overrides the field's own name.
 */
package com.lenovo.pop.net;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The JSON key of a reply bean's field. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonField {
	String name();
}
