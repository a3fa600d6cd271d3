/*
 * Builds the data for a contract-balance Jasper report. parametrosRelatorio fills the header
 * parameters from the CONTABIL_ORGAO row of idOrgao. obterFonteDados runs the supplied sql in a
 * new transaction and turns each row into a map. Within each contract it keeps running committed,
 * liquidated and paid balances, starting from the contract value plus amendments. The liquidated
 * value comes from getPagamento for EME rows and from getLiquidado for other rows, and only when
 * where_liquidacao is non-empty. Both helpers read the constructor fields and idOrgao, and
 * setId_exercicio must be called before obterFonteDados if datafinal is empty.
 */
package comum.contrato;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyDataSource;
import componente.Util;

import eddydata.modelo.abstrato.ModeloAbstratoRelatorio;

import java.awt.Toolkit;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

/**
 * Every filter is fixed in the constructor except id_exercicio, which stays 0 until
 * setId_exercicio is called.
 */
public class RptSaldoContrato extends ModeloAbstratoRelatorio{
	private Acesso acesso;
	/**
	 * where_liquidacao and where_pg are appended as they are after a WHERE condition in
	 * getLiquidado and getPagamento, so each must be empty or begin with a connective such as AND.
	 */
	private String sql, titulo, idOrgao, nomeUsuario,caminho,where_liquidacao,where_pg,datafinal;
	private int id_exercicio;

	public int getId_exercicio() {
		return id_exercicio;
	}

	public void setId_exercicio(int id_exercicio) {
		this.id_exercicio = id_exercicio;
	}

	/**
	 * Row building never reads this flag; it only reaches the report as the apenasNegativo
	 * parameter.
	 */
	private boolean apenasNegativo;


	public RptSaldoContrato(Acesso acesso, String sql, String titulo, String idOrgao, String usuario,String caminho,
			boolean apenasNegativo,String where_liquidacao,String datafinal, String where_pg){
		super(0, caminho);
		this.acesso = acesso;
		this.sql = sql;
		this.titulo = titulo;
		this.idOrgao = idOrgao;
		this.nomeUsuario = usuario;
		// caminho is also kept here because obterFonteDados compares it with template paths to
		// choose which columns to read.
		this.caminho = caminho;
		this.apenasNegativo = apenasNegativo;
		this.where_liquidacao = where_liquidacao;
		this.where_pg = where_pg;
		this.datafinal = datafinal;
	}

	@Override
	protected void parametrosRelatorio(Map parametros) {
		try{
			String orgao = null, setor = null, estado = null;
			String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = "+
			Util.quotarStr(idOrgao);
			ResultSet qry = acesso.getEddyConexao().createEddyStatement().executeQuery(sql);
			// The result of next() is not checked, so a missing organ row makes getString throw,
			// and the catch below rethrows it as a RuntimeException.
			qry.next();
			orgao = qry.getString(1);
			estado = qry.getString(4);
			byte[] brasao_bytes = qry.getBytes(2);
			ImageIcon brasao = new ImageIcon();
			// When the crest column is null the icon has no image, so the logo parameter is null;
			// setor is always put as null.
			if(brasao_bytes!=null)
				brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));

			String usuarioData = nomeUsuario + " - ";
			usuarioData += Util.parseSqlToBrDate(new Date());
			parametros.put("usuarioData", usuarioData);
			parametros.put("orgao", orgao);
			parametros.put("logo", brasao.getImage());
			parametros.put("setor", setor);
			parametros.put("estado", estado);
			parametros.put("titulo", "Saldo de contrato - "+titulo);
			parametros.put("apenasNegativo", apenasNegativo);

