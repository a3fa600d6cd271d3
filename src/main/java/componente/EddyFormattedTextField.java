package componente;

import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

/**
 * Text field with a '#' mask (digits); an empty date reads "  /  /    ".
 */
public class EddyFormattedTextField extends JFormattedTextField {

	private String mask;

	public EddyFormattedTextField() {
		setFocusLostBehavior(JFormattedTextField.COMMIT);
	}

	public EddyFormattedTextField(String mask) {
		this();
		setMask(mask);
	}

	/** Sets the text with the caret at the start, so typing fills the mask from its first place. */
	@Override
	public void setText(String texto) {
		super.setText(texto);
		setCaretPosition(0);
	}

	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
		try {
			MaskFormatter f = new MaskFormatter(mask);
			f.setPlaceholderCharacter(' ');
			f.setCommitsOnValidEdit(true);
			setFormatterFactory(new DefaultFormatterFactory(f));
		} catch (ParseException e) {
			throw new IllegalArgumentException(mask, e);
		}
	}
}
