/*
 * Feeds one set of parallel column, type and fraction-digit lists into a single generator so the
 * count, stats, compare and minus outputs for the same table can be read together.
 */
import java.util.Arrays;
import java.util.List;

import com.td.hadoop.service.HadoopQueryGenerator;

// Builds the four HiveQL queries for a sample table and prints them; run it as README shows.
public class QueryExample {

	public static void main(String[] args) {
		HadoopQueryGenerator generator = new HadoopQueryGenerator();
		List<String> columns = Arrays.asList("order_id", "customer_name", "amount", "created_on");
		List<String> dataTypes = Arrays.asList("INT", "STRING", "DECIMAL", "DATE");
		// The three lists line up by index, so amount is the only DECIMAL column and the only one
		// given 2 fraction digits.
		List<String> fractionDigits = Arrays.asList("0", "0", "2", "0");

		System.out.println(generator.getHadoopTableCountQuery("sales_db", "orders"));
		System.out.println(generator.getHadoopStatsQuery("sales_db", "orders",
				columns, dataTypes, fractionDigits));
		System.out.println(generator.getHadoopAllColCompareQuery("sales_db", "orders",
				Arrays.asList("order_id", "customer_name"), "order_id"));
		// The first pair, sales_db.orders, is the source and sales_stage.orders the target, and
		// all four columns are compared.
		System.out.println(generator.getHadoopMinusQuery("sales_db", "orders",
				"sales_stage", "orders", columns));
	}
}
