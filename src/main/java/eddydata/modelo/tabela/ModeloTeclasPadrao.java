/*
 * Binds two keys on a JTable backed by a DefaultTableModel. Insert appends an empty row, selects
 * it and scrolls to it. Ctrl+Delete removes the selected row. Subclasses decide through
 * podeInserirNovaLinha, which checks the current last row, and podeRemoverLinha, which checks the
 * selected row. Both receive the row's data Vector.
 */
package eddydata.modelo.tabela;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;

/**
 * Insert and remove keys for a table on a DefaultTableModel. A new row is added after the last
 * one only when podeInserirNovaLinha accepts the last row; the selected row goes only when
 * podeRemoverLinha accepts it.
 */
public abstract class ModeloTeclasPadrao {

	private final JTable tabela;

	public ModeloTeclasPadrao(JTable tabela) {
		this.tabela = tabela;
		// getInputMap() without arguments is the WHEN_FOCUSED map, so the keys work only while the
		// table has focus.
		tabela.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), "inserirLinha");
		tabela.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, KeyEvent.CTRL_DOWN_MASK), "removerLinha");
		tabela.getActionMap().put("inserirLinha", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				invocarInserir();
			}
		});
		tabela.getActionMap().put("removerLinha", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				invocarRemover();
			}
		});
	}

	public abstract boolean podeInserirNovaLinha(Vector vector);

	public abstract boolean podeRemoverLinha(Vector vector);

	private DefaultTableModel modelo() {
		return (DefaultTableModel) tabela.getModel();
	}

	public void invocarInserir() {
		DefaultTableModel m = modelo();
		// An empty table gets its first row without asking podeInserirNovaLinha.
		if (m.getRowCount() > 0 && !podeInserirNovaLinha((Vector) m.getDataVector().get(m.getRowCount() - 1))) {
			return;
		}
		// DefaultTableModel pads the empty Vector with nulls up to the column count.
		m.addRow(new Vector());
		int nova = m.getRowCount() - 1;
		tabela.setRowSelectionInterval(nova, nova);
		tabela.scrollRectToVisible(tabela.getCellRect(nova, 0, true));
	}

	public void invocarRemover() {
		int sel = tabela.getSelectedRow();
		if (sel < 0) {
			return;
		}
		// The selection is in view order. The model index is needed to read the data vector and
		// remove the right row when the table is sorted.
		int linha = tabela.convertRowIndexToModel(sel);
		if (podeRemoverLinha((Vector) modelo().getDataVector().get(linha))) {
			modelo().removeRow(linha);
		}
	}
}
