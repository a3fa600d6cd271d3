package componente;

import java.awt.Desktop;
import java.awt.Font;
import java.net.URI;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.table.TableColumn;

/**
 * Helpers for Brazilian formats (dd/MM/yyyy, 1.234,56), masks, SQL text and message boxes.
 */
public final class Util {

	private static final Locale BR = new Locale("pt", "BR");

	private Util() {
	}

	public static String extrairStr(Object o) {
		return o == null ? "" : o.toString();
	}

	public static double extrairDouble(Object o) {
		if (o instanceof Number) {
			return ((Number) o).doubleValue();
		}
		String s = extrairStr(o).trim();
		if (s.isEmpty()) {
			return 0;
		}
		return s.contains(",") ? parseBrStrToDouble(s) : Double.parseDouble(s);
	}

	public static int extrairInteiro(Object o) {
		if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		String s = extrairStr(o).trim();
		return s.isEmpty() ? 0 : Integer.parseInt(s);
	}

	/** A Date as it is, or a dd/MM/yyyy or yyyy-MM-dd text as a Date; null otherwise. */
	public static Date extrairDate(Object o) {
		if (o instanceof Date) {
			return (Date) o;
		}
		String s = extrairStr(o).trim();
		return s.matches("\\d{4}-\\d{2}-\\d{2}.*") ? parse("yyyy-MM-dd", s.substring(0, 10)) : parseBrStrToDate(s);
	}

	public static Date extrairDate(String texto, String sgbd) {
		return extrairDate(texto);
	}

	public static String quotarStr(String s) {
		return s == null ? "null" : "'" + s.replace("'", "''") + "'";
	}

	/** Puts the text's characters in the mask's '#' places: ("##.##.##", "010203") gives "01.02.03". */
	public static String mascarar(String mascara, String texto) {
		StringBuilder sb = new StringBuilder();
		int j = 0;
		for (int i = 0; i < mascara.length() && j < texto.length(); i++) {
			char m = mascara.charAt(i);
			sb.append(m == '#' ? texto.charAt(j++) : m);
		}
		return sb.toString();
	}

	/** Takes the mask's own characters out of the text: ("##/##/####", "01/02/2024") gives "01022024". */
	public static String desmascarar(String mascara, String texto) {
		StringBuilder sb = new StringBuilder();
		for (char c : extrairStr(texto).toCharArray()) {
			if (c == '#' || mascara.indexOf(c) < 0) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String formatar(String padrao, Number n) {
		return new DecimalFormat(padrao, new DecimalFormatSymbols(BR)).format(n);
	}

	public static String formatarDecimal(String padrao, Object o) {
		return formatar(padrao, extrairDouble(o));
	}

	private static Date parse(String padrao, String texto) {
		SimpleDateFormat f = new SimpleDateFormat(padrao);
		f.setLenient(false);
		try {
			return f.parse(texto);
		} catch (ParseException e) {
			return null;
		}
	}

	/** dd/MM/yyyy as a Date, null when it is not a date. */
	public static Date parseBrStrToDate(String texto) {
		String s = extrairStr(texto).trim();
		return s.matches("\\d{2}/\\d{2}/\\d{4}") ? parse("dd/MM/yyyy", s) : null;
	}

	/** dd/MM/yyyy as the SQL date text yyyy-MM-dd; null when it is not a date. */
	public static String brToJavaDate(String texto) {
		Date d = parseBrStrToDate(texto);
		return d == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(d);
	}

	/** dd/MM/yyyy as a quoted SQL date literal. */
	public static String parseSqlDate(String texto, String sgbd) {
		return quotarStr(brToJavaDate(texto));
	}

	public static boolean isDate(String texto, String sgbd) {
		return parseBrStrToDate(texto) != null;
	}

	public static boolean isInteger(String texto) {
		return texto != null && texto.trim().matches("-?\\d{1,9}");
	}

	/** 1.234,56 as 1234.56; blank is 0. */
	public static double parseBrStrToDouble(String texto) {
		String s = extrairStr(texto).trim().replace(".", "").replace(",", ".");
		return s.isEmpty() ? 0 : Double.parseDouble(s);
	}

	/** A date (or yyyy-MM-dd text) as dd/MM/yyyy; null stays null. */
	public static String parseSqlToBrDate(Object o) {
		Date d = extrairDate(o);
		return d == null ? null : new SimpleDateFormat("dd/MM/yyyy").format(d);
	}

	/** A number (or 1234.56 text) as 1.234,56; null is 0,00. */
	public static String parseSqlToBrFloat(Object o) {
		double v = o instanceof Number ? ((Number) o).doubleValue() : extrairStr(o).trim().isEmpty() ? 0 : Double.parseDouble(extrairStr(o).trim());
		return formatar("#,##0.00", v);
	}

	public static int getAno(Date d) {
		return campo(d, Calendar.YEAR);
	}

	/** The month from 1 to 12; 0 without a date. */
	public static int getMes(Date d) {
		return d == null ? 0 : campo(d, Calendar.MONTH) + 1;
	}

	private static int campo(Date d, int campo) {
		if (d == null) {
			return 0;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return c.get(campo);
	}

	public static void mensagemAlerta(String msg) {
		JOptionPane.showMessageDialog(null, msg, "Atenção", JOptionPane.WARNING_MESSAGE);
	}

	public static void mensagemInformacao(String msg) {
		JOptionPane.showMessageDialog(null, msg, "Informação", JOptionPane.INFORMATION_MESSAGE);
	}

	public static boolean confirmado(String msg) {
		return JOptionPane.showConfirmDialog(null, msg, "Confirmação", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	public static void erro(String msg, String detalhe) {
		JOptionPane.showMessageDialog(null, msg + "\n" + extrairStr(detalhe), "Erro", JOptionPane.ERROR_MESSAGE);
	}

	public static void erro(String msg, Throwable e) {
		e.printStackTrace();
		erro(msg, e.getMessage());
	}

	/** Selects the combo's item whose key (CampoValor) is id. */
	public static void selecionarItemCombo(String id, JComboBox combo) {
		combo.setSelectedItem(new CampoValor(null, id));
	}

	public static void abrirURL(String url) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url.replace(" ", "%20")));
			} else {
				mensagemInformacao(url);
			}
		} catch (Exception e) {
			erro("Falha ao abrir " + url, e);
		}
	}

	/** Edits the column's text through a masked field. */
	public static void addOnColumnEddyFormattedEditor(String mascara, Font fonte, TableColumn coluna) {
		EddyFormattedTextField campo = new EddyFormattedTextField(mascara);
		campo.setFont(fonte);
		coluna.setCellEditor(new DefaultCellEditor(campo));
	}

	/** Edits the column as a Double (null when blank) typed as 1.234,56. */
	public static void addOnColumnEddyDoubleEditor(Font fonte, TableColumn coluna) {
		final EddyNumericField campo = new EddyNumericField();
		campo.setFont(fonte);
		coluna.setCellEditor(new DefaultCellEditor(campo) {
			@Override
			public Object getCellEditorValue() {
				return campo.getText().trim().isEmpty() ? null : campo.getValue();
			}

			@Override
			public java.awt.Component getTableCellEditorComponent(javax.swing.JTable t, Object v, boolean s, int r, int c) {
				super.getTableCellEditorComponent(t, v, s, r, c);
				campo.setText(v == null ? "" : formatar("#,##0.00", (Number) v));
				return campo;
			}
		});
	}
}
