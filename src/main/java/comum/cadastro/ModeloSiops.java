/*
 * Shows the CONTABIL_SIOPS items of one exercicio as a lazily loaded tree and lets an
 * administrator insert, rename and delete them in place. A fixed "SIOPS" root holds the NIVEL 0
 * rows. Every loaded node gets a blank placeholder child so it can be expanded, and expanding it
 * replaces its children with the rows whose ID_PARENTE is its id. Insert and rename share one text
 * field laid over the selected row: inserir or alterar fill fields such as insercao, novo_no,
 * nivel, id_parente and chave_selecao, and salvar or cancelar later read them and reset them. A
 * link computes, for each item with nivel > 0, revenue totals minus expense totals queried from
 * other tables and writes the result to valor_anual, one committed row at a time.
 */
package comum.cadastro;

import componente.Acesso;
import componente.Callback;
import componente.EddyDataSource;
import componente.EddyLinkLabel;
import componente.EddyTextField;
import componente.HotkeyPanel;
import componente.Util;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.jdesktop.swingx.JXTitledPanel;

import relatorio.RptListaReceita;

/**
 * 
 *         Formulario que permite visualizar a arvore receital e suas manipulacoes
 */
public class ModeloSiops extends HotkeyPanel {

	/** Indica se a arvore esta em processo de mudanca de estrutura */
	private boolean mudando_estrutura = false;
	/** Renderizador da arvore receita */
	public static final RenderizarReceita renderizar = new RenderizarReceita();
	/**
	 * Source of every query and update here, of the commits in atualizarResultadoExercicio and of
	 * the SGBD name that salvar branches on.
	 */
	private Acesso acesso;
	/**
	 * Run by fechar after the panel has left its container; may be null, in which case fechar only
	 * removes the panel.
	 */
	private Callback callback;
	/** Exercicio que fachada esta trabalhando */
	private int exercicio;
	/**
	 * Quoted into the orgao filter of getValorReceita, getValorEmpenhado, getValorPago and
	 * getValorLiquidado, so it has to be set through setIdOrgao before getDados runs; the
	 * constructor does not set it.
	 */
	private String idOrgao;
	/** Somente o administrador insere, altera, exclui e salva, tambem pelas teclas de atalho */
	private boolean administrador;

	/**
	 * Created by getDados and reused by atualizarResultadoExercicio for its update phase, which is
	 * the one that disposes it.
	 */
	private DlgProgresso progress;

	/** Cria o formulario do modelo SIOPS */
	public ModeloSiops(Callback callback, Acesso acesso, boolean administrador, int exercicio) {
		this.callback = callback;
		this.acesso = acesso;
		this.exercicio = exercicio;
		this.administrador = administrador;
		// initComponents has to come first because it creates arvPrincipal and the buttons.
		// construirArvore then installs the model, and iniciarEditorArvore adds the hidden editor
		// fields to the tree.
		initComponents();
		construirArvore();
		iniciarEditorArvore();
		// The print link is hidden for every user; its click handler has an empty body.
		eddyLinkLabel2.setVisible(false);

		// Hiding the buttons is half of the restriction; F3, F4, F5 and F7 also check
		// administrador. F8 and F12 stay available to everyone.
		if (!administrador) {
			btnInserir.setVisible(false);
			btnAlterar.setVisible(false);
			btnSalvar.setVisible(false);
			btnCancelar.setVisible(false);
			btnExcluir.setVisible(false);
		}

	}

	/**
	 * Returns null until setIdOrgao is called.
	 */
	public String getIdOrgao() {
		return idOrgao;
	}

	/**
	 * Must be called before the link runs atualizarResultadoExercicio, since every orgao filter
	 * quotes this value.
	 */
	public void setIdOrgao(String idOrgao) {
		this.idOrgao = idOrgao;
	}

	/**
	 * Metodo que abre o Dialog para manter as informacoes:- VL ORCADO e VL DOTADO
	 */
	public void abreVlOrVlDot() {
		// The selected node is cast to DadosNo. The only caller, arvPrincipalMouseClicked, calls
		// this for third-level paths (root, level 0 row, child), whose nodes always hold a
		// DadosNo.
		TreePath sel = arvPrincipal.getSelectionPath();
		if (sel != null) {
			DefaultMutableTreeNode sel_no = (DefaultMutableTreeNode) sel.getLastPathComponent();

			int idSiops = ((DadosNo) sel_no.getUserObject()).getId();

			// The dialog receives the id and also the current values: if the row is found, both
			// VL_ORCADO and VL_DOTADO are copied in, otherwise it opens with its own initial
			// values.
			DlgVlOrcadoDotado VlOrDo = new DlgVlOrcadoDotado(null, acesso, idSiops);

			String sql = "select cs.VL_ORCADO, cs.VL_DOTADO from contabil_siops cs where cs.id_siops = " + idSiops;

			EddyDataSource.Query qry = acesso.newQuery(sql);

			if (qry.next()) {
				double vlOrcado = qry.getDouble("VL_ORCADO");
				double vlDotado = qry.getDouble("VL_DOTADO");

				VlOrDo.setVlDotado(vlDotado);
				VlOrDo.setVlOrcado(vlOrcado);
			}

			// With modal set before setVisible, setVisible returns only after the user closes the
			// dialog, so the method ends when the edit ends.
			VlOrDo.setModal(true);
			VlOrDo.setVisible(true);

		}

	}

	/**
	 * Opens the revenue list report for the exercicio this panel was built with.
	 */
	private void exibirListaReceita() {
		RptListaReceita rpt = new RptListaReceita(acesso, true, exercicio);
		rpt.exibirRelatorio();
	}

	/**
	 * Representacao de um no na arvore
	 * 
	 */
	private class DadosNo {

		private final int id;
		private final String descricao;

		/**
		 * Construtor
		 * @param id Chave da entidade
		 * @param descricao Nome da entidade
		 */
		public DadosNo(int id, String descricao) {
			this.id = id;
			this.descricao = descricao;
		}

		/**
		 * <p> Obtem a chave da entidade</p
		 * @return Chave da entidade
		 */
		public int getId() {
			return id;
		}

		/**
		 * <p> Obtem o nome da entidade</p
		 * @return Nome da entidade
		 */
		public String getDescricao() {
			return descricao;
		}

		@Override
		public String toString() {
			// DefaultMutableTreeNode.toString returns its user object's toString, so this
			// descricao is the text the tree gets for the node.
			return descricao;
		}

	}

	/**
	 * Constri a raiz da arvore
	 * @param no No da arvore que sera construida
	 * @throws SQLException Excecao possivel
	 */
	private void construirRaiz(DefaultMutableTreeNode no) throws SQLException {
		// Loads the first level under the fixed root: NIVEL 0 rows of this exercicio, excluding id
		// -1, in id order. Each row is appended to the given node, so the caller passes the still
		// empty root.
		DefaultMutableTreeNode no_raiz = null;
		String sql = "";

		sql =
			"select s.ID_SIOPS, s.DESCRICAO from CONTABIL_SIOPS s"
				+ "\nwhere s.ID_EXERCICIO = " + exercicio
				+ "\nand NIVEL = 0 " + "\nand s.id_siops <> -1"
				+ "\norder by s.id_siops";

		// The query text is printed to standard output, here and in most other methods.
		System.out.println("Sql de construcao Raiz :" + sql);

		EddyDataSource.Query qry = acesso.newQuery(sql);

		while (qry.next()) {
			no_raiz =
				new DefaultMutableTreeNode(
					new DadosNo(qry.getInt("ID_SIOPS"), qry
						.getString("DESCRICAO")));
			no.add(no_raiz);
			// The blank child makes the node a non-leaf, so the tree shows an expand handle.
			// Expanding it fires treeExpanded, which runs construirSubArvore and replaces the
			// blank with the real children.
			no_raiz.add(new DefaultMutableTreeNode(""));
		}

	}

