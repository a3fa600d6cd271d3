/*
 * Edits the list of price adjustments of one contract in a table and saves it. preencher loads the
 * reference choices and the rows from the database. The user adds and removes rows through the
 * ModeloTeclasPadrao built in the constructor, whose overrides check each row. salvar writes the
 * rows and deletes the removed ids in one transaction. Two pieces of state tie these steps
 * together: itensRemovidos holds the database ids waiting to be deleted, and linhasNaoEditaveis
 * holds the model row indices locked because their month is closed; every change to the table
 * model recomputes the total shown beside the table.
 */
package comum.cadastro;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyConnection;
import componente.EddyLinkLabel;
import componente.EddyNumericField;
import componente.Util;

import eddydata.modelo.tabela.ModeloTeclasPadrao;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

public class ContratoCadReajuste extends JPanel {

	private Acesso acesso;
	private String id_orgao;
	private ModeloTeclasPadrao mtp; // Funcoes de inserir/remover
	/**
	 * Database ids of rows removed since the last limpar; salvar deletes them after it has written
	 * the remaining rows.
	 */
	private ArrayList<Integer> itensRemovidos = new ArrayList<>();
	private DefaultTableModel mdl;
	/**
	 * Model row indices that isCellEditable refuses to edit and that salvar skips. preencher fills
	 * it for rows whose month is closed, and podeRemoverLinha shifts it when a row above goes
	 * away, so it must stay in step with the model's row order.
	 */
	private HashSet<Integer> linhasNaoEditaveis = new HashSet<>();
	/**
	 * Shared editor for the Referência column. Its items are CampoValor entries rebuilt by
	 * preencher, the first being the contract itself.
	 */
	private JComboBox edtReferencia = new JComboBox();
	private JLabel jLabel42;
	private JScrollPane jScrollPane1;
	public EddyLinkLabel lblInserir;
	public EddyLinkLabel lblRemover;
	private JTable tblReajuste;
	EddyNumericField txtTotal;

