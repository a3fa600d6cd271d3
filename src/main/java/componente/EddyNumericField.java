/*
 * Keeps a number as text: setValue writes it as a whole number or through a DecimalFormat pattern
 * with Brazilian symbols, and getValue parses it back in the same mode; typing is limited to
 * digits, plus comma, dot and minus in decimal mode.
 */
package componente;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Number field in the Brazilian format (1.234,56), or whole numbers only.
 */
public class EddyNumericField extends JTextField {

	private String formato = "#,##0.00";
	private boolean somenteInteiro;

	public EddyNumericField() {
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	public void setDecimalFormat(String formato) {
		this.formato = formato;
	}

	public void setIntegerOnly(boolean somenteInteiro) {
		this.somenteInteiro = somenteInteiro;
	}

	public void setValue(Number valor) {
		// A null or empty pattern also drops the fraction: longValue truncates 12.7 to "12".
		if (somenteInteiro || formato == null || formato.isEmpty()) {
			setText(String.valueOf(valor.longValue()));
		} else {
			setText(Util.formatar(formato, valor.doubleValue()));
		}
	}

	public double getValue() {
		return somenteInteiro ? Util.extrairInteiro(getText().trim()) : Util.parseBrStrToDouble(getText());
	}

	@Override
	protected void processKeyEvent(java.awt.event.KeyEvent e) {
		char ch = e.getKeyChar();
		if (e.getID() == java.awt.event.KeyEvent.KEY_TYPED && ch >= ' ' && ch != 127
				&& !(Character.isDigit(ch) || (!somenteInteiro && (ch == ',' || ch == '.' || ch == '-')))) {
			e.consume();
			return;
		}
		super.processKeyEvent(e);
	}
}
