package comum;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import componente.Acesso;

/**
 * A fresh test database (schema plus src/test/resources/exemplo.sql) per test class, through
 * db/firebird.sh, and plain queries to check what the screens wrote.
 */
public final class BancoTeste {

	private BancoTeste() {
	}

	public static Acesso criar(String nome, String usuario) {
		String arquivo = arquivo(nome);
		rodar("create", arquivo);
		rodar("load", arquivo, "src/test/resources/exemplo.sql");
		return new Acesso(url(nome), "SYSDBA", "masterkey", "firebird", usuario);
	}

	/** One file per test class and run, so that runs side by side do not share a database. */
	private static String arquivo(String nome) {
		return "/tmp/contabil-teste-" + nome + "-" + ProcessHandle.current().pid() + ".fdb";
	}

	public static String url(String nome) {
		return "jdbc:firebirdsql://localhost:3050/" + arquivo(nome) + "?charSet=UTF-8";
	}

	private static void rodar(String... args) {
		try {
			List<String> cmd = new ArrayList<>(List.of("bash", "db/firebird.sh"));
			cmd.addAll(List.of(args));
			Process p = new ProcessBuilder(cmd).directory(new File(".")).inheritIO().start();
			if (p.waitFor() != 0) {
				throw new IllegalStateException("db/firebird.sh " + String.join(" ", args));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void executar(Acesso acesso, String sql, Object... parametros) {
		try (PreparedStatement ps = acesso.getEddyConexao().prepareStatement(sql)) {
			for (int i = 0; i < parametros.length; i++) {
				ps.setObject(i + 1, parametros[i]);
			}
			ps.executeUpdate();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The rows of a query, each an Object[] (read on a new connection, so only committed rows). */
	public static List<Object[]> consultar(Acesso acesso, String sql, Object... parametros) {
		List<Object[]> linhas = new ArrayList<>();
		try (java.sql.Connection c = acesso.novaConexao(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < parametros.length; i++) {
				ps.setObject(i + 1, parametros[i]);
			}
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				Object[] l = new Object[rs.getMetaData().getColumnCount()];
				for (int i = 0; i < l.length; i++) {
					l[i] = rs.getObject(i + 1);
				}
				linhas.add(l);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return linhas;
	}

	/** The first column of the first row. */
	public static Object valor(Acesso acesso, String sql, Object... parametros) {
		List<Object[]> l = consultar(acesso, sql, parametros);
		return l.isEmpty() ? null : l.get(0)[0];
	}
}
