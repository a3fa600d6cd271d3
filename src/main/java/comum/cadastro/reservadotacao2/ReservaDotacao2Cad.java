/*
 * Edits one reserve row of CONTABIL_RESERVA2 and, once the reserve has an ID_RESERVA, the grid of
 * its items. The header fields are bound to columns through the base form, and the exercise and
 * organ are written as fixed values. The items area is built hidden in the constructor and shown
 * by iniciarItens once idReserva is known, either from the key passed in or from the generator in
 * antesSalvar. The first save of a new reserve switches the form to editing instead of closing it.
 * The package-private getters hand the grid, links, totals and dates to ReservaDotacao2Item.
 */
package comum.cadastro.reservadotacao2;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyConnection;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.EddyNumericField;
import componente.EddyTextField;
import componente.Util;

import eddydata.modelo.ModeloCadastro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.sql.Types;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Form of one reserve of CONTABIL_RESERVA2 (exercise and organ fixed): its header and, once the
 * reserve has its ID_RESERVA, the grid of its items run by ReservaDotacao2Item with the three
 * totals. A new reserve stays open after its header is first saved, so its items can be added;
 * Salvar then updates the header and closes.
 */
public class ReservaDotacao2Cad extends ModeloCadastro {

	private final int idExercicio;
	private final String idOrgao;
	/**
	 * Null until the key is given or the generator assigns it; it is passed to the item handler so
	 * its rows belong to this reserve.
	 */
	private String idReserva;
	/**
	 * Stays null until iniciarItens; aposSalvar uses that null to recognise the first save of a
	 * new reserve.
	 */
	private ReservaDotacao2Item item;

	private final JComboBox cmbTipo = new JComboBox();
	private final EddyTextField txtProcesso = new EddyTextField(20);
	private final EddyFormattedTextField txtDtAdjudica = new EddyFormattedTextField("##/##/####");
	private final EddyFormattedTextField txtDtCancela = new EddyFormattedTextField("##/##/####");
	private final EddyNumericField txtVlAdjudica = new EddyNumericField();

	private final JTable tblMain = new JTable();
	private final JScrollPane scrlTbl = new JScrollPane();
	private final EddyLinkLabel lblInserirHist = link("Inserir", "/img/incluir_16.png");
	private final EddyLinkLabel lblInserirAditamento = link("Inserir aditamento", "/img/incluir_16.png");
	final EddyLinkLabel lblAlterarHist = link("Alterar", "/img/alterar_16.png");
	private final EddyLinkLabel lblSalvarHist = link("Salvar", "/img/salvar_16.png");
	final EddyLinkLabel lblCancelarHist = link("Cancelar", "/img/cancelar_16.png");
	private final EddyLinkLabel lblRemoverHist = link("Remover", "/img/excluir_16.png");
	private final JTextField txtTotalReserva = total();
	private final JTextField txtTotalAdjudica = total();
	private final JTextField txtTotalAdjudicaSemAd = total();
	private final JPanel pnlItens = new JPanel(new BorderLayout());
	/**
	 * Shown in place of the items panel while the reserve has no ID_RESERVA yet.
	 */
	private final JLabel lblAviso = new JLabel("Salve a reserva para lançar os itens.");

