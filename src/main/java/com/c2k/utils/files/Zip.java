package com.c2k.utils.files;

import com.c2k.utils.exceptions.FilesException;
import com.c2k.utils.log.Bitacora;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * Clase de utileria para descomprir archivos de diferentes tipos.
 */
public class Zip implements Serializable{
	public Zip() {
	}
	
	/**
	 * Método que escoge el tipo de descomprecion a realizar en base al tipo de archivo.
	 * @param archivo
	 * @param pathtounzip
	 * @throws FilesException
	 */
	public void descomprimirFile(File archivo, String pathtounzip) throws FilesException{
		// Only the text after the last dot counts, so "a.tar.gz" gives "GZ" and goes to the tar.gz
		// reader. A plain .gz without a tar inside fails there.
		String extension=FilenameUtils.getExtension(archivo.getName()).toUpperCase();
		try{
			// Unlike the other utilities there is no default folder, so a destination must be
			// given.
			if(pathtounzip==null || pathtounzip.isEmpty()){
				throw new FilesException("Debe ingresar un directorio para descomprimir el archivo "+archivo.getName());
			}
			//CONTROL PARA ARREGLAR LOS SEPARADORES DE DIRECTORIOS (/dir , /arch, //OBP)
			  if(pathtounzip.charAt(pathtounzip.length()-1)!='/' && pathtounzip.charAt(pathtounzip.length()-1)!='\\'){
				  //SI LA ULTIMA LETRA DEL PATH FINAL NO ES \ o / entonces agregamos el separador de directorios para unir con el archivo
				  pathtounzip+=File.separatorChar;
			  }			  
			switch(extension){
				case "ZIP":
					descomprimirZIP(archivo, pathtounzip);
				break;				
				case "TAR":
					descomprimirTAR(archivo, pathtounzip);
				break;
				case "GZ":
					descomprimirTarGZ(archivo, pathtounzip);				
				break;
				default:
					throw new FilesException(extension+" - TIPO DE ARCHIVO NO IMPLEMENTADO");
			}
		}catch(Exception e){
			// Every failure, including an unsupported type, is rethrown with only the extension in
			// the message. The cause is printed to stderr and not chained.
			System.err.println(e.toString());
			throw new FilesException("OCURRIO UN ERROR AL DESCOMPRIMIR EL ARCHIVO "+extension);
		}
	}//descomprimirFile


	/**
	 * Metodo descomprimir archivos GZ y TAR.GZ
	 * @param archivo
	 * @param pathtounzip
	 * @throws FilesException
	 */
	private void descomprimirTarGZ(File archivo, String pathtounzip) throws FilesException{
		BufferedInputStream in = null;
	    TarArchiveInputStream tais = null;
	    BufferedOutputStream buff=null;
	    try{
	    	in = new BufferedInputStream(new FileInputStream(archivo));
	        GzipCompressorInputStream gzip = new GzipCompressorInputStream(in);
	        tais = new TarArchiveInputStream(gzip);
	        File carpeta=new File(pathtounzip);        
	        if (!carpeta.exists())
	            carpeta.mkdirs();
	        TarArchiveEntry entry;
	        while ((entry = tais.getNextTarEntry()) != null) {
	            System.out.println("ENTRY: "+entry.getName());
	            // An entry that resolves outside the folder aborts the whole extraction, and
	            // entries already written stay on disk.
	            File destfile=destinoEnCarpeta(carpeta,entry.getName());
	            // A folder entry becomes a folder. If a file already exists, its entry is skipped
	            // and the file is left as it is.
	            if(entry.isDirectory()){
	                destfile.mkdirs();
	            }else if(!destfile.exists()){
	                destfile.getParentFile().mkdirs();
	                destfile.createNewFile();
	                buff=new BufferedOutputStream(new FileOutputStream(destfile));
	                //Extraer info del tar (tar escribe en buff)	    
	                int cont;
	                byte[]bt=new byte[1024];
	                // read returns -1 at the end of the current entry, not of the archive, so this
	                // loop copies exactly one entry.
	                while((cont=tais.read(bt))!=-1){
	                    buff.write(bt,0,cont);
	                }
	                buff.close();
	            }//end if
	        }//end while
	        tais.close();
			Bitacora.getUnicaInstancia().escribeLog("DESCOMPRESION EXITOSA DEL ARCHIVO TAR.GZ");
	    }catch(Exception e){
	    	Bitacora.getUnicaInstancia().escribeError("ERROR AL DESCOMPRIMIR EL ARCHIVO TAR.GZ");
	    	Bitacora.getUnicaInstancia().escribeError(e.toString());
	        e.printStackTrace();
	        throw new FilesException(e);
	    }finally{
	    	IOUtils.closeQuietly(buff, tais, in);
	    }
	}//descomprimirTarGZ


