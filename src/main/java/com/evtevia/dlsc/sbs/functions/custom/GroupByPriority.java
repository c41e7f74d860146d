package com.evtevia.dlsc.sbs.functions.custom;

import com.evtevia.dlsc.sbs.functions.type.DataSetRow;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Groups rows that are equal in all the sort fields, in the fields' order. Each sort field is a
 * field name followed by '<' (ascending) or '>' (descending); values compare as numbers, and rows
 * that lack a value come first. Rows keep their input order within a group.
 */
public class GroupByPriority {
	private final List<List<DataSetRow>> group = new ArrayList<List<DataSetRow>>();

	public GroupByPriority(List<DataSetRow> datas, final String[] sortFields) {
		List<DataSetRow> sorted = new ArrayList<DataSetRow>(datas);
		Comparator<DataSetRow> byFields = new Comparator<DataSetRow>() {
			@Override
			public int compare(DataSetRow a, DataSetRow b) {
				for (String sortField : sortFields) {
					String name = sortField.substring(0, sortField.length() - 1);
					int result = compareValues(a.getAttribute(name), b.getAttribute(name));
					if (result != 0) {
						return sortField.endsWith(">") && a.getAttribute(name) != null
								&& b.getAttribute(name) != null ? -result : result;
					}
				}
				return 0;
			}
		};
		// The sort is stable, so equal rows stay in their input order.
		Collections.sort(sorted, byFields);
		List<DataSetRow> current = null;
		for (DataSetRow row : sorted) {
			if (current == null || byFields.compare(current.get(0), row) != 0) {
				current = new ArrayList<DataSetRow>();
				group.add(current);
			}
			current.add(row);
		}
	}

	private static int compareValues(String a, String b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim()));
	}

	public List<List<DataSetRow>> getGroup() {
		return group;
	}
}
