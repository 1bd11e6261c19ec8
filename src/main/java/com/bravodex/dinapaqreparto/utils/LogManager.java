/*
 * Writes timestamped log lines to one file per day inside a "log" folder without making callers
 * wait on disk I/O. log() formats a line and puts it on a queue. A thread started in the
 * constructor drains the queue and appends each line to the file. getInstance creates the folder
 * and file on first use. If that fails, each call returns a new inactive instance whose lines are
 * queued but never written. The warning, error and info helpers can also show a toast on the UI
 * thread of DinaActivity.dinaActivity.
 */
package com.bravodex.dinapaqreparto.utils;

import android.app.Activity;
import android.widget.Toast;

import com.bravodex.dinapaqreparto.DinaActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/*
 * Nos permite registrar un log directamente a un fichero
 * Se escribe de forma asíncrona para evitar esperar a la escritura del fichero
 */

public class LogManager {

    /**
     * Any other level value is written as VERBOSE.
     */
    public static final int DEBUG = 0;
    public static final int INFO = 1;
    public static final int WARN = 2;
    public static final int ERROR = 3;
    
    public static final String TAG_LOG = "DinaPaqImpReparto";
    
    /**
     * Set only by obtieneLog, once the day's file exists or was just created.
     */
    private static LogManager instance = null;    
            
    private static File logFolder;
    /**
     * Volatile so the writer thread sees the change made by stop() on another thread.
     */
    private volatile boolean running = true;
    private final BlockingQueue<String> colaMensajes = new LinkedBlockingQueue<>();

