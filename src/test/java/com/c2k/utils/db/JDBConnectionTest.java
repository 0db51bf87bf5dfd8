/*
 * Tests the JDBC wrapper against live MySQL and Firebird databases, with every setting overridable
 * through ajuste. Most tests open a MySQL connection through conectaMysql, which also recreates an
 * empty c2k_prueba table; they then run updates, commits, rollbacks or stored procedures and read
 * the table back through filas as "id nombre" strings. The rollback test expects an uncommitted
 * DELETE to be undone, so the tests call ejecutaCommit before reading data they must keep. After
 * each test, desconecta closes whatever connection the field con holds and checks that the
 * underlying conexion is closed.
 */
package com.c2k.utils.db;

import static org.junit.jupiter.api.Assertions.*;

import com.c2k.utils.exceptions.DbOperacionesException;
import com.c2k.utils.prop.Constantes;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Pruebas contra las bases que levanta scripts/test-db.sh. URL, usuario y contrasena se toman de
 * propiedades del sistema o variables de entorno (C2K_MYSQL_URL, C2K_FB_PASSWORD, ...).
 */
public class JDBConnectionTest {

	private JDBConnection con;

	/**
	 * A system property wins over an environment variable of the same name, and the default is
	 * used only when both are absent. For example, with no -DC2K_MYSQL_URL but C2K_MYSQL_URL set
	 * in the environment, the environment value is returned.
	 */
	static String ajuste(String nombre, String defecto) {
		String valor = System.getProperty(nombre, System.getenv(nombre));
		return valor == null ? defecto : valor;
	}

	private static JDBConfig configMysql(String password) {
		return new JDBConfig(Constantes.DB_ENGINES.MYSQL, ajuste("C2K_MYSQL_USER", "c2k"), password,
				ajuste("C2K_MYSQL_URL", "jdbc:mysql://localhost:3306/test"));
	}

	/**
	 * con is assigned before conectar runs, so desconecta still sees the connection if a later
	 * step throws. Dropping and recreating the table gives each test an empty table whatever
	 * earlier runs left behind.
	 */
	private void conectaMysql() throws DbOperacionesException {
		con = new JDBConnection(configMysql(ajuste("C2K_MYSQL_PASSWORD", "c2k")));
		con.conectar();
		con.ejecutaUpdate("DROP TABLE IF EXISTS c2k_prueba");
		con.ejecutaUpdate("CREATE TABLE c2k_prueba (id INT, nombre VARCHAR(20))");
	}

	/**
	 * ORDER BY id fixes the order of the list, and each row becomes "id nombre": the row (1,
	 * 'uno') gives "1 uno".
	 */
	private List<String> filas() throws Exception {
		List<String> filas = new ArrayList<>();
		ResultSet rs = con.ejecutaConsulta("SELECT id, nombre FROM c2k_prueba ORDER BY id");
		while (rs.next()) {
			filas.add(rs.getInt(1) + " " + rs.getString(2));
		}
		return filas;
	}

	@AfterEach
	void desconecta() throws Exception {
		// driverPorMotor never opens a connection, so con can still be null here.
		if (con != null) {
			con.desconectar();
			assertTrue(con.conexion.isClosed());
		}
	}

	@Test
	void actualizaConfirmaYConsulta() throws Exception {
		conectaMysql();
		// A single INSERT with two value tuples reports 2 affected rows.
		assertEquals(2, con.ejecutaUpdate("INSERT INTO c2k_prueba VALUES (1, 'uno'), (2, 'dos')"));
		con.ejecutaCommit();
		assertEquals(Arrays.asList("1 uno", "2 dos"), filas());
	}

	@Test
	void rollbackDejaLasFilas() throws Exception {
		conectaMysql();
		con.ejecutaUpdate("INSERT INTO c2k_prueba VALUES (1, 'uno')");
		con.ejecutaCommit();
		// The DELETE is undone by the rollback, leaving only the committed row.
		con.ejecutaUpdate("DELETE FROM c2k_prueba");
		con.ejecutaRollback();
		assertEquals(Arrays.asList("1 uno"), filas());
	}

