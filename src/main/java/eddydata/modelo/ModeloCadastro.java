package eddydata.modelo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import componente.Acesso;
import componente.CampoValor;
import componente.Callback;
import componente.EddyConnection;
import componente.EddyNumericField;
import componente.Util;

/**
 * Form over one row of a table: each field is bound to a column; a null key inserts a new row, a
 * key edits the row it names. Salvar validates, then inserts or updates with the values as
 * parameters and closes (aposSalvar); Cancelar closes. Closing runs the callback.
 */
public abstract class ModeloCadastro extends JPanel {

	public enum TipoOperacao {
		insercao, alteracao
	}

	protected final Acesso acesso;
	protected TipoOperacao operacao;
	private final String tabela;
	private final String[] chavePrimaria;
	private String[] chave;
	private final Map<String, Campo> campos = new LinkedHashMap<>();
	private final Map<String, Object> fixos = new LinkedHashMap<>();
	private Callback callback;
	private int linha;
	protected final JPanel pnlCampos = new JPanel(new GridBagLayout());
	protected final JPanel pnlConteudo = new JPanel(new BorderLayout());
	protected final JButton btnSalvar = new JButton("Salvar");
	protected final JButton btnCancelar = new JButton("Cancelar");

	private static class Campo {

		final String rotulo;
		final JComponent editor;
		final int tipo;
		final boolean obrigatorio;

		Campo(String rotulo, JComponent editor, int tipo, boolean obrigatorio) {
			this.rotulo = rotulo;
			this.editor = editor;
			this.tipo = tipo;
			this.obrigatorio = obrigatorio;
		}
	}

	public ModeloCadastro(Acesso acesso, String titulo, String tabela, String[] chavePrimaria, String[] chave) {
		super(new BorderLayout());
		this.acesso = acesso;
		this.tabela = tabela;
		this.chavePrimaria = chavePrimaria;
		this.chave = chave;
		this.operacao = chave == null ? TipoOperacao.insercao : TipoOperacao.alteracao;
		setBackground(Color.WHITE);
		JLabel lblTitulo = new JLabel(titulo + (chave == null ? " - Inclusão" : " - Alteração"));
		lblTitulo.setFont(new Font("Dialog", Font.BOLD, 12));
		lblTitulo.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		add(lblTitulo, BorderLayout.NORTH);
		pnlCampos.setOpaque(false);
		pnlConteudo.setOpaque(false);
		JPanel topo = new JPanel(new FlowLayout(FlowLayout.LEFT));
		topo.setOpaque(false);
		topo.add(pnlCampos);
		pnlConteudo.add(topo, BorderLayout.NORTH);
		add(pnlConteudo, BorderLayout.CENTER);
		JPanel pnlBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pnlBotoes.setOpaque(false);
		pnlBotoes.add(btnSalvar);
		pnlBotoes.add(btnCancelar);
		add(pnlBotoes, BorderLayout.SOUTH);
		btnSalvar.addActionListener(e -> salvar());
		btnCancelar.addActionListener(e -> fechar());
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/** Binds an editor to a column (tipo from java.sql.Types) and lays it out under the others. */
	protected void addCampo(String coluna, String rotulo, JComponent editor, int tipo, boolean obrigatorio) {
		campos.put(coluna, new Campo(rotulo, editor, tipo, obrigatorio));
		GridBagConstraints g = new GridBagConstraints();
		g.gridy = linha++;
		g.anchor = GridBagConstraints.WEST;
		g.insets = new Insets(3, 6, 3, 6);
		pnlCampos.add(new JLabel(rotulo), g);
		g.fill = GridBagConstraints.HORIZONTAL;
		editor.setPreferredSize(new java.awt.Dimension(Math.max(editor.getPreferredSize().width, 320), editor.getPreferredSize().height));
		pnlCampos.add(editor, g);
	}

	/** A column written with a fixed value, not shown. */
	protected void setFixo(String coluna, Object valor) {
		fixos.put(coluna, valor);
	}

	/** The value of a field, as it is written to its column (null when blank). */
	protected Object getValor(String coluna) {
		Campo c = campos.get(coluna);
		JComponent e = c.editor;
		if (e instanceof JCheckBox) {
			return ((JCheckBox) e).isSelected() ? "S" : "N";
		}
		if (e instanceof JComboBox) {
			Object sel = ((JComboBox) e).getSelectedItem();
			return sel instanceof CampoValor ? converter(((CampoValor) sel).getId(), c.tipo) : null;
		}
		String texto = ((JTextComponent) e).getText().trim();
		if (e instanceof EddyNumericField) {
			return texto.isEmpty() ? null : converter(String.valueOf(((EddyNumericField) e).getValue()), c.tipo);
		}
		return converter(texto, c.tipo);
	}

	private static Object converter(String texto, int tipo) {
		if (texto == null || texto.isEmpty() || (tipo == Types.DATE && Util.parseBrStrToDate(texto) == null)) {
			return null;
		}
		switch (tipo) {
			case Types.INTEGER:
				return (int) Double.parseDouble(texto);
			case Types.NUMERIC:
			case Types.DOUBLE:
				return Double.parseDouble(texto);
			case Types.DATE:
				return new java.sql.Date(Util.parseBrStrToDate(texto).getTime());
			default:
				return texto;
		}
	}

	protected void setValor(String coluna, Object valor) {
		JComponent e = campos.get(coluna).editor;
		if (e instanceof JCheckBox) {
			((JCheckBox) e).setSelected(!"N".equals(Util.extrairStr(valor).trim()));
		} else if (e instanceof JComboBox) {
			Util.selecionarItemCombo(Util.extrairStr(valor).trim(), (JComboBox) e);
		} else if (e instanceof EddyNumericField) {
			((EddyNumericField) e).setValue(Util.extrairDouble(valor));
		} else if (valor instanceof java.util.Date) {
			((JTextComponent) e).setText(Util.parseSqlToBrDate(valor));
		} else {
			((JTextComponent) e).setText(Util.extrairStr(valor).trim());
		}
	}

	/** Fills the fields from the row the key names; a new row keeps the defaults. */
	protected void carregar() {
		if (chave == null) {
			return;
		}
		String sql = "SELECT " + String.join(", ", campos.keySet()) + " FROM " + tabela + onde();
		try (PreparedStatement ps = acesso.getEddyConexao().prepareStatement(sql)) {
			for (int i = 0; i < chave.length; i++) {
				ps.setString(i + 1, chave[i]);
			}
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				for (String coluna : campos.keySet()) {
					setValor(coluna, rs.getObject(coluna));
				}
			}
		} catch (SQLException e) {
			Util.erro("Falha ao carregar registro.", e);
		}
	}

