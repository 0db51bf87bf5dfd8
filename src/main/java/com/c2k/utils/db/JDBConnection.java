/*
 * Wraps a single JDBC connection built from a JDBConfig. conectar loads the driver class named by
 * the config, opens the connection and turns auto-commit off, so work done through
 * ejecutaConsulta, ejecutaUpdate or ejecutaUpdateMasivo stays pending until ejecutaCommit or
 * ejecutaRollback. The connection, the latest statement and the latest result set live in fields
 * shared by every method, so conectar must run first, and desconectar closes whatever the latest
 * calls left assigned. Every SQLException is printed to standard output and rethrown as
 * DbOperacionesException. The two stored-procedure methods build a JDBC call escape and return it
 * prepared but not executed.
 */
package com.c2k.utils.db;

import com.c2k.utils.exceptions.DbOperacionesException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * <p>Objetivo : Realiza las operaciones necesarias para conectar a una base de datos;
 * se usa principalmente las clases {@code java.sql.Connection} y {@code java.sql.Statement}</p>
 */
public class JDBConnection {
	/**
	 * Stays null until conectar succeeds; the execute, commit, rollback and procedure methods
	 * dereference it, so calling them earlier throws NullPointerException, which only
	 * ejecutaConsulta wraps.
	 */
	public Connection conexion;
	private JDBConfig config;
	/**
	 * Holds the cursor from the latest ejecutaConsulta and is replaced by each new query;
	 * desconectar closes only the one held here.
	 */
	public ResultSet rs;
    /**
     * Reassigned by every execute method. ejecutaUpdate and ejecutaUpdateMasivo close it on
     * success, but ejecutaConsulta must leave it open, because closing a Statement also closes its
     * ResultSet and the returned cursor would become unusable.
     */
    private Statement stmt;
    
	/**
	 * Only stores the config; no driver is loaded and no connection is opened until conectar.
	 */
	public JDBConnection(JDBConfig config){
		this.config = config;
	}

    public void conectar() throws DbOperacionesException {
        try {
            // getDriver maps the engine to a driver class name, and loading that class registers
            // it with DriverManager for drivers that do not self-register.
            Class.forName(this.config.getDriver());
            this.conexion = DriverManager.getConnection(this.config.getUrl(), this.config.getUser(), this.config.getPassword());
            // With auto-commit off, nothing done through this object is persisted until
            // ejecutaCommit; closing without a commit leaves the outcome to the driver.
            conexion.setAutoCommit(false);
        } catch (ClassNotFoundException c) {
            System.out.println(" >>> No se encuentra la clase del Driver " + this.config.getDriver() + 
                                " DESCRIPCION DEL ERROR: " + c.toString());
            throw new DbOperacionesException(" >>> No se encuentra la clase del Driver " + this.config.getDriver(), c.toString() );
        } catch (SQLException e) {
            System.out.println(" >>> No fue posible hacer conexion con la base de datos " + this.config.getUrl() + 
            					" SQLCODE: " + e.getErrorCode() + " SQLSTATE: " + e.getSQLState() +
                                " DESCRIPCION DEL ERROR: " + e.toString());
        	throw new DbOperacionesException(e);
        }catch (NullPointerException e){
        	System.out.println(" >>> La conexion no existe o no se encuentra creada. " +
                                "DESCRIPCION DEL ERROR: " + e.toString());
        	throw new DbOperacionesException(" >>> La conexion no existe o no se encuentra creada.", e.toString() );
		}
    }

    	/**
   	 * Metodo que realiza la desconexion de la base de datos si existiera una conexion
   	 * caso contrario no realiza ninguna accion
   	 */
       public void desconectar() throws DbOperacionesException{
        try
        {
    	   // Each resource is closed only if it was ever assigned. The fields are not reset to
    	   // null afterwards, so a second call closes them again, which JDBC treats as a no-op.
    	   if (stmt!=null) stmt.close();
    	   if (rs!=null) rs.close();
    	   if (conexion!=null) conexion.close();
        }
        catch ( SQLException sql )
        {
    	   System.out.println(" >>> No fue posible realizar la desconexion de la base de datos." +
    			   				" SQLCODE: " + sql.getErrorCode() + "SQLSTATE: " + sql.getSQLState() +
    	                       " DESCRIPCION DEL ERROR: " + sql.toString());
           throw new DbOperacionesException(sql);
        }
        catch(NullPointerException e){
        	System.out.println(" >>> La conexion no existe o se encuentra cerrada. No se tomo acciones. " +
                    "DESCRIPCION DEL ERROR: " + e.toString());
        	throw new DbOperacionesException(" >>> La conexion no existe o se encuentra cerrada. No se tomo acciones. ", "DESCRIPCION DEL ERROR: " + e.toString());
        }
    }
    
