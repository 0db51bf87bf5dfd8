/*
 * Moves file content in and out of Base64: encodeFile reads a whole file into one Base64 string,
 * decodeFile turns Base64 back into UTF-8 text, and the two decodeandSavetoFile overloads write
 * the decoded bytes to a file under a default or given folder. The methods keep no state, and
 * failures reach the caller as FilesException.
 */
package com.c2k.utils.files;

import com.c2k.utils.exceptions.FilesException;
import com.c2k.utils.prop.Constantes;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Base64;

public class B64Converter {

	public B64Converter() {
	}

	/**
	 * Convierte un archivo a Base64
	 * @param archivo
	 * @return
	 * @throws FilesException
	 */
	public String encodeFile(File archivo) throws FilesException {
		try {
			if(!archivo.exists()) {
				throw new FilesException("El archivo "+archivo.getAbsolutePath()+" no existe");
			}
			// The whole file is held in memory twice, once as bytes and once as the encoded
			// string, which is about four thirds of the byte count.
			byte [] bytes=Files.readAllBytes(archivo.toPath());
			return Base64.getEncoder().encodeToString(bytes);
		}catch(IOException io) {
			throw new FilesException(io);
		}
	}//encodeFile
	
	/**
	 * Convierte un archivo a String desde B64
	 * @param archivob64
	 * @return
	 * @throws FilesException
	 */
	public String decodeFile(String archivob64) throws FilesException {
		String archivo="";
        InputStream in = null;
        try {
        	if(archivob64==null || archivob64.isEmpty()) {
        		throw new FilesException("No hay un archivo para decodificar");
        	}
        	// Text that is not valid Base64 throws IllegalArgumentException, which the catch below
        	// wraps in FilesException like any other failure.
        	byte[] bytes=Base64.getDecoder().decode(archivob64);
            in = new ByteArrayInputStream(bytes);
            // For a ByteArrayInputStream, available() is the full remaining length, so this single
            // read copies every decoded byte.
            int arr=in.available();
            byte[] info = new byte[arr];
            in.read(info, 0, arr);
            archivo=new String(info,"UTF-8");
        } catch (Exception io) {
            io.printStackTrace();
            throw new FilesException(io);
        } finally{
        	try{
        		if(in!=null) {
        			in.close();
        		}
        	}catch(Exception e){
        		e.printStackTrace();
        	}	        	
        }
    	return archivo;
	}//decodeFile
	
	/**
	 * Convierte un archivo B64 a File
	 * @param archivob64
	 * @return
	 * @throws FilesException
	 */
	public File decodeandSavetoFile(String archivob64, String nombre_archivo) throws FilesException{
		// The path is the constant and the name joined with no separator placed in between.
		File archivo=new File(Constantes.DEFAULT_CREATION_PATH+nombre_archivo);
		try {
        	if(archivob64==null || archivob64.isEmpty()) {
        		throw new FilesException("No hay un archivo");
        	}
            File carpeta=new File(Constantes.DEFAULT_CREATION_PATH);
            if (!carpeta.exists())
                carpeta.mkdirs();
            byte[] bytes=Base64.getDecoder().decode(archivob64);
            // FileOutputStream replaces any existing file of that name, and try-with-resources
            // closes it even when the write fails.
            try(OutputStream out = new FileOutputStream(archivo)){
	            out.write(bytes);
	            out.flush();
            }
        }catch (Exception io) {
        	io.printStackTrace();
        	throw new FilesException(io);
        }	        	
		return archivo;
	}//decodeandSavetoFile
	
	/**
	 * Convierte un archivo B64 a File
	 * @param archivob64
	 * @return
	 * @throws FilesException
	 */
	public File decodeandSavetoFile(String archivob64, String ruta, String nombre_archivo) throws FilesException{
		ruta=(ruta==null)?Constantes.DEFAULT_CREATION_PATH:ruta;
		// Both kinds of slash become the platform separator, so on Windows "C:/tmp" becomes
		// "C:\tmp" and then, on the next line, "C:\tmp\".
		ruta=ruta.replace("/", File.separator).replace("\\", File.separator);
		ruta=(ruta.endsWith("\\")||ruta.endsWith("/"))?ruta:ruta+File.separator; //si no termina con backlash lo agrega
		File archivo=new File(ruta+nombre_archivo);
		try {
        	if(archivob64==null || archivob64.isEmpty()) {
        		throw new FilesException("No hay un archivo");
        	}
        	if(ruta!=null && !ruta.isEmpty()) {
	            File carpeta=new File(ruta);
	            if (!carpeta.exists())
	                carpeta.mkdirs();
	            byte[] bytes=Base64.getDecoder().decode(archivob64);
	            try(OutputStream out = new FileOutputStream(archivo)){
		            out.write(bytes);
		            out.flush();
	            }
            }
        }catch (Exception io) {
        	io.printStackTrace();
        	throw new FilesException(io);
        }	        	
		return archivo;
	}//decodeandSavetoFile
	
}//class
