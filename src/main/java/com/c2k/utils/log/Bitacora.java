package com.c2k.utils.log;

/**
 * Bitacora de la libreria: una unica instancia que escribe los mensajes en la salida estandar y
 * los errores en la salida de error.
 */
public class Bitacora {

	private static final Bitacora unicaInstancia = new Bitacora();

	private Bitacora() {
	}

	public static Bitacora getUnicaInstancia() {
		return unicaInstancia;
	}

	public void escribeLog(String mensaje) {
		System.out.println(mensaje);
	}

	public void escribeError(String mensaje) {
		System.err.println(mensaje);
	}
}