	ContratoCadReajuste(Acesso acesso, String id_orgao, int idExercicio) {
		initComponents();
		mdl = (DefaultTableModel) tblReajuste.getModel();
		// Any model event, including setRowCount and addRow, recomputes the total, so typing and
		// row changes keep txtTotal current.
		mdl.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				calcularTotal();
			}
		});
		// Column 1 takes text typed through a two-two-four digit mask and column 3 takes a double;
		// the checks below read them back as a text date and a Double.
		Util.addOnColumnEddyFormattedEditor("##/##/####", tblReajuste.getFont(), tblReajuste.getColumnModel().getColumn(1));
		Util.addOnColumnEddyDoubleEditor(tblReajuste.getFont(), tblReajuste.getColumnModel().getColumn(3));
		this.acesso = acesso;
		this.id_orgao = id_orgao;
		mtp = new ModeloTeclasPadrao(tblReajuste) {

			@Override
			public boolean podeInserirNovaLinha(Vector vector) {
				// Stops any cell still being edited, so the vector holds the typed values before
				// they are checked.
				tblReajuste.editingStopped(null);
				String data = Util.extrairStr(vector.get(1)).trim();
				String observacao = Util.extrairStr(vector.get(2)).trim();
				Double valor = (Double) vector.get(3);
				Integer id = (Integer) vector.get(0);
				Date dt = Util.parseBrStrToDate(data);
				int anoData = Util.getAno(dt);
				int mes = Util.getMes(dt);
				// A fully blank row (no id, date, observation or value) is refused without a
				// message. Any other row must pass these checks in order: a valid date, a year
				// equal to idExercicio, an open month, an observation, then a value above zero.
				if ((id != null) || !((data.isEmpty()) && (observacao.isEmpty()) && (valor == null))) {
					if (!((data.isEmpty()) || (!Util.isDate(data, acesso.getSgbd())))) {
						if (anoData != idExercicio) {
							Util.mensagemAlerta("O ano informado na data e diferente do exercicio corrente");
							return false;
						} else if (linhasNaoEditaveis.contains(mdl.getRowCount() - 1) ? false : comum.Funcao.mesEncerradoContabil(acesso, id_orgao, idExercicio, mes)) {
							Util.mensagemAlerta("O mês digitado está encerrado");
							return false;
						} else if ((observacao.isEmpty())) {
							Util.mensagemAlerta("Digite uma observação!");
							return false;
						} else if (!((valor == null) || (valor <= 0))) {
							return true;
						}
						Util.mensagemAlerta("Digite um valor válido!");
						return false;

					}
					Util.mensagemAlerta("Digite uma data válida!");
					return false;

				}
				return false;
			}

			public boolean podeRemoverLinha(Vector vector) {
				// Removal is refused for a row dated in a closed month. That check uses the year
				// of the row's own date rather than idExercicio, and a row with no date skips it.
				tblReajuste.editingStopped(null);
				String data = Util.extrairStr(vector.get(1)).trim();
				if (!data.isEmpty()) {
					java.util.Date dt = Util.parseBrStrToDate(data);
					int id_exercicio = Util.getAno(dt);
					int mes = Util.getMes(dt);
					if (comum.Funcao.mesEncerradoContabil(acesso, id_orgao, id_exercicio, mes)) {
						Util.mensagemAlerta("O mês está encerrado!");
						return false;
					}
				}
				if (Util.confirmado("Deseja remover o reajuste selecionado?")) {
					// Removing the only row would leave the table empty, so a blank row is
					// appended first and the user still has a row to type into.
					if (tblReajuste.getRowCount() == 1) {
						mdl.addRow(new Vector());
					}
					Integer id = (Integer) vector.get(0);
					// Rows loaded from the database carry an id, which is kept so salvar can
					// delete it; rows never saved have no id and simply disappear.
					if (id != null) {
						itensRemovidos.add(id);
					}
					// The locked rows after the removed one move up with it.
					int linha = tblReajuste.convertRowIndexToModel(tblReajuste.getSelectedRow());
					HashSet<Integer> travadas = new HashSet<>();
					// The selected row is taken as the one being removed. Example: with locked
					// rows {1, 3}, removing row 2 gives {1, 2}, while removing row 1 drops it and
					// gives {2}.
					for (int l : linhasNaoEditaveis) {
						if (l != linha) {
							travadas.add(l > linha ? l - 1 : l);
						}
					}
					linhasNaoEditaveis = travadas;
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * Sums column 3 over every model row and skips nulls, so blank rows count as zero; for example
	 * 100.0, empty and 50.5 give 150.5.
	 */
	void calcularTotal() {
		double total = 0;
		for (int i = 0; i < mdl.getRowCount(); i++) {
			Vector row = mdl.getDataVector().get(i);
			Double vl = (Double) row.get(3);
			if (vl != null) {
				total += vl;
			}
		}
		txtTotal.setValue(total);
	}

	void limpar() {
		// The rows go through the model, which fills the blank row out to every column. The
		// removed ids and the locked rows are reset here by hand.
		itensRemovidos.clear();
		mdl.setRowCount(0);
		mdl.addRow(new Vector());
		txtTotal.setValue(0L);
		linhasNaoEditaveis.clear();
	}

	/**
	 * Writes every complete, unlocked row and then deletes the removed ids, all in one
	 * transaction. Incomplete rows are skipped without a message.
	 *
	 * @return whether the transaction was committed
	 */
	boolean salvar(String id_contrato) {
		try {
			// Every step below shares this one connection. Each return false inside exits before
			// the commit, and the finally closes the connection in all cases.
			EddyConnection c = acesso.novaTransacao();
			try {
				for (int i = 0; i < mdl.getRowCount(); i++) {
					Vector vector = mdl.getDataVector().get(i);
					String data = Util.extrairStr(vector.get(1)).trim();
					String observacao = Util.extrairStr(vector.get(2)).trim();
					Double valor = (Double) vector.get(3);
					Integer id = (Integer) vector.get(0);
					// An observation over 499 characters stops the whole save at the first such
					// row, even a row that would otherwise be skipped, and nothing written so far
					// is committed.
					if (observacao.length() > 499) {
						Util.erro("O valor do campo observação, do reajuste, excedeu o tamanho máximo!", "ao salvar reajuste");
						return false;
					}
					// A row is written only if it is unlocked and has a valid date, an observation
					// and a value above zero; other rows are passed over silently. A complete row
					// that has no reference stops the save.
					if (!(linhasNaoEditaveis.contains(i)
							|| ((data.isEmpty()) || (!Util.isDate(data, acesso.getSgbd())))
							|| ((observacao.isEmpty())) || ((valor == null) || (valor <= 0)))) {

						if (vector.get(4) == null) {
							Util.erro("Selecione uma referência!", "ao salvar reajuste");
							return false;
						}
						Date dt = Util.parseBrStrToDate(data);
						int id_exercicio = Util.getAno(dt);
						int mes = Util.getMes(dt);
						// The four CONTABIL$ users listed bypass the closed-month check. For any
						// other user, a row dated in a closed month is reported and left unsaved,
						// and the loop goes on to the next row.
						boolean naoOperador = !acesso.getUsuario().equals("CONTABIL$OPERADOR");
						boolean naoSupervisor = !acesso.getUsuario().equals("CONTABIL$SUPERVISOR");
						boolean naoAdmin = !acesso.getUsuario().equals("CONTABIL$ADMIN");
						boolean naoSuporte = !acesso.getUsuario().equals("CONTABIL$SUPORTE");
						if ((naoOperador && naoSupervisor && naoAdmin && naoSuporte
								? comum.Funcao.mesEncerradoContabil(c, id_orgao, id_exercicio, mes)
								: false)) {
							Util.mensagemAlerta("Reajuste: " + observacao + "\nO mês está encerrado!");
						} else {
							// Inserir
							String sql;
							String contratoReferencia = ((CampoValor) vector.get(4)).getCampo();
							// A row with no id is new. On sqlserver ID_REAJUSTE is left out of the
							// insert, so there are six parameters. On other databases the id comes
							// from the GEN_CONTABIL_CONTRATO_REAJUSTE generator and goes in as a
							// seventh.
							if (id == null) {
								sql = "insert into CONTABIL_CONTRATO_REAJUSTE"
										+ " (ID_CONTRATO, ID_ORGAO, VL_REAJUSTE, DT_REAJUSTE, OBSERVACAO, CONTRATO_REFERENCIA"
										+ (acesso.getSgbd().equals("sqlserver") ? "" : ", ID_REAJUSTE")
										+ ") "
										+ "values (?, ?, ?, ?, ?, ?"
										+ (acesso.getSgbd().equals("sqlserver") ? "" : ", ?") + ")";
								if (!acesso.getSgbd().equals("sqlserver")) {
									id = Acesso.generatorFirebird(c, "GEN_CONTABIL_CONTRATO_REAJUSTE");
								}
							} else {
								// Atualizar
								sql = "update CONTABIL_CONTRATO_REAJUSTE"
										+ " set ID_CONTRATO = ?, ID_ORGAO = ?, VL_REAJUSTE = ?, DT_REAJUSTE = ?, OBSERVACAO = ?, CONTRATO_REFERENCIA = ?"
										+ " where ID_REAJUSTE = ?";
							}
							PreparedStatement ps = c.prepareStatement(sql);
							ps.setString(1, id_contrato);
							ps.setString(2, id_orgao);
							ps.setDouble(3, valor);
							ps.setDate(4, new java.sql.Date(Util.parseBrStrToDate(data).getTime()));
							ps.setString(5, observacao);
							ps.setString(6, contratoReferencia);
							// Parameter 7 is the WHERE key for an update and ID_REAJUSTE for a
							// non-sqlserver insert; a sqlserver insert still has a null id here
							// and sets nothing.
							if ((id != null)
									|| (!acesso.getSgbd().equals("sqlserver"))) {
								ps.setInt(7, id);
							}
							ps.executeUpdate();
							ps.close();
						}
					}
				}
				// Deletes run after all the writes, in the same transaction, with one statement
				// for each removed id.
				for (int id : itensRemovidos) { // REMOVENDO ITENS
					String sql = "delete from CONTABIL_CONTRATO_REAJUSTE"
							+ " where ID_REAJUSTE = " + id;
					Statement s = c.createEddyStatement();
					s.executeUpdate(sql);
					s.close();
				}

				// The commit is reached only when every write and delete has gone through; an
				// SQLException lands in the catch below and the method returns false.
				c.commit();
				return true;
			} finally {
				c.close();
			}
		} catch (SQLException ex) {
			Util.erro("Falha ao salvar reajuste.", ex);
		}
		return false;
	}

	/**
	 * Rebuilds the reference choices and the rows for one contract. What the panel held for an
	 * earlier contract (choices, removed ids, locked rows) is dropped first.
	 */
	void preencher(String id_contrato) {
		// Resets the removed ids and the locked rows before anything is loaded, so nothing from an
		// earlier contract carries over.
		limpar();
		try {
			EddyConnection c = acesso.novaTransacao();
			this.edtReferencia.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
			this.edtReferencia.removeAllItems();
			// The contract itself comes first, labelled Contrato followed by its id, and its
			// aditivos follow.
			this.edtReferencia.addItem(new CampoValor("Contrato "+id_contrato, id_contrato));
			// Carregando referências
			try {
				// Aditivos are the CONTABIL_CONTRATO rows whose ID_PARENTE is this contract; each
				// label uses characters 9 to 16 of its ID_CONTRATO.
				String sql = ""
						+ "SELECT substring(A.ID_CONTRATO from 9 for 8) as ID_ADITIVO , ID_CONTRATO\n"
						+ "FROM CONTABIL_CONTRATO A\n"
						+ "WHERE A.ID_ORGAO = ?\n"
						+ "AND A.ID_PARENTE = ?";
				PreparedStatement psReferencia = c.prepareStatement(sql);
				psReferencia.setString(1, this.id_orgao);
				psReferencia.setString(2, id_contrato);
				ResultSet rs = psReferencia.executeQuery();
				for( ;rs.next() ; ) {
					this.edtReferencia.addItem(new CampoValor("Aditivo "+rs.getString("ID_ADITIVO"), rs.getString("ID_CONTRATO")));
				}
				rs.getStatement().close();
				// Leaves no item selected, so the editor opens with no choice made.
				edtReferencia.setSelectedIndex(-1);
			}
			catch(Exception e) {
				Util.erro("Falha ao preencher referência.", e);
			}

			// Column 4 edits through the shared combo, so a chosen cell holds the CampoValor that
			// salvar reads with getCampo.
			tblReajuste.getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(this.edtReferencia));
			// Clearing the data vector directly drops the blank row added by limpar without firing
			// a model event, so loaded rows start at index 0.
			mdl.getDataVector().clear();
			try {
				String sql = "select ID_REAJUSTE, DT_REAJUSTE, OBSERVACAO, VL_REAJUSTE, CONTRATO_REFERENCIA \n"
						+ "from CONTABIL_CONTRATO_REAJUSTE \n"
						+ "where ID_ORGAO = ?\n"
						+ "and ID_CONTRATO = ?";
				PreparedStatement psReajuste = c.prepareStatement(sql);
				psReajuste.setString(1, id_orgao);
				psReajuste.setString(2, id_contrato);
				ResultSet rs = psReajuste.executeQuery();
				while (rs.next()) {
					Vector row = new Vector();
					row.add(rs.getInt(1));
					row.add(Util.parseSqlToBrDate(rs.getDate(2)));
					int id_exercicio = Util.getAno(rs.getDate(2));
					int mes = Util.getMes(rs.getDate(2));
					// Locks the row about to be added, whose index is the current row count, when
					// its month is closed. The same four CONTABIL$ users exempt in salvar are
					// exempt here.
					if ((!acesso.getUsuario().equals("CONTABIL$OPERADOR")) && (!acesso.getUsuario().equals("CONTABIL$SUPERVISOR")) && (!acesso.getUsuario().equals("CONTABIL$ADMIN")) && (!acesso.getUsuario().equals("CONTABIL$SUPORTE")) && (comum.Funcao.mesEncerradoContabil(c, id_orgao, id_exercicio, mes))) {
						linhasNaoEditaveis.add(mdl.getRowCount());
					}
					row.add(rs.getString(3));
					row.add(rs.getDouble(4));
					// A null reference adds no fifth value, so the cell stays empty; salvar stops
					// on it if the row is otherwise complete.
					if (rs.getString(5) != null) {
						
						// References of up to 8 characters are shown as the contract; longer ones
						// show Aditivo plus their last character, so a 12-character reference
						// ending in 3 shows Aditivo 3.
						if(rs.getString(5).length() <= 8) {
							row.add(new CampoValor("Contrato "+rs.getString(5), rs.getString(5)));
						}
						else {
							row.add(new CampoValor("Aditivo "+rs.getString(5).substring(rs.getString(5).length() - 1, rs.getString(5).length()), rs.getString(5)));
						}
						
					}
					mdl.addRow(row);
				}
				// A contract with no adjustments still gets one blank row to type into.
				if (mdl.getRowCount() == 0) {
					mdl.addRow(new Vector());
				}
			} finally {
				c.close();
			}
		} catch (SQLException ex) {
			Util.erro("Falha ao preencher reajuste.", ex);
		}
	}

	double getTotalReajuste() {
		// Reads the total back from the displayed text, so it reflects the last calcularTotal or
		// limpar.
		return Util.parseBrStrToDouble(txtTotal.getText());
	}

	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		this.jScrollPane1 = new JScrollPane();
		this.tblReajuste = new JTable();
		this.jLabel42 = new JLabel();
		this.txtTotal = new EddyNumericField();
		this.lblInserir = new EddyLinkLabel();
		this.lblRemover = new EddyLinkLabel();

		this.setBackground(new Color(255, 255, 255));

		this.tblReajuste.setFont(new Font("Dialog", Font.PLAIN, 11)); // NOI18N
		// Starts with one blank row of four nulls, which the model pads out to the five columns.
		this.tblReajuste.setModel(new DefaultTableModel(
				new Object[][]{{null, null, null, null}
		}, new String[]{"Id.", "Data", "Observação", "Valor", "Referência"}) {
			Class[] types = new Class[]{
				Integer.class, String.class, String.class, Double.class, JComboBox.class
			};
			boolean[] canEdit = new boolean[]{
				false, true, true, true, true
			};

			public Class getColumnClass(int columnIndex) {
				return this.types[columnIndex];
			}

			// rowIndex is a model index, the same numbering linhasNaoEditaveis uses. A locked row
			// is read-only in every column, and the Id column is never editable.
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				if(linhasNaoEditaveis.contains(rowIndex)){
					return false;
				}
				return this.canEdit[columnIndex];
			}
		});
		this.jScrollPane1.setViewportView(this.tblReajuste);
		if (this.tblReajuste.getColumnModel().getColumnCount() > 0) {
			this.tblReajuste.getColumnModel().getColumn(0).setPreferredWidth(50);
			this.tblReajuste.getColumnModel().getColumn(1).setPreferredWidth(100);
			this.tblReajuste.getColumnModel().getColumn(2).setPreferredWidth(300);
			this.tblReajuste.getColumnModel().getColumn(3).setPreferredWidth(130);
		}

		this.jLabel42.setFont(new Font("Dialog", Font.BOLD, 11)); // NOI18N
		this.jLabel42.setForeground(new Color(102, 0, 0));
		this.jLabel42.setHorizontalAlignment(SwingConstants.RIGHT);
		this.jLabel42.setText("Total reajustado:");

		this.txtTotal.setEditable(false);
		this.txtTotal.setForeground(new Color(102, 0, 0));
		this.txtTotal.setFont(new Font("Dialog", Font.BOLD, 11)); // NOI18N
		this.txtTotal.setName(""); // NOI18N

		this.lblInserir.setBackground(new Color(255, 255, 255));
		this.lblInserir.setIcon(new ImageIcon(getClass().getResource("/img/incluir_16.png"))); // NOI18N
		this.lblInserir.setText("Inserir");
		this.lblInserir.setFont(new Font("Dialog", Font.PLAIN, 11)); // NOI18N
		this.lblInserir.setName(""); // NOI18N
		this.lblInserir.setOpaque(false);
		this.lblInserir.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				lblInserirMouseClicked(evt);
			}
		});

		this.lblRemover.setBackground(new Color(255, 255, 255));
		this.lblRemover.setIcon(new ImageIcon(getClass().getResource("/img/excluir_16.png"))); // NOI18N
		this.lblRemover.setText("Remover");
		this.lblRemover.setFont(new Font("Dialog", Font.PLAIN, 11)); // NOI18N
		this.lblRemover.setName(""); // NOI18N
		this.lblRemover.setOpaque(false);
		this.lblRemover.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				lblRemoverMouseClicked(evt);
			}
		});

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(layout.createSequentialGroup()
										.addComponent(this.lblInserir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(this.lblRemover, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(this.jLabel42)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(this.txtTotal, GroupLayout.PREFERRED_SIZE, 126, GroupLayout.PREFERRED_SIZE))
								.addComponent(this.jScrollPane1, GroupLayout.DEFAULT_SIZE, 598, Short.MAX_VALUE))
						.addContainerGap())
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(this.jScrollPane1, GroupLayout.DEFAULT_SIZE, 342, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(this.jLabel42)
								.addComponent(this.txtTotal, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								.addComponent(this.lblInserir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(this.lblRemover, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addContainerGap())
				);
	}// </editor-fold>//GEN-END:initComponents

	private void lblInserirMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblInserirMouseClicked
		// Inserting and removing go through mtp, whose overrides in the constructor hold the
		// checks.
		mtp.invocarInserir();
	}//GEN-LAST:event_lblInserirMouseClicked

	private void lblRemoverMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblRemoverMouseClicked
		mtp.invocarRemover();
	}//GEN-LAST:event_lblRemoverMouseClicked

}
