/*
 * Tests XMLParser conversions between an XML string, a file and a DOM Document. Each result is
 * parsed back and checked by tieneElementos for root "raiz", a = "1" and b = "Año". On Linux,
 * abierto checks through /proc/self/fd that reading a file leaves no open handle to it.
 */
package com.c2k.utils.files;

import static org.junit.jupiter.api.Assertions.*;

import com.c2k.utils.exceptions.FilesException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

public class XMLParserTest {

	/**
	 * The non-ASCII "Año" checks that encoding is kept through writing and reading.
	 */
	private static final String XML = "<raiz><a>1</a><b>Año</b></raiz>";

	@TempDir
	Path carpeta;

	private final XMLParser parser = new XMLParser();

	private static void tieneElementos(Document doc) {
		assertEquals("raiz", doc.getDocumentElement().getNodeName());
		assertEquals("1", doc.getElementsByTagName("a").item(0).getTextContent());
		assertEquals("Año", doc.getElementsByTagName("b").item(0).getTextContent());
	}

	/** Dice si este proceso tiene el archivo abierto (Linux). */
	private static boolean abierto(Path archivo) throws IOException {
		// Each entry of /proc/self/fd is a symbolic link to a file this process has open; a link
		// that cannot be read, for example because the descriptor closed meanwhile, counts as no
		// match.
		try (Stream<Path> descriptores = Files.list(Paths.get("/proc/self/fd"))) {
			return descriptores.anyMatch(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(archivo.toRealPath());
				} catch (IOException e) {
					return false;
				}
			});
		}
	}

	@Test
	void archivoYCadena() throws Exception {
		// Only a base name is given, and the parser is expected to add ".xml".
		File archivo = parser.StringtoXMLFile(XML, carpeta.toString(), "doc");
		assertEquals(carpeta.resolve("doc.xml").toFile(), archivo);
		// endsWith rather than equals allows text before the root element, such as an XML
		// declaration.
		assertTrue(parser.XMLFiletoString(archivo.getPath()).endsWith(XML));
		// The file must not stay open after being read.
		assertFalse(abierto(archivo.toPath()));
		tieneElementos(parser.XMLFiletoDOM(archivo));
		tieneElementos(parser.StringtoDOM(XML));
	}

	@Test
	void domACadenaYArchivo() throws Exception {
		Document doc = parser.StringtoDOM(XML);
		// With false the output must end with the compact input, while the one-argument form must
		// give indented output with line breaks that still parses to the same elements.
		assertTrue(parser.DOMtoString(doc, false).endsWith(XML));
		String indentado = parser.DOMtoString(doc);
		assertTrue(indentado.contains("\n"));
		tieneElementos(parser.StringtoDOM(indentado));
		// With these flags the result is expected to be the bare element with no other text.
		assertEquals("<a>1</a>", parser.nodeToString(doc.getElementsByTagName("a").item(0), false, true));
		tieneElementos(parser.XMLFiletoDOM(parser.DOMtoXMLFile(doc, carpeta.toString(), "otro.xml")));
	}

	@Test
	void errores() throws Exception {
		Path txt = Files.write(carpeta.resolve("doc.txt"), XML.getBytes());
		// The content is valid XML, but a file with a .txt extension must be rejected.
		assertThrows(FilesException.class, () -> parser.XMLFiletoDOM(txt.toFile()));
		assertThrows(FilesException.class, () -> parser.StringtoDOM(""));
	}
}
