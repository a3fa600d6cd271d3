package componente;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

/**
 * A label used as a link: hand cursor, and no mouse events while disabled.
 */
public class EddyLinkLabel extends JLabel {

	public EddyLinkLabel() {
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	@Override
	protected void processMouseEvent(MouseEvent e) {
		if (isEnabled()) {
			super.processMouseEvent(e);
		}
	}
}
