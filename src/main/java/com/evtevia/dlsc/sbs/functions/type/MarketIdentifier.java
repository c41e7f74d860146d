package com.evtevia.dlsc.sbs.functions.type;

/**
 * The markets a function applies to.
 */
public enum MarketIdentifier {
	ALL
}