	/**
	 * Constroi a subarvore de um no
	 * @param no No da arvore que sera construida a subarvore
	 * @param id Chave da entidade mestre da subarvore
	 * @param nivel Nivel dos itens da subarvore
	 * @throws SQLException Excecao possivel
	 */
	private void construirSubArvore(DefaultMutableTreeNode no, int id, int nivel) throws SQLException {
		// Rebuilds the children of one node. removeAllChildren comes first so the placeholder and
		// any children from an earlier expansion are dropped; expanding the same node twice does
		// not duplicate them. Example: expanding level 0 row 12 gives nivel 1, so the query asks
		// for NIVEL = 1 AND ID_PARENTE = 12. Each loaded child gets its own placeholder, and
		// reload(no) tells the tree that the node's structure changed.
		DefaultMutableTreeNode no_filho = null;
		no.removeAllChildren();

		DefaultTreeModel m = (DefaultTreeModel) arvPrincipal.getModel();

		String sql =
			"SELECT ID_SIOPS, DESCRICAO " + "\nFROM CONTABIL_SIOPS "
				+ "\nWHERE  " + " ID_EXERCICIO = " + exercicio
				+ "\nand NIVEL = " + nivel
				+ " AND ID_PARENTE = " + id + "\nORDER BY ID_SIOPS ";

		EddyDataSource.Query qry = acesso.newQuery(sql);
		System.out.println("SQL connstrucao sub arvore" + sql);

		while (qry.next()) {
			no_filho =
				new DefaultMutableTreeNode(new DadosNo(qry.getInt(1), qry
					.getString(2)));
			no.add(no_filho);
			no_filho.add(new DefaultMutableTreeNode(""));

		}

		// Without this reload the JTree would keep showing the old child list, because the
		// children were changed directly on the node and not through the model.
		m.reload(no);

	}

	/**
	 * Expande um determinado no carregando os dados do seu proximo nivel
	 * @param path Caminho do no expandido
	 */
	private void expandirNo(TreePath path) {
		// A path of count 1 is the "SIOPS" root, whose user object is a String and whose children
		// come from construirRaiz, so there is nothing to load.
		if (path == null || path.getPathCount() == 1) {
			return;
		}

		// inserir sets this flag while it adds the new node and expands its parent. Without it,
		// the expansion event would run construirSubArvore, whose removeAllChildren would drop the
		// unsaved node.
		if (mudando_estrutura) {
			return;
		}

		DefaultMutableTreeNode no = (DefaultMutableTreeNode) path.getLastPathComponent();
		DadosNo dados = (DadosNo) no.getUserObject();

		try {
			// Path count minus one is the child level. Example: root > row has count 2, so its
			// children are read with NIVEL 1.
			construirSubArvore(no, dados.getId(), path.getPathCount() - 1);

		} catch (Exception e) {
			// The failure is shown in a dialog and not rethrown; the node keeps whatever children
			// it has at that point.
			Util.erro("Falha ao criar sub-arvore", e.getMessage());
		}
	}

	/**
	 * Carrega a arvore inicial
	 */
	private void construirArvore() {
		// Every tree node is drawn by the shared static renderer.
		arvPrincipal.setCellRenderer(renderizar);

		// The root holds a plain String, which is why the methods that cast user objects to
		// DadosNo exclude path count 1 or level 0.
		DefaultMutableTreeNode raiz =
			new DefaultMutableTreeNode("SIOPS");

		try {
			construirRaiz(raiz);
		} catch (Exception e) {
			// If loading the first level fails, the error is shown and the tree is still
			// installed, holding only the root.
			Util.erro("Falha ao construir arvore.", e.getMessage());
		}

		DefaultTreeModel modelo = new DefaultTreeModel(raiz);

		arvPrincipal.setModel(modelo);

	}

	/** Fecha a janela janela */
	private void fechar() {
		// The panel takes itself out of its container before the callback runs, so the callback
		// sees the panel already gone.
		getParent().remove(this);

		if (callback != null) {
			callback.acao();
		}

	}

	/** Atalho para adicionar ou criar item */
	public void eventoF3() {
		// Ignored for non-administrators, matching the hidden Inserir button.
		if (administrador)
			inserir();
	}

	/** Atalho para criar ou alterar */
	public void eventoF4() {
		// Ignored for non-administrators, matching the hidden Alterar button.
		if (administrador)
			alterar();
	}

	/** Atalho para remover um item */
	public void eventoF5() {
		// Ignored for non-administrators, matching the hidden Excluir button.
		if (administrador)
			remover();
	}

	/** Atalho para salvar informacoes; como o botao Salvar, so com o editor aberto */
	public void eventoF7() {
		if (administrador && exibindo_editor)
			salvar();
	}

	/** Atalho para cancelar informacoes */
	public void eventoF8() {
		// Has no role check. With no editor open, esconderEditor only resets buttons and text; for
		// non-administrators those buttons are hidden anyway.
		cancelar();
	}

	/** Fecha a janela */
	public void eventoF12() {
		fechar();
	}

	/** Indica se o editor esta sendo exibido ou nao */
	private boolean exibindo_editor = false;
	/** Indica que a insercao foi selecionada */
	private boolean insercao = false;
	/** Chave do item selecionado */
	private int chave_selecao = 0;
	/** Novo no criado */
	private DefaultMutableTreeNode novo_no;
	/** Nivel de modificacao/insercao do no */
	private int nivel;
	/** Chave do no parente */
	private int id_parente;
	/** Editor de chave */
	private EddyTextField editor_id;
	/** Editor de nome */
	private EddyTextField editor_nome;

	/**
	 * Inicia os valores do editor da arvore
	 */
	private void iniciarEditorArvore() {
		// The constructor numbers are passed on to EddyTextField unchanged.
		editor_id = new EddyTextField(13);
		editor_nome = new EddyTextField(150);

		editor_id.setVisible(false);
		editor_nome.setVisible(false);

		// Adding the fields as children of the JTree lets exibirEditor place them with row bounds,
		// which are in the tree's own coordinates.
		arvPrincipal.add(editor_id);
		arvPrincipal.add(editor_nome);
	}

	/**
	 * Exibe o editor sobre um no selecionado
	 */
	private void exibirEditor() {
		// Requires a selected row that is visible, since getSelectionRows()[0] and getRowBounds
		// give the place where the field is laid. Both callers first select the node being edited.
		Rectangle rec =
			arvPrincipal.getRowBounds(
				arvPrincipal.getSelectionRows()[0]);

		editor_nome.setSize(rec.getSize());
		editor_nome.setLocation(rec.getLocation());
		editor_nome.setVisible(true);

		exibindo_editor = true;

		// Insert, alter and delete are disabled while the field is open, so only one edit is
		// pending at a time, and only save and cancel are available.
		btnInserir.setEnabled(false);
		btnAlterar.setEnabled(false);
		btnExcluir.setEnabled(false);

		btnSalvar.setEnabled(true);
		btnCancelar.setEnabled(true);

		// Focus moves to the field so the user can type at once.
		editor_nome.requestFocus();
	}

