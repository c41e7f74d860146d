package com.evtevia.dlsc.sbs.functions.type;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of a dataset handed to a function: its named fields as text, plus the row's value, the
 * dataset column the function reads and rewrites.
 */
public class DataSetRow {
	private final Map<String, String> attributes = new HashMap<String, String>();
	private Double value;

	/**
	 * Returns the field's text, or null when the field is not set.
	 */
	public String getAttribute(String name) {
		return attributes.get(name);
	}

	/**
	 * Keeps the value's text; a null value unsets the field.
	 */
	public void setAttribute(String name, Object value) {
		if (value == null) {
			attributes.remove(name);
		} else {
			attributes.put(name, value.toString());
		}
	}

	public Double getValue() {
		return value;
	}

	/**
	 * Takes a number or a number's text, such as "0" or a BigDecimal's text.
	 */
	public void setValue(Object value) {
		this.value = value == null ? null : Double.valueOf(value.toString());
	}
}
