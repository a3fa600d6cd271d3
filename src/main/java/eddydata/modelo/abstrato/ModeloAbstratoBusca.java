/*
 * Builds a search screen whose grid is filled from SQL that subclasses supply through the abstract
 * getters. Filter, order and a per-subclass condition are appended, and the filter text is bound
 * as a parameter. preencherGrid rebuilds the query, runs it, and keeps a parallel vector with each
 * row's primary-key values. Selection, double click and the Remover link read those keys. Removal
 * passes through subclass hooks before and after a DELETE built from getTabela and
 * getChavePrimaria, then the grid is refilled.
 */
package eddydata.modelo.abstrato;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import componente.Acesso;
import componente.EddyLinkLabel;
import componente.Util;
import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;

/**
 * Search screen: a grid filled from getSql(), a filter (field and text), an ordering, and a side
 * menu with Inserir, Alterar, Remover and Fechar plus the screen's own submenus. A form added with
 * add(...) takes the grid's place until exibirGrid(true) brings it back.
 */
public abstract class ModeloAbstratoBusca extends JPanel {

	protected final Acesso acesso;
	protected final JComboBox txtFiltrar;
	protected final JTextField txtBuscar = new JTextField(20);
	protected final JComboBox txtOrdenar;
	protected final JTable tblPrincipal = new JTable();
	private final EddyTableModel eddyModel = new EddyTableModel();
	/**
	 * One String[] of key values per model row, in the order rows were added, so model row n maps
	 * to element n.
	 */
	private Vector chaveValor = new Vector();
	/**
	 * Values for the ? marks of the filter; getSql appends to it, and preencherGrid clears it
	 * first.
	 */
	private final List<Object> parametros = new ArrayList<>();
	private final JPanel pnlGrid = new JPanel(new BorderLayout());
	private final JPanel pnlMenu = new JPanel();
	private final JPanel pnlMenuPadrao = new JPanel();

