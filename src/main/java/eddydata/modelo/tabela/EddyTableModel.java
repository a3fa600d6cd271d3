/*
 * A table model kept as three lists: columns, rows (each holding its own cells) and display
 * filters. getValueAt passes the stored value through every filter. setValueAt stores the raw
 * value. A cell can be edited only when both its row and the cell itself allow it. Adding a
 * column, removing or clearing rows, and setting a value fire events; addRow does not.
 */
package eddydata.modelo.tabela;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of columns (title, alignment, SQL type) and rows of cells. A row can be made
 * editable and coloured; external filters turn a cell's value into what the grid shows.
 */
public class EddyTableModel extends AbstractTableModel {

	private final List<Column> colunas = new ArrayList<>();
	private final List<Row> linhas = new ArrayList<>();
	private final List<ExternalFilter> filtros = new ArrayList<>();

	public interface ExternalFilter {

		Object filter(EddyTableModel eddyModel, Object val, int row, int col);
	}

	public static class Column {

		private String column;
		/**
		 * 2 is SwingConstants.LEFT; the renderer passes this value to setHorizontalAlignment.
		 */
		private int align = 2;
		private int dataType = java.sql.Types.VARCHAR;

		public String getColumn() {
			return column;
		}

		public void setColumn(String column) {
			this.column = column;
		}

		public int getAlign() {
			return align;
		}

		public void setAlign(int align) {
			this.align = align;
		}

		public int getDataType() {
			return dataType;
		}

		public void setDataType(int dataType) {
			this.dataType = dataType;
		}
	}

	public static class Cell {

		private Object data;
		/**
		 * Cells start editable, but rows start read-only, so nothing is editable until
		 * setRowEditable(true) is called.
		 */
		private boolean editable = true;

		public Object getData() {
			return data;
		}

		public void setData(Object data) {
			this.data = data;
		}

		public boolean isEditable() {
			return editable;
		}

		public void setEditable(boolean editable) {
			this.editable = editable;
		}
	}

	public static class Row {

		private final List<Cell> cells = new ArrayList<>();
		private boolean rowEditable;
		private Color rowBackground;
		private Color rowForeground;

		/**
		 * A row gets one cell per column that exists when the row is made; later addColumn calls
		 * do not add cells to existing rows.
		 */
		public Row(int cellCount) {
			for (int i = 0; i < cellCount; i++) {
				cells.add(new Cell());
			}
		}

		public Cell getCell(int i) {
			return cells.get(i);
		}

		public int getCellCount() {
			return cells.size();
		}

		public void setCellData(int i, Object data) {
			cells.get(i).setData(data);
		}

		public boolean isRowEditable() {
			return rowEditable;
		}

		public void setRowEditable(boolean rowEditable) {
			this.rowEditable = rowEditable;
		}

		public Color getRowBackground() {
			return rowBackground;
		}

		public void setRowBackground(Color rowBackground) {
			this.rowBackground = rowBackground;
		}

		public Color getRowForeground() {
			return rowForeground;
		}

		public void setRowForeground(Color rowForeground) {
			this.rowForeground = rowForeground;
		}
	}

	public void addColumn(Column c) {
		colunas.add(c);
		fireTableStructureChanged();
	}

	public Column getColumn(int i) {
		return colunas.get(i);
	}

	public void addExternalFilter(ExternalFilter f) {
		filtros.add(f);
	}

	public Row addRow() {
		// Appends at the end. Like addRow(int), it fires no event.
		return addRow(linhas.size());
	}

	/** Inserts an empty row at the index, without an event. */
	public Row addRow(int indice) {
		// The index may be from 0 to getRowCount(). Later rows shift down by one.
		Row r = new Row(colunas.size());
		linhas.add(indice, r);
		return r;
	}

	public Row getRow(int i) {
		return linhas.get(i);
	}

	public void removeRow(int i) {
		linhas.remove(i);
		fireTableRowsDeleted(i, i);
	}

	public void clearRows() {
		linhas.clear();
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		return linhas.size();
	}

	@Override
	public int getColumnCount() {
		return colunas.size();
	}

	@Override
	public String getColumnName(int c) {
		return colunas.get(c).getColumn();
	}

	@Override
	public Object getValueAt(int r, int c) {
		Object v = linhas.get(r).getCell(c).getData();
		// Filters run in the order they were added, and each one receives the previous filter's
		// output. For example, with A then B, the grid shows B(A(stored)).
		for (ExternalFilter f : filtros) {
			v = f.filter(this, v, r, c);
		}
		return v;
	}

	@Override
	public void setValueAt(Object v, int r, int c) {
		// The raw value is stored, not the filtered one; getValueAt applies the filters again on
		// every read.
		linhas.get(r).setCellData(c, v);
		fireTableCellUpdated(r, c);
	}

	@Override
	public boolean isCellEditable(int r, int c) {
		// Both flags must be true. For example, rowEditable false with cell editable true gives
		// false.
		return linhas.get(r).isRowEditable() && linhas.get(r).getCell(c).isEditable();
	}
}