	/** chave null inserts a new reserve; {ID_RESERVA} edits it. */
	public ReservaDotacao2Cad(Acesso acesso, String[] chave, int idExercicio, String idOrgao, String usuario) {
		// The base form picks insert or edit from whether chave is null, so this choice is fixed
		// before any field is added.
		super(acesso, "Reserva de dotação", "CONTABIL_RESERVA2", new String[]{"ID_RESERVA"}, chave);
		this.idExercicio = idExercicio;
		this.idOrgao = idOrgao;
		// The ids "0" and "1" are stored as text in TIPO; getTipo parses the selected one back to
		// an int.
		cmbTipo.addItem(new CampoValor("Preempenho", "0"));
		cmbTipo.addItem(new CampoValor("Sem Preempenho", "1"));
		// The order of addCampo calls sets both the row order on screen and the column order of
		// the base form's SELECT, INSERT and UPDATE.
		addCampo("TIPO", "Tipo", cmbTipo, Types.VARCHAR, true);
		addCampo("PROCESSO", "Processo", txtProcesso, Types.VARCHAR, false);
		addCampo("DT_ADJUDICA", "Data adjudica", txtDtAdjudica, Types.DATE, false);
		addCampo("DT_CANCELAMENTO", "Data cancelamento", txtDtCancela, Types.DATE, false);
		addCampo("VL_ADJUDICA", "Vl. adjudicado", txtVlAdjudica, Types.NUMERIC, false);
		// Fixed values are appended after the field values on every insert and update.
		setFixo("ID_EXERCICIO", idExercicio);
		setFixo("ID_ORGAO", idOrgao);
		// The items area must exist, still hidden, before carregar fills the header from the row.
		montarItens();
		carregar();
		// Only an existing reserve shows its items at once; a new one waits until aposSalvar has
		// its id.
		if (chave != null) {
			idReserva = chave[0];
			iniciarItens();
		}
	}