			qry.getStatement().close();
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}

	@Override
	protected JRDataSource obterFonteDados() {
	    ArrayList<Map<String, ?>> lst = new ArrayList<Map<String, ?>>();
		try {
			EddyConnection c = acesso.novaTransacao();
		    try {
		        // Rows of one contract must arrive next to each other, because the balances
		        // restart whenever ID_CONTRATO differs from the previous row's.
		        ResultSet rs = c.createEddyStatement().executeQuery(sql);
		        System.out.println(sql);

		        // Null balances mark the first row of a contract; the block below then seeds them
		        // instead of subtracting.
		        Double saldoEmpenhado = null, saldoLiquidado = null, saldoPagamento = null;
		        String idContrato = null;
				int count = 0;

				while(rs.next()) {
					count++;
					System.out.println("Count: "+ count);
					if (idContrato == null || !idContrato.equals(rs.getString("ID_CONTRATO"))){
						idContrato = rs.getString("ID_CONTRATO");
						saldoEmpenhado = null;
						saldoLiquidado = null;
						saldoPagamento = null;
					}

                    HashMap fields = new HashMap();
                    fields.put("numContrato", idContrato);

					double valorContrato = rs.getDouble("VL_CONTRATO");
					fields.put("valorContrato", valorContrato);
					double valorAditamento = rs.getDouble("VL_ADITAMENTO");
					fields.put("valorAditamento", valorAditamento);
                    // The SaldoContrato.jasper template gets the row's DATA, and every other
                    // template gets the latest DT_TERMINO that getData finds for the contract.
                    fields.put("dtEmpenhado", caminho.equals("/rpt/SaldoContrato.jasper") ? rs.getDate("DATA") : this.getData(idContrato));

					if (caminho.equals("/rpt/SaldoContratoSinteticoFornecedor.jasper")){
						fields.put("fornecedor", rs.getString("FORNECEDOR"));
					}

					// NUM_EMPENHO is expected as "id/exercise", because the split below takes
					// empenho[0] and empenho[1]. A row without "/" throws once where_liquidacao is
					// non-empty.
					fields.put("numEmpenho", rs.getString("NUM_EMPENHO")+" "+this.getHistorico(rs.getString("TIPO_DESPESA")));
					double valorEmpenho = rs.getDouble("VL_EMPENHO");
					fields.put("valorEmpenho",valorEmpenho);

					double valorLiquidado = 0;

					String []empenho = rs.getString("NUM_EMPENHO").split("/");

					// When where_liquidacao is empty, valorLiquidado stays 0, so saldoLiquidado
					// keeps the full contract plus amendment value.
					if (!where_liquidacao.equals(""))
						valorLiquidado = rs.getString("TIPO_DESPESA").equals("EME") ?
								     this.getPagamento(empenho[0], empenho[1]) :
								     this.getLiquidado(empenho[0],empenho[1], rs.getString("NUMERO"));
					fields.put("valorLiquidado",valorLiquidado);

					double valorPago = rs.getDouble("VL_PAGO");
					fields.put("valorPago", valorPago);

					// The year compared is datafinal's (characters 1 to 4 of the quoted date) when a
					// liquidation period was given, id_exercicio otherwise. EME rows from earlier
					// exercises with nothing paid are dropped before the balances are touched, so
					// they neither show nor reduce the balance.
					if (rs.getString("TIPO_DESPESA").equals("EME") && rs.getInt("id_exercicio") < (datafinal.isEmpty() ? id_exercicio : Integer.parseInt(datafinal.substring(1,5)))){
                        if (valorPago == 0)
						    continue;
					}

					// Example: contract 1000, amendment 200, first commitment 300 gives
					// saldoEmpenhado 900, and a second row with 400 gives 500. Only the first
					// row's VL_CONTRATO and VL_ADITAMENTO feed the balance.
					if (saldoEmpenhado == null){
						saldoEmpenhado = valorContrato + valorAditamento - valorEmpenho;
						saldoLiquidado = valorContrato + valorAditamento - valorLiquidado;
						saldoPagamento = valorContrato + valorAditamento - valorPago;
					}else{
						saldoEmpenhado -= valorEmpenho;
						saldoLiquidado -= valorLiquidado;
						saldoPagamento -= valorPago;
					}

					// Rounds to 2 places, halves away from zero on either sign, e.g. 12.345 becomes
					// 12.35 and -12.345 becomes -12.35. Only saldoEmpenhado is rounded, and the
					// rounded value carries into the next row.
					saldoEmpenhado = java.math.BigDecimal.valueOf(saldoEmpenhado).setScale(2, java.math.RoundingMode.HALF_UP).doubleValue();

					fields.put("saldoEmpenhado", saldoEmpenhado);
					fields.put("saldoLiquidado", saldoLiquidado);
					fields.put("saldoPagamento", saldoPagamento);

					lst.add(fields);
				}
		    } finally {
		        c.close();
		    }
		} catch (Exception ex) {
		    throw new RuntimeException(ex);
		}
		// An empty result set gives an empty data source rather than an error.
		return new JRMapCollectionDataSource(lst);
	}

	/**
	 * Six type codes map to two-letter abbreviations. A null or unknown code gives "", which
	 * leaves a trailing space in numEmpenho.
	 */
	private String getHistorico(String tipo) {
		if (tipo == null)
			return "";

		if (tipo.equals("EMO"))
			return "EO";
		if (tipo.equals("EME"))
			return "EE";
		if (tipo.equals("EMR"))
			return "ER";
		if (tipo.equals("SER"))
			return "SR";
		if (tipo.equals("SEE"))
			return "SE";
		if (tipo.equals("SEO"))
			return "SO";

		return "";
	}

	/**
	 * Counts rows of the commitment in that exercise with type EMR, SER or SRA for this organ, and
	 * reads the count from the first cell of the first row.
	 */
	private boolean existeResto(int idEmpenho, int idExercicio) {
		String sql = " select count(e.ID_EMPENHO) \n"+
  				 	 "from CONTABIL_EMPENHO e \n"+
  				     "where e.ID_EMPENHO = "+idEmpenho+"\n"+
	  				 "and e.ID_EXERCICIO = "+idExercicio+"\n"+
  				 	 "and e.TIPO_DESPESA in ('EMR', 'SER', 'SRA')"+
  				 	 "\nand e.ID_ORGAO = "+Util.quotarStr(idOrgao);

		Vector v = acesso.getMatrizPura(sql);

		return Util.extrairInteiro(((Object[]) v.get(0))[0]) > 0;
	}

	/**
	 * The contract id goes through Util.desmascarar with the mask and is matched as a LIKE prefix.
	 * Every contract of the organ whose id starts with that value therefore counts toward the
	 * maximum DT_TERMINO.
	 */
	private Date getData(String idContrato) {
		String sql = 	" SELECT MAX(C.DT_TERMINO) as DT_TERMINO \n"+
						"FROM CONTABIL_CONTRATO C\n"+
						"WHERE C.ID_CONTRATO LIKE "+Util.quotarStr(Util.desmascarar("####/####", idContrato)+"%")+
						"\nAND C.ID_ORGAO = "+Util.quotarStr(idOrgao);

		EddyDataSource.Query qry = acesso.newQuery(sql);
		if(qry.isEmpty()) return null;
		qry.next();
		return Util.extrairDate(qry.getString("DT_TERMINO"), acesso.getSgbd());
	}

	/**
	 * Column positions used below: 0 VALOR, 1 ID_EXERCICIO, 2 E.DATA, 3 Documento, 4 anulacao ("S"
	 * or "N"), 5 id_regempenho, 6 tipo_despesa, 7 numero, 8 l.data. The ORDER BY places "S" rows
	 * before "N" rows, and the EMR branch relies on that order.
	 */
	private Double getLiquidado(String idEmpenho, String idExercicio, String numeroSubEmpenho) {

		String subEmpenho = "";
		// A sub-commitment filter is added only for a non-blank number other than "0". For
		// example, "3" adds AND E.NUMERO = 3, while null or "0" keeps every sub-commitment.
		if (numeroSubEmpenho != null && !numeroSubEmpenho.trim().isEmpty() && !numeroSubEmpenho.trim().equals("0"))
			subEmpenho = "\nAND E.NUMERO = "+numeroSubEmpenho;

		String sql_l = " SELECT l.VALOR, E.ID_EXERCICIO, E.DATA, E.Documento, l.anulacao,  l.id_regempenho, e.tipo_despesa, e.numero, l.data\n"+
		  			   "FROM CONTABIL_LIQUIDACAO L \n" +
		  			   "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n" +
		  			   "WHERE E.ID_ORGAO = "+Util.quotarStr(idOrgao)+
					   where_liquidacao+
				  	   "\nAND E.ID_EMPENHO = "+idEmpenho+subEmpenho+
			  		   "\nAND E.ID_EXERCICIO = "+idExercicio+
			  		   "\n order by l.anulacao desc,  e.tipo_despesa";

		Vector v = acesso.getMatrizPura(sql_l);
		System.out.println(sql_l);

		double valor = 0;

		// somasVariacao makes the variation sum below run only once, on the first row. ultimo_EMO_anulado
		// holds the id_regempenho of the EMO that the EMR branch has already netted, so the SER
		// pass skips it. Rows are sorted by tipo_despesa within each anulacao group, so EMO and
		// EMR rows come before SER rows with the same flag.
		int somasVariacao = 0, ultimo_EMO_anulado = 0;

		// With no liquidation rows the method returns 0, and the variation query is not run.
		if (v.isEmpty())
			return valor;

		for (int i = 0; i < v.size(); i++) {

			// Anulação de EMO cuja liquidação correspondente é de exercício diferente do último EMR
			if (Util.extrairStr(((Object[])v.get(i))[6]).equals("EMO") &&
				Util.extrairStr(((Object[])v.get(i))[4]).equals("S"))
			{

				// Early exit: an annulled EMO row i returns at once when three things hold. A
				// non-annulled EMO j must have the same liquidation year (characters 1 to 4 of the
				// date string) and the opposite value. The last row must be a non-annulled EMR
				// from another year. The result is the VALOR of row j+1, which exists because j is
				// an EMO and the last row is an EMR, and the variation sum is skipped.
				for (int j = 0; j < v.size(); j++) {
					if (Util.extrairStr(((Object[])v.get(j))[6]).equals("EMO") &&
					    Util.extrairStr(((Object[])v.get(j))[4]).equals("N") &&
					    Util.extrairStr(((Object[])v.get(i))[8]).substring(1, 5).equals(Util.extrairStr(((Object[])v.get(j))[8]).substring(1, 5)) &&
					    Util.extrairDouble(((Object[])v.get(i))[0]) == -Util.extrairDouble(((Object[])v.get(j))[0]) &&
					    Util.extrairStr(((Object[])v.get(v.size() - 1))[6]).equals("EMR") &&
					    Util.extrairStr(((Object[])v.get(v.size() - 1))[4]).equals("N") && !Util.extrairStr(((Object[])v.get(i))[8]).substring(1, 5).equals(Util.extrairStr(((Object[])v.get(v.size() - 1))[8]).substring(1, 5)))
					{

						valor = Util.extrairDouble(((Object[])v.get(j+1))[0]);
						return valor;
					}
				}

			}

			// Liquidações de SER
			if(Util.extrairStr( ((Object[])v.get(i))[6]  ).equals("SER")){
				// valor_total_SER adds the non-annulled SER rows of row i's exercise, row i
				// included when it is non-annulled.
				double valor_total_SER = 0;
				boolean EMO_nao_anulado = true;
					for (int j = 0; j < v.size(); j++) {

						if( Util.extrairStr(((Object[])v.get(j))[6]).equals("SER") &&
								Util.extrairStr(((Object[])v.get(j))[4]).equals("N") &&  Util.extrairStr(((Object[])v.get(j))[1]).equals(Util.extrairStr(((Object[])v.get(i))[1]) )){

							valor_total_SER += Util.extrairDouble(((Object[])v.get(j))[0]);
						}
				}

				for (int z = 0; z < v.size(); z++) {

					if(Util.extrairStr( ((Object[])v.get(z))[6]  ).equals("EMO") && Util.extrairStr(((Object[])v.get(z))[4]).equals("N")
							&& ultimo_EMO_anulado != Util.extrairInteiro(((Object[])v.get(z))[5])
							&& Util.extrairStr(((Object[])v.get(z))[1]).equals( Util.extrairStr(((Object[])v.get(i))[1] ))
							&& Util.extrairDouble(((Object[])v.get(z))[0])  == valor_total_SER
							&& Integer.parseInt(Util.extrairStr(((Object[])v.get(i))[8]).substring(0, 4)) > Integer.parseInt(Util.extrairStr(((Object[])v.get(z))[8]).substring(0, 4))){

						EMO_nao_anulado = false;
						valor += (-Util.extrairDouble(((Object[])v.get(z))[0]));
					}
				}
				if(EMO_nao_anulado){
					valor -= Util.extrairDouble(((Object[])v.get(i))[0]);
				}
				valor +=(Util.extrairDouble(((Object[])v.get(i))[0]));
			}

			// Filtro para subtrair o valor do EMR supostamente anulado, quando ele é anulado de forma PARCIAL
			if (Util.extrairStr( ((Object[])v.get(i))[6]  ).equals("EMR") &&
				Util.extrairStr( ((Object[])v.get(i))[4]  ).equals("S"))
			{
				// For an annulled EMR, only the first non-annulled EMR with the same exercise,
				// number and opposite value is subtracted. Example: annulled -50 paired with 50
				// gives valor -= 50, and row i's own -50 is never added.
				for (int j = 0; j < v.size(); j++) {
					if( Util.extrairStr(((Object[])v.get(j))[6]).equals("EMR") &&
						Util.extrairStr(((Object[])v.get(i))[1]).equals( Util.extrairStr(((Object[])v.get(j))[1] )) &&
						Util.extrairStr(((Object[])v.get(i))[7]).equals( Util.extrairStr(((Object[])v.get(j))[7] )) &&
					    Util.extrairStr(((Object[])v.get(j))[4]).equals("N") &&
					    Util.extrairDouble(((Object[])v.get(i))[0]) == -Util.extrairDouble(((Object[])v.get(j))[0]))
					{
					   valor -= Util.extrairDouble(((Object[])v.get(j))[0]);
					   break;
					}
				}
			}else if(Util.extrairStr( ((Object[])v.get(i))[6]  ).equals("EMR") &&
					 Util.extrairStr( ((Object[])v.get(i))[4]  ).equals("N")){
				// valorComAnulacao carries the last annulled EMO value seen, which the ordering
				// puts before non-annulled EMOs. Example: an EMR of 80 with an annulled EMO of -20
				// and then an EMO of 100 gives 80 == 100 + (-20), so valor drops by 80. The EMO's
				// id is recorded so the SER pass skips it.
				double valorComAnulacao = 0; boolean subValorEMR = true;
				for (int j = 0; j < v.size(); j++) {
					if( Util.extrairStr( ((Object[])v.get(j))[6]  ).equals("EMO") &&
						Util.extrairStr(((Object[])v.get(i))[1]).equals( Util.extrairStr(((Object[])v.get(j))[1] )) &&
						Util.extrairStr(((Object[])v.get(i))[7]).equals( Util.extrairStr(((Object[])v.get(j))[7] )) &&
					    (Util.extrairStr(((Object[])v.get(i))[8]).equals( Util.extrairStr(((Object[])v.get(j))[8])) || Util.extrairStr(((Object[])v.get(j))[4]  ).equals("S")))
					{

						if(Util.extrairDouble(((Object[])v.get(i))[0]) == (Util.extrairDouble(((Object[])v.get(j))[0]) + valorComAnulacao)){
							subValorEMR = false;
							ultimo_EMO_anulado = Util.extrairInteiro(((Object[])v.get(j))[5]);
							valor =  valor - Util.extrairDouble(((Object[])v.get(j))[0]) - valorComAnulacao;
							break;
						}else if(Util.extrairStr(((Object[])v.get(j))[4]  ).equals("S")){
							valorComAnulacao = Util.extrairDouble(((Object[])v.get(j))[0]);
						}else if(Util.extrairDouble(((Object[])v.get(i))[0]) == Util.extrairDouble(((Object[])v.get(j))[0]) && subValorEMR){
							valor -= (Util.extrairDouble(((Object[])v.get(j))[0]));
							break;
						}

					}else if (Util.extrairStr(((Object[])v.get(j))[6]).equals("EMO") &&
							  Util.extrairStr(((Object[])v.get(i))[0]).equals( Util.extrairStr(((Object[])v.get(j))[0])) &&
							  Util.extrairStr(((Object[])v.get(i))[1]).equals( Util.extrairStr(((Object[])v.get(j))[1] )) &&
							  Util.extrairStr(((Object[])v.get(i))[2]).equals( Util.extrairStr(((Object[])v.get(j))[2] )) &&
							  Util.extrairStr(((Object[])v.get(i))[3]).equals( Util.extrairStr(((Object[])v.get(j))[3] )) &&
							  Util.extrairStr(((Object[])v.get(i))[4]).equals( Util.extrairStr(((Object[])v.get(j))[4] )) &&
							  Util.extrairStr(((Object[])v.get(i))[7]).equals( Util.extrairStr(((Object[])v.get(j))[7] ))){

						valor = valor - (Util.extrairDouble(((Object[])v.get(j))[0]));
						break;
					}
				}
				// Every non-annulled EMR adds its own value after the netting above.
				valor += Util.extrairDouble(((Object[])v.get(i))[0]);
			}else if (Util.extrairStr( ((Object[])v.get(i))[6]  ).equals("SER") &&
					  Integer.parseInt(Util.extrairStr(((Object[])v.get(i))[8]).substring(0, 4)) == Integer.parseInt( Util.extrairStr(((Object[])v.get(i))[1]).substring(0, 4))){

				for (int j = 0; j < v.size(); j++) {
					if (Util.extrairStr( ((Object[])v.get(j))[6]  ).equals("SEO") &&
						Util.extrairStr(((Object[])v.get(i))[1]).equals( Util.extrairStr(((Object[])v.get(j))[1] )) &&
						Util.extrairStr(((Object[])v.get(i))[7]).equals( Util.extrairStr(((Object[])v.get(j))[7] )) &&
						Util.extrairDouble(((Object[])v.get(i))[0]) == (Util.extrairDouble(((Object[])v.get(j))[0]))){

						valor -= Util.extrairDouble(((Object[])v.get(j))[0]);
					}
				}
				valor += Util.extrairDouble(((Object[])v.get(i))[0]);

			}
			else{
			// Rows of any other type, and SER rows from another year, simply add their value.
			valor += Util.extrairDouble(((Object[])v.get(i))[0]);
			}

			// Soma, uma única vez, as variações das contas 632910100 e 195920000 do empenho
			System.out.println(valor);
			// The variation sum runs only on the first pass of the loop, so V.ANO always uses the
			// first row's exercise.
			if( somasVariacao == 0 ){

				String sql_ficha = "select sum(V.VALOR) as soma\n"+
								    "from CONTABIL_VARIACAO V\n"+
								    "LEFT JOIN CONTABIL_EVENTO ev on ev.ID_FICHA = v.ID_FICHA and ev.ID_EXERCICIO = v.ID_EXERCICIO\n"+
	    							"LEFT JOIN CONTABIL_EVENTO_ITEM EI on EI.ID_EVENTO = ev.ID_EVENTO and EI.TIPO_EVENTO = ev.TIPO_EVENTO\n"+
								    "LEFT JOIN CONTABIL_PLANO_CONTA PD ON PD.ID_REGPLANO = EI.ID_DEBITO\n"+
								    "LEFT JOIN CONTABIL_PLANO_CONTA PC ON PC.ID_REGPLANO = EI.ID_CREDITO\n"+
	    							"where ((PD.id_plano in ( '632910100') or  PC.id_plano in ( '632910100') )\n"+
	    							"or (PD.id_plano in ( '195920000') or  PC.id_plano in ( '195920000') ))\n"+
	    							"AND V.ID_EMPENHO = "+idEmpenho+
	    							" and V.ANO = "+Util.extrairStr( ((Object[])v.get(i))[1] ) +
	    							" and V.ID_ORGAO = "+Util.quotarStr(idOrgao);

			somasVariacao++;
			EddyDataSource.Query qry = acesso.newQuery(sql_ficha);

			if(qry.next())
			  valor += qry.getDouble("soma");
			}
		}
		return valor;
	}

	/**
	 * Sums VL_LIQUIDO of payments of types EME, EEA, SEE and SEA for the commitment and exercise,
	 * narrowed by where_pg. An empty result gives 0.
	 */
	private double getPagamento(String idEmpenho, String idExercicio) {
		String sql = "SELECT sum(P.VL_LIQUIDO)\n"+
					 "FROM CONTABIL_PAGAMENTO P\n"+
					 "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"+
					 "WHERE E.TIPO_DESPESA IN ('EME', 'EEA', 'SEE', 'SEA') AND E.ID_EXERCICIO = "+idExercicio+"\n"+
					 "AND E.ID_ORGAO = "+Util.quotarStr(idOrgao)+"\n"+
					 "AND E.ID_EMPENHO = "+idEmpenho+where_pg;

		Vector v = acesso.getMatrizPura(sql);

		if (v.isEmpty())
			return 0;

		return Util.extrairDouble(((Object[]) v.get(0))[0]);
	}

	private Double getLiquidadoResto(String idEmpenho, String idExercicio, String numeroSubEmpenho) {

		String subEmpenho = "";
		if (numeroSubEmpenho != null && !numeroSubEmpenho.trim().isEmpty() && !numeroSubEmpenho.trim().equals("0"))
			subEmpenho = "\nAND E.NUMERO = "+numeroSubEmpenho;

		String sql_l = " select l.VALOR, E.ID_EXERCICIO, E.DATA, E.Documento, l.anulacao,  l.id_regempenho, e.tipo_despesa, e.numero, l.data\n"+
		  			   "from CONTABIL_LIQUIDACAO L \n" +
		  			   "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n" +
		  			   "where E.ID_ORGAO = "+Util.quotarStr(idOrgao)+
					   "\nand l.data <= "+Util.parseSqlDate(datafinal, acesso.getSgbd())+
				  	   "\nand E.ID_EMPENHO = "+idEmpenho+subEmpenho+
			  		   "\nand e.TIPO_DESPESA in ('EMR','SER', 'SRA') AND E.ID_EXERCICIO = "+idExercicio+
			  		   "\norder by l.anulacao desc,  e.tipo_despesa";
		return 0.0;
	}

}