	/**
	 * Esconde o editor da arvore
	 */
	private void esconderEditor() {
		// Resets the buttons, fields and flag that exibirEditor set, and also runs when nothing is
		// being edited, for example on every tree click.
		btnInserir.setEnabled(true);
		btnAlterar.setEnabled(true);
		btnExcluir.setEnabled(true);

		editor_id.setVisible(false);
		editor_nome.setVisible(false);

		editor_id.setText("");
		editor_nome.setText("");

		exibindo_editor = false;

		btnSalvar.setEnabled(false);
		btnCancelar.setEnabled(false);

		// This branch is reached on cancel or on a tree click during an insert: the unsaved node
		// is removed and its parent reloaded so it disappears. A successful salvar clears novo_no
		// and insercao first, so the saved node stays.
		if (insercao && novo_no != null) {
			DefaultMutableTreeNode no =
				(DefaultMutableTreeNode) novo_no.getParent();

			novo_no.removeFromParent();
			novo_no = null;

			atualizarArvore(no);
		}

	}

	/**
	 * Insere as informacoes previamente extraidas de um no que sera exibido no editor
	 * @param descricao Nome da entidade.
	 */
	private void inserirDadosEditor(String descricao) {
		editor_nome.setText(descricao);
	}

	/**
	 * Altera um item previamente selecionado
	 * Na realidade somente exibe o editor perminthindo o usuario alterar as informacoes
	 */
	private void alterar() {
		// Needs exactly one selected node, and not the root (level 0), which has no database row.
		if (arvPrincipal.getSelectionCount() > 1) {
			JOptionPane.showMessageDialog(
				this,
				"Selecione apenas um item!",
				"Atenção",
				JOptionPane.WARNING_MESSAGE);
		} else if (arvPrincipal.getSelectionCount() == 0) {
			JOptionPane.showMessageDialog(
				this,
				"Selecione um item!",
				"Atenção",
				JOptionPane.WARNING_MESSAGE);
		} else {
			DefaultMutableTreeNode sel =
				(DefaultMutableTreeNode) arvPrincipal
					.getSelectionPath()
					.getLastPathComponent();

			if (sel.getLevel() == 0) {
				JOptionPane.showMessageDialog(
					this,
					"Selecione um item!",
					"Atenção",
					JOptionPane.WARNING_MESSAGE);
				return;
			}

			// The text is read back from the database by id instead of from the node, because a
			// node saved by inserir shows a " - " prefix that is not stored.
			chave_selecao = ((DadosNo) sel.getUserObject()).getId();
			
			String sql =
				"SELECT ID_SIOPS, DESCRICAO FROM "
					+ "CONTABIL_SIOPS WHERE ID_SIOPS = "
					+ chave_selecao;

			System.out.println("SQL para buscar item: " + sql);

			EddyDataSource.Query qry = acesso.newQuery(sql);

			try {
				// If reading the row fails, the exception is only printed and the field stays
				// closed, since exibirEditor is inside the same try.
				qry.next();

				inserirDadosEditor(
					qry.getString(2));
				// Setting this to false makes the next salvar send an UPDATE keyed by
				// chave_selecao instead of an INSERT.
				insercao = false;

				exibirEditor();

			} catch (Exception e) {
				System.out.println("Falha ao extrair valores da arvore. " + e);
			}

		}

	}

	/**
	 * Salva as alteracoes de dados efetuadas pelo usuario
	 */
	private void salvar() {
		// Runs on the Salvar button or F7 (administrators, editor open). On success it writes the
		// field text to the database, updates the node, closes the field and moves the selection
		// to the parent. On a failed statement it returns with the field still open.
		try {
			String sql = "";

			// Insercao de dados
			String descricao;
			TreePath sel_p;
			if (insercao) {
				int id = 0;
				String sqlInsercao = "";
				// The branches differ in where the key comes from. On "sqlserver" the INSERT omits
				// id_siops, and the node gets max(id_siops) + 1 (for example max 40 gives 41).
				// Otherwise the id is taken from the GEN_CONTABIL_SIOPS generator and is inserted
				// explicitly.
				if (acesso.getSgbd().equals("sqlserver")) {
					
					id = acesso.getPrimeiroValorInt(acesso.getEddyConexao(),"select max(id_siops) from contabil_siops ") + 1;
					
					sqlInsercao =
						"insert into contabil_siops ("
								+ " descricao,"
								+ " id_exercicio,"
								+ " id_parente,"
								+ " nivel)"
							+ " values ("
							+ Util.quotarStr(editor_nome.getText()) + ", "
							+ exercicio + "," + " "
							+ id_parente + ", " + nivel
							+ ");";
				}else{
					id =
						Acesso.generatorFirebird(acesso.getEddyConexao(), "GEN_CONTABIL_SIOPS");							
					
					sqlInsercao =
						"insert into contabil_siops ("
							+ "id_siops,"
							+ " descricao,"
							+ " id_exercicio,"
							+ " id_parente,"
							+ " nivel)"
						+ " values ("
						+ id + ", "
						+ Util.quotarStr(editor_nome.getText()) + ", "
						+ exercicio + ", "
						+ id_parente + ", " + nivel
						+ ");";
				}

				System.out.println("SQL da insercao: " + sqlInsercao);

				// On failure the editor stays open with the unsaved node, to save again or cancel.
				if (!acesso.executarSQL(sqlInsercao)) {
					Util.erro(
						"Erro ao salvar receita",
						acesso.getUltimaMensagem());
					return;
				}

			
				// The placeholder DadosNo(0, "nova descricao") is replaced by the key used above
				// and the typed text. The " - " prefix exists only in the tree, which is why
				// alterar reads the text from the database.
				novo_no.setUserObject(
					new DadosNo(
						id,
						" - " + editor_nome.getText()));

				// Both are cleared before esconderEditor, so it keeps the saved node instead of
				// removing it as a cancelled insert.
				novo_no = null;

				insercao = false;

				esconderEditor();

				sel_p = arvPrincipal.getSelectionPath();

				// The saved node is still the selected one.
				atualizarArvore((DefaultMutableTreeNode) sel_p.getLastPathComponent());

				//Alteracao dos dados
			} else {
				// For an update the key does not change; the non-sqlserver statement writes
				// ID_SIOPS back with the same value, so in both forms only DESCRICAO changes.
				int id = chave_selecao;
				
				descricao = editor_nome.getText();

				if (acesso.getSgbd().equals("sqlserver")) {					
					sql =
						"UPDATE CONTABIL_SIOPS SET "
							+ "DESCRICAO = " + Util.quotarStr(descricao)
							+ " WHERE ID_SIOPS = " + chave_selecao;
				}else{
					sql =
						"UPDATE CONTABIL_SIOPS SET "
							+ "ID_SIOPS = " + id
							+ ", DESCRICAO = " + Util.quotarStr(descricao)
							+ " WHERE ID_SIOPS = " + chave_selecao;
				}

				System.out.println("SQL da alteracao: " + sql);

				if (!acesso.executarSQL(sql)) {
					Util.erro(
						"Erro ao salvar receita",
						acesso.getUltimaMensagem());
					return;
				}

				// The field is closed only after a successful UPDATE; after a failure the text
				// stays editable.
				esconderEditor();

				DefaultMutableTreeNode sel =
					(DefaultMutableTreeNode) arvPrincipal
						.getSelectionPath()
						.getLastPathComponent();

				// The node shows the new description without the prefix that inserted nodes get.
				sel.setUserObject(new DadosNo(id, descricao));

				sel_p = arvPrincipal.getSelectionPath();

				atualizarArvore(sel);
			}

			// Comuns entre inclusao e alteracao
			if (sel_p.getParentPath() != null) {
				arvPrincipal.setSelectionPath(
					sel_p.getParentPath());
			}

		} catch (Exception e) {
			// Any exception in either branch, such as a missing selection, ends here; how much was
			// already saved depends on where it happened.
			Util.erro("Erro ao salvar modelo SIOPS. ", e.getMessage());
		}
	}

