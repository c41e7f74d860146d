package com.evtevia.dlsc.sbs.functions.custom;

import com.evtevia.dlsc.sbs.annocation.FunctionMethod;
import com.evtevia.dlsc.sbs.annocation.FunctionVariable;
import com.evtevia.dlsc.sbs.functions.type.ArgumentType;
import com.evtevia.dlsc.sbs.functions.type.DataSetRow;

import org.junit.jupiter.api.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Runs baseEnergyCal as the formula engine calls it, on rows built with DataSetRow.
 */
class BaseEnergyCalculatorTest {

	/** Builds a row: id, isQuota, role, divideType, allowNegative, priority, replacedContractId, value. */
	private static DataSetRow row(String id, String quota, String role, String divide, String negative,
			String priority, String replaced, double value) {
		DataSetRow row = new DataSetRow();
		row.setAttribute("contractId", id);
		row.setAttribute("isQuota", quota);
		row.setAttribute("role", role);
		row.setAttribute("divideType", divide);
		row.setAttribute("allowNegative", negative);
		row.setAttribute("priority", priority);
		row.setAttribute("replacedContractId", replaced);
		row.setValue(value);
		return row;
	}

	/** A plain seller row split by priority. */
	private static DataSetRow split(String id, String priority, double value) {
		return row(id, "0", "0", "1", "0", priority, null, value);
	}

	private static List<DataSetRow> calculate(double netEnergy, DataSetRow... rows) {
		return calculate(new BaseEnergyCalculator(), netEnergy, rows);
	}

	private static List<DataSetRow> calculate(BaseEnergyCalculator calculator, double netEnergy,
			DataSetRow... rows) {
		List<DataSetRow> list = new ArrayList<DataSetRow>(Arrays.asList(rows));
		calculator.baseEnergyCal(netEnergy, list, "isQuota", "role", "divideType",
				"allowNegative", "priority", "contractId", "replacedContractId");
		return list;
	}

	private static double[] values(List<DataSetRow> rows) {
		double[] values = new double[rows.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = rows.get(i).getValue();
		}
		return values;
	}

	@Test
	void positiveNetEnergyIsSplitByPriority() {
		// X has no priority and Y no divide type: both are left untouched.
		DataSetRow noPriority = row("X", "0", "0", "1", "0", null, null, 7);
		DataSetRow noDivideType = row("Y", "0", "0", null, "0", "2", null, 8);
		assertArrayEquals(new double[] { 50, 10, 0, 7, 8 }, values(calculate(60, split("A", "1", 50),
				split("B", "2", 30), split("C", "3", 10), noPriority, noDivideType)));
		// The last priority takes the whole remainder.
		assertArrayEquals(new double[] { 50, 30, 20 },
				values(calculate(100, split("A", "1", 50), split("B", "2", 30), split("C", "3", 10))));
		// The fixed row keeps its value and overdraws the rest; the last row may go negative.
		assertArrayEquals(new double[] { 50, 30, -20 }, values(calculate(60, split("A", "1", 50),
				row("F", "0", "0", "2", "0", "2", null, 30), row("N", "0", "0", "1", "1", "3", null, 10))));
		// Priorities compare as numbers: 10 comes after 9.
		assertArrayEquals(new double[] { 10, 50 },
				values(calculate(60, split("B", "10", 30), split("A", "9", 50))));
		// Decimal energy is split without binary noise.
		assertArrayEquals(new double[] { 100, 23.4 },
				values(calculate(123.4, split("A", "1", 100), split("B", "2", 50))));
		assertArrayEquals(new double[] { 50.1, 30.1, 20.1 }, values(calculate(100.3, split("A", "1", 50.1),
				row("F", "0", "0", "2", "0", "2", null, 30.1), split("C", "3", 10))));
		// Rows of one priority share the remainder in proportion to their values.
		assertArrayEquals(new double[] { 54, 36, 0 },
				values(calculate(90, split("A", "1", 60), split("B", "1", 40), split("C", "2", 10))));
		// The last row of the priority takes what the rounded shares leave.
		assertArrayEquals(new double[] { 33.333, 33.333, 33.334 },
				values(calculate(100, split("A", "1", 1), split("B", "1", 1), split("C", "1", 1))));
		// Rows of the last priority with no volume share the remainder equally.
		assertArrayEquals(new double[] { 50, 25, 25 },
				values(calculate(100, split("A", "1", 50), split("B", "2", 0), split("C", "2", 0))));
	}

	@Test
	void quotaContractMovesEnergyOntoTheReplacedContract() {
		// A reused calculator finds the replaced contract among this call's rows.
		BaseEnergyCalculator calculator = new BaseEnergyCalculator();
		for (int call = 0; call < 2; call++) {
			assertArrayEquals(new double[] { 120, 0, 0 }, values(calculate(calculator, 120, split("A", "1", 100),
					row("Q", "1", "1", "1", "0", "2", "A", 30), split("C", "3", 10))));
		}
		// Short of energy, the replaced contract's share counts the quota energy it takes on.
		assertArrayEquals(new double[] { 65, 25, 0, 0 }, values(calculate(90, split("A", "1", 100),
				split("B", "1", 50), row("Q", "1", "1", "1", "0", "2", "A", 30), split("C", "2", 20))));
	}

	@Test
	void zeroOrNegativeNetEnergyHasItsOwnRules() {
		assertArrayEquals(new double[] { 0, 20, 0 }, values(calculate(0, split("A", "1", 50),
				row("F", "0", "0", "2", "0", "2", null, 20), split("C", "3", 10))));
		List<DataSetRow> rows = calculate(-5, split("A", "1", 50),
				row("Q1", "1", "1", "1", "0", "2", "A", 30), row("Q2", "1", "1", "1", "0", "3", "A", 20));
		assertEquals(-50.0, rows.get(0).getValue());
		// Quota energy with no replaced contract is shared by the rows of the last group.
		assertArrayEquals(new double[] { 0, 0, 30, 30 }, values(calculate(0, split("A", "1", 50),
				split("B", "2", 20), split("C", "3", 10), row("Q", "1", "1", "1", "0", "3", null, 60))));
	}

	@Test
	void annotationsDescribeTheFunction() throws Exception {
		Method method = BaseEnergyCalculator.class.getMethod("baseEnergyCal", double.class, List.class,
				String.class, String.class, String.class, String.class, String.class, String.class,
				String.class);
		assertNotNull(method.getAnnotation(FunctionMethod.class).value());
		ArgumentType[] types = new ArgumentType[3];
		for (int i = 0; i < types.length; i++) {
			types[i] = ((FunctionVariable) method.getParameterAnnotations()[i][0]).type();
		}
		assertArrayEquals(new ArgumentType[] { ArgumentType.NUMBER, ArgumentType.DATASET, ArgumentType.STRING },
				types);
	}

	@Test
	void missingFieldNameFailsAndLeavesRowsUntouched() {
		List<DataSetRow> rows = new ArrayList<DataSetRow>(Arrays.asList(split("A", "1", 50), split("B", "2", 30)));
		assertThrows(RuntimeException.class, () -> new BaseEnergyCalculator().baseEnergyCal(10, rows, "isQuota",
				"role", "divideType", "allowNegative", "priority", "contractId", null));
		assertArrayEquals(new double[] { 50, 30 }, values(rows));
	}
}
