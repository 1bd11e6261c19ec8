package com.bravodex.dinapaqreparto.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.DinaActivity;
import com.bravodex.dinapaqreparto.MapViewActivity;
import com.bravodex.dinapaqreparto.PDACliente;
import com.bravodex.dinapaqreparto.adapters.DBAdapter;
import com.bravodex.dinapaqreparto.entidades.Entidad;
import com.bravodex.dinapaqreparto.entidades.Envios;
import com.bravodex.dinapaqreparto.entidades.PermisosDenegados;
import com.bravodex.dinapaqreparto.entidades.Recogidas;
import com.bravodex.dinapaqreparto.entidades.SincDocCap;
import com.bravodex.dinapaqreparto.entidades.SincDocCapRec;
import com.bravodex.dinapaqreparto.entidades.SincEnvioLog;
import com.bravodex.dinapaqreparto.entidades.SisVarAdm;
import com.google.zxing.client.android.CaptureActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Funciones de uso general de la aplicacion: mensajes, conversiones, permisos, llamadas, mapa,
 * escaner, imagenes y envio del log.
 */
public final class Funciones {

	/**
	 * Dias que se conservan los archivos de imagenes y de log antes de borrarlos.
	 */
	private static final int DIAS_ARCHIVOS_RESIDUALES = 30;

	private Funciones() {
	}

	//<editor-fold desc="Mensajes">
	public static void mostrarMensajeError(LayoutInflater inflater, Toast toast, String mensaje) {
		mostrarMensaje(inflater, toast, mensaje, R.drawable.ic_men_error, Toast.LENGTH_SHORT);
	}

	public static void mostrarMensajeError(LayoutInflater inflater, Toast toast, String mensaje, int duracion) {
		mostrarMensaje(inflater, toast, mensaje, R.drawable.ic_men_error, duracion);
	}

	public static void mostrarMensajeAviso(LayoutInflater inflater, Toast toast, String mensaje) {
		mostrarMensaje(inflater, toast, mensaje, R.drawable.ic_men_aviso, Toast.LENGTH_SHORT);
	}

	public static void mostrarMensajeConfirmacion(LayoutInflater inflater, Toast toast, String mensaje) {
		mostrarMensaje(inflater, toast, mensaje, R.drawable.ic_men_confirmar, Toast.LENGTH_SHORT);
	}

	private static void mostrarMensaje(LayoutInflater inflater, Toast toast, String mensaje, int icono, int duracion) {
		View v = inflater.inflate(R.layout.mensajes, null);
		((ImageView) v.findViewById(R.id.iv_img)).setImageResource(icono);
		((TextView) v.findViewById(R.id.tv_texto)).setText(mensaje);
		toast.setView(v);
		toast.setDuration(duracion);
		toast.show();
	}
	//</editor-fold>

	//<editor-fold desc="Conversiones">
	/**
	 * "1" y "true" en cualquier combinacion de mayusculas son true; lo demas, null y "null"
	 * incluidos, false.
	 */
	public static boolean stringToBoolean(String valor) {
		return valor != null && (valor.trim().equals("1") || valor.trim().equalsIgnoreCase("true"));
	}

	public static String booleanToString(boolean valor) {
		return valor ? "Sí" : "No";
	}

