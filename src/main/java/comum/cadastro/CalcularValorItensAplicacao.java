/*
 * Recomputes the free balance (LIVRE) of a resource-balance row after an empenho, but only when
 * the ficha's active VAR event posts to one of two plan accounts. calculaSaldoCodigoAplicacao
 * finds the ficha's aplicação and derives a "9"-prefixed resource id from it. It then reads RESTO
 * and VALOR from CONTABIL_RECURSO_SALDO and passes them to calcular. calcular combines them with
 * getCancelado (this year's negated variations) and valorRestoApagar (last year's EMR empenhos).
 * The result is written back with an UPDATE, and the query text is printed to standard output
 * along the way.
 */
package comum.cadastro;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyDataSource;
import componente.Util;

import java.util.Vector;

/*
 * Calcular o valor usado para ser atribuído ao saldo livre no cadastro de itens de recurso-fichas
 */
public class CalcularValorItensAplicacao {

    /**
     * The event lookup uses exercicio but the empenho lookup uses empenhoAno, so the two can come
     * from different years. The balance row is then read and updated for exercicio.
     */
    public void calculaSaldoCodigoAplicacao(int ficha, int empenho, Acesso acesso, String orgaoAtivo, int exercicio, int empenhoAno) {

        String sql = "SELECT P.ID_PLANO FROM CONTABIL_PLANO_CONTA P\n"
                + "INNER JOIN CONTABIL_EVENTO E ON E.ID_REGPLANO = P.ID_REGPLANO\n"
                + "WHERE E.TIPO_EVENTO = 'VAR'\n"
                + "AND E.ATIVO = 'S'\n"
                + (exercicio < 2013 ? "AND P.ID_EXERCICIO = 2012" : "AND P.ID_EXERCICIO = " + exercicio) + "\n"
                + "AND E.ID_FICHA = " + ficha;

        EddyDataSource.Query qry = acesso.newQuery(sql);
        System.out.println(sql);
        // With no matching event idPlano is empty, which matches neither account, so nothing is
        // recalculated.
        String idPlano = qry.next() ? qry.getString(1) : "";
        if (idPlano.equals("631990000") || idPlano.equals("632910100")) {

            double livre = 0;
            String idRecurso = null;

            sql = "SELECT D.ID_APLICACAO FROM CONTABIl_FICHA_DESPESA D "
                    + "\nINNER JOIN CONTABIL_EMPENHO E ON E.ID_FICHA = D.ID_FICHA AND E.ID_EXERCICIO = D.ID_EXERCICIO"
                    + "\nWHERE D.ID_EXERCICIO = " + empenhoAno + " AND E.ID_EMPENHO = " + empenho + "\n AND E.TIPO_DESPESA = 'EMR'";

            qry = acesso.newQuery(sql);
            if (qry.next()) {
                idRecurso = qry.getString(1);
            }

            // A missing or blank aplicação leaves the balance row untouched.
            if (!(idRecurso == null || idRecurso.trim().isEmpty())) {

                sql =    "SELECT * FROM CONTABIL_RECURSO_SALDO "
                        + "\n WHERE ID_RECURSO = 9" + (idRecurso.substring(1, idRecurso.length()))
                        + "\n AND ID_ORGAO = " + Util.quotarStr(orgaoAtivo) + " "
                        + "\n AND ID_EXERCICIO = " + exercicio;

                qry = acesso.newQuery(sql);

                // When no balance row is found, livre stays 0 and the UPDATE below still runs with
                // that value.
                if (qry.next()) {
                    livre = calcular(qry.getDouble("RESTO"), qry.getDouble("VALOR"), "9" + (idRecurso.substring(1, idRecurso.length())), acesso, exercicio, orgaoAtivo);
                }

                sql = "UPDATE CONTABIL_RECURSO_SALDO SET LIVRE = " + livre
                        + "\n WHERE ID_ORGAO = " + Util.quotarStr(orgaoAtivo)
                        + "\n AND ID_EXERCICIO = " + exercicio
                        + "\n AND ID_RECURSO = " + Util.quotarStr("9" + (idRecurso.substring(1, idRecurso.length())));


                // A failed update prints the statement and reports the connection's last message
                // through Util.erro.
                if (!acesso.executarSQL(sql)) {
                    System.out.println(sql);
                    Util.erro("Falha ao atualizar saldo do código de aplicação.", acesso.getUltimaMensagem());
                }
            }
        }
    }

