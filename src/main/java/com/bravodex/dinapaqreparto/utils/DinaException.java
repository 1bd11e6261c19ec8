/*
 * Checked exception that carries only a message. The constants hold the error texts, so every
 * failure of the same kind reports the same wording.
 */
package com.bravodex.dinapaqreparto.utils;

public class DinaException extends Exception {

	private static final long serialVersionUID = 1093943884144754068L;
	
	// MENSAJES DE ERROR
	public final static String SERVICIO_NO_RESPONDE = "El servicio no responde";
	public final static String SIN_CONEXION = "No se ha podido establecer la conexion";
	public final static String RESPUESTA_INESPERADA = "El servicio devolvio una respuesta no esperada";
	public final static String SESSION_EXPIRADA = "La sesion ha expirado";
	public final static String ERROR_USUARIO_NO_VALIDO = "El usuario ya no esta conectado";
	public final static String CONEXION_NO_CONFIGURADA = "No esta configurada la conexion";
	public final static String ERROR_SERVIDOR_NO_CONECTA = "No se ha podido conectar con el servidor";
	public final static String ERROR_SERVIDOR = "Se ha producido un error en el servidor";
	public final static String SESSION_EXPIRADA_RECONECTAR = "La sesion ha expirado y no se ha podido volver a conectar";
	public static final String ERROR_RESPUESTA_NO_ESPERADA = "Se recibio una respuesta no esperada desde el servidor";
	
	
	/**
	 * The given text becomes the exception's message, read back with getMessage(). No cause is
	 * kept, so any underlying exception has to be logged separately.
	 */
	public DinaException(String strSubject) {		
		super(strSubject);		
	}
			
}
