/*
 * Carries a database error as a checked exception, keeping the driver's error code, SQL state, a
 * readable message and a technical text. Each constructor fills these from a plain message, a
 * SQLException, a message plus a SQLException, another instance, or two strings.
 */
package com.c2k.utils.exceptions;

import java.sql.SQLException;

public class DbOperacionesException extends Exception {

	private static final long serialVersionUID = 1L;
	
	private int sqlcode;
	private String sqlstate;
	private String mensaje;
	private String mensaje_tecnico;

	public DbOperacionesException(String msg) {
		super(msg);
		this.sqlcode = 0;
		this.sqlstate = "";
		this.mensaje = msg;
		this.mensaje_tecnico = "";
	}

	public DbOperacionesException(SQLException msg) {
		super(msg.getMessage());
		this.sqlcode = msg.getErrorCode();
		this.sqlstate = msg.getSQLState();
		this.mensaje = msg.getMessage();
		this.mensaje_tecnico = msg.toString();
	}

	public DbOperacionesException(String mensaje,
			SQLException e) {
		// The superclass message puts the driver text first, so message "alta" with driver text
		// "timeout" gives "timeout TRAZA DEL ERROR:alta", while getMensaje returns just "alta".
		super(e.getMessage()+" TRAZA DEL ERROR:"+mensaje);
		this.sqlcode =e.getErrorCode();
		this.sqlstate =e.getSQLState();
		this.mensaje = mensaje;
		this.mensaje_tecnico = e.toString();
	}

	public DbOperacionesException(DbOperacionesException e) {
		super(e.getMensaje());
		
		this.sqlcode =e.getSQLCode();
		this.sqlstate =e.getSQLState();
		// toString is Throwable's, so mensaje becomes the class name, a colon and the source's
		// superclass message, not its getMensaje value.
		this.mensaje = e.toString();
		this.mensaje_tecnico = e.getMensaje_tecnico();
	}

	/**
	 * sqlcode and sqlstate are not assigned here, so they keep the field defaults 0 and null.
	 */
	public DbOperacionesException(String mnsj, String mnsj_tecnico) {
		super(mnsj + ". Detalle: "+mnsj_tecnico);
		this.mensaje = mnsj;
		this.mensaje_tecnico = mnsj_tecnico;
	}

	public int getSQLCode() {
		return sqlcode;
	}

	public void setSQLCode(int sqlcode) {
		this.sqlcode = sqlcode;
	}

	public String getSQLState() {
		return sqlstate;
	}

	public void setSQLState(String sqlstate) {
		this.sqlstate = sqlstate;
	}

	public String getMensaje() {
		return mensaje;
	}

	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}

	public String getMensaje_tecnico() {
		return mensaje_tecnico;
	}

	public void setMensaje_tecnico(String mensaje_tecnico) {
		this.mensaje_tecnico = mensaje_tecnico;
	}	
}