	/**
	 * Cancela as alteracoes efetuadas
	 */
	private void cancelar() {
		esconderEditor();
	}

	/**
	 * Exclui um item e todos os seus subitens
	 * @param id Identificador do item a ser excluido
	 * @return false quando o item ou um subitem tem empenhos, e nada foi excluido, ou quando uma
	 * exclusao falhou
	 */
	private boolean excluirDesdobramento(int id) {
		// Rows selected for deletion are the item itself and its direct children (ID_PARENTE =
		// id). Example: item 12 with children 30 and 31 gives three DELETEs, one per row.
		String sql =
			"SELECT ID_SIOPS FROM CONTABIL_SIOPS cs"
				+ "\nwhere cs.ID_PARENTE = " + id
				+ "\nor cs.ID_SIOPS = " + id;

		// The empenhos of the item and its children are checked before any row is deleted.
		String sqlConferir = "select count(*) from contabil_empenho em"
				+ "\nwhere em.id_siops in (SELECT ID_SIOPS FROM CONTABIL_SIOPS cs where cs.ID_PARENTE = ? or cs.ID_SIOPS = ?)";
		// The two ? markers are bound to id, the same rows the delete loop will visit. Any empenho
		// on one of them stops the deletion before anything is removed.
		EddyDataSource.Query qryConferir = acesso.newQuery(sqlConferir, id, id);
		if (qryConferir.next() && qryConferir.getInt(1) > 0) {
			Util.mensagemInformacao("Existem empenhos relacionados a este modelo SIOPS");
			return false;
		}

		boolean excluido = true;
		EddyDataSource.Query qry = acesso.newQuery(sql);
		try {
			while (qry.next()) {
				int id_filho = qry.getInt("ID_SIOPS");
					sql =
						"DELETE FROM CONTABIL_SIOPS WHERE ID_SIOPS = "
							+ id_filho;

					System.out.println("SQL da exclusao: " + sql);

					// A failed DELETE shows a dialog and the loop goes on with the next row, so
					// some rows may be gone while others remain. The false result keeps remover
					// from taking the node out of the tree.
					if (!acesso.executarSQL(sql)) {
						System.out.println(
							" \nerro :" + acesso.getUltimaMensagem());
							Util.erro(
								"",
								"Existem Receitas, Requisições ou Empenhos ligados a este modelo do "
									+ "SIOPS ");
							excluido = false;

					}

			}
		} catch (Exception e) {
			System.out.println("Falha ao excluir filhos. " + e);
			Util.erro("Falha ao excluir filhos.", e.getMessage());
			excluido = false;
		}
		return excluido;
	}
	
		
	/**
	 * Builds one Tabela per CONTABIL_SIOPS row of the exercicio with nivel > 0 and an existing
	 * parent row, the inner join dropping rows whose parent is missing. For each row, ten further
	 * queries fetch the totals that make up the value. idOrgao must already be set.
	 */
	public List getDados(){
		List dados = new ArrayList(); 
		int idSiops = 0;
		
		int i = 0;
		double valor = 0;
		double valorAnterior = 0;
		
		
		// The progress dialog is opened here but disposed only in atualizarResultadoExercicio. Any
		// other caller of getDados has to dispose it.
		progress = new DlgProgresso(null);
		progress.update(progress.getGraphics());
		progress.setMinProgress(0);
		progress.setVisible(true);
		
		// sql utilizado para pegar os valores de todas as contas do modelo do siops
		String sql =
			"select cs.descricao as filho, cl.descricao as pai, cs.id_siops, cs.valor_anual"
				+ "\nfrom contabil_siops cs"
				+ "\ninner join contabil_siops cl on cl.id_siops = cs.id_parente" 
				+ "\nwhere cs.nivel > 0 and cs.id_exercicio = "+ exercicio 
				+ "\norder by cs.id_parente ";
		
		
				EddyDataSource.Query qry = acesso.newQuery(sql);
		
				// The bar range is the row count of the main query, and the bar is moved once per
				// row below.
				progress.setMaxProgress(qry.getRowCount());
				progress.getLabel().setText("Obtendo informações...");

				
		while (qry.next()) {
		
			// Set before the row is handled, so it shows how many rows are already finished.
			progress.setProgress(i);

					
			idSiops = qry.getInt("id_siops");
			
			
			//Buscando os valores informados no Dialog (VL_ORCADO , VL_DOTADO)
			double despesaDotacao = getValorDotado(idSiops);
			// getValorOrcado and getValorDotado run the same query and each reads one of its two
			// columns.
			double despesaOrcada = getValorOrcado(idSiops);
			double despesaPaga = getValorPago(idSiops);
			double despesaEmpenhada = getValorEmpenhado(idSiops);
			double despesaLiquidada = getValorLiquidado(idSiops);
			// Each revenue total is the same query with a different prefix on id_recurso.
			// ReceitaOutros is fixed at zero, so it adds nothing to the sum.
			double ReceitaFederal = getValorReceita(idSiops,exercicio, idOrgao, "05");
			double ReceitaEstadual = getValorReceita(idSiops,exercicio, idOrgao, "02");
			double ReceitaOutros = 0.0;
			double ReceitaOpCrRend = getValorReceita(idSiops,exercicio, idOrgao, "07");
			double ReceitaRecProprio = getValorReceita(idSiops,exercicio, idOrgao, "01");
			double RestoPagar = getValorRestosPagar(idSiops);
			
			
			valorAnterior = qry.getDouble("valor_anual");
				// valor_anual holds the result of an earlier run, and the sums below are whole
				// exercicio totals, so it is not added again. Example: receitas 500 + 300 + 0 + 200
				// + 100 = 1100, restos 50, dotado 100, orcado 200, pago 150, empenhado 300,
				// liquidado 250 = 1050. The result is 1100 - 1050 = 50, on every run.
				valor = ReceitaFederal + ReceitaEstadual + ReceitaOutros+ ReceitaOpCrRend +
						ReceitaRecProprio - (RestoPagar+ despesaDotacao+despesaOrcada+despesaPaga+despesaEmpenhada+despesaLiquidada);
				
				
				Tabela tab = new Tabela();
				
				tab.setValorFinal(valor);
				
				
				System.out.println("Valor Anterior " + valor + " - ID SIOPS " + idSiops);
				
				tab.setIdSiops(idSiops);
				
				dados.add(tab);
			i++;
			
		
		
		}
		
		return dados;
		
	}
	
	/**
	 * Pairs an item id with the value computed by getDados, for atualizarResultadoExercicio to
	 * write back.
	 */
	public class Tabela{
		int idSiops;
		double valorFinal;
	
		public int getIdSiops() {
			return idSiops;
		}
		public void setIdSiops(int idSiops) {
			this.idSiops = idSiops;
		}
		public double getValorFinal() {
			return valorFinal;
		}
		