    /**
     * Returns the negated sum of variations on first-number (NUMERO = 0) EMR empenhos in the given
     * exercise and order. Only fichas 8, 50, 53 and 54 or the two plan accounts count, and the
     * variation date must fall in that year. Resource ids are compared on their last eight
     * characters, as integers.
     */
    public double getCancelado(String recurso, Acesso acesso, int exercicio, String orgaoAtivo) {
        String sql = 
                "select sum(e.valor) * -1\n"
                + "from CONTABIL_VARIACAO E\n"
                + "inner join CONTABIL_EMPENHO EMR on EMR.ID_EMPENHO = E.ID_EMPENHO and EMR.ID_EXERCICIO = E.ANO and EMR.ID_ORGAO = E.ID_ORGAO and EMR.TIPO_DESPESA = 'EMR' and EMR.NUMERO = 0\n"
                + "inner join CONTABIL_FICHA_DESPESA FD on FD.ID_FICHA = EMR.ID_FICHA and FD.ID_ORGAO = EMR.ID_ORGAO and FD.ID_EXERCICIO = EMR.ID_EXERCICIO\n"
                + "inner join CONTABIL_DESPESA D on D.ID_REGDESPESA = EMR.ID_SUBELEMENTO\n"
                + "inner join CONTABIL_RECURSO R on R.ID_RECURSO = FD.ID_APLICACAO\n"
                + "inner join FORNECEDOR F on F.ID_FORNECEDOR = EMR.ID_FORNECEDOR and F.ID_ORGAO = EMR.ID_ORGAO\n"
                + "inner join CONTABIL_EVENTO ev on ev.ID_FICHA = e.ID_FICHA and ev.ID_EXERCICIO = e.ID_EXERCICIO\n"
                + "inner join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = ev.ID_REGPLANO\n"
                + "LEFT JOIN CONTABIL_ORDEM_ITEM OI ON OI.ID_REGEMPENHO = EMR.ID_REGEMPENHO\n"
                + "where E.ID_EXERCICIO = " + exercicio + " and E.ID_ORGAO = " + Util.quotarStr(orgaoAtivo) + "\n"
                + "and (E.ID_FICHA IN (8,50,53,54) or p.ID_PLANO IN ('631990000', '632910100')) \n"
                + "and extract(year from E.DATA)  = " + exercicio + "\n"
                + "and (cast(substring(R.ID_RECURSO from 2 for 8) as integer) = " + recurso.subSequence(1, 9) + "\n"
                + "or cast(substring(E.ID_RECURSO from 2 for 8) as integer) = " + recurso.subSequence(1, 9) + ")";


        System.out.println(sql);

        Vector v = acesso.getVector(sql);
        // Only the first column of the first row is read, which holds the aggregate's single
        // value.
        return Util.extrairDouble(((Object[]) v.get(0))[0]);
    }

    /**
     * The result depends on whether last year's EMR total exceeds resto. Example: resto 100,
     * empenhosAteOcorrencia 500, cancelado 30, last year 200. Since 200 > 100 and 200 − 30 = 170 <
     * 500, it returns 330. Had last year been 1000, 970 ≥ 500 gives 0. When last year is at most
     * resto, the result is 500 − (100 − 30) = 430, which can go negative for small empenho totals.
     */
    public double calcular(double resto, double empenhosAteOcorrencia, String idRecurso, Acesso acesso, int exercicio, String orgaoAtivo) {
        try {
            double cancelado = getCancelado(idRecurso, acesso, exercicio, orgaoAtivo);
            double restoApagarAnoAnterior = valorRestoApagar(idRecurso, acesso, exercicio);
            if (restoApagarAnoAnterior > resto) {
                if (restoApagarAnoAnterior - cancelado < empenhosAteOcorrencia) {
                    return empenhosAteOcorrencia - (restoApagarAnoAnterior - cancelado);
                } else {
                    return 0;
                }
            } else {
                return empenhosAteOcorrencia - (resto - cancelado);
            }
        } catch (NumberFormatException e) {
            Util.erro("Erro ao calcular saldo livre", e);
        }

        return 0;
    }

    /**
     * Sums last exercise's (exercicio - 1) EMR empenhos for the aplicação. That id is idAplicacao
     * with its first character ("9") replaced by "0". Returns 0 when there is no row or the query
     * fails.
     */
    private double valorRestoApagar(String idAplicacao, Acesso acesso, int exercicio) {
        try {
            // Drops just the first character; the "0" prefix is added back when binding the query
            // parameter.
            String id = idAplicacao.substring(1);
            EddyConnection c = acesso.getEddyConexao();

            String sql = "SELECT SUM(E.VALOR) FROM CONTABIL_EMPENHO E\n"
                    + "INNER JOIN CONTABIL_FICHA_DESPESA FD ON FD.ID_FICHA = E.ID_FICHA \n"
                    + "AND FD.ID_EXERCICIO = E.ID_EXERCICIO AND FD.ID_ORGAO = E.ID_ORGAO \n"
                    + "WHERE E.ID_EXERCICIO = " + (exercicio - 1) + "\n"
                    + "AND E.TIPO_DESPESA = 'EMR' \n"
                    + "AND FD.ID_APLICACAO = ?";

            // The query's statement and result set are closed before it returns.
            EddyDataSource.Query rs = Acesso.newQuery(c, sql, "0" + id);
            System.out.println(sql);
            if (rs.next()) {
                return rs.getDouble(1);
            }
        } catch (RuntimeException ex) {
            // Runtime failures are reported and then 0 is returned, so callers cannot tell an
            // error from an empty sum.
            Util.erro("Erro ao consultar resto a pagar", ex);
        }
        return 0;
    }
}
