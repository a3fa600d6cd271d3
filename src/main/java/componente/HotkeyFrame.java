/*
 * Binds F5 to F7 in the root pane's WHEN_IN_FOCUSED_WINDOW map, so the keys act wherever focus is
 * in the window, and calls empty hooks that subclasses override.
 */
package componente;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Window whose F5, F6 and F7 keys call eventoF5, eventoF6 and eventoF7.
 */
public class HotkeyFrame extends JFrame {

	public HotkeyFrame() {
		JRootPane raiz = getRootPane();
		for (int f = 5; f <= 7; f++) {
			final int tecla = f;
			// F-key codes are consecutive, so VK_F1 + f - 1 gives VK_F5 for f = 5; the shared name
			// "F5" links the input map to the action map.
			raiz.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1 + f - 1, 0), "F" + f);
			raiz.getActionMap().put("F" + f, new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (tecla == 5) {
						eventoF5();
					} else if (tecla == 6) {
						eventoF6();
					} else {
						eventoF7();
					}
				}
			});
		}
	}

	protected void eventoF5() {
	}

	protected void eventoF6() {
	}

	protected void eventoF7() {
	}
}