		public void setValorFinal(double valorFinal) {
			this.valorFinal = valorFinal;
		}
		
	}
	
	
	/**
	 * Runs from the "Salvar Saldo Total Blocos" link, which is shown to every user. getDados opens
	 * the progress dialog and fills it while computing. This method then resets the bar to the
	 * list size for the update phase and disposes the dialog at the end.
	 */
	private void atualizarResultadoExercicio(){
				
		List dados = getDados();
		progress.getLabel().setText("Atualizando Informações");
		String sql = "";
			progress.setMinProgress(0);
			progress.setMaxProgress(dados.size());
			
		
		// Set by any failed or throwing update; the success message is shown only when every row
		// was written. With an empty list the loop is skipped and the message still appears.
		boolean falhou = false;
		for(int j = 0; j < dados.size(); j++){
			Tabela tabela = (Tabela) dados.get(j);
			
			// Writes back valor_anual. getDados does not start from it, so another run stores the
			// same result.
			sql = "update contabil_siops s set s.valor_anual = "+ tabela.getValorFinal()
			+ "\nwhere s.id_siops =  " + tabela.getIdSiops();
			
			System.out.println("SQL UPDATE ->" + sql);
			
			

			try{
				
				// A false result shows a dialog, but the commit below still runs for that
				// iteration.
				if (!acesso.executarSQL(sql)) {
					Util.erro("Erro ao salvar valor do resultado anual SIOPS: ", acesso.getUltimaMensagem());
					falhou = true;
				}
						
						
				// Commits after each row. Rows already updated stay committed if a later one
				// fails, and an exception skips its own row and is reported.
				acesso.getEddyConexao().commit();
				
				progress.setProgress(j);} catch(Exception e){
					System.out.println("Erro -> " + e);
					Util.erro("Erro ao salvar valor do resultado anual SIOPS: ", e.getMessage());
					falhou = true;
				}

		
		}
		// Disposed here whatever the outcome, because getDados leaves it open.
		progress.dispose();
		if (!falhou)
			Util.mensagemInformacao("Informações atualizadas!");

		
		
	}
	
	/**
	 * Sums revenue entries of one item whose ficha belongs to the given exercicio and orgao and
	 * whose id_recurso starts with fonteRecurso. Example: "05" becomes like '05%', matching any
	 * code with those two leading characters. With no matching rows the SQL sum is NULL, and what
	 * getDouble returns for it depends on EddyDataSource.
	 */
	public double getValorReceita(int idSiops , int idExercicio, String idOrgao, String fonteRecurso) {
		String sql = 
			"select sum(clr.valor) as valor from contabil_lancto_receita clr"
				+ "\ninner join contabil_ficha_receita cfr on cfr.id_ficha = clr.id_ficha"
				+ "\nwhere clr.id_siops = "+idSiops
				+ "\nand cfr.id_exercicio = "+idExercicio
				+ "\nand cfr.id_orgao = "+ Util.quotarStr(idOrgao)
				+ "\nand cfr.id_recurso like '" + fonteRecurso + "%'";
		
	
		EddyDataSource.Query qry = acesso.newQuery(sql);
		
		if (qry.next())
			return qry.getDouble("valor");

		return 0;
		
	}
	
	/**
	 * Filtering by the primary key leaves at most one row, so the sum equals the stored VL_ORCADO
	 * of the item.
	 */
	public double getValorOrcado(int idSiops) {
		String sql =
			"select sum(cs.vl_orcado) as valor_orcado, sum(cs.vl_dotado) as valor_dotado "
				+ "\nfrom contabil_siops cs "
				+ "\nwhere id_siops = " + idSiops ;
		
		EddyDataSource.Query qry = acesso.newQuery(sql);
		
		if(qry.next())return qry.getDouble("valor_orcado");
		
		return 0;
	}
	
	/**
	 * Same query as getValorOrcado; only the vl_dotado column is read.
	 */
	public double getValorDotado(int idSiops) {
		String sql =
			"select sum(cs.vl_orcado) as valor_orcado, sum(cs.vl_dotado) as valor_dotado "
				+ "\nfrom contabil_siops cs "
				+ "\nwhere id_siops = " + idSiops ;
		
		EddyDataSource.Query qry = acesso.newQuery(sql);
		
		if(qry.next())return qry.getDouble("valor_dotado");
		
		return 0;
	}
	
	
	/**
	 * Only empenhos with tipo_despesa EMO or EOA in this exercicio and orgao count toward the
	 * committed total.
	 */
	public double getValorEmpenhado(int idSiops) {
		String sql =
			"select sum(ce.valor) as valor_empenhado "
				+ "\nfrom contabil_empenho ce"
				+ "\nwhere ce.id_siops = " + idSiops 
				+ "\nand ce.id_exercicio =  "+exercicio 
				+ "\nand ce.id_orgao = " + Util.quotarStr(idOrgao)
				+ "\nand ce.tipo_despesa in ('EMO', 'EOA')"
				+ "\norder by 1";
		
		EddyDataSource.Query qry = acesso.newQuery(sql);
		
		if(qry.next())return qry.getDouble("valor_empenhado");
		
		return 0;
	}
	
	/**
	 * Every empenho of the item in this exercicio and orgao counts, of any tipo_despesa. The left
	 * join gives NULL valor for empenhos without payments, which the SQL sum ignores.
	 */
	public double getValorPago(int idSiops) {
		String sql=
				"select sum(cp.valor) as valor_pago"
					+ "\nfrom contabil_empenho ce"
					+ "\nleft join contabil_pagamento cp on ce.id_regempenho = cp.id_regempenho"
					+ "\nwhere ce.id_siops  = "+ idSiops
					+ "\nand ce.id_exercicio = "+ exercicio 
					+ "\nand ce.id_orgao = " + Util.quotarStr(idOrgao);
			
			EddyDataSource.Query qry = acesso.newQuery(sql);
			
			System.out.println(" ");
			if(qry.next())return qry.getDouble("valor_pago");
			
			return 0;
		}
	
	/**
	 * Adds up liquidations of empenhos typed EMO, EOA, SEO or SOA; as in getValorPago, empenhos
	 * without liquidation add only NULL, which the sum ignores.
	 */
	public double getValorLiquidado(int idSiops) {
		
		String sql = "select sum(cl.valor) as valor_liquidado "
			+ "\nfrom contabil_empenho ce"
			+ "\nleft join contabil_liquidacao cl on ce.id_regempenho = cl.id_regempenho"
			+ "\nwhere ce.id_siops  = "+ idSiops
			+ "\nand ce.id_exercicio = "+ exercicio 
			+ "\nand ce.id_orgao = " + Util.quotarStr(idOrgao)
			+ "\nand ce.tipo_despesa in ('EMO', 'EOA', 'SEO', 'SOA')";
	
			EddyDataSource.Query qry = acesso.newQuery(sql);
			
			if(qry.next())return qry.getDouble("valor_liquidado");
			
			return 0;
		}
	
	
	/**
	 * Sum of two parts: payments of empenhos typed EMR or EAR, and payments of SER or SRA empenhos
	 * reached through id_empenho from the row's empenho. The parts are joined with union all, so
	 * two equal totals are both counted. Unlike the other totals, it is not filtered by exercicio
	 * or orgao.
	 */
	public double getValorRestosPagar(int idSiops) {
		// The outer select adds the two inner sums. An inner sum over no rows is NULL, which the
		// outer sum ignores, so the result is NULL only when both parts are empty.
		String sql =
			"select sum(valor) as valor from"
				+ "\n(select sum(p.valor) as valor from contabil_empenho e"
				+ "\ninner join contabil_pagamento p on e.id_regempenho = p.id_regempenho"
				+ "\ninner join contabil_siops s on e.id_siops = s.id_siops"
				+ "\nand e.tipo_despesa in ('EMR','EAR')"
				+ "\nand e.ID_SIOPS = "+idSiops
				+ "union all"+ "\n"
				+ "select  sum(p.valor) as valor  from contabil_empenho e"+ "\n"
				+ "inner join contabil_empenho e2 on e.id_empenho = e2.id_empenho"+ "\n"
				+ "inner join contabil_pagamento p on e2.id_regempenho = p.id_regempenho"+ "\n"
				+ "inner join contabil_siops s on e.id_siops = s.id_siops"+ "\n"
				+ "and e2.tipo_despesa in ('SER', 'SRA')"+ "\n"
				+ "and e.ID_SIOPS = "+ idSiops + " ) as valor";
			
	
		EddyDataSource.Query qry = acesso.newQuery(sql);
		if(qry.next())return qry.getDouble("valor");
		
		return 0;
		}
	
