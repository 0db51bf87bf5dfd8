/*
 * Tests Zip.descomprimirFile on .zip, .tar and .tar.gz archives built in the temporary folder by
 * creaZip and creaTar. Extraction must recreate subfolders, including a folder that only appears
 * as part of a file path, such as "e/c.txt". An unsupported extension, an empty destination, or an
 * entry whose path leaves the destination must raise FilesException.
 */
package com.c2k.utils.files;

import static org.junit.jupiter.api.Assertions.*;

import com.c2k.utils.exceptions.FilesException;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ZipTest {

	@TempDir
	Path carpeta;

	private final Zip zip = new Zip();

	/** Escribe un .zip con entradas alternando nombre y contenido. */
	private Path creaZip(String nombre, String... entradas) throws Exception {
		Path archivo = carpeta.resolve(nombre);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archivo.toFile()))) {
			for (int i = 0; i < entradas.length; i += 2) {
				out.putNextEntry(new ZipEntry(entradas[i]));
				out.write(entradas[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return archivo;
	}

	private Path creaTar(String nombre, boolean gzip) throws Exception {
		Path archivo = carpeta.resolve(nombre);
		OutputStream base = new FileOutputStream(archivo.toFile());
		try (TarArchiveOutputStream out = new TarArchiveOutputStream(gzip ? new GzipCompressorOutputStream(base) : base)) {
			// "e/c.txt" has no "e/" entry of its own, which checks that parent folders are created
			// from file paths.
			for (String entrada : new String[] {"a.txt", "d/", "d/b.txt", "e/c.txt"}) {
				TarArchiveEntry tar = new TarArchiveEntry(entrada);
				// A name ending in "/" is a directory entry with no content; the size set in the
				// header must match the bytes written.
				byte[] bytes = tar.isDirectory() ? new byte[0] : ("contenido " + entrada).getBytes(StandardCharsets.UTF_8);
				tar.setSize(bytes.length);
				out.putArchiveEntry(tar);
				out.write(bytes);
				out.closeArchiveEntry();
			}
		}
		return archivo;
	}

	private static String lee(Path archivo) throws Exception {
		return new String(Files.readAllBytes(archivo), StandardCharsets.UTF_8);
	}

	@Test
	void descomprimeZip() throws Exception {
		Path destino = carpeta.resolve("zip");
		// "d/" with empty content is a directory entry, followed by a file inside that directory.
		zip.descomprimirFile(creaZip("a.zip", "a.txt", "A", "d/", "", "d/c.txt", "C").toFile(), destino.toString());
		assertEquals("A", lee(destino.resolve("a.txt")));
		assertEquals("C", lee(destino.resolve("d").resolve("c.txt")));
	}

	@Test
	void descomprimeTarYTarGz() throws Exception {
		for (String nombre : new String[] {"a.tar", "a.tar.gz"}) {
			Path destino = carpeta.resolve("salida_" + nombre);
			// Gzip compression is chosen from the ".gz" suffix, so one pass writes a plain tar and
			// the next a gzipped tar.
			zip.descomprimirFile(creaTar(nombre, nombre.endsWith(".gz")).toFile(), destino.toString());
			assertEquals("contenido a.txt", lee(destino.resolve("a.txt")));
			assertEquals("contenido d/b.txt", lee(destino.resolve("d").resolve("b.txt")));
			assertEquals("contenido e/c.txt", lee(destino.resolve("e").resolve("c.txt")));
		}
	}

	@Test
	void errores() throws Exception {
		// A one-byte .rar file checks that an unsupported extension is rejected.
		Path rar = Files.write(carpeta.resolve("a.rar"), new byte[] {1});
		assertThrows(FilesException.class, () -> zip.descomprimirFile(rar.toFile(), carpeta.toString()));
		// "../fuera.txt" would be written to the parent of the destination folder.
		Path archivo = creaZip("fuera.zip", "../fuera.txt", "X");
		assertThrows(FilesException.class, () -> zip.descomprimirFile(archivo.toFile(), ""));
		assertThrows(FilesException.class, () -> zip.descomprimirFile(archivo.toFile(), carpeta.resolve("dentro").toString()));
		// The rejected entry must not have been written into carpeta, which is the parent of
		// "dentro".
		assertFalse(Files.exists(carpeta.resolve("fuera.txt")));
	}
}
