/*
 * Downloads a zip from a URL on a background thread, saves it to a download folder, extracts its
 * entry as an APK and starts the package installer on it. onPreExecute shows a progress dialog.
 * doInBackground changes the dialog's message through runOnUiThread as it moves from download to
 * unzip to launch, and onPostExecute dismisses the dialog. The context is cast to Activity
 * throughout, so it must be one. Each failure shows a toast or alert and ends the task early.
 */
package com.bravodex.dinapaqreparto.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.DinaActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DinaUpdater extends AsyncTask<Void, Void, Void> {	
		
	private ProgressDialog dialog;
	private URL url;
	private Context mContext;
	
	public static final String NOMBRE_CARPETA_DESCARGA = "descargas";

	/**
	 * A malformed URL only prints a stack trace and leaves url null. The task then skips all work,
	 * but the dialog is still shown and dismissed.
	 */
	public DinaUpdater(Context context, String url) {
		
		mContext = context;
		
		// The dialog is built here, on the caller's thread, because onPreExecute shows it and
		// later steps only change its message.
		this.dialog = new ProgressDialog(context);		
		try {
			this.url = new URL(url);			
		} catch (MalformedURLException e) {			
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPreExecute() {
		dialog.setMessage(mContext.getResources().getString(R.string.descargando));
		dialog.show();		
	}

	@Override
	protected Void doInBackground(Void... voids) {
		
		if (this.url != null) {
    		
			File fileDir = DinaActivity.getDirExternal(NOMBRE_CARPETA_DESCARGA);
    		
    		// mkdirs returns false when the folder already exists; the result is ignored, so an
    		// existing folder is reused.
    		fileDir.mkdirs();
    		
    		// The zip always has the same name. FileOutputStream without append truncates it, so
    		// each run replaces the previous download.
    		File file = new File(fileDir, "DinapaqImpReparto.zip");
    		
    		try {
				
    			InputStream inputStream = this.url.openStream();
    			DataInputStream dataInputStream = new DataInputStream(inputStream);
    			byte[] buffer = new byte[1024];
    			int length;
    			try {
    			FileOutputStream fileOutputStream = new FileOutputStream(file);
    			try {
    			
    			// At end of stream read returns -1, which ends the loop. Each chunk of up to 1024
    			// bytes is copied as it arrives.
    			while ((length = dataInputStream.read(buffer))>0) {
    				fileOutputStream.write(buffer, 0, length);
    			}
    			
    			} finally {
    			// The nested finally blocks close the file first, then the network stream, even
    			// when a write fails.
    			fileOutputStream.close();
    			}
    			} finally {
    			dataInputStream.close();
    			}
				
			} catch (IOException e) {
				
				// Algo ha ido mal, mostrar un mensaje de error
				((Activity)mContext).runOnUiThread(new Runnable() {
					
					public void run() {
						Toast.makeText(mContext, mContext.getResources().getString(R.string.error_descarga), Toast.LENGTH_LONG).show();			
					}
				});
				// Returning here skips unzip and install; onPostExecute still runs and closes the
				// dialog.
				return null;
				
			}
    		
    		if (file.exists()) {
    			
    			((Activity)mContext).runOnUiThread(new Runnable() {
					
					public void run() {
						dialog.setMessage(mContext.getResources().getString(R.string.descomprimiendo));						
					}
				});
    			
    			// unZip receives the folder, not the zip path, and appends the fixed zip name
    			// itself. A false result means a toast was already shown, so nothing more is done.
    			if (unZip(fileDir.getAbsolutePath())) {
					
    				((Activity)mContext).runOnUiThread(new Runnable() {
    					
    					public void run() {
    						dialog.setMessage(mContext.getResources().getString(R.string.ejecutando));						
    					}
    				});
    				
    				try {
    					
    					Intent intent = new Intent(Intent.ACTION_VIEW);
        				// Must match the path unZip writes the extracted entry to.
        				File apkFile = new File(fileDir,"DinapaqImpReparto.apk");
        				
        				try {
        					
        					intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        					mContext.startActivity(intent);						
						
						} catch (Exception e) {
							
							try {
							
								// Si no se admite la uri file://, se usa una uri content:// mediante FileProvider
								Uri uri = FileProvider.getUriForFile(((Activity)mContext), ((Activity)mContext).getApplicationContext().getPackageName() + ".provider",apkFile);
								
								// The authority is the package name plus ".provider". A
								// FileProvider with that authority must exist, or getUriForFile
								// throws and the manual-update alert is shown.
								intent.setDataAndType(uri,"application/vnd.android.package-archive");
								// Without this grant the installer could not open the content URI.
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								mContext.startActivity(intent);
							
							} catch (Exception e2) {
								
								((Activity)mContext).runOnUiThread(new Runnable() {
									
									public void run() {										
										// The alert cannot be cancelled, so the user must tap the
										// accept button; its listener does nothing beyond closing
										// it.
										AlertDialog dialogAviso = new AlertDialog.Builder(((Activity)mContext)).create();								
										dialogAviso.setCancelable(false);
										dialogAviso.setTitle(mContext.getResources().getString(R.string.actualizacion_automatica_no_disponible));
										dialogAviso.setMessage(mContext.getResources().getString(R.string.actualizacion_manual));								
										dialogAviso.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
											
											public void onClick(DialogInterface dialog, int which) {
												
											}
										});
										dialogAviso.setIcon(R.drawable.ic_warning);
										dialogAviso.show();
									}
								});
								
								return null;							
								
							}							
        				
						}						
    					
					} catch (Exception e) {						
						
						((Activity)mContext).runOnUiThread(new Runnable() {
							
							// Reached when building the intent or file fails outside the two inner
							// attempts.
							public void run() {
								Toast.makeText(mContext, mContext.getResources().getString(R.string.error_actualizacion), Toast.LENGTH_LONG).show();			
							}
						});
						
					}
    				    				
				}
    		
    		}
    		
    	}
		
		// Every path returns null; onPostExecute ignores the result.
		return null;
	}	
	
	/**
	 * Runs on the UI thread after doInBackground, whatever path it took. The isShowing check
	 * avoids dismissing a dialog that is already gone.
	 */
	protected void onPostExecute(Void result) {		
		
		if (dialog.isShowing()) {
        	dialog.dismiss();
		}
	}
	
	/**
	 * Reads the fixed-name zip in the given folder. Each entry is written to the same fixed APK
	 * path, truncating it, so when the archive has several entries only the last one remains.
	 */
	private boolean unZip(String strZipFile) {
		
		try {
			
			FileInputStream fileInputStream = new FileInputStream(strZipFile + "/DinapaqImpReparto.zip");
			ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream));
			try {
			ByteArrayOutputStream byteArrayOutputStream; 
			
			ZipEntry zipEntry = null;
			int read;
			byte[] buffer = new byte[1024];
			
			while ((zipEntry = zipInputStream.getNextEntry())!=null) {
				
				byteArrayOutputStream = new ByteArrayOutputStream();
				// A fresh buffer per entry replaces the one allocated above.
				buffer = new byte[1024];
				
				FileOutputStream fileOutputStream = new FileOutputStream(strZipFile + "/DinapaqImpReparto.apk");
				try {
				
				while ((read = zipInputStream.read(buffer))!=-1) {
					byteArrayOutputStream.write(buffer, 0, read);
					// Each chunk passes through the byte array stream and is reset right after, so
					// that stream never holds more than one chunk.
					fileOutputStream.write(byteArrayOutputStream.toByteArray());
					byteArrayOutputStream.reset();
				}
				
				} finally {
				fileOutputStream.close();
				}
				// Closing the entry positions the stream at the next one for getNextEntry.
				zipInputStream.closeEntry();
				
			}
			
			} finally {
			zipInputStream.close();
			}
			
		} catch (Exception e) {
			
			((Activity)mContext).runOnUiThread(new Runnable() {
				
				public void run() {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.error_descomprimiendo), Toast.LENGTH_LONG).show();		
				}
			});
			
			// Any failure, including a missing zip or a bad archive, shows a toast and makes the
			// caller skip the install.
			return false;
			
		}		
		
		return true;
		
	}
		
}
