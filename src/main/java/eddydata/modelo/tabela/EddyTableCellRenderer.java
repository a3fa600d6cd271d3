package eddydata.modelo.tabela;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a cell with its column's alignment and its row's colours.
 */
public class EddyTableCellRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int column) {
		super.getTableCellRendererComponent(table, value, selected, focus, row, column);
		if (table.getModel() instanceof EddyTableModel) {
			EddyTableModel m = (EddyTableModel) table.getModel();
			int r = table.convertRowIndexToModel(row);
			int c = table.convertColumnIndexToModel(column);
			setHorizontalAlignment(m.getColumn(c).getAlign());
			EddyTableModel.Row linha = m.getRow(r);
			if (!selected) {
				setBackground(linha.getRowBackground() != null ? linha.getRowBackground() : table.getBackground());
				setForeground(linha.getRowForeground() != null ? linha.getRowForeground() : table.getForeground());
			}
		}
		return this;
	}
}
