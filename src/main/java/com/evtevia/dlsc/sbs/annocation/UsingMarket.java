/*
 * Runtime-retained method annotation holding an array of MarketIdentifier values; baseEnergyCal
 * declares MarketIdentifier.ALL.
 */
package com.evtevia.dlsc.sbs.annocation;

import com.evtevia.dlsc.sbs.functions.type.MarketIdentifier;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface UsingMarket {
	MarketIdentifier[] value();
}
