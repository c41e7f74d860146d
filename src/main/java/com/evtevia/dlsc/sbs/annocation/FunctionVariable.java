/*
 * Runtime-retained parameter annotation that gives each argument of baseEnergyCal an ArgumentType
 * and a description text.
 */
package com.evtevia.dlsc.sbs.annocation;

import com.evtevia.dlsc.sbs.functions.type.ArgumentType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.PARAMETER })
@Retention(RetentionPolicy.RUNTIME)
public @interface FunctionVariable {
	ArgumentType type();

	String desc();
}
