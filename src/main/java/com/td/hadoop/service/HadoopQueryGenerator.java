/*
 * Builds SQL query strings for profiling and comparing tables but never runs them.
 * getHadoopTableCountQuery makes a row count. getHadoopStatsQuery walks three index-aligned lists
 * of columns, types and fraction digits, appends one aggregate expression per enabled statistic
 * per column, and wraps them in one SELECT over the table. getHadoopAllColCompareQuery selects the
 * listed columns in a given order, and getHadoopMinusQuery counts rows found in only one of two
 * tables. The six static flags are shared by every instance and decide which aggregates the stats
 * query contains.
 */
package com.td.hadoop.service;

import java.util.List;

public class HadoopQueryGenerator {

	private String databaseName;
	private String tableName;	

	/**
	 * Public, static and mutable, so a change here affects every later stats query from any
	 * instance. MEAN only matters for integer, DECIMAL and FLOAT/DOUBLE columns, and
	 * SUM_OF_ALL_VALUES is not applied to DATE or TIMESTAMP columns.
	 */
	public static boolean DISTINCT_COUNT = true;
	public static boolean MAX = true;
	public static boolean MIN = true;
	public static boolean MEAN = true;
	public static boolean SUM_OF_ALL_VALUES = true;
	public static boolean NO_OF_NULL = true;
	
	public HadoopQueryGenerator(String databaseName, String tableName){
		this.databaseName = databaseName;
		this.tableName = tableName;
	}
	
	public HadoopQueryGenerator(){

	}

	/**
	 * Returns null unless both names are non-null and non-empty; a name of only spaces still
	 * passes. For " sales " and "orders" the result is SELECT 'sales' AS DATABASE_NAME , 'orders'
	 * AS TABLE_NAME , COUNT(*) AS TABLE_COUNT FROM sales.orders, because the table name is trimmed
	 * only in the FROM part.
	 */
	public String getHadoopTableCountQuery(String databaseName, String tableName) {
		String tableCountQuery = null;
		if (databaseName != null && !databaseName.equals("")
				&& tableName != null && !tableName.equals("")) {
			tableCountQuery = "SELECT '" + databaseName.trim()
					+ "' AS DATABASE_NAME , '" + tableName
					+ "' AS TABLE_NAME ,  COUNT(*) AS TABLE_COUNT  FROM "
					+ databaseName.trim() + "." + tableName.trim();
		}
		return tableCountQuery;
	}