	@Test
	void updateMasivo() throws Exception {
		conectaMysql();
		int[] cuentas = con.ejecutaUpdateMasivo(Arrays.asList("INSERT INTO c2k_prueba VALUES (1, 'uno')",
				"INSERT INTO c2k_prueba VALUES (2, 'dos')"));
		// The batch returns one count per statement, in list order.
		assertArrayEquals(new int[] {1, 1}, cuentas);
		con.ejecutaCommit();
		assertEquals(Arrays.asList("1 uno", "2 dos"), filas());
	}

	@Test
	void procedimientosAlmacenados() throws Exception {
		conectaMysql();
		con.ejecutaUpdate("CREATE OR REPLACE PROCEDURE c2k_suma(IN a INT, IN b INT, OUT r INT) SET r = a + b");
		con.ejecutaUpdate("CREATE OR REPLACE PROCEDURE c2k_alta(IN i INT, IN n VARCHAR(20)) INSERT INTO c2k_prueba VALUES (i, n)");
		// The number is the parameter count: three here, with the third registered as the OUT
		// result, so 2 + 5 gives 7.
		CallableStatement suma = con.llamaStoredProcedure("c2k_suma", 3);
		suma.setInt(1, 2);
		suma.setInt(2, 5);
		suma.registerOutParameter(3, Types.INTEGER);
		suma.execute();
		assertEquals(7, suma.getInt(3));
		// This variant returns a PreparedStatement, used here for a procedure with two IN
		// parameters and no OUT parameter.
		PreparedStatement alta = con.llamaStoredProcedurePrepared("c2k_alta", 2);
		alta.setInt(1, 3);
		alta.setString(2, "tres");
		alta.execute();
		con.ejecutaCommit();
		assertEquals(Arrays.asList("3 tres"), filas());
	}

	@Test
	void firebirdDesdeMapa() throws Exception {
		// The Firebird connection is built from a map of DB_CONFIG keys instead of the constructor
		// that takes user, password and URL separately.
		Map<Constantes.DB_CONFIG, String> propiedades = new EnumMap<>(Constantes.DB_CONFIG.class);
		propiedades.put(Constantes.DB_CONFIG.USER, ajuste("C2K_FB_USER", "SYSDBA"));
		propiedades.put(Constantes.DB_CONFIG.PASSWORD, ajuste("C2K_FB_PASSWORD", "masterkey"));
		propiedades.put(Constantes.DB_CONFIG.URL_DATABASE, ajuste("C2K_FB_URL",
				"jdbc:firebird://localhost:3050//var/lib/firebird/3.0/data/c2k_test.fdb"));
		con = new JDBConnection(new JDBConfig(Constantes.DB_ENGINES.FIREBIRD, propiedades));
		con.conectar();
		// RECREATE TABLE drops any existing table and creates it again; the DDL is committed
		// before the insert runs.
		con.ejecutaUpdate("RECREATE TABLE c2k_prueba (id INT, nombre VARCHAR(20))");
		con.ejecutaCommit();
		con.ejecutaUpdate("INSERT INTO c2k_prueba VALUES (1, 'uno')");
		con.ejecutaCommit();
		assertEquals(Arrays.asList("1 uno"), filas());
	}

	@Test
	void errores() throws Exception {
		conectaMysql();
		DbOperacionesException e = assertThrows(DbOperacionesException.class,
				() -> con.ejecutaConsulta("SELECT * FROM c2k_no_existe"));
		// 42S02 and 1146 are MySQL's SQLSTATE and error code for a table that does not exist.
		assertEquals("42S02", e.getSQLState());
		assertEquals(1146, e.getSQLCode());
		// A wrong password must make conectar fail; this connection is never assigned to con, so
		// desconecta does not touch it.
		assertThrows(DbOperacionesException.class, () -> new JDBConnection(configMysql("incorrecta")).conectar());
	}

	@Test
	void driverPorMotor() {
		// The driver class depends only on the engine; no connection is opened, so the password is
		// irrelevant.
		assertEquals("com.mysql.jdbc.Driver", configMysql("").getDriver());
		assertEquals("org.firebirdsql.jdbc.FBDriver",
				new JDBConfig(Constantes.DB_ENGINES.FIREBIRD, "u", "p", "url").getDriver());
	}
}
