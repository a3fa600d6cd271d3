/*
 * Opens JDBC connections through DriverManager with the URL and credentials fixed at construction,
 * and wraps each in a dynamic proxy so it answers the program's EddyConnection and EddyStatement
 * interfaces. The shared connection is kept in a field and is reopened by the synchronized
 * getEddyConexao whenever it is null or closed; the newQuery overloads, executarSQL, getMatrizPura
 * and nItens all run on it. Queries are read whole into an EddyDataSource.Query before their
 * statement closes. SQLExceptions become RuntimeExceptions, except in executarSQL, which keeps the
 * message and answers false.
 */
package componente;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Access to the database: one shared auto-commit connection for the screens, new connections and
 * transactions on demand, and the login of the user.
 */
public class Acesso {

	private final String url;
	private final String usuarioBanco;
	private final String senha;
	private final String sgbd;
	private final String usuario;
	private EddyConnection conexao;
	/**
	 * Set by each failed executarSQL; a later success leaves the old message in place.
	 */
	private String ultimaMensagem;

	public Acesso(String url, String usuarioBanco, String senha, String sgbd, String usuario) {
		this.url = url;
		this.usuarioBanco = usuarioBanco;
		this.senha = senha;
		this.sgbd = sgbd;
		this.usuario = usuario;
	}

	public String getSgbd() {
		return sgbd;
	}

	public boolean isSqlServer() {
		return "sqlserver".equals(sgbd);
	}

	/** The login of the user of the program. */
	public String getUsuario() {
		return usuario;
	}

	public String getUltimaMensagem() {
		return ultimaMensagem;
	}

	public Connection novaConexao() {
		try {
			return DriverManager.getConnection(url, usuarioBanco, senha);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/** A new connection with auto-commit off: the caller commits or closes it. */
	public EddyConnection novaTransacao() {
		try {
			Connection c = novaConexao();
			// Auto-commit is turned off before wrapping, so the proxy passes commit on to the real
			// connection instead of dropping it.
			c.setAutoCommit(false);
			return eddy(c);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/** The shared connection, in auto-commit. */
	public synchronized EddyConnection getEddyConexao() {
		try {
			// Checked on every call, so a shared connection closed by some caller is replaced on
			// the next request.
			if (conexao == null || conexao.isClosed()) {
				conexao = eddy(novaConexao());
			}
			return conexao;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public EddyStatement createEddyStatement() throws SQLException {
		return getEddyConexao().createEddyStatement();
	}

	public EddyDataSource.Query newQuery(String sql) {
		return newQuery(getEddyConexao(), sql);
	}

	/** A query on the shared connection whose values go as parameters. */
	public EddyDataSource.Query newQuery(String sql, Object... parametros) {
		return newQuery(getEddyConexao(), sql, parametros);
	}

	public static EddyDataSource.Query newQuery(Connection c, String sql, Object... parametros) {
		// Parameters bind by position, parametros[0] to placeholder 1; Query copies all rows
		// first, so closing the statement and result set here leaves it readable.
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < parametros.length; i++) {
				ps.setObject(i + 1, parametros[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				return new EddyDataSource.Query(rs);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage() + "\n" + sql, e);
		}
	}

	/** Runs a statement on the shared connection; on failure keeps the message and answers false. */
	public boolean executarSQL(String sql) {
		// Only the statement is closed; the connection is shared and stays open.
		try (Statement s = getEddyConexao().createStatement()) {
			s.executeUpdate(sql);
			return true;
		} catch (SQLException e) {
			ultimaMensagem = e.getMessage();
			return false;
		}
	}

	public int executarUpdate(Connection c, String sql) throws SQLException {
		try (Statement s = c.createStatement()) {
			return s.executeUpdate(sql);
		}
	}

	/** The rows of a query, each an Object[]. */
	public Vector getMatrizPura(String sql) {
		Vector<Object[]> v = new Vector<>();
		EddyDataSource.Query q = newQuery(sql);
		while (q.next()) {
			Object[] linha = new Object[q.colunas()];
			for (int i = 0; i < linha.length; i++) {
				linha[i] = q.getObject(i + 1);
			}
			v.add(linha);
		}
		return v;
	}

	public Vector getVector(String sql) {
		return getMatrizPura(sql);
	}

	public int nItens(String tabela, String where) {
		// A null or empty where counts the whole table; other text follows WHERE as given, e.g.
		// ("FORNECEDOR", "ID_ORGAO = 1") runs SELECT COUNT(*) FROM FORNECEDOR WHERE ID_ORGAO = 1.
		EddyDataSource.Query q = newQuery("SELECT COUNT(*) FROM " + tabela + (where == null || where.isEmpty() ? "" : " WHERE " + where));
		// COUNT(*) without GROUP BY always yields one row, so the result of next() isn't checked.
		q.next();
		return q.getInt(1);
	}

	public int getPrimeiroValorInt(EddyConnection c, String sql) {
		try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			return rs.next() ? rs.getInt(1) : 0;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/** The next value of a generator. */
	public static int generator(EddyConnection c, String gerador) {
		// GEN_ID with step 1 advances the generator and reads its new value; RDB$DATABASE holds
		// exactly one row, so next() finds it.
		try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT GEN_ID(" + gerador + ", 1) FROM RDB$DATABASE")) {
			rs.next();
			return rs.getInt(1);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public static int generatorFirebird(EddyConnection c, String gerador) {
		return generator(c, gerador);
	}

	private static EddyConnection eddy(final Connection c) {
		// createEddyStatement wraps a new Statement in the statement proxy, commit is skipped
		// while auto-commit is on, and every other method goes to the real connection through
		// invocar.
		return (EddyConnection) Proxy.newProxyInstance(Acesso.class.getClassLoader(), new Class[]{EddyConnection.class}, (p, m, a) -> {
			switch (m.getName()) {
				case "createEddyStatement":
					return eddy(c.createStatement());
				case "commit":
					// JDBC lets commit throw while auto-commit is on; answering null (commit is
					// void) skips that call.
					if (c.getAutoCommit()) {
						return null;
					}
					break;
				default:
			}
			return invocar(c, m, a);
		});
	}

	private static EddyStatement eddy(final Statement s) {
		return (EddyStatement) Proxy.newProxyInstance(Acesso.class.getClassLoader(), new Class[]{EddyStatement.class}, (p, m, a) -> {
			if (m.getName().equals("executeInsertGetValueAutoIncrement")) {
				// RETURN_GENERATED_KEYS makes the driver keep the keys; the first column of the
				// first key row is answered, null when none came back.
				s.executeUpdate((String) a[0], Statement.RETURN_GENERATED_KEYS);
				try (ResultSet rs = s.getGeneratedKeys()) {
					return rs.next() ? rs.getObject(1) : null;
				}
			}
			return invocar(s, m, a);
		});
	}

	/**
	 * Reflection wraps what the target throws in InvocationTargetException; rethrowing the cause
	 * gives callers the driver's own SQLException.
	 */
	private static Object invocar(Object alvo, java.lang.reflect.Method m, Object[] a) throws Throwable {
		try {
			return m.invoke(alvo, a);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
