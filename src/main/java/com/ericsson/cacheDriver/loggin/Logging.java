package com.ericsson.cacheDriver.loggin;

import java.io.File;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class Logging {
	
	private Logger log;
	
	public void configureLogging(Logger log,String pathLog,String fileName)throws Exception{
		File myDir = new File(pathLog);
		if(!myDir.exists()){
			myDir.mkdirs();
		}
		
		this.log =  log;
		
		//Creo los handlers
		Handler fileHandler =new FileHandler(pathLog+fileName,20480, 10,true);
		
		//Asigno el Logger
		this.log.addHandler(fileHandler);
		
		
		//Formateo de los logs
		
		fileHandler.setLevel(Level.ALL);
		fileHandler.setFormatter(new SimpleFormatter());
		
		
		
	}
	
	/**
	 * Write information logs
	 * @param message
	 */
	public void info(String message){
		log.log(Level.INFO, message);
	}
	
	/**
	 * Write error logs 
	 * @param message
	 * @param stackException
	 */
	public void error(String message,Throwable stackException){
		log.log(Level.SEVERE,message,stackException);
	}

}