    	/**
   	 * Realiza la consulta enviada como parametro sobre la base de datos abierta
   	 * @param query : sentencia SQL
   	 * @return el cursor de la consulta; en caso de error lanza {@code DbOperacionesException}
   	 */
       public ResultSet ejecutaConsulta(String query) throws DbOperacionesException  {
        try {
            // A new Statement is created per query. The cursor returned below is the same object
            // stored in rs, so the caller reads it while stmt stays open until desconectar.
            stmt = conexion.createStatement();
            rs = stmt.executeQuery(query);
        } catch (SQLException sql) {
            System.out.println(" >>> No fue posible realizar la consulta -|" + query + "|-" + " DESCRIPCION DEL ERROR: " + sql.toString() +
                                " SQLCODE: " + sql.getErrorCode() + " SQLSTATE: " + sql.getSQLState());
        	throw new DbOperacionesException(query, sql);
        }catch (NullPointerException e){
        	System.out.println(" >>> No fue posible realizar la consulta -|" + query + "|-" + " DESCRIPCION DEL ERROR: " + e.toString() );
        	throw new DbOperacionesException(" >>> No fue posible realizar la consulta -|" + query + "|-", "DESCRIPCION DEL ERROR: " + e.toString() );
		}

        return rs;
    }
    
    	/**
   	 * Metodo que Ejecuta una sentencia pasada como parametro
   	 * Este metodo es llamado para sentencias como: INSERT, UPDATE, DELETE
   	 * @param query : sentencia SQL
   	 * @return int, numero de filas afectadas por la sentencia
   	 */
       public int ejecutaUpdate(String query) throws DbOperacionesException {
        int valor = -1;
        try {
            stmt = conexion.createStatement();
            valor = stmt.executeUpdate(query);
            // Closed right after a successful update; if executeUpdate throws, the statement stays
            // assigned to stmt and is closed later by desconectar.
            stmt.close();
        } catch (SQLException sql) {
            System.out.println(" >>> No fue posible realizar la Insercion/Actualizacion en la base de datos -| " + query + " |-" +
                                " SQLCODE: " + sql.getErrorCode() + " SQLSTATE: " + sql.getSQLState() +
                                " DESCRIPCION DEL ERROR: " + sql.toString());
        	throw new DbOperacionesException(query, sql);
        }
        return valor;
    }
       
       /**
	 * Metodo que Ejecuta un listado de sentencias pasadas como parametro
	 * Este metodo es llamado para sentencias como: INSERT, UPDATE, DELETE
	 * @param lista_query : sentencias SQL
	 * @return {@code int[]}, resultado de la ejecucion de cada sentencia del lote
	 */
       public int[] ejecutaUpdateMasivo(List<String> lista_query) throws DbOperacionesException {
        // Any SQLException rethrows, so on success callers receive the driver's counts array, one
        // entry per queued statement in list order.
        int valores[] = {};
        String query_aux = "";
        try {
            stmt = conexion.createStatement();
            for ( String query : lista_query ){
                 stmt.addBatch(query);
                 // Ends up holding the last query added, so the error message names the last
                 // statement of the list. For example, with the list [A, B, C] and B failing
                 // inside executeBatch, the message shows C.
                 query_aux = query;
            }
            // All queued statements run as one batch inside the connection's open transaction, so
            // nothing is persisted until ejecutaCommit.
            valores = stmt.executeBatch();
            stmt.close();
        } catch (SQLException sql) {
            System.out.println(" >>> No fue posible realizar la Insercion/Actualizacion en la base de datos -| " + query_aux + " |-" +
                                " SQLCODE: " + sql.getErrorCode() + " SQLSTATE: " + sql.getSQLState() +
                                " DESCRIPCION DEL ERROR: " + sql.toString());
        	throw new DbOperacionesException(query_aux, sql);
        }
        return valores;
    }