	/**
	 * Remove um no acompanhado de seus filhos
	 */
	private void remover() {
		// Refuses a multiple selection, an empty selection and the root (path count 1), which has
		// no database row.
		if (arvPrincipal.getSelectionCount() > 1) {

			JOptionPane.showMessageDialog(
				this,
				"Selecione apenas um item!",
				"Atenção",
				JOptionPane.WARNING_MESSAGE);
			return;

		} else if (arvPrincipal.getSelectionCount() == 0) {

			JOptionPane.showMessageDialog(
				this,
				"Selecione um item!",
				"Atenção",
				JOptionPane.WARNING_MESSAGE);
			return;

		} else if (arvPrincipal.getSelectionPath().getPathCount()
			== 1) {

			JOptionPane.showMessageDialog(
				this,
				"Selecione um item!",
				"Atenção",
				JOptionPane.WARNING_MESSAGE);
			return;
		}

		// Confirmacao da exclusao
		String opcoes[] = { "Sim", "Não" };

		int resp =
			JOptionPane.showOptionDialog(
				this,
				"Deseja remover o item selecionado?",
				"Confirmação",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				opcoes,
				opcoes[0]);

		// showOptionDialog returns the index of the chosen option, and "Sim" sits at index 0, the
		// value of YES_OPTION, so only "Sim" goes on to delete.
		if (resp == JOptionPane.YES_OPTION) {
			TreePath sel = arvPrincipal.getSelectionPath();
			DefaultMutableTreeNode sel_no =
				(DefaultMutableTreeNode) sel.getLastPathComponent();
			// The parent is read before removal, because after removeFromParent the node no longer
			// has one to reload.
			DefaultMutableTreeNode pai = (DefaultMutableTreeNode) sel_no.getParent();

			// The database rows are handled first; the node is then removed from the tree and its
			// parent reloaded.
			if (excluirDesdobramento(
				((DadosNo) sel_no.getUserObject()).getId())) {

				sel_no.removeFromParent();

				atualizarArvore(pai);
			}
		}

	}

	/**
	 * Zera o processo e constroi novamente o a partir do no
	 * @param no No que sera reconstruido
	 */
	private void atualizarArvore(DefaultMutableTreeNode no) {
		// Reloading the model at the node tells the JTree that the node's children changed
		// directly, so it rebuilds that part of the display.
		DefaultTreeModel modelo =
			(DefaultTreeModel) arvPrincipal.getModel();

		modelo.reload(no);
	}