	private static EddyLinkLabel link(String texto, String icone) {
		EddyLinkLabel l = new EddyLinkLabel();
		l.setText(texto);
		l.setIcon(new ImageIcon(ReservaDotacao2Cad.class.getResource(icone)));
		l.setFont(new Font("Dialog", Font.PLAIN, 11));
		l.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 8));
		l.setEnabled(false);
		return l;
	}

	private static JTextField total() {
		JTextField t = new JTextField("0,00", 10);
		t.setEditable(false);
		t.setHorizontalAlignment(SwingConstants.RIGHT);
		return t;
	}

	/** Lays out the items area: links, grid and totals; the item's methods run on each link. */
	private void montarItens() {
		JPanel links = new JPanel(new FlowLayout(FlowLayout.LEFT));
		links.setOpaque(false);
		for (EddyLinkLabel l : new EddyLinkLabel[]{lblInserirHist, lblInserirAditamento, lblAlterarHist, lblSalvarHist, lblCancelarHist, lblRemoverHist}) {
			links.add(l);
		}
		// Each lambda reads the item field when clicked, so it uses the handler that iniciarItens
		// creates later.
		aoClicar(lblInserirHist, () -> item.inserir(false));
		aoClicar(lblInserirAditamento, () -> item.inserir(true));
		aoClicar(lblAlterarHist, () -> item.alterar());
		aoClicar(lblSalvarHist, () -> item.salvar());
		aoClicar(lblCancelarHist, () -> item.cancelar());
		aoClicar(lblRemoverHist, () -> item.remover());
		// The item enables Inserir as its state allows; an aditamento follows it.
		lblInserirHist.addPropertyChangeListener("enabled", e -> lblInserirAditamento.setEnabled(lblInserirHist.isEnabled()));
		JPanel totais = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		totais.setOpaque(false);
		totais.add(new JLabel("Total reserva"));
		totais.add(txtTotalReserva);
		totais.add(new JLabel("Total adjudicado"));
		totais.add(txtTotalAdjudica);
		totais.add(new JLabel("Adjudicado sem aditamento"));
		totais.add(txtTotalAdjudicaSemAd);
		scrlTbl.setPreferredSize(new Dimension(900, 220));
		pnlItens.setOpaque(false);
		pnlItens.setBorder(BorderFactory.createTitledBorder("Itens"));
		pnlItens.add(links, BorderLayout.NORTH);
		pnlItens.add(scrlTbl, BorderLayout.CENTER);
		pnlItens.add(totais, BorderLayout.SOUTH);
		// Kept hidden until iniciarItens, while lblAviso explains why.
		pnlItens.setVisible(false);
		lblAviso.setBorder(BorderFactory.createEmptyBorder(4, 10, 4, 10));
		JPanel centro = new JPanel(new BorderLayout());
		centro.setOpaque(false);
		centro.add(lblAviso, BorderLayout.NORTH);
		centro.add(pnlItens, BorderLayout.CENTER);
		pnlConteudo.add(centro, BorderLayout.CENTER);
	}

	private static void aoClicar(EddyLinkLabel l, Runnable acao) {
		l.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				acao.run();
			}
		});
	}

	/** Shows the items grid of the reserve, which now has its ID_RESERVA. */
	private void iniciarItens() {
		lblAviso.setVisible(false);
		pnlItens.setVisible(true);
		// Runs at most once per form: from the constructor when a key is given, or from aposSalvar
		// when item is still null after an insert.
		item = new ReservaDotacao2Item(idReserva, acesso, idExercicio, idOrgao, this, acesso.getEddyConexao());
		// Visibility changed after the first layout, so the container is laid out again.
		revalidate();
	}

	@Override
	protected boolean validar() {
		if (!super.validar()) {
			return false;
		}
		// A blank date passes because the base form writes null for it. Without this check, an
		// unparseable date would also be silently converted to null and saved as blank.
		for (EddyFormattedTextField campo : new EddyFormattedTextField[]{txtDtAdjudica, txtDtCancela}) {
			String texto = campo.getText();
			if (!Util.desmascarar(campo.getMask(), texto).trim().isEmpty() && Util.parseBrStrToDate(texto) == null) {
				Util.mensagemAlerta("Data inválida: " + texto + "!");
				return false;
			}
		}
		return true;
	}

	@Override
	protected void antesSalvar(EddyConnection c) throws SQLException {
		// The id is taken on the same connection just before the INSERT. As a fixed value it joins
		// the INSERT column list, and it stays there, so later UPDATEs write the same value again.
		if (operacao == TipoOperacao.insercao) {
			idReserva = String.valueOf(Acesso.generator(c, "GEN_CONTABIL_RESERVA2"));
			setFixo("ID_RESERVA", Integer.valueOf(idReserva));
		}
	}

	/** A new reserve stays open after its header is first saved, now editing it, with the items grid. */
	@Override
	protected void aposSalvar() {
		// setChave switches the operation to alteracao with WHERE ID_RESERVA = idReserva. The next
		// Salvar then updates the header and falls to the base close.
		if (item == null && operacao == TipoOperacao.insercao) {
			setChave(new String[]{idReserva});
			iniciarItens();
		} else {
			super.aposSalvar();
		}
	}

	/**
	 * Package-private so classes of this package, such as ReservaDotacao2Item which receives this
	 * form, can reach the controls.
	 */
	JTable getTblMain() {
		return tblMain;
	}

	JScrollPane getScrlTbl() {
		return scrlTbl;
	}

	JLabel getLblInserirHist() {
		return lblInserirHist;
	}

	JLabel getLblSalvarHist() {
		return lblSalvarHist;
	}

	JLabel getLblRemoverHist() {
		return lblRemoverHist;
	}

	JTextField getTxtTotalReserva() {
		return txtTotalReserva;
	}

	JTextField getTxtTotalAdjudica() {
		return txtTotalAdjudica;
	}

	JTextField getTxtTotalAdjudicaSemAd() {
		return txtTotalAdjudicaSemAd;
	}

	/** 0 Preempenho, 1 Sem Preempenho. */
	int getTipo() {
		// For example, "Sem Preempenho" carries id "1" and yields 1.
		return Util.extrairInteiro(((CampoValor) cmbTipo.getSelectedItem()).getId());
	}

	EddyFormattedTextField getTxtDtAdjudica() {
		return txtDtAdjudica;
	}

	EddyFormattedTextField getTxtDtCancela() {
		return txtDtCancela;
	}
}