       /**
        * Makes durable everything run on this connection since the last commit or rollback.
        */
       public void ejecutaCommit() throws DbOperacionesException {
        try {
            conexion.commit();
        } catch (SQLException e) {
            System.out.println(" >>> No fue posible hacer commit al query SQLCODE: " + e.getErrorCode() + " SQLSTATE: " + e.getSQLState() +
                                " DESCRIPCION DEL ERROR: " + e.toString());
        	throw new DbOperacionesException(" >>> No fue posible hacer commit al query SQLCODE: " + e.getErrorCode() + " SQLSTATE: " + e.getSQLState(),
                    " DESCRIPCION DEL ERROR: " + e.toString());
        }
    }
    
       /**
        * Discards all uncommitted work since the last commit or rollback on this connection.
        */
       public void ejecutaRollback() throws DbOperacionesException {
    	try {
    		conexion.rollback();
    	} catch (SQLException e) {
    		System.out.println(" >>> No fue posible hacer commit al query SQLCODE: " + e.getErrorCode() + " SQLSTATE: " + e.getSQLState() +
                                " DESCRIPCION DEL ERROR: " + e.toString());
        	throw new DbOperacionesException(" >>> No fue posible hacer commit al query SQLCODE: " + e.getErrorCode() + " SQLSTATE: " + e.getSQLState(),
                    " DESCRIPCION DEL ERROR: " + e.toString());
    	}
    }
       
       public CallableStatement llamaStoredProcedure(String nombre_procedure, int params ) throws DbOperacionesException {
        // Builds the JDBC call escape with one placeholder per parameter: name p with params 3
        // gives {call p(?,?,?)}, and params 0 or negative gives {call p()}. The name is
        // concatenated as given.
        String procedure = "{call " + nombre_procedure + "(";
        for ( int i=0; i<params; i++){
            // Only the first placeholder lacks a leading comma, which keeps the list
            // comma-separated.
            if ( i == 0 )
                procedure += "?";
            else
                procedure += ",?";
        }
        procedure += ")}";
        try{
            // Returned unexecuted. The caller binds the parameters and runs it; it is not stored
            // in stmt, so desconectar closes it only by closing the connection.
            return this.conexion.prepareCall(procedure);
        }  catch (SQLException ex) {
            System.out.println(" >>> No fue posible llamar al procedimiento -|" + nombre_procedure + " |- SQLCODE: " + ex.getErrorCode() + " SQLSTATE: " + ex.getSQLState()+
                                " DESCRIPCION DEL ERROR: " + ex.toString());
        	throw new DbOperacionesException(" >>> No fue posible llamar al procedimiento -|" + nombre_procedure + " |- SQLCODE: " + ex.getErrorCode() + " SQLSTATE: " + ex.getSQLState() ,
                    " DESCRIPCION DEL ERROR: " + ex.toString());
        }
    }

       /**
        * Builds the same call string and also uses prepareCall, so the result is a
        * CallableStatement typed as its PreparedStatement supertype. Callers see only
        * PreparedStatement methods unless they cast.
        */
       public PreparedStatement llamaStoredProcedurePrepared(String nombre_procedure, int params ) throws DbOperacionesException {
        String procedure = "{call " + nombre_procedure + "(";
        for ( int i=0; i<params; i++){
            if ( i == 0 )
                procedure += "?";
            else
                procedure += ",?";
        }
        procedure += ")}";
        try{
            return this.conexion.prepareCall(procedure);
        }  catch (SQLException ex) {
            System.out.println(" >>> No fue posible llamar al procedimiento -|" + nombre_procedure + " |- SQLCODE: " + ex.getErrorCode() + " SQLSTATE: " + ex.getSQLState()+
                                " DESCRIPCION DEL ERROR: " + ex.toString());
        	throw new DbOperacionesException(" >>> No fue posible llamar al procedimiento -|" + nombre_procedure + " |- SQLCODE: " + ex.getErrorCode() + " SQLSTATE: " + ex.getSQLState() ,
                    " DESCRIPCION DEL ERROR: " + ex.toString());
        }
    }

}