	public ModeloAbstratoBusca(Acesso acesso, String titulo) {
		super(new BorderLayout());
		this.acesso = acesso;
		setBackground(Color.WHITE);
		JLabel lblTitulo = new JLabel(titulo);
		lblTitulo.setFont(new Font("Dialog", Font.BOLD, 14));
		lblTitulo.setBorder(BorderFactory.createEmptyBorder(6, 8, 6, 8));
		add(lblTitulo, BorderLayout.NORTH);

		pnlMenu.setLayout(new BoxLayout(pnlMenu, BoxLayout.Y_AXIS));
		pnlMenu.setBackground(new Color(245, 243, 238));
		pnlMenuPadrao.setLayout(new BoxLayout(pnlMenuPadrao, BoxLayout.Y_AXIS));
		pnlMenuPadrao.setOpaque(false);
		pnlMenuPadrao.setAlignmentX(LEFT_ALIGNMENT);
		pnlMenuPadrao.add(link("Inserir", "/img/incluir_16.png", this::inserir));
		pnlMenuPadrao.add(link("Alterar", "/img/alterar_16.png", this::alterar));
		pnlMenuPadrao.add(link("Remover", "/img/excluir_16.png", this::removerSelecao));
		pnlMenu.add(pnlMenuPadrao);
		// Fechar sits outside pnlMenuPadrao, so exibirMenuPadrao(false) hides the other three
		// links but keeps this one.
		pnlMenu.add(link("Fechar", "/img/cancelar_16.png", this::aoFechar));
		add(pnlMenu, BorderLayout.WEST);

		// These abstract getters run inside this constructor, before the subclass's own field
		// initializers, so their implementations must not depend on those fields.
		for (String coluna : getGridColunas()) {
			EddyTableModel.Column c = new EddyTableModel.Column();
			c.setColumn(coluna);
			eddyModel.addColumn(c);
		}
		tblPrincipal.setModel(eddyModel);
		tblPrincipal.setDefaultRenderer(Object.class, new EddyTableCellRenderer());
		int[] tamanhos = getGridColunasTamanho();
		// Widths apply only up to the shorter of the array and the column count; a null array
		// leaves the defaults.
		for (int i = 0; tamanhos != null && i < tamanhos.length && i < tblPrincipal.getColumnCount(); i++) {
			tblPrincipal.getColumnModel().getColumn(i).setPreferredWidth(tamanhos[i]);
		}
		tblPrincipal.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					alterar();
				}
			}
		});
		txtFiltrar = new JComboBox(getFiltrarNomes());
		txtOrdenar = new JComboBox(getOrdenarNomes());
		JButton btnBuscar = new JButton("Buscar");
		btnBuscar.addActionListener(e -> preencherGrid());
		txtBuscar.addActionListener(e -> preencherGrid());
		// Changing the order choice runs the query again at once.
		txtOrdenar.addActionListener(e -> preencherGrid());
		JPanel pnlFiltro = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pnlFiltro.setOpaque(false);
		pnlFiltro.add(new JLabel("Filtrar por"));
		pnlFiltro.add(txtFiltrar);
		pnlFiltro.add(txtBuscar);
		pnlFiltro.add(btnBuscar);
		pnlFiltro.add(new JLabel("Ordenar por"));
		pnlFiltro.add(txtOrdenar);
		pnlGrid.setOpaque(false);
		pnlGrid.add(pnlFiltro, BorderLayout.NORTH);
		pnlGrid.add(new JScrollPane(tblPrincipal), BorderLayout.CENTER);
		add(pnlGrid, BorderLayout.CENTER);
	}

	private EddyLinkLabel link(String texto, String icone, Runnable acao) {
		EddyLinkLabel l = new EddyLinkLabel();
		l.setText(texto);
		l.setIcon(new ImageIcon(getClass().getResource(icone)));
		l.setFont(new Font("Dialog", Font.PLAIN, 11));
		l.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
		l.setAlignmentX(LEFT_ALIGNMENT);
		l.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				acao.run();
			}
		});
		return l;
	}

	public void addSubmenu(JPanel submenu) {
		submenu.setAlignmentX(LEFT_ALIGNMENT);
		pnlMenu.add(Box.createVerticalStrut(10));
		pnlMenu.add(submenu);
		pnlMenu.revalidate();
	}

	public void addExternalFilter(EddyTableModel.ExternalFilter filtro) {
		eddyModel.addExternalFilter(filtro);
	}

	/** Shows the grid again (true) or hides it for a form (false). */
	public void exibirGrid(boolean exibir) {
		if (exibir) {
			// Adding the grid again makes it the BorderLayout center once more, in case a form
			// took that slot.
			add(pnlGrid, BorderLayout.CENTER);
		}
		pnlGrid.setVisible(exibir);
		revalidate();
		repaint();
	}

	public void exibirMenuPadrao(boolean exibir) {
		pnlMenuPadrao.setVisible(exibir);
	}

	/**
	 * The grid's SQL with condicoesSqlGrid() and the filter (its text as a parameter).
	 */
	protected String getSql() {
		String sql = getGridSql();
		List<String> condicoes = new ArrayList<>();
		String cond = condicoesSqlGrid();
		if (cond != null && !cond.trim().isEmpty()) {
			condicoes.add(cond);
		}
		String texto = txtBuscar.getText().trim();
		int i = txtFiltrar.getSelectedIndex();
		if (!texto.isEmpty() && i >= 0) {
			String campo = getFiltrarCampos()[i];
			int[] tipos = getFiltrarTipo();
			// An INTEGER filter compares by equality. Text that is not an integer binds -1, and a
			// filter type array that is null or too short falls back to text matching.
			if (tipos != null && i < tipos.length && tipos[i] == java.sql.Types.INTEGER) {
				condicoes.add(campo + " = ?");
				parametros.add(Util.isInteger(texto) ? Integer.parseInt(texto.trim()) : -1);
			} else {
				// For example, text "abc" binds "%ABC%", a case-insensitive substring match on the
				// column cast to text.
				condicoes.add("UPPER(CAST(" + campo + " AS VARCHAR(500))) LIKE ?");
				parametros.add("%" + texto.toUpperCase() + "%");
			}
		}
		if (!condicoes.isEmpty()) {
			String maiusculo = sql.toUpperCase();
			// Only the text after the last FROM is checked. So "SELECT ... FROM T WHERE A = 1"
			// gets "\nAND cond", and a query without WHERE gets "\nWHERE cond".
			boolean temWhere = maiusculo.substring(maiusculo.lastIndexOf("FROM")).contains("WHERE");
			sql += (temWhere ? "\nAND " : "\nWHERE ") + String.join(" AND ", condicoes);
		}
		return sql;
	}

	/** Runs getSql() with getOrderGroupBy() and the chosen order after it. */
	public void preencherGrid() {
		// getSql appends the filter value again on each call, so the list is emptied first to keep
		// one value per ?.
		parametros.clear();
		String sql = getSql();
		// The group text goes after the conditions and before ORDER BY, so it must not contain
		// WHERE.
		String grupo = getOrderGroupBy();
		if (grupo != null && !grupo.trim().isEmpty()) {
			sql += "\n" + grupo;
		}
		int o = txtOrdenar.getSelectedIndex();
		if (o >= 0) {
			sql += "\nORDER BY " + getOrdenarCampos()[o];
		}
		// A fresh vector drops the keys of the previous fill, keeping it parallel to the cleared
		// model.
		chaveValor = new Vector();
		preencherGrid(acesso, eddyModel, sql, getChavePrimaria(), chaveValor, parametros.toArray());
	}

	/**
	 * Fills the model with the query's rows (as many cells as the model has columns) and adds to
	 * chaveValor, per row, the values of the key columns named in chave.
	 */
	public static void preencherGrid(Acesso acesso, EddyTableModel model, String sql, String[] chave, Vector chaveValor) {
		preencherGrid(acesso, model, sql, chave, chaveValor, new Object[0]);
	}

	private static void preencherGrid(Acesso acesso, EddyTableModel model, String sql, String[] chave, Vector chaveValor, Object[] parametros) {
		model.clearRows();
		try (PreparedStatement ps = acesso.getEddyConexao().prepareStatement(sql)) {
			for (int i = 0; i < parametros.length; i++) {
				ps.setObject(i + 1, parametros[i]);
			}
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				EddyTableModel.Row row = model.addRow();
				// Cells are copied by position up to the smaller of the model and result column
				// counts, so extra selected columns, such as keys, stay hidden.
				for (int i = 0; i < model.getColumnCount() && i < md.getColumnCount(); i++) {
					row.setCellData(i, rs.getObject(i + 1));
				}
				String[] valores = new String[chave.length];
				for (int k = 0; k < chave.length; k++) {
					// Keys are read by column name, so the grid SQL must select every column of
					// getChavePrimaria.
					valores[k] = rs.getString(chave[k]);
				}
				chaveValor.add(valores);
			}
		} catch (SQLException e) {
			Util.erro("Falha ao preencher grid.", e.getMessage() + "\n" + sql);
		}
		// Runs after a failed query too, so the grid shows the cleared model or the rows read
		// before the error.
		model.fireTableDataChanged();
	}

	/** The key values of the selected row, or null without a selection. */
	public String[] getChaveSelecao() {
		int sel = tblPrincipal.getSelectedRow();
		// The view row is converted to a model row because a sorted table may order rows
		// differently from chaveValor.
		return sel < 0 ? null : (String[]) chaveValor.get(tblPrincipal.convertRowIndexToModel(sel));
	}

	private void removerSelecao() {
		String[] chave = getChaveSelecao();
		if (chave == null) {
			Util.mensagemAlerta("Selecione um item!");
			return;
		}
		if (!Util.confirmado("Deseja remover o item selecionado?")) {
			return;
		}
		// The order is: selection, confirmation, antesRemover, then remover, whose false return
		// stops before the DELETE.
		antesRemover(chave);
		if (!remover(chave)) {
			return;
		}
		String[] pk = getChavePrimaria();
		List<String> cond = new ArrayList<>();
		for (String k : pk) {
			cond.add(k + " = ?");
		}
		// Key values are bound as strings in getChavePrimaria order, the same order they were read
		// in when the grid was filled.
		try (PreparedStatement ps = acesso.getEddyConexao().prepareStatement("DELETE FROM " + getTabela() + " WHERE " + String.join(" AND ", cond))) {
			for (int i = 0; i < chave.length; i++) {
				ps.setString(i + 1, chave[i]);
			}
			ps.executeUpdate();
		} catch (SQLException e) {
			Util.erro("Falha ao remover.", e);
			return;
		}
		// aposRemover runs only after a DELETE without error, and the grid is then refilled to
		// drop the row.
		aposRemover(chave);
		preencherGrid();
	}

	/**
	 * A non-blank result is ANDed with the filter condition.
	 */
	protected String condicoesSqlGrid() {
		return null;
	}

	protected String getOrderGroupBy() {
		return null;
	}

	protected void cadastro(ModeloCadastro.TipoOperacao operacao, String[] chave) {
	}

	protected String[] getGridColunasExtras() {
		return null;
	}

	protected void antesRemover(String[] chave) {
	}

	protected void aposRemover(String[] chave) {
	}

	protected void aoFechar() {
	}

	protected abstract void inserir();

	protected abstract void alterar();

	protected abstract String getTabela();

	protected abstract String[] getGridColunas();

	protected abstract String getGridSql();

	protected abstract int[] getGridColunasTamanho();

	protected abstract String[] getFiltrarNomes();

	/**
	 * Indexed in parallel with getFiltrarNomes, by the combo's selected index.
	 */
	protected abstract String[] getFiltrarCampos();

	protected abstract int[] getFiltrarTipo();

	protected abstract String[] getOrdenarNomes();

	/**
	 * Indexed in parallel with getOrdenarNomes; the chosen entry becomes the ORDER BY text.
	 */
	protected abstract String[] getOrdenarCampos();

	protected abstract String[] getChavePrimaria();

	/**
	 * Returning false cancels the removal before the DELETE.
	 */
	protected abstract boolean remover(String[] chave);
}
