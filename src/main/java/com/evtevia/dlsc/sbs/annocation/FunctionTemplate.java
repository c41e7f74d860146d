/*
 * Runtime-retained method annotation holding one string; baseEnergyCal carries it with a call
 * template.
 */
package com.evtevia.dlsc.sbs.annocation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface FunctionTemplate {
	String value();
}
