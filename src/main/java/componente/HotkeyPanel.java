/*
 * Registers F3 to F12 on the panel with WHEN_IN_FOCUSED_WINDOW, so they fire while the panel sits
 * in the focused window, and sends each through evento to an empty public hook that a subclass
 * overrides.
 */
package componente;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Panel whose F3 to F12 keys, pressed anywhere in its window, call eventoF3 to eventoF12.
 */
public class HotkeyPanel extends JPanel {

	public HotkeyPanel() {
		for (int f = 3; f <= 12; f++) {
			final int tecla = f;
			// VK_F1 + f - 1 maps f = 3 to VK_F3, since F-key codes are consecutive.
			getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1 + f - 1, 0), "F" + f);
			getActionMap().put("F" + f, new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					evento(tecla);
				}
			});
		}
	}

	private void evento(int tecla) {
		switch (tecla) {
			case 3 -> eventoF3();
			case 4 -> eventoF4();
			case 5 -> eventoF5();
			case 6 -> eventoF6();
			case 7 -> eventoF7();
			case 8 -> eventoF8();
			case 9 -> eventoF9();
			case 10 -> eventoF10();
			case 11 -> eventoF11();
			// Only 12 reaches default, as the loop registers 3 to 12.
			default -> eventoF12();
		}
	}

	public void eventoF3() {
	}

	public void eventoF4() {
	}

	public void eventoF5() {
	}

	public void eventoF6() {
	}

	public void eventoF7() {
	}

	public void eventoF8() {
	}

	public void eventoF9() {
	}

	public void eventoF10() {
	}

	public void eventoF11() {
	}

	public void eventoF12() {
	}
}
