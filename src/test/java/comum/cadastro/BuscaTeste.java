/*
 * Test helpers that reach a search screen's private grid and combo fields by reflection, then act
 * on them as a user would. Other components are found by walking the container tree. Rows are read
 * and selected through the JTable, so they come out in view order and as the model's getValueAt
 * returns them.
 */
package comum.cadastro;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import componente.EddyLinkLabel;
import eddydata.modelo.abstrato.ModeloAbstratoBusca;

/** Drives a search screen as a user does: filter, order, select a row, click a menu link. */
final class BuscaTeste {

	private BuscaTeste() {
	}

	/**
	 * Walks from the object's class up through its superclasses and reads the first declared field
	 * with that name, private ones included. A subclass field hides a superclass field of the same
	 * name. NoSuchFieldException is thrown only after Object has been checked.
	 */
	static Object campo(Object alvo, String nome) throws Exception {
		for (Class<?> c = alvo.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(nome);
				f.setAccessible(true);
				return f.get(alvo);
			} catch (NoSuchFieldException e) {
				// up to the superclass
			}
		}
		throw new NoSuchFieldException(nome);
	}

	/** The cells of a grid column, as shown. */
	static List<String> coluna(ModeloAbstratoBusca tela, int col) throws Exception {
		// col is a view column index.
		JTable t = (JTable) campo(tela, "tblPrincipal");
		List<String> l = new ArrayList<>();
		for (int r = 0; r < t.getRowCount(); r++) {
			l.add(String.valueOf(t.getValueAt(r, col)));
		}
		return l;
	}

	static void filtrar(ModeloAbstratoBusca tela, String nome, String texto) throws Exception {
		((JComboBox) campo(tela, "txtFiltrar")).setSelectedItem(nome);
		((JTextField) campo(tela, "txtBuscar")).setText(texto);
		// Setting the combo and text does not search; preencherGrid is called explicitly to refill
		// the grid.
		tela.preencherGrid();
	}

	/** Choosing an order refills the grid. */
	static void ordenar(ModeloAbstratoBusca tela, String nome) throws Exception {
		((JComboBox) campo(tela, "txtOrdenar")).setSelectedItem(nome);
	}

	static void selecionar(ModeloAbstratoBusca tela, int col, String valor) throws Exception {
		// If the value is absent, indexOf gives -1, and setRowSelectionInterval(-1, -1) throws
		// IllegalArgumentException, failing the test at this step.
		int r = coluna(tela, col).indexOf(valor);
		((JTable) campo(tela, "tblPrincipal")).setRowSelectionInterval(r, r);
	}

	static void clicar(ModeloAbstratoBusca tela, String texto) {
		// If no link has that text, achar returns null and the loop below throws
		// NullPointerException.
		EddyLinkLabel l = achar(tela, EddyLinkLabel.class, texto);
		for (MouseListener m : l.getMouseListeners()) {
			// Listeners are called directly on the current thread with a single click at point
			// (1,1), without going through the event queue.
			m.mouseClicked(new MouseEvent(l, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
		}
	}

	/** The first component of the type (with that text, when given) inside c. */
	static <T> T achar(Container c, Class<T> tipo, String texto) {
		for (Component f : c.getComponents()) {
			// The search is depth-first in component order. With a non-null text, a match is only
			// possible for a button or a label: any other component of the type fails the cast to
			// JLabel.
			if (tipo.isInstance(f) && (texto == null || texto.equals(f instanceof javax.swing.AbstractButton b ? b.getText() : ((javax.swing.JLabel) f).getText()))) {
				return tipo.cast(f);
			}
			if (f instanceof Container) {
				T t = achar((Container) f, tipo, texto);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