	/**
	 * dataTypeList and decimalFractionDigitList must be at least as long as columnList and aligned
	 * with it by index, or get(i) throws IndexOutOfBoundsException. Types are matched
	 * case-insensitively, and a type that matches no branch adds nothing. Each alias is the column
	 * name plus a suffix for the statistic and type.
	 */
	public String getHadoopStatsQuery(String databaseName, String tableName,
			List<String> columnList, List<String> dataTypeList, List<String> decimalFractionDigitList) {
		String tableStatsQuery = "";
		for (int i = 0; i < columnList.size(); i++) {

			String column = columnList.get(i);
			String columnDataType = dataTypeList.get(i);
			String decimalFracDigit = decimalFractionDigitList.get(i);
			
			// For text columns the statistics are on lengths after trimming both ends, not on the
			// values themselves.
			if ("STRING".equalsIgnoreCase(columnDataType) ||  "VARCHAR".equalsIgnoreCase(columnDataType) ||  "CHAR".equalsIgnoreCase(columnDataType) ) {

				// Every piece ends with a comma so the next one can follow; the last comma is cut
				// after the loop.
				if (DISTINCT_COUNT) {
					tableStatsQuery = tableStatsQuery + " CAST(COUNT(DISTINCT "
							+ column + " ) AS DECIMAL(38,0)) AS " + column
							+ "_CV_CONT_DT " + ",";
				}

				if (MIN) {
					tableStatsQuery = tableStatsQuery
							+ " MIN(CAST(LENGTH(LTRIM(RTRIM(" + column
							+ "))) AS DECIMAL(38,0))) AS " + column
							+ "_CV_MIN_LEN" + " ,";
				}
				if (MAX) {
					tableStatsQuery = tableStatsQuery
							+ " MAX(CAST(LENGTH(LTRIM(RTRIM(" + column
							+ "))) AS DECIMAL(38,0))) AS " + column
							+ "_CV_MAX_LEN" + " ,";
				}
				// Sums the trimmed lengths, so values "ab" and " c " give 2 + 1 = 3.
				if (SUM_OF_ALL_VALUES) {
					tableStatsQuery = tableStatsQuery
							+ " SUM(CAST(LENGTH(LTRIM(RTRIM(" + column
							+ "))) AS DECIMAL(38,0))) AS " + column + "_SUM_LEN"
							+ " ,";
				}

			
				// Each null row adds 1 and every other row adds 0, so the SUM is the null count;
				// each branch uses this same pattern.
				if (NO_OF_NULL) {
					tableStatsQuery = tableStatsQuery
							+ " SUM(CASE WHEN "
							+ column
							+ " IS NULL THEN CAST (1 as DECIMAL(38,0)) ELSE 0 END) AS "
							+ column + "_CV_TTL_NULL" + " ,";
				}
			} else if ("TINYINT".equalsIgnoreCase(columnDataType) ||  "SMALLINT".equalsIgnoreCase(columnDataType) ||  "INT".equalsIgnoreCase(columnDataType) ||  "BIGINT".equalsIgnoreCase(columnDataType) ) {
				
				if (DISTINCT_COUNT) {
					tableStatsQuery = tableStatsQuery + " CAST(COUNT(DISTINCT "
							+ column + ") AS DECIMAL(38,0)) AS " + column
							+ "_I_CNT_DIST" + " ,";
				}
				if (MIN) {
					tableStatsQuery = tableStatsQuery + " MIN(CAST(" + column
					+ " AS DECIMAL(38,0))) AS " + column
					+ "_I_MIN" + " ,";					
				}
				if (MAX) {
					tableStatsQuery = tableStatsQuery + " MAX(CAST(" + column
					+ " AS DECIMAL(38,0))) AS " + column
					+ "_I_MAX" + " ,";					
				}
				if (SUM_OF_ALL_VALUES) {
					tableStatsQuery = tableStatsQuery + " SUM(CAST(" + column
					+ " AS DECIMAL(38,0))) AS " + column
					+ "_I_SUM" + " ,";					
				}
				// The average is cast to three decimal places, so an average of 7/3 comes out as
				// 2.333.
				if (MEAN) {
					tableStatsQuery = tableStatsQuery + " CAST(AVG("
							+ column + ") AS DECIMAL(38,3)) AS " + column
							+ "_I_AVG" + " ,";
				}
				if (NO_OF_NULL) {
					tableStatsQuery = tableStatsQuery
							+ " SUM(CASE WHEN "
							+ column
							+ " IS NULL THEN CAST (1 as DECIMAL(38,0)) ELSE 0 END) AS "
							+ column + "_I_TTL_NULL" + " ,";
				}
			}  else if ("DECIMAL".equalsIgnoreCase(columnDataType) ) {
				
				if (DISTINCT_COUNT) {
					tableStatsQuery = tableStatsQuery + " CAST(COUNT(DISTINCT "
							+ column + ") AS DECIMAL(38,0)) AS " + column
							+ "_DN_CT_DIST" + " ,";
				}
				if (MIN) {
					tableStatsQuery = tableStatsQuery + " MIN(" + column
					+ " ) AS " + column
					+ "_DN_MIN" + " ,";					
				}
				if (MAX) {
					tableStatsQuery = tableStatsQuery + " MAX(" + column
					+ " ) AS " + column
					+ "_DN_MAX" + " ,";					
				}
				// decimalFracDigit is used only here, as the scale of the sum; "2" gives
				// DECIMAL(38,2). MIN and MAX above keep the column's own type.
				if (SUM_OF_ALL_VALUES) {
					tableStatsQuery = tableStatsQuery + " CAST(SUM(CAST(" + column
					+ " AS DECIMAL(38,"+decimalFracDigit+"))) AS DECIMAL(38,"+decimalFracDigit+")) AS " + column
					+ "_DN_SUM" + " ,";					
				}
				if (MEAN) {
					tableStatsQuery = tableStatsQuery + " CAST(AVG("
							+ column + ") AS DECIMAL(38,3)) AS " + column
							+ "_DN_AVG" + " ,";
				}
				if (NO_OF_NULL) {
					tableStatsQuery = tableStatsQuery
							+ " SUM(CASE WHEN "
							+ column
							+ " IS NULL THEN CAST (1 as DECIMAL(38,0)) ELSE 0 END) AS "
							+ column + "_ND_TL_NL" + " ,";
				}
			}else if ("FLOAT".equalsIgnoreCase(columnDataType) ||  "DOUBLE".equalsIgnoreCase(columnDataType)) {

				// FLOAT and DOUBLE aggregates are left uncast, apart from the distinct count and
				// the null count.
				if (DISTINCT_COUNT) {
					tableStatsQuery = tableStatsQuery + " CAST(COUNT(DISTINCT "
							+ column + ") AS DECIMAL(38,0))  AS " + column
							+ "_F_CT_DIST" + " ,";
				}
				if (MIN) {
					tableStatsQuery = tableStatsQuery + " MIN(" + column
					+ " ) AS " + column
					+ "_F_MIN" + " ,";					
				}
				if (MAX) {
					tableStatsQuery = tableStatsQuery + " MAX(" + column
					+ ") AS " + column
					+ "_F_MAX" + " ,";					
				}
				if (SUM_OF_ALL_VALUES) {
					tableStatsQuery = tableStatsQuery + " SUM(" + column
					+ ") AS " + column
					+ "_F_SUM" + " ,";					
				}
				if (MEAN) {
					tableStatsQuery = tableStatsQuery + " AVG("
							+ column + " ) AS " + column
							+ "_F_AVG" + " ,";
				}
				if (NO_OF_NULL) {
					tableStatsQuery = tableStatsQuery
							+ " SUM(CASE WHEN "
							+ column
							+ " IS NULL THEN CAST (1 as DECIMAL(38,0)) ELSE 0 END) AS "
							+ column + "_F_TL_NULL" + " ,";
				}
			}else if ("DATE".equalsIgnoreCase(columnDataType)) {

				// DATE and TIMESTAMP columns get only distinct count, min, max and null count.
				if (DISTINCT_COUNT) {
					tableStatsQuery = tableStatsQuery + " CAST(COUNT(DISTINCT "
							+ column + ") AS DECIMAL(38,0)) AS " + column
							+ "_DA_CT_DT" + " ,";
				}
				if (MIN) {
					tableStatsQuery = tableStatsQuery + " MIN("
							+ column + ")  AS " + column
							+ "_DA_MIN" + " ,";
				}
				if (MAX) {
					tableStatsQuery = tableStatsQuery + " MAX("
							+ column + ")  AS " + column
							+ "_DA_MAX" + " ,";
				}
				
				if (NO_OF_NULL) {
					tableStatsQuery = tableStatsQuery
							+ " SUM(CASE WHEN "
							+ column
							+ " IS NULL THEN CAST (1 as DECIMAL(38,0)) ELSE 0 END) AS "
							+ column + "_DA_TL_NL" + " ,";
				}
			} else if ("TIMESTAMP".equalsIgnoreCase(columnDataType)) {
				if (DISTINCT_COUNT) {
					tableStatsQuery = tableStatsQuery + " CAST(COUNT(DISTINCT "
							+ column + ") AS DECIMAL(38,0)) AS " + column
							+ "_TS_CT_DT" + " ,";
				}
				
				if (MIN) {
					tableStatsQuery = tableStatsQuery + " MIN("
							+ column + ") AS " + column
							+ "_TS_MIN" + " ,";
				}
				
				if (MAX) {
					tableStatsQuery = tableStatsQuery + " MAX("
							+ column + ") AS " + column
							+ "_TS_MAX" + " ,";
				}
				
				if (NO_OF_NULL) {
					tableStatsQuery = tableStatsQuery
							+ " SUM(CASE WHEN "
							+ column
							+ " IS NULL THEN CAST (1 as DECIMAL(38,0)) ELSE 0 END) AS "
							+ column + "_TS_TL_NL" + " ,";
				}
			}
 
		}
		// The string stays empty when no column produced an expression, and then null is returned.
		// Otherwise substring drops the final comma before the list is wrapped in the SELECT.
		if (tableStatsQuery != null
				&& !tableStatsQuery.equalsIgnoreCase("")) {
			tableStatsQuery = tableStatsQuery.substring(0,
					tableStatsQuery.length() - 1);
			// For one INT column id in db.t with only MIN enabled, this gives SELECT  'db' AS
			// DATABASE_NAME, 't' AS TABLENAME,  MIN(CAST(id AS DECIMAL(38,0))) AS id_I_MIN  FROM
			// db.t.
			tableStatsQuery = "SELECT  '" + databaseName.trim()
					+ "' AS DATABASE_NAME, '" + tableName + "' AS TABLENAME, "
					+ tableStatsQuery + " FROM " + databaseName.trim() + "."
					+ tableName.trim();
			return tableStatsQuery;
		}
		return null;
	}

