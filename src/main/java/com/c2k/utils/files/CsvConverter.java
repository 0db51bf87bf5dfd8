package com.c2k.utils.files;

import com.c2k.utils.exceptions.FilesException;
import com.c2k.utils.prop.Constantes;
import com.csvreader.CsvWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CsvConverter implements Serializable {

	
	public CsvConverter() {
	}

	/**
	 * Writes each inner list as one comma-separated record. The file is opened in append mode, so
	 * repeated calls with the same name add rows to it.
	 */
	public void escribeCSV(ArrayList<List<String>> registros, String destinopath, String nombrefile) throws FilesException{
		CsvWriter csvt=null;
		
		// A null or empty path falls back to DEFAULT_DOWNLOAD_PATH, and a separator is added when
		// it is missing.
		try{
			 //Validacion de path de archivos para escribir
			 destinopath=((destinopath==null)||destinopath.isEmpty())?Constantes.DEFAULT_DOWNLOAD_PATH:destinopath;  //Valor por defecto si no hay ruta
			 //CONTROL PARA ARREGLAR LOS SEPARADORES DE DIRECTORIOS (/dir , /arch, //OBP)
			  if(destinopath.charAt(destinopath.length()-1)!='/' && destinopath.charAt(destinopath.length()-1)!='\\'){
				  //SI LA ULTIMA LETRA DEL PATH FINAL NO ES \ o / entonces agregamos el separador de directorios para unir con el archivo
				  destinopath+=File.separatorChar;
			  }			  
			  // An empty list throws. A null list or null nombrefile fails here too and comes out
			  // wrapped by the catch below.
			  if(!registros.isEmpty()){
				  // A name that contains ".csv" anywhere is kept as it is, e.g. "x.csv.bak". Any
				  // other name gets ".csv" added.
				  File carpeta=new File(destinopath);
				  //VALIDANDO NOMBRE DE ARCHIVO
				  nombrefile=(nombrefile.contains(".csv")|nombrefile.contains(".CSV"))?nombrefile:nombrefile+".csv";
				  //Generando archivo segun path y nombre del mismo para escribir los registro en un csv
				  File outputfile=new File(carpeta.getAbsolutePath(),nombrefile);
				  
				  if (!carpeta.exists())
				    carpeta.mkdirs();
				  csvt = new CsvWriter(new FileWriter(outputfile, true), ',');
				  for(int i=0; i<registros.size();i++){
				       for(String val:registros.get(i)){
				    	   csvt.write(val);	   
				       }
				       csvt.endRecord();
				  }
				  csvt.close();
			  }else{
				  throw new FilesException("No se agregaron registros para escribir el archivo solicitado.");
			  }
		}catch(Exception e){
			System.err.println("OCURRIO UN ERROR AL ESCRIBIR EL CSV:");
			System.err.println(e.toString());
			throw new FilesException(e);
		}finally{
			if(csvt!=null) csvt.close();
		}
	}//method	
	
}//CsvConverter
