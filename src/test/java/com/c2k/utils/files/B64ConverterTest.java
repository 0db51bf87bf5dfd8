/*
 * Tests B64Converter: encoding a file to Base64 and decoding it back to text, and decoding Base64
 * into a file, either in a given folder that does not exist yet or under DEFAULT_CREATION_PATH.
 * Empty, malformed or missing input must raise FilesException.
 */
package com.c2k.utils.files;

import static org.junit.jupiter.api.Assertions.*;

import com.c2k.utils.exceptions.FilesException;
import com.c2k.utils.prop.Constantes;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class B64ConverterTest {

	@TempDir
	Path carpeta;

	private final B64Converter conversor = new B64Converter();

	@Test
	void codificaYDecodifica() throws Exception {
		// The text has non-ASCII characters and is written as UTF-8, so the decoded string must
		// come back with the same characters.
		Path archivo = Files.write(carpeta.resolve("hola.txt"), "hola ñandú".getBytes(StandardCharsets.UTF_8));
		String b64 = conversor.encodeFile(archivo.toFile());
		assertEquals("hola ñandú", conversor.decodeFile(b64));
		assertThrows(FilesException.class, () -> conversor.decodeFile(""));
		assertThrows(FilesException.class, () -> conversor.encodeFile(carpeta.resolve("no.txt").toFile()));
	}

	@Test
	void guardaArchivo() throws Exception {
		// Bytes 0 and 255 check that binary content survives decoding unchanged.
		byte[] bytes = {0, 1, 2, (byte) 255};
		String b64 = java.util.Base64.getEncoder().encodeToString(bytes);
		File enCarpeta = conversor.decodeandSavetoFile(b64, carpeta.resolve("sub").toString(), "x.bin");
		assertArrayEquals(bytes, Files.readAllBytes(carpeta.resolve("sub").resolve("x.bin")));
		assertEquals(carpeta.resolve("sub").resolve("x.bin").toFile(), enCarpeta);
		// The two-argument form writes into the shared default creation folder, not into the
		// test's temporary folder, so this file stays after the run.
		File porDefecto = conversor.decodeandSavetoFile(b64, "c2k_b64_prueba.bin");
		assertEquals(Paths.get(Constantes.DEFAULT_CREATION_PATH, "c2k_b64_prueba.bin").toFile(), porDefecto);
		assertArrayEquals(bytes, Files.readAllBytes(porDefecto.toPath()));
		assertThrows(FilesException.class, () -> conversor.decodeandSavetoFile("", "c2k_b64_vacio.bin"));
		// The asterisk is not in the Base64 alphabet.
		assertThrows(FilesException.class, () -> conversor.decodeandSavetoFile("no*es*b64", carpeta.toString(), "malo.bin"));
	}
}
