/*
 * Pins the exact HiveQL text that HadoopQueryGenerator returns for its count, profiling stats,
 * column compare and minus queries, and the inputs for which each returns null. The stats tests
 * switch the generator's static measure flags, which every instance shares. The @After hook
 * therefore sets all six back to true, so no test's result depends on which tests ran before it.
 */
package com.td.hadoop.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class HadoopQueryGeneratorTest {

	private final HadoopQueryGenerator generator = new HadoopQueryGenerator();

	@After
	public void restoreFlags() {
		HadoopQueryGenerator.DISTINCT_COUNT = true;
		HadoopQueryGenerator.MAX = true;
		HadoopQueryGenerator.MIN = true;
		HadoopQueryGenerator.MEAN = true;
		HadoopQueryGenerator.SUM_OF_ALL_VALUES = true;
		HadoopQueryGenerator.NO_OF_NULL = true;
	}

	/**
	 * Gives every column a fraction-digit value of "2". The DECIMAL column in the type-family test
	 * shows this as DECIMAL(38,2) in its sum.
	 */
	private String stats(List<String> columns, List<String> types) {
		return generator.getHadoopStatsQuery("db", "tbl", columns, types,
				Collections.nCopies(columns.size(), "2"));
	}

	/**
	 * Each failure names the absent fragment and prints the whole query.
	 */
	private static void assertHas(String query, String... fragments) {
		for (String fragment : fragments) {
			assertTrue(fragment + " missing from " + query, query.contains(fragment));
		}
	}

	@Test
	public void countQueryNamesTheTableAndNeedsBothNames() {
		// The padded name " db " is trimmed in both the label and the FROM clause. An empty
		// database name or a null table name gives null instead of a query.
		assertEquals("SELECT 'db' AS DATABASE_NAME , 'tbl' AS TABLE_NAME ,  COUNT(*) AS TABLE_COUNT  FROM db.tbl",
				generator.getHadoopTableCountQuery(" db ", "tbl"));
		assertNull(generator.getHadoopTableCountQuery("", "tbl"));
		assertNull(generator.getHadoopTableCountQuery("db", null));
	}

	@Test
	public void statsQueryProfilesOneColumn() {
		// With the default flags, a DATE column gets a distinct count, min, max and null count,
		// but no sum or average. Each alias is the column name plus a suffix that depends on the
		// type.
		assertEquals("SELECT  'db' AS DATABASE_NAME, 'tbl' AS TABLENAME,"
				+ "  CAST(COUNT(DISTINCT d) AS DECIMAL(38,0)) AS d_DA_CT_DT , MIN(d)  AS d_DA_MIN , MAX(d)  AS d_DA_MAX ,"
				+ " SUM(CASE WHEN d IS NULL THEN CAST (1 as DECIMAL(38,0)) ELSE 0 END) AS d_DA_TL_NL  FROM db.tbl",
				stats(Arrays.asList("d"), Arrays.asList("DATE")));
	}

	@Test
	public void statsQueryMeasuresEachTypeFamily() {
		// Type names match regardless of case: the lowercase "string" still gets the string
		// measures.
		String query = stats(Arrays.asList("s", "v", "c", "t", "n", "m", "f", "e", "ts"),
				Arrays.asList("string", "VARCHAR", "CHAR", "TINYINT", "BIGINT", "DECIMAL", "FLOAT", "DOUBLE", "TIMESTAMP"));
		// String-like columns are measured by trimmed length. Integers and decimals are cast to
		// DECIMAL(38,...) and averaged to three places. FLOAT and DOUBLE use plain MIN, MAX, SUM
		// and AVG.
		assertHas(query, "CAST(COUNT(DISTINCT s ) AS DECIMAL(38,0)) AS s_CV_CONT_DT",
				"MIN(CAST(LENGTH(LTRIM(RTRIM(v))) AS DECIMAL(38,0))) AS v_CV_MIN_LEN",
				"MAX(CAST(LENGTH(LTRIM(RTRIM(c))) AS DECIMAL(38,0))) AS c_CV_MAX_LEN",
				"SUM(CAST(LENGTH(LTRIM(RTRIM(s))) AS DECIMAL(38,0))) AS s_SUM_LEN", "AS c_CV_TTL_NULL",
				"MIN(CAST(t AS DECIMAL(38,0))) AS t_I_MIN", "SUM(CAST(n AS DECIMAL(38,0))) AS n_I_SUM",
				"CAST(AVG(n) AS DECIMAL(38,3)) AS n_I_AVG", "AS t_I_TTL_NULL", "AS n_I_CNT_DIST",
				"MAX(m ) AS m_DN_MAX", "CAST(SUM(CAST(m AS DECIMAL(38,2))) AS DECIMAL(38,2)) AS m_DN_SUM",
				"CAST(AVG(m) AS DECIMAL(38,3)) AS m_DN_AVG", "AS m_ND_TL_NL",
				"MIN(f ) AS f_F_MIN", "SUM(e) AS e_F_SUM", "AVG(e ) AS e_F_AVG", "AS f_F_TL_NULL",
				"MIN(ts) AS ts_TS_MIN", "MAX(ts) AS ts_TS_MAX", "AS ts_TS_CT_DT", "AS ts_TS_TL_NL");
		// Strings and timestamps get no average, and timestamps get no sum.
		assertFalse(query.contains("AVG(s") || query.contains("AVG(ts") || query.contains("SUM(ts"));
	}

	@Test
	public void statsQuerySkipsUnknownTypes() {
		// An unsupported type such as BINARY adds nothing, so the result equals the query for the
		// INT column alone. If no column has a supported type, the result is null.
		assertEquals(stats(Arrays.asList("i"), Arrays.asList("INT")),
				stats(Arrays.asList("x", "i"), Arrays.asList("BINARY", "INT")));
		assertNull(stats(Arrays.asList("x", "y"), Arrays.asList("BINARY", "ARRAY")));
	}

	@Test
	public void statsFlagsSwitchMeasuresOff() {
		HadoopQueryGenerator.MEAN = false;
		HadoopQueryGenerator.NO_OF_NULL = false;
		String query = stats(Arrays.asList("i"), Arrays.asList("INT"));
		assertHas(query, "i_I_CNT_DIST", "i_I_MIN", "i_I_MAX", "i_I_SUM");
		assertFalse(query.contains("AVG") || query.contains("IS NULL"));
		// NO_OF_NULL is still off from above, so turning off these three leaves a DATE column no
		// measure at all, and null comes back.
		HadoopQueryGenerator.DISTINCT_COUNT = false;
		HadoopQueryGenerator.MIN = false;
		HadoopQueryGenerator.MAX = false;
		assertNull(stats(Arrays.asList("d"), Arrays.asList("DATE")));
	}

	@Test
	public void compareQueryListsColumnsInOrder() {
		// The fourth argument is copied verbatim after ORDER BY, and an empty column list gives
		// null.
		assertEquals("SELECT 'db' AS DATABASE_NAME, 'tbl' AS TABLENAME,  a AS a, b AS b FROM db.tbl ORDER BY a, b",
				generator.getHadoopAllColCompareQuery("db", "tbl", Arrays.asList("a", "b"), "a, b"));
		assertNull(generator.getHadoopAllColCompareQuery("db", "tbl", Collections.emptyList(), "a"));
	}

	@Test
	public void minusQueryCountsDifferencesBothWays() {
		// Rows found on only one side are counted in both directions, with each MINUS joined by
		// UNION, and the count is cast to FLOAT.
		assertEquals("SELECT 'TARGET' AS DB_TYPE , 'tgt' AS TABLE_NAME , CAST(COUNT(*) AS FLOAT) AS tgt_MINUS"
				+ " FROM ( ( SELECT  a, b FROM tdb.tgt MINUS SELECT  a, b FROM sdb.src)"
				+ " UNION ( SELECT  a, b FROM sdb.src MINUS SELECT  a, b FROM tdb.tgt)) AS a",
				generator.getHadoopMinusQuery("sdb", "src", "tdb", "tgt", Arrays.asList("a", "b")));
		// The alias keeps only the first 25 characters of the target name before _MINUS, while
		// FROM still uses the full name.
		String longName = "abcdefghijklmnopqrstuvwxyz_target";
		assertHas(generator.getHadoopMinusQuery("sdb", "src", "tdb", longName, Arrays.asList("a")),
				"AS abcdefghijklmnopqrstuvwxy_MINUS FROM", "FROM tdb." + longName + " MINUS");
		assertNull(generator.getHadoopMinusQuery("sdb", "src", "tdb", "tgt", null));
	}
}