	/**
	 * Adiciona um novo no filho do no selecionado
	 */
	private void inserir() {
		// Adds an unsaved child under the node in selecao and opens the field on it. Paths of
		// count 3 or more are refused, so new items go only under the root (nivel 0) or under a
		// first-level row (nivel 1).
		if (arvPrincipal.getSelectionCount() > 1) {
			JOptionPane.showMessageDialog(
				this,
				"Selecione apenas um item!",
				"Atencção",
				JOptionPane.WARNING_MESSAGE);
		} else if (arvPrincipal.getSelectionCount() == 0) {
			JOptionPane.showMessageDialog(
				this,
				"Selecione um item!",
				"Atencção",
				JOptionPane.WARNING_MESSAGE);
		} else if (arvPrincipal.getSelectionPath().getPathCount() >= 3) {

			JOptionPane.showMessageDialog(
				this,
				"Não existem níveis superiores a este!",
				"Atenção",
				JOptionPane.WARNING_MESSAGE);
			return;

		} else {
			insercao = true;

			// Uses selecao, the path from the last selection event, instead of reading the
			// selection again; the count checks above read getSelectionPath.
			DefaultMutableTreeNode sel =
				(DefaultMutableTreeNode) this.selecao.getLastPathComponent();

			TreePath sel_p = new TreePath(sel.getPath());

			// Loading the existing children first means construirSubArvore will not run again and
			// wipe the new node; for the root, expandirNo returns without loading.
			expandirNo(sel_p);

			DefaultMutableTreeNode novo =
				new DefaultMutableTreeNode(new DadosNo(0, "nova descricao"));

			// From here until the end, expansion events leave the node's children alone.
			mudando_estrutura = true;

			sel.add(novo);

			atualizarArvore(sel);

			arvPrincipal.expandPath(sel_p);

			TreePath tree_path = new TreePath(novo.getPath());

			// Path count minus two: root > new is count 2, nivel 0; root > row > new is count 3,
			// nivel 1.
			nivel = tree_path.getPathCount() - 2;

			// A nivel 0 item hangs from the root, which has no DadosNo, so its parent key is 0.
			if (nivel > 0) {
				id_parente = ((DadosNo) sel.getUserObject()).getId();

			} else {
				id_parente = 0;
			}

			novo_no = novo;

			// Selecting the new node gives exibirEditor its row. It also fires valueChanged, which
			// points selecao at the new node, and salvar later reads this path.
			arvPrincipal.setSelectionPath(tree_path);

			exibirEditor();

			// Scrolls the tree so the field over the new row is in view.
			arvPrincipal.scrollRectToVisible(editor_nome.getBounds());

			mudando_estrutura = false;
		}

	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
		// Builds the layout: a left "Opções" panel with the legend, help and saldo links, and a
		// center area with a header, the scrollable tree and the button row.
		jPanel1 = new JPanel();
		jXTitledPanel1 = new JXTitledPanel();
		eddyLinkLabel2 = new EddyLinkLabel();
		jPanel9 = new JPanel();
		jLabel11 = new JLabel();
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		labAjuda1 = new EddyLinkLabel();
		eddyLinkLabel3 = new EddyLinkLabel();
		jPanel2 = new JPanel();
		jScrollPane1 = new JScrollPane();
		arvPrincipal = new JTree();
		jPanel3 = new JPanel();
		btnInserir = new JButton();
		btnAlterar = new JButton();
		btnExcluir = new JButton();
		jPanel4 = new JPanel();
		btnFechar = new JButton();
		btnSalvar = new JButton();
		btnCancelar = new JButton();
		pnlTopo = new JPanel();
		jLabel9 = new JLabel();
		jSeparator7 = new JSeparator();

		setLayout(new java.awt.BorderLayout());

		jPanel1.setOpaque(false);
		jPanel1.setPreferredSize(new java.awt.Dimension(161, 150));
		jPanel1.setLayout(new java.awt.BorderLayout());

		jXTitledPanel1.setBorder(BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
		jXTitledPanel1.setTitle("Opções");
		jXTitledPanel1.setTitlePainter(new org.jdesktop.swingx.painter.MattePainter(
				new java.awt.GradientPaint(0, 0, new java.awt.Color(0, 102, 0), 0, 1, new java.awt.Color(51, 255, 51)), true));
		// Its text says F6, but no eventoF6 is shown here, and the constructor hides this link.
		eddyLinkLabel2.setText("F6 - Imprimir");
		eddyLinkLabel2.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		eddyLinkLabel2.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				eddyLinkLabel2MouseClicked(evt);
			}
		});

		jPanel9.setBackground(new java.awt.Color(230, 225, 216));
		jLabel11.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 11));
		jLabel11.setText(" Legenda");

		GroupLayout jPanel9Layout = new GroupLayout(jPanel9);
		jPanel9.setLayout(jPanel9Layout);
		jPanel9Layout.setHorizontalGroup(
				jPanel9Layout.createParallelGroup(GroupLayout.LEADING)
				.add(jPanel9Layout.createSequentialGroup()
						.add(jLabel11, GroupLayout.PREFERRED_SIZE, 57, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		jPanel9Layout.setVerticalGroup(
				jPanel9Layout.createParallelGroup(GroupLayout.LEADING)
				.add(jLabel11, GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE)
		);

		jLabel1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		jLabel1.setIcon(new ImageIcon(getClass().getResource("/img/leg_0.png")));
		jLabel1.setText("Categoria");
		jLabel1.setAutoscrolls(true);

		jLabel2.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		jLabel2.setIcon(new ImageIcon(getClass().getResource("/img/leg_1.png")));
		jLabel2.setText("Sub-Categoria");
		jLabel2.setAutoscrolls(true);

		labAjuda1.setBackground(new java.awt.Color(255, 255, 255));
		labAjuda1.setIcon(new ImageIcon(getClass().getResource("/img/ajuda_16.png")));
		labAjuda1.setText("Ajuda");
		labAjuda1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		labAjuda1.setName("");
		labAjuda1.setOpaque(false);
		labAjuda1.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				labAjuda1MouseClicked(evt);
			}

		});

		eddyLinkLabel3.setText("Salvar Saldo Total Blocos");
		eddyLinkLabel3.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		eddyLinkLabel3.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				eddyLinkLabel3MouseClicked(evt);
			}
		});

		GroupLayout jXTitledPanel1Layout = new GroupLayout(jXTitledPanel1.getContentContainer());
		jXTitledPanel1.getContentContainer().setLayout(jXTitledPanel1Layout);
		jXTitledPanel1Layout.setHorizontalGroup(
				jXTitledPanel1Layout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, jPanel9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.add(jXTitledPanel1Layout.createSequentialGroup()
						.addContainerGap()
						.add(jXTitledPanel1Layout.createParallelGroup(GroupLayout.LEADING)
								.add(jXTitledPanel1Layout.createSequentialGroup()
										.add(eddyLinkLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addContainerGap())
										.add(jXTitledPanel1Layout.createSequentialGroup()
												.add(eddyLinkLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
												.add(10, 10, 10))
				.add(jXTitledPanel1Layout.createSequentialGroup()
										.add(jXTitledPanel1Layout.createParallelGroup(GroupLayout.LEADING)
												.add(jLabel2)
												.add(jLabel1)
												.add(labAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
												.addContainerGap(60, Short.MAX_VALUE))))
				);
		jXTitledPanel1Layout.setVerticalGroup(
				jXTitledPanel1Layout.createParallelGroup(GroupLayout.LEADING)
				.add(jXTitledPanel1Layout.createSequentialGroup()
						.addContainerGap()
						.add(eddyLinkLabel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(jPanel9, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(jLabel1)
						.add(8, 8, 8)
						.add(jLabel2)
				.add(208, 208, 208)
				.add(labAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)														
				.addPreferredGap(LayoutStyle.UNRELATED)
				.add(eddyLinkLabel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap(198, Short.MAX_VALUE))
				);

		jPanel1.add(jXTitledPanel1, java.awt.BorderLayout.NORTH);

		add(jPanel1, java.awt.BorderLayout.WEST);

		jPanel2.setBackground(new java.awt.Color(255, 255, 255));
		jPanel2.setBorder(BorderFactory.createLineBorder(new java.awt.Color(255, 255, 255), 3));
		jPanel2.setLayout(new java.awt.BorderLayout());

		jScrollPane1.setBorder(null);
		arvPrincipal.setBorder(BorderFactory.createLineBorder(new java.awt.Color(255, 255, 255), 8));
		// Expanding any node, whether by the user or by expandPath in inserir, reaches expandirNo.
		arvPrincipal.addTreeExpansionListener(new javax.swing.event.TreeExpansionListener() {
			public void treeCollapsed(javax.swing.event.TreeExpansionEvent evt) {
			}

			public void treeExpanded(javax.swing.event.TreeExpansionEvent evt) {
				arvPrincipalTreeExpanded(evt);
			}
		});

		// Clicks close an open field and, on a double click, open the values dialog; see
		// arvPrincipalMouseClicked.
		arvPrincipal.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				arvPrincipalMouseClicked(evt);
			}
		});

		// Keeps selecao in step with the selection, which inserir depends on.
		arvPrincipal.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
			public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
				arvPrincipalValueChanged(evt);
			}
		});

		jScrollPane1.setViewportView(arvPrincipal);

		jPanel2.add(jScrollPane1, java.awt.BorderLayout.CENTER);

		jPanel3.setBackground(new java.awt.Color(255, 255, 255));
		jPanel3.setPreferredSize(new java.awt.Dimension(100, 50));
		jPanel3.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				jPanel3MouseClicked(evt);
			}
		});

		btnInserir.setBackground(new java.awt.Color(204, 204, 204));
		btnInserir.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		btnInserir.setMnemonic('I');
		btnInserir.setText("F3 - Inserir");
		btnInserir.setMaximumSize(new java.awt.Dimension(90, 25));
		btnInserir.setMinimumSize(new java.awt.Dimension(90, 25));
		btnInserir.setPreferredSize(new java.awt.Dimension(110, 25));
		btnInserir.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnInserirActionPerformed(evt);
			}
		});

		btnAlterar.setBackground(new java.awt.Color(204, 204, 204));
		btnAlterar.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		btnAlterar.setMnemonic('A');
		btnAlterar.setText("F4 - Alterar");
		btnAlterar.setMaximumSize(new java.awt.Dimension(90, 25));
		btnAlterar.setMinimumSize(new java.awt.Dimension(90, 25));
		btnAlterar.setPreferredSize(new java.awt.Dimension(110, 25));
		btnAlterar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnAlterarActionPerformed(evt);
			}
		});

		btnExcluir.setBackground(new java.awt.Color(204, 204, 204));
		btnExcluir.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		btnExcluir.setMnemonic('E');
		btnExcluir.setText("F5 - Excluir");
		btnExcluir.setMaximumSize(new java.awt.Dimension(90, 25));
		btnExcluir.setMinimumSize(new java.awt.Dimension(90, 25));
		btnExcluir.setPreferredSize(new java.awt.Dimension(110, 25));
		btnExcluir.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnExcluirActionPerformed(evt);
			}
		});

		jPanel4.setBackground(new java.awt.Color(255, 255, 255));
		btnFechar.setBackground(new java.awt.Color(204, 204, 204));
		btnFechar.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		btnFechar.setMnemonic('F');
		btnFechar.setText("F12 - Fechar");
		btnFechar.setMaximumSize(new java.awt.Dimension(90, 25));
		btnFechar.setMinimumSize(new java.awt.Dimension(90, 25));
		btnFechar.setPreferredSize(new java.awt.Dimension(110, 25));
		btnFechar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnFecharActionPerformed(evt);
			}
		});

		GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
		jPanel4.setLayout(jPanel4Layout);
		jPanel4Layout.setHorizontalGroup(
				jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
				.add(jPanel4Layout.createSequentialGroup()
						.addContainerGap()
						.add(btnFechar, GroupLayout.PREFERRED_SIZE, 102, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(75, Short.MAX_VALUE))
		);
		jPanel4Layout.setVerticalGroup(
				jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
				.add(jPanel4Layout.createSequentialGroup()
						.add(btnFechar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(14, Short.MAX_VALUE))
		);

		btnSalvar.setBackground(new java.awt.Color(204, 204, 204));
		btnSalvar.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		btnSalvar.setMnemonic('m');
		btnSalvar.setText("F7 - Salvar");
		// Save and cancel start disabled and are enabled only by exibirEditor while the field is
		// open.
		btnSalvar.setEnabled(false);
		btnSalvar.setMaximumSize(new java.awt.Dimension(90, 25));
		btnSalvar.setMinimumSize(new java.awt.Dimension(90, 25));
		btnSalvar.setPreferredSize(new java.awt.Dimension(110, 25));
		btnSalvar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnSalvarActionPerformed(evt);
			}
		});

		btnCancelar.setBackground(new java.awt.Color(204, 204, 204));
		btnCancelar.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		btnCancelar.setMnemonic('m');
		btnCancelar.setText("F8 - Cancelar");
		btnCancelar.setEnabled(false);
		btnCancelar.setMaximumSize(new java.awt.Dimension(90, 25));
		btnCancelar.setMinimumSize(new java.awt.Dimension(90, 25));
		btnCancelar.setPreferredSize(new java.awt.Dimension(110, 25));
		btnCancelar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnCancelarActionPerformed(evt);
			}
		});

		GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
		jPanel3.setLayout(jPanel3Layout);
		jPanel3Layout.setHorizontalGroup(
				jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
				.add(jPanel3Layout.createSequentialGroup()
						.addContainerGap()
						.add(btnInserir, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(btnAlterar, GroupLayout.PREFERRED_SIZE, 94, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(btnExcluir, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(btnSalvar, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(btnCancelar, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				);
		jPanel3Layout.setVerticalGroup(
				jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
				.add(jPanel3Layout.createSequentialGroup()
						.addContainerGap()
						.add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
								.add(jPanel3Layout.createSequentialGroup()
										.add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
												.add(btnInserir, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
												.add(btnAlterar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
												.add(btnExcluir, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
												.add(btnSalvar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
												.add(btnCancelar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
												.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
												.add(jPanel3Layout.createSequentialGroup()
														.add(0, 0, Short.MAX_VALUE)
														.add(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
														);

		jPanel2.add(jPanel3, java.awt.BorderLayout.SOUTH);

		pnlTopo.setBackground(new java.awt.Color(255, 255, 255));
		pnlTopo.setPreferredSize(new java.awt.Dimension(100, 23));
		jLabel9.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
		jLabel9.setText("Modelo SIOPS");

		jSeparator7.setBackground(new java.awt.Color(238, 238, 238));
		jSeparator7.setForeground(new java.awt.Color(0, 102, 0));
		GroupLayout pnlTopoLayout = new GroupLayout(pnlTopo);
		pnlTopo.setLayout(pnlTopoLayout);
		pnlTopoLayout.setHorizontalGroup(
				pnlTopoLayout.createParallelGroup(GroupLayout.LEADING)
				.add(jSeparator7, GroupLayout.DEFAULT_SIZE, 692, Short.MAX_VALUE)
				.add(pnlTopoLayout.createSequentialGroup()
						.add(jLabel9)
						.addContainerGap(616, Short.MAX_VALUE))
		);
		pnlTopoLayout.setVerticalGroup(
				pnlTopoLayout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, pnlTopoLayout.createSequentialGroup()
						.add(jLabel9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(jSeparator7, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		);

		jPanel2.add(pnlTopo, java.awt.BorderLayout.NORTH);

		add(jPanel2, java.awt.BorderLayout.CENTER);

	}//GEN-END:initComponents

	private void eddyLinkLabel2MouseClicked(MouseEvent evt) {//GEN-FIRST:event_eddyLinkLabel2MouseClicked
	}//GEN-LAST:event_eddyLinkLabel2MouseClicked

	private void arvPrincipalValueChanged(
			TreeSelectionEvent evt) {//GEN-FIRST:event_arvPrincipalValueChanged
		// getPath returns the first changed path of the event, which is stored for inserir.
		selecao = evt.getPath();
		
		}//GEN-LAST:event_arvPrincipalValueChanged

	private void arvPrincipalTreeExpanded(
			TreeExpansionEvent evt) {//GEN-FIRST:event_arvPrincipalTreeExpanded
		// Every expansion is passed on so the node's children are loaded from the database.
		expandirNo(evt.getPath());
	}//GEN-LAST:event_arvPrincipalTreeExpanded

	private void btnCancelarActionPerformed(
			ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
		cancelar();
	}//GEN-LAST:event_btnCancelarActionPerformed

	private void btnSalvarActionPerformed(
			ActionEvent evt) {//GEN-FIRST:event_btnSalvarActionPerformed
		salvar();
	}//GEN-LAST:event_btnSalvarActionPerformed

	private void arvPrincipalMouseClicked(
			MouseEvent evt) {//GEN-FIRST:event_arvPrincipalMouseClicked

		// Any click on the tree closes the field; during an insert that removes the unsaved node,
		// so saving has to go through the button or F7.
		if (exibindo_editor) {
			esconderEditor();
		}

		// Path count 3 means root > first-level row > child, the only nodes for which a double
		// click opens the VL_ORCADO and VL_DOTADO dialog.
		if (arvPrincipal.getSelectionPath() != null
				&& arvPrincipal.getSelectionPath().getPathCount() == 3 && evt.getClickCount() == 2) {
			abreVlOrVlDot();
		}

	}
	
	//GEN-LAST:event_arvPrincipalMouseClicked

	private void btnExcluirActionPerformed(
			ActionEvent evt) {//GEN-FIRST:event_btnExcluirActionPerformed
		remover();
	}//GEN-LAST:event_btnExcluirActionPerformed

	private void btnAlterarActionPerformed(
			ActionEvent evt) {//GEN-FIRST:event_btnAlterarActionPerformed
		alterar();
	}//GEN-LAST:event_btnAlterarActionPerformed

	private void btnInserirActionPerformed(
			ActionEvent evt) {//GEN-FIRST:event_btnInserirActionPerformed
		inserir();
	}//GEN-LAST:event_btnInserirActionPerformed

	private void btnFecharActionPerformed(
			ActionEvent evt) {//GEN-FIRST:event_btnFecharActionPerformed
		fechar();
	}//GEN-LAST:event_btnFecharActionPerformed

	private void labAjuda1MouseClicked(
			MouseEvent evt) {//GEN-FIRST:event_labAjuda1MouseClicked
		// Opens the help page for this screen through Util.abrirURL.
		Util.abrirURL("http://ajuda.example/helpwiki/index.php/Comum/Cadastro desdobramentos SIOPS");
	}//GEN-LAST:event_labAjuda1MouseClicked

	
	private void jPanel3MouseClicked(
			MouseEvent evt) {//GEN-FIRST:event_jPanel3MouseClicked
		if (evt.getClickCount() == 2) {
		}

	}//GEN-LAST:event_jPanel3MouseClicked

	private void eddyLinkLabel3MouseClicked(
			MouseEvent evt) {//GEN-FIRST:event_eddyLinkLabel3MouseClicked
		 // Recomputes the balance of every item with nivel > 0 and writes it to valor_anual; see
		 // atualizarResultadoExercicio.
		 atualizarResultadoExercicio();
	}
	//GEN-LAST:event_eddyLinkLabel3MouseClicked

	/** Representa o caminho passado para Selecao do no */
	private TreePath selecao;

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JTree arvPrincipal;
	private javax.swing.JButton btnAlterar;
	private javax.swing.JButton btnCancelar;
	private javax.swing.JButton btnExcluir;
	private javax.swing.JButton btnFechar;
	private javax.swing.JButton btnInserir;
	private javax.swing.JButton btnSalvar;
	private EddyLinkLabel eddyLinkLabel2;
	private EddyLinkLabel eddyLinkLabel3;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel11;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel9;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JPanel jPanel4;
	private javax.swing.JPanel jPanel9;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JSeparator jSeparator7;
	private org.jdesktop.swingx.JXTitledPanel jXTitledPanel1;
	public EddyLinkLabel labAjuda1;
	private javax.swing.JPanel pnlTopo;
	// End of variables declaration//GEN-END:variables

}
