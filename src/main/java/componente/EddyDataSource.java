/*
 * Copies a JDBC ResultSet once, its column labels and every row, into lists and serves them
 * through a cursor that only moves forward. Each typed getter reads the current row through valor
 * and converts with Util's extract helpers, so null reads as 0 for numbers and a text such as
 * "1.234,56" still reads as a double. The ResultSet isn't kept, so it may close once the
 * constructor returns.
 */
package componente;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Query results read whole into memory.
 */
public class EddyDataSource {

	/**
	 * The rows of one SELECT, with a cursor before the first row; the row count is known before
	 * the first next(). Columns are found by position (from 1) or by name, ignoring case.
	 */
	public static class Query {

		private final List<String> colunas = new ArrayList<>();
		private final List<Object[]> linhas = new ArrayList<>();
		/**
		 * -1 is before the first row; reading a value before next() has answered true throws
		 * IndexOutOfBoundsException.
		 */
		private int atual = -1;

		Query(ResultSet rs) throws SQLException {
			ResultSetMetaData md = rs.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				// Stored upper-case so lookups by name ignore case; with duplicate labels the
				// first one is found.
				colunas.add(md.getColumnLabel(i).toUpperCase());
			}
			while (rs.next()) {
				Object[] linha = new Object[colunas.size()];
				for (int i = 0; i < linha.length; i++) {
					linha[i] = rs.getObject(i + 1);
				}
				linhas.add(linha);
			}
		}

		public boolean next() {
			// With 2 rows: -1 to 0 true, 0 to 1 true, then false with the cursor left on the last
			// row.
			if (atual + 1 >= linhas.size()) {
				return false;
			}
			atual++;
			return true;
		}

		public int getRowCount() {
			return linhas.size();
		}

		public boolean isEmpty() {
			return linhas.isEmpty();
		}

		private Object valor(int coluna) {
			return linhas.get(atual)[coluna - 1];
		}

		private Object valor(String coluna) {
			// An unknown name throws instead of answering null; index 0 in the list is JDBC column
			// 1.
			int i = colunas.indexOf(coluna.toUpperCase());
			if (i < 0) {
				throw new IllegalArgumentException("Coluna inexistente: " + coluna);
			}
			return valor(i + 1);
		}

		int colunas() {
			return colunas.size();
		}

		Object getObject(int coluna) {
			return valor(coluna);
		}

		public String getString(int coluna) {
			Object v = valor(coluna);
			return v == null ? null : v.toString();
		}

		public String getString(String coluna) {
			Object v = valor(coluna);
			return v == null ? null : v.toString();
		}

		public int getInt(int coluna) {
			return Util.extrairInteiro(valor(coluna));
		}

		public int getInt(String coluna) {
			return Util.extrairInteiro(valor(coluna));
		}

		public double getDouble(int coluna) {
			return Util.extrairDouble(valor(coluna));
		}

		public double getDouble(String coluna) {
			return Util.extrairDouble(valor(coluna));
		}

		public java.util.Date getDate(int coluna) {
			return Util.extrairDate(valor(coluna));
		}

		public java.util.Date getDate(String coluna) {
			return Util.extrairDate(valor(coluna));
		}
	}
}
