/*
 * Formats a cell's text and then, for an EddyTableModel, takes the cell's alignment from its model
 * column and its colours from its model row. For any other model, only the date and decimal
 * formatting applies.
 */
package eddydata.modelo.tabela;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import componente.Util;

/**
 * Shows a cell with its column's alignment and its row's colours; dates as dd/MM/yyyy and
 * decimals as 1.234,56.
 */
public class EddyTableCellRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int column) {
		// The super call sets the default text and the selection colours first. The code below
		// only overrides them.
		super.getTableCellRendererComponent(table, value, selected, focus, row, column);
		if (value instanceof java.util.Date) {
			setText(Util.parseSqlToBrDate(value));
		} else if (value instanceof java.math.BigDecimal || value instanceof Double) {
			setText(Util.parseSqlToBrFloat(value));
		}
		if (table.getModel() instanceof EddyTableModel) {
			EddyTableModel m = (EddyTableModel) table.getModel();
			// The view's row and column are converted to model indexes so that sorted rows and
			// moved columns still read the right Row and Column.
			int r = table.convertRowIndexToModel(row);
			int c = table.convertColumnIndexToModel(column);
			setHorizontalAlignment(m.getColumn(c).getAlign());
			EddyTableModel.Row linha = m.getRow(r);
			// Selected cells keep the selection colours that super set. A row with no colour of
			// its own falls back to the table's colours.
			if (!selected) {
				setBackground(linha.getRowBackground() != null ? linha.getRowBackground() : table.getBackground());
				setForeground(linha.getRowForeground() != null ? linha.getRowForeground() : table.getForeground());
			}
		}
		return this;
	}
}
