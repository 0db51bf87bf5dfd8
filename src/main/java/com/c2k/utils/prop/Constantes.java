package com.c2k.utils.prop;

import java.io.File;

/**
 * Constantes de la libreria: motores y llaves de configuracion de base de datos, y carpetas por
 * defecto de los utilitarios de archivos (cada una termina con el separador de directorios).
 */
public class Constantes {

	public enum DB_ENGINES { MYSQL, FIREBIRD }

	public enum DB_CONFIG { USER, PASSWORD, URL_DATABASE }

	public static final String DEFAULT_CREATION_PATH = System.getProperty("java.io.tmpdir") + File.separator + "c2k" + File.separator + "creados" + File.separator;

	public static final String DEFAULT_DOWNLOAD_PATH = System.getProperty("java.io.tmpdir") + File.separator + "c2k" + File.separator + "descargas" + File.separator;
}