	/**
	 * Returns null for a null or empty columnList. orderByClause is appended as given, so a null
	 * becomes the text null.
	 */
	public String getHadoopAllColCompareQuery(String database,
			String tableName, List<String> columnList, String orderByClause) {
		String allColCompareQuery = null;

		String columnAliasString = ",";
		if (columnList != null && columnList.size() > 0) {
			for (int i = 0; i < columnList.size(); i++) {
				String column = columnList.get(i);
				columnAliasString = columnAliasString + " " + column + " AS " + column + ",";
			}
			// For columns a and b the string is ", a AS a, b AS b,", and substring(1, length-1)
			// removes the leading and trailing commas.
			columnAliasString = columnAliasString.substring(1,
					columnAliasString.length() - 1);
			allColCompareQuery = "SELECT '" + database.trim()
					+ "' AS DATABASE_NAME, '" + tableName + "' AS TABLENAME, "
					+ columnAliasString + " FROM " + database.trim() + "."
					+ tableName.trim() + " ORDER BY " +orderByClause;
		 
		}
		return allColCompareQuery;
	}

	/**
	 * Counts the symmetric difference: rows in the target and not the source, unioned with rows in
	 * the source and not the target. The count is cast to FLOAT.
	 */
	public String getHadoopMinusQuery(String sourceDatabaseName,
			String sourceTableName, String targetDatabaseName,
			String targetTableName, List<String> columnList) {
		String tableMinusQuery = null;
		String columnString = ",";
		if (columnList != null && columnList.size() > 0) {
			for (int i = 0; i < columnList.size(); i++) {
				String column = columnList.get(i);
				columnString = columnString + " "+column + ",";
			}
			// For columns a and b, ", a, b," becomes " a, b".
			columnString = columnString.substring(1,
					columnString.length() - 1);
			
			// The alias uses at most the first 25 characters of the target table name; a
			// 30-character name keeps 25 of them and adds "_MINUS".
			tableMinusQuery = "SELECT 'TARGET' AS DB_TYPE , '" + targetTableName + "' AS TABLE_NAME , CAST(COUNT(*) AS FLOAT) AS " 
					+ 	(targetTableName.length()>25 ? (targetTableName.substring(0, 25)) : targetTableName )+ "_MINUS FROM ( ( SELECT "
					+  columnString + " FROM " + targetDatabaseName + "."
					+ targetTableName + " MINUS SELECT " + columnString 
					+ " FROM " + sourceDatabaseName + "." + sourceTableName
					+ ") UNION ( SELECT " 
					+  columnString + " FROM " +sourceDatabaseName + "."
					+  sourceTableName + " MINUS SELECT " +columnString
					+ " FROM " + targetDatabaseName + "." + targetTableName
					+ ")) AS a";
			// The built query is printed to standard error before it is returned.
			System.err.println(" "+tableMinusQuery);
		}
		return tableMinusQuery;
	}

}
