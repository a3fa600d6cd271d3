package componente;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text field that takes at most the given number of characters.
 */
public class EddyTextField extends JTextField {

	public EddyTextField(final int maximo) {
		setDocument(new PlainDocument() {
			@Override
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				if (str != null && getLength() + str.length() <= maximo) {
					super.insertString(offs, str, a);
				}
			}
		});
	}
}
