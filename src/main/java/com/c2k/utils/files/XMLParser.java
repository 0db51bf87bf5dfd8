/*
 * Converts XML between files, strings and DOM documents with the JDK parser and transformer plus
 * commons-io helpers. The three parsing paths build a DocumentBuilderFactory with the same three
 * features switched off and normalize the root before use. Writing a document to disk goes through
 * DOMtoString and then StringtoXMLFile, which parses the text again. The class holds no state and
 * creates a fresh factory on every call, so calls can come in any order. Apart from nodeToString,
 * every method reports a failure on standard error and rethrows it wrapped in FilesException.
 */
package com.c2k.utils.files;

import com.c2k.utils.exceptions.FilesException;
import com.c2k.utils.prop.Constantes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.compress.utils.Charsets;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XMLParser implements Serializable{

	private static final long serialVersionUID = 1L;

	public XMLParser() {
	}
	
	/**
	 * Convierte un archivo XML a String
	 * @param xmlfilefullpath (Nombre del archivo incluyendo la ruta completa)
	 * @return String
	 */	
	public String XMLFiletoString(String xmlfilefullpath) throws FilesException {
		// respuesta grows by string concatenation, one new copy per line, and stays empty for an
		// empty file.
		String respuesta="";
		BufferedReader buff=null;
		InputStreamReader fread=null;
		try{
			File xml=new File(xmlfilefullpath);
			String linea="";
			if(xml.exists()){
				// The file is decoded as UTF-8, whatever the platform default charset or the charset
				// in the XML declaration.
				fread=new InputStreamReader(new FileInputStream(xml),Charsets.UTF_8);
				buff=new BufferedReader(fread);
				// readLine drops line terminators, so a file with the lines "<a>" and "</a>" comes
				// back as "<a></a>"; text content that spanned lines is joined with no break.
				while(((linea=buff.readLine())!=null)){
					respuesta+=linea;
				}			
			}else{
				throw new FilesException("NO EXISTE EL ARCHIVO XML ESPECIFICADO: "+xmlfilefullpath);
			}			
		}catch(Exception e){
			e.printStackTrace();
			// This also catches the FilesException thrown for a missing file, so callers receive
			// it wrapped inside a new FilesException.
			throw new FilesException(e);
		}finally{
			// closeQuietly ignores null arguments and close errors, which matters on the
			// missing-file path, where neither reader was opened.
			IOUtils.closeQuietly(buff, fread);
		}
		return respuesta;
	}//XMLFiletoString

	/**
	 * Convierte una cadena a un XMLFile
	 * @param xml
	 * @param path - Ruta final donde se guardara el archivo
	 * @param nombrefile
	 * @return
	 * @throws FilesException 
	 */
	public File StringtoXMLFile(String xml, String path, String nombrefile) throws FilesException{
		File xmlfile=null;
		try{
			if(xml==null || xml.isEmpty()){
				throw new FilesException("NO HAY UNA CADENA QUE PROCESAR");
			}
			path=(path==null||path.isEmpty())?Constantes.DEFAULT_CREATION_PATH:path;  //Valor por defecto si no hay ruta
			File carpeta=new File(path);				
			if(nombrefile==null || nombrefile.isEmpty()){
				throw new FilesException("NO SE DETECTO UN NOMBRE PARA EL ARCHIVO. NO PUEDO CONTINUAR");
			}
			// Only these two spellings are recognised, so "datos" becomes "datos.xml" while
			// "datos.Xml" becomes "datos.Xml.xml".
			nombrefile=(!nombrefile.endsWith(".xml")&&!nombrefile.endsWith(".XML"))?nombrefile+".xml":nombrefile;
			// The folder is created before the text is parsed, so malformed XML fails after the
			// directory already exists.
			if (!carpeta.exists())
                carpeta.mkdirs();
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        //Sin entidades ni DTD externos
	        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	        DocumentBuilder builder = factory.newDocumentBuilder();
	        // Parsing rejects text that is not well-formed before any file is opened; the parsed
	        // tree, not the original string, is what gets written.
	        Document doc = builder.parse(new InputSource(new StringReader(xml)));
	        doc.getDocumentElement().normalize();
	        TransformerFactory tf = TransformerFactory.newInstance();
	        // A transformer with no properties set copies the tree as is, with no INDENT or
	        // ENCODING property applied.
	        Transformer transformer = tf.newTransformer();
	        DOMSource source = new DOMSource(doc);
	        xmlfile =new File(path,nombrefile);
	        StreamResult result=new StreamResult(xmlfile);
	        transformer.transform(source, result);
	        System.out.println("ARCHIVO GUARDADO");
		}catch(Exception e){
			System.err.println("ERROR AL CONVERTIR LA CADENA A XML: "+e.toString());
			throw new FilesException(e);
		}
		return xmlfile;
	}//StringtoXMLFile

	/**
	 * Convierte una cadena a un objeto DOM
	 * @return
	 * @throws FilesException 
	 */
    public Document StringtoDOM(String xml) throws FilesException{
    	Document doc=null;
    	try{
    		if(xml==null || xml.isEmpty()){
	        	throw new FilesException("NO HAY UNA CADENA QUE PROCESAR");
	        }
	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        //Sin entidades ni DTD externos
	        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	        DocumentBuilder builder = factory.newDocumentBuilder();
	        doc = builder.parse(new InputSource(new StringReader(xml)));
	        // normalize merges adjacent text nodes and drops empty ones throughout the tree, so
	        // callers see one text node per run of text.
	        doc.getDocumentElement().normalize();        
	        return doc;
		}catch(Exception e){
			System.err.println("OCURRIO UN ERROR AL PARSEAR LA CADENA A DOM: ");
			System.err.println(e.toString());
			throw new FilesException(e);
		}        
    }//StringtoDOM

	/**
	 * Convierte un Archivo a un objeto DOM desde lo procesado
	 * @return
	 */	
    public Document XMLFiletoDOM(File xml) throws FilesException{
    	Document doc=null;
    	try{
	        if(!xml.exists()) {
	        	throw new FilesException("EL ARCHIVO ESPECIFICADO NO EXISTE > "+xml.getName());
	        }
	        // getExtension returns only what follows the last dot, upper-cased here, so "a.xml"
	        // and "A.XML" pass while "a.xml.bak" and a name with no dot are rejected.
	        String extension=FilenameUtils.getExtension(xml.getName()).toUpperCase();
	        if(!extension.equals("XML")) {
	        	throw new FilesException("EL ARCHIVO ESPECIFICADO NO ES UN ARCHIVO XML VALIDO >"+xml.getName());
	        }
	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        //Sin entidades ni DTD externos
	        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	        DocumentBuilder builder = factory.newDocumentBuilder();
	        // Parsing from the File lets the parser follow the encoding named in the XML
	        // declaration, unlike XMLFiletoString.
	        doc = builder.parse(xml);
	        doc.getDocumentElement().normalize();
	        return doc;
		}catch(Exception e){
			System.err.println("OCURRIO UN ERROR AL CONVERTIR EL ARCHIVO A DOM:");
			System.err.println(e.toString());
			throw new FilesException(e);
		}        
    }//XMLFiletoDOM
    
    
    /**
	 * Convierte un DOM a String
	 * @return
	 */
    public String DOMtoString(Document document) throws FilesException{
    	String xml="";
    	try{
	    	StringWriter sw = new StringWriter();
	        TransformerFactory tf = TransformerFactory.newInstance();
	        Transformer transformer = tf.newTransformer();
			// The declaration is kept and names UTF-8, though the result is a Java String, so the
			// bytes depend on how the caller later writes it.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(new DOMSource(document), new StreamResult(sw));		        
	        xml=sw.toString();
		}catch(Exception e){
			System.err.println("OCURRIO UN ERROR AL CONVERTIR EL DOM A STRING: ");
			System.err.println(e.toString());
			throw new FilesException(e);
		}
    	return xml;
    }
      
    /**
   	 * Convierte un DOM a String
   	 * @param document
   	 * @param ident (identar o no)
   	 * @return
   	 * @throws FilesException
   	 */
    public String DOMtoString(Document document, boolean ident) throws FilesException{
    	String xml="";    	
    	try{
    		// Same steps as the one-argument version, with only the INDENT property taken from the
    		// flag.
    		String idnt=(ident)?"yes":"no";
	    	StringWriter sw = new StringWriter();
	        TransformerFactory tf = TransformerFactory.newInstance();
	        Transformer transformer = tf.newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty(OutputKeys.INDENT, idnt);
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");		        
			transformer.transform(new DOMSource(document), new StreamResult(sw));		        
	        xml=sw.toString();
		}catch(Exception e){
			System.err.println("OCURRIO UN ERROR AL CONVERTIR EL DOM A STRING: ");
			System.err.println(e.toString());
			throw new FilesException(e);
		}
    	return xml;
    }//DOMtoString  
    
    /**
	 * Convierte un DOM a un archivo XML
     * @param path 
     * @param nombrefile 
	 * @return
	 */
    public File DOMtoXMLFile(Document document, String path, String nombrefile) throws FilesException{
    	File xml=null;
    	try{
    		// The indented text from DOMtoString is parsed again by StringtoXMLFile, so the
    		// indentation whitespace becomes text nodes in the saved file, and a FilesException
    		// from either step is wrapped once more.
    		String xml_string=DOMtoString(document);
    		xml=StringtoXMLFile(xml_string, path,nombrefile);
		}catch(Exception e){
			System.err.println("OCURRIO UN ERROR AL CONVERTIR EL DOM A XMLFILE: ");
			System.err.println(e.toString());
			throw new FilesException(e);
		}
    	return xml;
    }


     /**
      * Unlike the other methods this one throws nothing: on a TransformerException it prints a
      * notice on standard output and returns whatever reached the writer, possibly an empty
      * string.
      */
     public String nodeToString (Node node, boolean identar, boolean omitirXMLDec ) {        
        StringWriter sw = new StringWriter(); 
        String idnt = ( identar ) ? "yes" : "no" ; 
        String omit = ( omitirXMLDec ) ? "yes" : "no" ;
        try {  
            Transformer t = TransformerFactory.newInstance().newTransformer();  
            // No ENCODING is set, so the declaration, when kept, names the transformer's default.
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omit);  
            t.setOutputProperty(OutputKeys.INDENT, idnt);  
            t.transform(new DOMSource(node), new StreamResult(sw));  
        } catch (TransformerException te) {  
            System.out.println("nodeToString Transformer Exception");  
        }  
        return sw.toString();  
    }   

}//class