	/**
	 * Same extraction as the tar.gz method, but without the gzip layer.
	 */
	private void descomprimirTAR(File archivo, String pathtounzip) throws FilesException {
		BufferedInputStream bff=null;
        TarArchiveInputStream tarinput=null;
        BufferedOutputStream buff=null;
        try{
        	InputStream in=new FileInputStream(archivo);
        	bff = new BufferedInputStream(in);
        	tarinput = new TarArchiveInputStream(bff);
        	File carpeta=new File(pathtounzip);        
	        if (!carpeta.exists())
	            carpeta.mkdirs();
	        TarArchiveEntry entry;
	        while ((entry = tarinput.getNextTarEntry()) != null) {
	            System.out.println("ENTRY: "+entry.getName());
	            File destfile=destinoEnCarpeta(carpeta,entry.getName());
	            if(entry.isDirectory()){
	                destfile.mkdirs();
	            }else if(!destfile.exists()){
	                destfile.getParentFile().mkdirs();
	                destfile.createNewFile();
	                buff=new BufferedOutputStream(new FileOutputStream(destfile));
	                //Extraer info del tar (tar escribe en buff)	    
	                int cont;
	                byte[]bt=new byte[1024];
	                while((cont=tarinput.read(bt))!=-1){
	                    buff.write(bt,0,cont);
	                }
	                buff.close();
	            }//end if
	        }//end while
	        bff.close();
	        in.close();
	        tarinput.close();
	        System.out.println("DESCOMPRESION EXITOSA DEL ARCHIVO TAR");
        }catch(Exception e){
        	System.err.println("ERROR AL DESCOMPRIMIR EL ARCHIVO TAR");
        	System.err.println(e.toString());
        	throw new FilesException(e);
        }finally{
        	IOUtils.closeQuietly(buff, tarinput, bff);
        }
	}
	
	/**
	 * Metodo para descomprimir zip
	 * @param archivo
	 * @param pathtounzip
	 * @throws FilesException
	 */
	private void descomprimirZIP(File archivo, String pathtounzip) throws FilesException {
		byte[] buffer = new byte[1024];
		ZipInputStream zis = null;
		ZipEntry ze = null;
		FileOutputStream fos=null;
        try{
        	File folder = new File(pathtounzip);
	        if(!folder.exists()){
	            // mkdir creates only the last level, so the parent of pathtounzip must already
	            // exist.
	            folder.mkdir();
	        }
	        zis = new ZipInputStream(new FileInputStream(archivo));
	        ze = zis.getNextEntry();
	        while(ze!=null){                
	            String fileName = ze.getName();
	            // The destination is checked before anything is written for this entry.
	            File newFile = destinoEnCarpeta(folder, fileName);
	            System.out.println("file unzip : "+ newFile.getAbsoluteFile());
	            if(ze.isDirectory()){
	                newFile.mkdirs();
	            }else{
	                //Create all non exists folders else you will hit FileNotFoundException for compressed folder
	                new File(newFile.getParent()).mkdirs();
	                 fos = new FileOutputStream(newFile);
	 
	                int len;
	                while ((len = zis.read(buffer)) > 0) {
	           		fos.write(buffer, 0, len);
	                }    
	                fos.close();
	            }
	            ze = zis.getNextEntry();
	        }
	        zis.closeEntry();
	        zis.close();
        }catch(IOException ex){  
        	System.err.println("ERROR AL DESCOMPRIMIR EL ARCHIVO ZIP");
        	System.err.println(ex.toString()); 
        	ex.printStackTrace();
        	throw new FilesException(ex);
        }finally{
        	IOUtils.closeQuietly(fos, zis);
        }
	}//descomprimirZIP

	/**
	 * Resuelve el archivo destino de una entrada dentro de la carpeta indicada.
	 * @param carpeta
	 * @param nombre
	 * @return
	 * @throws IOException
	 * @throws FilesException
	 */
	private static File destinoEnCarpeta(File carpeta, String nombre) throws IOException, FilesException {
		// Both paths are made canonical, so ".." and symlinks are resolved before the comparison.
		// Path.startsWith compares whole name elements, so "/out2/x" does not count as inside
		// "/out".
		File base = carpeta.getCanonicalFile();
		File destino = new File(base, nombre).getCanonicalFile();
		if(!destino.toPath().startsWith(base.toPath())){
			throw new FilesException("La entrada "+nombre+" queda fuera del directorio de destino");
		}
		return destino;
	}
}//class