    // Constructor privado
    private LogManager(File logFile) {        
        // With no file, no writer thread starts. Lines queued on this instance are kept in memory
        // only.
        if (logFile == null) {
            running = false;
            return;
        }
        new Thread(() -> {
            // Opened in append mode, so a restart on the same day adds to the existing file.
            // try-with-resources closes the writer when the loop ends.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(logFile, true))) {
                // After stop() the loop keeps going until the queue is empty, so lines queued
                // before stop are still written. poll returns null at once on an empty queue, so
                // the loop keeps polling without waiting.
                while (running || !colaMensajes.isEmpty()) {
                    String linea = colaMensajes.poll(); // sin bloqueo
                    if (linea != null) {
                        writer.append(linea);
                        writer.newLine();
                        // Flushing each line keeps the file current if the process ends abruptly.
                        writer.flush(); // Asegura que se escriba inmediatamente        
                    }
                }
            } catch (IOException e) {
                // If the file cannot be opened the thread ends, and later lines stay in the queue
                // unwritten.
                android.util.Log.e(TAG_LOG, "Error al abrir el log ", e);
            }
        }).start();
    }
    
    public File getLogFolder() {
    	return logFolder;
    }

    // Singleton sincronizado
    public static synchronized LogManager getInstance() {
        if (instance == null) {
        	
        	logFolder = DinaActivity.getDirExternal("log");

            android.util.Log.i(TAG_LOG, "Comprobando la carpeta " + logFolder.getPath());
            
            // mkdirs also returns false when the folder already exists, which is why the else
            // branch checks exists() before opening the log.
            if (logFolder.mkdirs()) {

            	android.util.Log.i(TAG_LOG, "Carpeta existe o creada");
                
                obtieneLog(logFolder);
            	
            } else {
            	android.util.Log.i(TAG_LOG, "Carpeta no creada o no accesible");
                if (!logFolder.exists()) {
                	android.util.Log.e(TAG_LOG, "El directorio no existe. Abortando.");
                } else {
                	obtieneLog(logFolder);
                }
            }
        }

        // The fallback is not stored, so every later call retries the folder and file setup.
        return instance != null ? instance : new LogManager(null);
    }    
    
    private static void obtieneLog(File logFolder) {    
    	
        // The date is taken once, when the instance is created. A process still running past
        // midnight keeps writing to the earlier day's file.
        SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy", Locale.getDefault());
        String nombreArchivo = sdf.format(new Date()) + "_DinapaqImpReparto.log";

        File logFile = new File(logFolder, nombreArchivo);

        if (logFile.exists()) {
        	
    		android.util.Log.i(TAG_LOG, "Log existe");        		
            instance = new LogManager(logFile);
            
        } else {
        	
        	android.util.Log.i(TAG_LOG, "Log no existe, creando log");
        	
            try {
            	
                // If createNewFile returns false, for example because the file appeared meanwhile,
                // instance stays null and the fallback is returned.
                if (logFile.createNewFile()) {
                	
                	android.util.Log.i(TAG_LOG, "Log creado");
                	
                	instance = new LogManager(logFile);
                }
                
            } catch (Exception e) {
            	android.util.Log.e(TAG_LOG, "Error al crear el log ", e);
            }
        }
        
    }
    
    /**
     * Produces "dd/MM/yyyy HH:mm:ss || LEVEL --> message". When there is a throwable, its toString
     * follows on a new line; the stack trace is not included.
     */
    public void log(int level, String strMensaje, Throwable e) {
           	    	    	
    	String strLog = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
    	
    	strLog += " || ";
        strLog += getLevel(level); 
        strLog += " --> ";
        strLog += strMensaje;
        
        if (e!=null) {
        	strLog += "\n";
        	strLog += e;
        }         
        
        // The queue has no bound, so add never blocks the caller.
        colaMensajes.add(strLog);
      
    }
    
    /**
     * Only ends the writer thread once the queue drains. The singleton stays in place, and lines
     * logged afterwards are queued but never written.
     */
    public void stop() {
        running = false;        
    }
    
    private String getLevel(int level) {
    	if (level==DEBUG) {
    		return "DEBUG";
    	} else if (level==INFO) {
    		return "INFO";
    	} else if (level==WARN) {
    		return "WARN";
    	} else if (level==ERROR) {
    		return "ERROR";
    	} else {
    		return "VERBOSE";
    	}
    }
    
    public void logWarning(String strMensaje) {    	    	    	    
		logWarning(strMensaje, false);	
    }
    
    /**
     * With mostrarAviso true, DinaActivity.dinaActivity must be set. The toast is posted to its UI
     * thread, so this can be called from any thread.
     */
    public void logWarning(final String strMensaje, boolean mostrarAviso) {				
		log(WARN, strMensaje, null);
		
		if (mostrarAviso) {
			final Activity activity = DinaActivity.dinaActivity;					
			activity.runOnUiThread(new Runnable() {					
				public void run() {
					// Mostrar mensaje
					Funciones.mostrarMensajeAviso(activity.getLayoutInflater(), new Toast(activity), strMensaje);
					
				}
			});
		}
    }
    
    public void logError(String strMensaje) {    	    	    	    
		logError(strMensaje, null, false);
    }
    
    public void logError(String strMensaje, boolean mostrarError) {    	    	    	    
		logError(strMensaje, null, mostrarError);
    }
    
    public void logError(String strMensaje, Throwable e) {
    	logError(strMensaje, e, false);
	}	
       
	/**
	 * The line is queued before any toast, so the log records the message even if showing it
	 * fails.
	 */
	public void logError(final String strMensaje, Throwable e, boolean mostrarError) {				
		
		log(ERROR, strMensaje, e);
		
		if (mostrarError) {
			
			final Activity activity = DinaActivity.dinaActivity;
			
			activity.runOnUiThread(new Runnable() {					
				public void run() {
					// Mostrar mensaje
					Funciones.mostrarMensajeError(activity.getLayoutInflater(), new Toast(activity), strMensaje);;
					
				}
			});
			
			
		}
		
	}
	
	/**
	 * Debug lines have no on-screen option.
	 */
	public void logDebug(String strMensaje) {						
		log(DEBUG, strMensaje, null);				
	}
	
	public void logInfo(final String strMensaje) {				
		logInfo(strMensaje, false);
	}
	
	public void logInfo(final String strMensaje, boolean mostrarConfirmacion) {				
		
		log(INFO, strMensaje, null);		
		
		if (mostrarConfirmacion) {
			final Activity activity = DinaActivity.dinaActivity;					
			activity.runOnUiThread(new Runnable() {					
				public void run() {
					// Mostrar mensaje
					Funciones.mostrarMensajeConfirmacion(activity.getLayoutInflater(), new Toast(activity), strMensaje);					
				}
			});
			
		}
		
	}

}
