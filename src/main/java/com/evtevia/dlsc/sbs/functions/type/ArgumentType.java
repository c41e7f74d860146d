package com.evtevia.dlsc.sbs.functions.type;

/**
 * The type of a function parameter, as the formula engine lists it.
 */
public enum ArgumentType {
	NUMBER, DATASET, STRING
}
