/*
 * Tests CsvConverter writing a list of records, each a list of fields, as comma-separated lines in
 * "<name>.csv". A field containing a comma is expected in double quotes, a second write to the
 * same file appends, a null folder means DEFAULT_DOWNLOAD_PATH, and an empty list raises
 * FilesException.
 */
package com.c2k.utils.files;

import static org.junit.jupiter.api.Assertions.*;

import com.c2k.utils.exceptions.FilesException;
import com.c2k.utils.prop.Constantes;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CsvConverterTest {

	@TempDir
	Path carpeta;

	private final CsvConverter conversor = new CsvConverter();

	private static ArrayList<List<String>> registros() {
		ArrayList<List<String>> registros = new ArrayList<>();
		registros.add(Arrays.asList("1", "uno, dos"));
		registros.add(Arrays.asList("2", "tres"));
		return registros;
	}

	@Test
	void escribeYAgrega() throws Exception {
		conversor.escribeCSV(registros(), carpeta.resolve("sub").toString(), "datos");
		Path csv = carpeta.resolve("sub").resolve("datos.csv");
		// "uno, dos" holds a comma, so it is expected quoted, while "tres" is not.
		assertEquals(Arrays.asList("1,\"uno, dos\"", "2,tres"), Files.readAllLines(csv));
		// The second write appends to the same file: 2 lines plus 2 lines gives 4.
		conversor.escribeCSV(registros(), carpeta.resolve("sub").toString(), "datos");
		assertEquals(4, Files.readAllLines(csv).size());
	}

	@Test
	void rutaPorDefectoYListaVacia() throws Exception {
		Path csv = Paths.get(Constantes.DEFAULT_DOWNLOAD_PATH, "c2k_csv_prueba.csv");
		// The default folder persists between runs, and writes append, so the file is removed
		// first to make the count exactly 2.
		Files.deleteIfExists(csv);
		conversor.escribeCSV(registros(), null, "c2k_csv_prueba");
		assertEquals(2, Files.readAllLines(csv).size());
		assertThrows(FilesException.class, () -> conversor.escribeCSV(new ArrayList<>(), carpeta.toString(), "vacio"));
	}
}