	public static int stringToInt(String valor) {
		try {
			return Integer.parseInt(valor.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static float stringToFloat(String valor) {
		try {
			return Float.parseFloat(valor.trim().replace(',', '.'));
		} catch (Exception e) {
			return 0;
		}
	}

	public static String FloatToStr(float valor) {
		return String.format(Locale.getDefault(), "%.2f", valor);
	}

	/**
	 * Formato tolerante (lenient). Devuelve null si la fecha es null o no se puede leer.
	 */
	public static Date stringToDate(String fecha, String formato) {
		try {
			return new SimpleDateFormat(formato, Locale.getDefault()).parse(fecha);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Devuelve "" para una fecha null.
	 */
	public static String dateToString(Date fecha, String formato) {
		if (fecha == null) {
			return "";
		}
		return new SimpleDateFormat(formato, Locale.getDefault()).format(fecha);
	}

	/**
	 * Fecha de hoy a las 00:00:00.000.
	 */
	public static Date getFechaHoy() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * Dias completos de desde a hasta; 0 si falta alguna fecha.
	 */
	public static int restarFechas(Date desde, Date hasta) {
		if (desde == null || hasta == null) {
			return 0;
		}
		return (int) ((hasta.getTime() - desde.getTime()) / (1000L * 60 * 60 * 24));
	}

	public static long restarFechasMiliSegundos(Date desde, Date hasta) {
		return hasta.getTime() - desde.getTime();
	}

	public static Date restarDiasFecha(Date fecha, int dias) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(fecha);
		calendar.add(Calendar.DAY_OF_MONTH, -dias);
		return calendar.getTime();
	}

	public static String isNull(String valor, String defecto) {
		return valor == null ? defecto : valor;
	}

	public static String toUpper(String valor) {
		return valor == null ? null : valor.toUpperCase(Locale.getDefault());
	}

	/**
	 * Aplica texto.replaceAll(patron, reemplazo) con cada patron (expresiones regulares).
	 */
	public static String reemplazarCadenas(String[] patrones, String reemplazo, String texto) {
		if (texto == null) {
			return null;
		}
		for (String patron : patrones) {
			texto = texto.replaceAll(patron, reemplazo);
		}
		return texto;
	}

	/**
	 * Escapa el texto que va dentro de un atributo XML entre comillas simples. null da "".
	 */
	public static String reemplazarCaracteresXML(String texto) {
		if (texto == null) {
			return "";
		}
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}

	public static String reemplazarCaracteresXml(String texto) {
		return reemplazarCaracteresXML(texto);
	}

	/**
	 * Texto tecleado por el usuario listo para guardar: sin espacios en los extremos y nunca null.
	 */
	public static String getFormatString(String texto) {
		return texto == null ? "" : texto.trim();
	}

	/**
	 * Filtro de teclado que descarta emoticonos y demas simbolos fuera del texto normal.
	 */
	public static InputFilter[] getFiltroKeyboard() {
		InputFilter filtro = new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder sb = null;
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					if (Character.isSurrogate(c) || Character.getType(c) == Character.OTHER_SYMBOL) {
						if (sb == null) {
							sb = new StringBuilder(source.subSequence(start, i));
						}
					} else if (sb != null) {
						sb.append(c);
					}
				}
				// null deja el texto como esta
				return sb;
			}
		};
		return new InputFilter[] { filtro };
	}
	//</editor-fold>

	//<editor-fold desc="Permisos y dispositivo">
	/**
	 * Pide, uno por peticion, los permisos que falten (null: los de Constantes segun la version) y
	 * devuelve true solo si estan todos concedidos. Con mostrarAviso indica los grupos que faltan.
	 */
	public static boolean compruebaPermisosApp(final Activity act, boolean mostrarAviso, String[][] permisos) {
		if (permisos == null) {
			permisos = Build.VERSION.SDK_INT >= 33 ? Constantes.PERMISOS_33 : Constantes.PERMISOS;
		}
		boolean boConcedidos = true;
		PermisosDenegados denegados = new PermisosDenegados();
		for (String[] permiso : permisos) {
			if (ContextCompat.checkSelfPermission(act, permiso[0]) != PackageManager.PERMISSION_GRANTED) {
				boConcedidos = false;
				ActivityCompat.requestPermissions(act, new String[] { permiso[0] }, Integer.parseInt(permiso[1]));
				String nombre = PermisosDenegados.getNombrePermiso(act, permiso[0]);
				if (!nombre.equals("") && !denegados.getList().contains(nombre)) {
					denegados.getList().add(nombre);
				}
			}
		}
		if (mostrarAviso && !denegados.getList().isEmpty()) {
			StringBuilder mensaje = new StringBuilder(act.getString(R.string.aviso_permisos));
			for (String nombre : denegados.getList()) {
				mensaje.append("\n - ").append(nombre);
			}
			new AlertDialog.Builder(act).setIcon(R.drawable.ic_men_aviso).setTitle(act.getString(R.string.permisos))
					.setMessage(mensaje.toString())
					.setPositiveButton(act.getString(R.string.activar_permisos), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							act.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
									Uri.fromParts("package", act.getPackageName(), null)));
						}
					}).show();
		}
		return boConcedidos;
	}

	/**
	 * Comprueba la letra de control de un DNI, NIE o CIF (o el NIF portugues para la agencia de
	 * Portugal). Si no es valido muestra el error y devuelve false.
	 */
	public static boolean validaDNI(String dni, String codAgencia, Activity act) {
		String valor = dni.toUpperCase(Locale.getDefault()).replaceAll("[\\s-]", "");
		boolean boValido;
		if (Constantes.DNI_COMPROBAR_PORTUGAL.equals(codAgencia)) {
			boValido = valor.matches("\\d{9}");
			if (boValido) {
				int suma = 0;
				for (int i = 0; i < 8; i++) {
					suma += (valor.charAt(i) - '0') * (9 - i);
				}
				int control = 11 - suma % 11;
				boValido = (control >= 10 ? 0 : control) == valor.charAt(8) - '0';
			}
		} else if (valor.matches("[XYZ]?\\d{7,8}[A-Z]")) {
			String numero = valor.substring(0, valor.length() - 1).replace('X', '0').replace('Y', '1').replace('Z', '2');
			boValido = "TRWAGMYFPDXBNJZSQVHLCKE".charAt(Integer.parseInt(numero) % 23) == valor.charAt(valor.length() - 1);
		} else if (valor.matches("[ABCDEFGHJKLMNPQRSUVW]\\d{7}[0-9A-J]")) {
			int suma = 0;
			for (int i = 1; i <= 7; i++) {
				int d = valor.charAt(i) - '0';
				suma += i % 2 == 0 ? d : (d * 2) / 10 + (d * 2) % 10;
			}
			int control = (10 - suma % 10) % 10;
			char c = valor.charAt(8);
			boValido = c == (char) ('0' + control) || c == "JABCDEFGHI".charAt(control);
		} else {
			boValido = false;
		}
		if (!boValido) {
			mostrarMensajeError(act.getLayoutInflater(), new Toast(act), act.getString(R.string.dni_incorrecto));
		}
		return boValido;
	}

	public static boolean esTelefono(String telefono) {
		return telefono != null && telefono.replaceAll("[\\s-]", "").matches("\\+?\\d{9,15}");
	}

	/**
	 * Tras confirmar, llama al destinatario (tipo 0, envio) o al remitente (recogida). Sin prefijo
	 * internacional se marca con el de España. Sin el permiso CALL_PHONE solo lo pide.
	 */
	public static void hacerLlamada(final Activity act, String telefono, int tipo) {
		if (!compruebaPermisosApp(act, false, new String[][] { { Manifest.permission.CALL_PHONE, String.valueOf(Constantes.REQUEST_CALL_PHONE) } })) {
			return;
		}
		final String numero = telefono == null ? "" : telefono.replaceAll("[\\s-]", "");
		new AlertDialog.Builder(act).setIcon(R.drawable.ic_men_confirmar)
				.setTitle(act.getString(tipo == 0 ? R.string.llamar_destinatario : R.string.llamar_remitente))
				.setMessage(String.format(act.getString(tipo == 0 ? R.string.confirmar_llamar_destinatario : R.string.confirmar_llamar_remitente), numero))
				.setPositiveButton(act.getString(R.string.si), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Vibrate.execute();
						String tel = numero.startsWith("+") || numero.startsWith("00") ? numero : act.getString(R.string.prefijo_espanna) + numero;
						try {
							act.startActivityForResult(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel)), Constantes.RESULT_LLAMAR);
						} catch (Exception e) {
							LogManager.getInstance().logError("No se ha podido llamar al " + tel, e);
						}
					}
				}).setNegativeButton(act.getString(R.string.no), null).show();
	}

	/**
	 * Abre el mapa en la direccion de destino del envio (tipo 0) o de origen de la recogida. Un
	 * envio ya entregado lleva las coordenadas y la hora de la entrega si estan guardadas.
	 */
	public static void abrirMapa(Activity act, Entidad ent, int tipo, String estado) {
		Intent intent = new Intent(act, MapViewActivity.class);
		intent.putExtra("estado", estado);
		if (tipo == 0) {
			Envios envio = (Envios) ent;
			intent.putExtra("direccion", envio.getvDirDes());
			intent.putExtra("poblacion", envio.getvPobDes());
			intent.putExtra("cpostal", envio.getvCpDes());
			intent.putExtra("numero", envio.getvNumDes());
			intent.putExtra("piso", envio.getvPisoDes());
			intent.putExtra("via", envio.getvTipoViaDes());
			intent.putExtra("nomDes", envio.getvNomDes());
			try {
				DBAdapter db = PDACliente.getInstanceDBAdapter(act).open(false);
				Cursor c = db.query(false, "SINC_ENTREGA_ENVIOS", new String[] { "V_LATITUD", "V_LONGITUD", "D_FEC" },
						"U_GUID = ?", new String[] { envio.getuGuid() }, null, null, null, null);
				if (c != null) {
					if (c.moveToFirst()) {
						intent.putExtra("latitud", stringToFloat(c.getString(0)));
						intent.putExtra("longitud", stringToFloat(c.getString(1)));
						intent.putExtra("horaEntrega", dateToString(stringToDate(c.getString(2), "dd/MM/yyyy HH:mm:ss"), "HH:mm"));
					}
					c.close();
				}
				db.close();
			} catch (Exception e) {
				LogManager.getInstance().logError("No se han podido obtener las coordenadas de la entrega", e);
			}
		} else {
			Recogidas recogida = (Recogidas) ent;
			intent.putExtra("direccion", recogida.getvDirOri());
			intent.putExtra("poblacion", recogida.getvPobOri());
			intent.putExtra("cpostal", recogida.getvCpOri());
			intent.putExtra("numero", recogida.getvNumOri());
			intent.putExtra("piso", recogida.getvPisoOri());
			intent.putExtra("via", recogida.getvTipoViaOri());
			intent.putExtra("nomDes", recogida.getvNomOri());
		}
		act.startActivity(intent);
	}
	//</editor-fold>

	//<editor-fold desc="Escaner">
	/**
	 * Abre el lector de codigos; el codigo leido vuelve en el extra "SCAN_RESULT".
	 */
	public static Intent createIntentScan(Activity act) {
		Intent intent = new Intent(act, CaptureActivity.class);
		intent.setAction("com.google.zxing.client.android.SCAN");
		return intent;
	}

	/**
	 * Lector que ademas guarda la imagen capturada: para "ENVIOS" y "RECOGIDAS" en
	 * <carpeta de capturas>/<guid>.jpeg; para la entrega masiva en docCap/<22 primeros caracteres
	 * del codigo>.jpeg.
	 */
	public static Intent createIntentScanIrregular(Activity act, String tipo, String guid) {
		Intent intent = createIntentScan(act);
		File dir = tipo.equals("RECOGIDAS") ? SincDocCapRec.getDirImagenes() : SincDocCap.getDirImagenes();
		intent.putExtra("SAVE_IMAGE_DIR", dir.getAbsolutePath());
		if (!tipo.equals("entregaMasiva")) {
			intent.putExtra("SAVE_IMAGE_NAME", guid);
		}
		return intent;
	}
	//</editor-fold>

	//<editor-fold desc="Imagenes y archivos">
	/**
	 * Imagen del fichero; con ancho y alto -1 a su tamaño original, si no escalada a ancho x alto.
	 */
	public static Bitmap getBitmapDesdeUrl(String path, int ancho, int alto) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null && ancho > 0 && alto > 0) {
			bitmap = Bitmap.createScaledBitmap(bitmap, ancho, alto, true);
		}
		return bitmap;
	}

	/**
	 * Imagen reducida (en potencias de 2) hasta cubrir reqWidth x reqHeight; -1,-1 sin reducir.
	 */
	public static Bitmap decodeSampledBitmapFromUri(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Proporcion alto/ancho de la pantalla (por ejemplo 1.9).
	 */
	public static float calculaProporcion(Activity act) {
		DisplayMetrics dm = act.getResources().getDisplayMetrics();
		return (float) dm.heightPixels / dm.widthPixels;
	}

	/**
	 * Borra los archivos de la carpeta que llevan mas de DIAS_ARCHIVOS_RESIDUALES dias sin
	 * modificarse.
	 */
	public static void borraArchivosResuadiales(File dir) {
		if (dir == null || dir.listFiles() == null) {
			return;
		}
		long limite = System.currentTimeMillis() - DIAS_ARCHIVOS_RESIDUALES * 24L * 60 * 60 * 1000;
		for (File archivo : dir.listFiles()) {
			if (archivo.isFile() && archivo.lastModified() < limite) {
				if (archivo.delete()) {
					LogManager.getInstance().logInfo("Borrado el archivo residual " + archivo.getName());
				}
			}
		}
	}

	/**
	 * Envia el log por correo con los datos de SIS_VAR_ADM (LogEmail, LogServer, LogPuerto, LogClave,
	 * LogDestinatario) y, si se pide, una copia de la base de datos. Si lo ha pedido el servidor
	 * (guidEnvLog) registra el resultado para sincronizarlo. Bloquea hasta terminar: se llama desde
	 * un hilo. manual: el usuario ve el resultado.
	 */
	public static boolean enviarLogsEmail(final DinaActivity act, File logFile, String mensaje, boolean backupBD, String guidEnvLog, final boolean manual) {
		boolean boEnviado = false;
		String strResultado;
		String email = SisVarAdm.getSisVarAdmValue("LogEmail", act);
		String servidor = SisVarAdm.getSisVarAdmValue("LogServer", act);
		String puerto = SisVarAdm.getSisVarAdmValue("LogPuerto", act);
		String clave = SisVarAdm.getSisVarAdmValue("LogClave", act);
		String destinatario = SisVarAdm.getSisVarAdmValue("LogDestinatario", act);

		if (!logFile.exists()) {
			strResultado = act.getString(R.string.log_no_encontrado);
		} else if (email.equals("")) {
			strResultado = act.getString(R.string.log_email_no_configurado);
		} else if (servidor.equals("")) {
			strResultado = act.getString(R.string.log_server_no_configurado);
		} else if (puerto.equals("")) {
			strResultado = act.getString(R.string.log_puerto_no_configurado);
		} else if (clave.equals("")) {
			strResultado = act.getString(R.string.log_clave_no_configurado);
		} else if (destinatario.equals("")) {
			strResultado = act.getString(R.string.log_destinatario_no_configurado);
		} else {
			try {
				Properties props = new Properties();
				props.put("mail.smtp.host", servidor);
				props.put("mail.smtp.port", puerto);
				props.put("mail.smtp.auth", "true");
				props.put("mail.smtp.starttls.enable", "true");

				MimeMessage msg = new MimeMessage(Session.getInstance(props));
				msg.setFrom(new InternetAddress(email));
				msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(destinatario));
				msg.setSubject("Log DinapaqImpReparto " + act.getConfiguracion().getAgencia() + "-"
						+ act.getConfiguracion().getUsuario() + " " + logFile.getName(), "UTF-8");

				MimeMultipart contenido = new MimeMultipart();
				MimeBodyPart texto = new MimeBodyPart();
				texto.setText(mensaje + "\n\n" + toUpper(Build.MANUFACTURER) + " " + toUpper(Build.MODEL), "UTF-8");
				contenido.addBodyPart(texto);
				MimeBodyPart adjunto = new MimeBodyPart();
				adjunto.attachFile(logFile);
				contenido.addBodyPart(adjunto);
				if (backupBD) {
					DBAdapter dbBackup = PDACliente.getInstanceDBAdapter(act).open(false);
					File backup;
					try {
						backup = dbBackup.exportUnencryptedBackup();
					} finally {
						dbBackup.close();
					}
					if (backup != null) {
						MimeBodyPart adjuntoBD = new MimeBodyPart();
						adjuntoBD.attachFile(backup);
						contenido.addBodyPart(adjuntoBD);
					}
				}
				msg.setContent(contenido);

				Transport.send(msg, email, clave);
				boEnviado = true;
				strResultado = act.getString(R.string.log_enviado);
			} catch (AuthenticationFailedException e) {
				LogManager.getInstance().logError("Error de autenticacion al enviar el log", e);
				strResultado = act.getString(R.string.error_config_email);
			} catch (Exception e) {
				LogManager.getInstance().logError("Error al enviar el log", e);
				strResultado = act.getString(R.string.error_al_enviar_el_log);
			}
		}
		LogManager.getInstance().logInfo(strResultado + ": " + logFile.getName());

		if (guidEnvLog != null) {
			try {
				SincEnvioLog.registraEnvioLog(act, guidEnvLog, strResultado);
			} catch (Exception e) {
				LogManager.getInstance().logError("No se ha podido registrar el envio de log.", e);
			}
		}

		if (manual) {
			final boolean boOk = boEnviado;
			final String strMensaje = strResultado;
			act.runOnUiThread(new Runnable() {
				public void run() {
					if (boOk) {
						mostrarMensajeConfirmacion(act.getLayoutInflater(), new Toast(act), strMensaje);
					} else {
						mostrarMensajeError(act.getLayoutInflater(), new Toast(act), strMensaje);
					}
				}
			});
		}
		return boEnviado;
	}

	/**
	 * Vuelve al orden inicial de los repartos (recogidas -1, -2... y envios 1, 2...) y deja
	 * pendiente de subir el orden.
	 */
	public static void reiniciarOrdenRepartos(Context context) {
		try {
			DBAdapter db = PDACliente.getInstanceDBAdapter(context).open(true);
			DBAdapter.ordenaRepartos(db.getDatabase());
			ContentValues contentValues = new ContentValues();
			contentValues.put("B_HECHO", false);
			db.update("SIS_TAREAS", contentValues, "V_TAREA = 'OrdenRep'", null);
			db.close();
		} catch (Exception e) {
			LogManager.getInstance().logError("No se ha podido reestablecer el orden de los repartos", e);
		}
	}
	//</editor-fold>
}
