/*
 * Reads a CSV whose first line names the columns and turns each later line into a DataSetRow. Each
 * BaseEnergyCalculator method marked with FunctionMethod has its name, template, markets and
 * parameter descriptions printed, and is then invoked with the net energy, the rows and the field
 * names. The rows' values are printed only after all calls.
 */
import com.evtevia.dlsc.sbs.annocation.FunctionMethod;
import com.evtevia.dlsc.sbs.annocation.FunctionTemplate;
import com.evtevia.dlsc.sbs.annocation.FunctionVariable;
import com.evtevia.dlsc.sbs.annocation.UsingMarket;
import com.evtevia.dlsc.sbs.functions.custom.BaseEnergyCalculator;
import com.evtevia.dlsc.sbs.functions.type.DataSetRow;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the formula engine that loads this function: lists the function from its annotations,
 * then calls it on the rows of a CSV file and prints each row's value afterwards.
 * Run after the build: java -cp target/classes examples/BaseEnergyCal.java <net energy> <rows.csv>
 */
public class BaseEnergyCal {
	public static void main(String[] args) throws Exception {
		// args[1] is the CSV path and args[0] the net energy text.
		List<String> lines = Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8);
		// The limit -1 keeps trailing empty cells, so cells stay aligned with their header
		// columns.
		String[] header = lines.get(0).split(",", -1);
		List<DataSetRow> rows = new ArrayList<DataSetRow>();
		for (String line : lines.subList(1, lines.size())) {
			if (line.trim().isEmpty()) {
				continue;
			}
			String[] cells = line.split(",", -1);
			DataSetRow row = new DataSetRow();
			for (int i = 0; i < header.length && i < cells.length; i++) {
				// An empty cell leaves the field unset, so getAttribute returns null for it.
				if (cells[i].isEmpty()) {
					continue;
				}
				// Cell "50" in the "value" column becomes the row value 50.0.
				if ("value".equals(header[i])) {
					row.setValue(cells[i]);
				} else {
					row.setAttribute(header[i], cells[i]);
				}
			}
			rows.add(row);
		}

		for (Method method : BaseEnergyCalculator.class.getMethods()) {
			FunctionMethod label = method.getAnnotation(FunctionMethod.class);
			if (label == null) {
				continue;
			}
			System.out.println("function: " + label.value());
			System.out.println("template: " + method.getAnnotation(FunctionTemplate.class).value());
			System.out.println("markets: " + Arrays.toString(method.getAnnotation(UsingMarket.class).value()));
			for (java.lang.annotation.Annotation[] annotations : method.getParameterAnnotations()) {
				for (java.lang.annotation.Annotation annotation : annotations) {
					if (annotation instanceof FunctionVariable) {
						FunctionVariable variable = (FunctionVariable) annotation;
						System.out.println("  " + variable.type() + " " + variable.desc());
					}
				}
			}
			// Arguments follow baseEnergyCal's order: net energy, rows, then the names of the
			// seven fields it reads.
			method.invoke(new BaseEnergyCalculator(), Double.parseDouble(args[0]), rows, "isQuota", "role",
					"divideType", "allowNegative", "priority", "contractId", "replacedContractId");
		}

		// The rows' values are printed here because the function rewrites them in place.
		System.out.println("net energy " + args[0] + ":");
		for (DataSetRow row : rows) {
			System.out.println(row.getAttribute("contractId") + " " + row.getValue());
		}
	}
}