	private String onde() {
		List<String> c = new ArrayList<>();
		for (String k : chavePrimaria) {
			c.add(k + " = ?");
		}
		return " WHERE " + String.join(" AND ", c);
	}

	/** Checks the required fields; subclasses add their own rules. */
	protected boolean validar() {
		for (Map.Entry<String, Campo> c : campos.entrySet()) {
			if (c.getValue().obrigatorio && getValor(c.getKey()) == null) {
				Util.mensagemAlerta("Preencha o campo " + c.getValue().rotulo + "!");
				return false;
			}
		}
		return true;
	}

	/** Runs before the row is written, on the same connection (e.g. to take the next number). */
	protected void antesSalvar(EddyConnection c) throws SQLException {
	}

	/** Inserts or updates the row; closes the form when it is written. */
	public boolean salvar() {
		if (!validar()) {
			return false;
		}
		EddyConnection c = acesso.getEddyConexao();
		try {
			antesSalvar(c);
			Map<String, Object> valores = new LinkedHashMap<>();
			for (String coluna : campos.keySet()) {
				valores.put(coluna, getValor(coluna));
			}
			valores.putAll(fixos);
			String sql;
			if (operacao == TipoOperacao.insercao) {
				sql = "INSERT INTO " + tabela + " (" + String.join(", ", valores.keySet()) + ") VALUES ("
						+ String.join(", ", java.util.Collections.nCopies(valores.size(), "?")) + ")";
			} else {
				sql = "UPDATE " + tabela + " SET " + String.join(" = ?, ", valores.keySet()) + " = ?" + onde();
			}
			try (PreparedStatement ps = c.prepareStatement(sql)) {
				int i = 1;
				for (Object v : valores.values()) {
					ps.setObject(i++, v);
				}
				for (int k = 0; operacao == TipoOperacao.alteracao && k < chave.length; k++) {
					ps.setString(i++, chave[k]);
				}
				ps.executeUpdate();
			}
		} catch (SQLException e) {
			Util.erro("Falha ao salvar.", e);
			return false;
		}
		aposSalvar();
		return true;
	}

	/** Runs once the row is written; closes the form. */
	protected void aposSalvar() {
		fechar();
	}

	/** From now on the form edits the row with this key. */
	protected void setChave(String[] chave) {
		this.chave = chave;
		this.operacao = TipoOperacao.alteracao;
	}

	public void fechar() {
		if (callback != null) {
			callback.acao();
		}
	}
}
