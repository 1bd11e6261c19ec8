/*
 * Downloads pending delivery receipts (acuses) from a SOAP service and saves each one as a local
 * file recorded in ENVIOS_ACUSES. cargarAcuses reads shipments flagged B_ACUSE = 1 that have no
 * receipt row, and returns triples of shipment GUID, concatenated shipment code and reference. For
 * each triple, doInBackground calls DescargaAcuse at the address in params[0]. It Base64-decodes
 * the returned file and writes it under the external "acuses" directory, named after the shipment
 * GUID plus the returned extension. It then updates or inserts the receipt row. Any failure for
 * one item is logged and the loop moves on to the next item.
 */
package com.bravodex.dinapaqreparto.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Base64;

import com.bravodex.dinapaqreparto.DinaActivity;
import com.bravodex.dinapaqreparto.PDACliente;
import com.bravodex.dinapaqreparto.entidades.EnviosAcuses;
import com.bravodex.dinapaqreparto.utils.ConexionSw;
import com.bravodex.dinapaqreparto.utils.Configuracion;
import com.bravodex.dinapaqreparto.utils.DinaException;
import com.bravodex.dinapaqreparto.utils.LogManager;
import com.bravodex.dinapaqreparto.utils.Servicio;
import com.bravodex.dinapaqreparto.utils.SoapParser;
import com.bravodex.dinapaqreparto.utils.TipoParametro;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class SincronizacionAutoAcuses extends AsyncTask<String, Void, Void> {
    private Context context;
    private Configuracion cfg;

    public SincronizacionAutoAcuses(Context context) {
        this.context = context;
        this.cfg = new Configuracion(this.context);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(String... params) {
        LogManager.getInstance().logInfo(cfg.getSessionId() + " Sincronizacion automatica de acuses: ha comenzado");

        // An empty list, whether from no rows or from a load error, only logs that nothing is
        // pending.
        List<String[]> listAcuses = cargarAcuses();
        if (listAcuses.size() > 0) {
            for (int i = 0; i < listAcuses.size(); i++) {
                LogManager.getInstance()
                        .logInfo(cfg.getSessionId() + " Sincronizacion automatica de acuses: descargando " + listAcuses.get(i)[0] + ", " +
                                listAcuses.get(i)[1] + ", " + listAcuses.get(i)[2]);
                // strEnvio carries the concatenated code from index 1 and strRef carries the
                // reference from index 2. Index 0, the GUID, is used only to name the file.
                List<TipoParametro> parametros = new ArrayList<>();
                parametros.add(new TipoParametro("strEnvio", listAcuses.get(i)[1]));
                parametros.add(new TipoParametro("strRef", listAcuses.get(i)[2]));

                SoapObject resultado = null;
                try {
                    // On a connection error the failure is logged and resultado stays null, so
                    // this item is skipped and the next one is tried.
                    resultado = new ConexionSw(new Servicio(params[0], "DescargaAcuse", parametros), cfg.getSessionId()).execute();
                } catch (DinaException e) {
                    LogManager.getInstance().logError(cfg.getSessionId() + " Error al conectar con el servicio de descarga de acuses", e);
                }
                if (resultado != null) {
                    String extension = "";
                    String uGuid = "";
                    String fichero = "";

                    try {
                        uGuid = SoapParser.getString(resultado, "uGuidOut");
                        fichero = SoapParser.getString(resultado, "bFicheroOut");
                        extension = SoapParser.getString(resultado, "vTipoFicheroOut");
                    } catch (Exception e) {
                        LogManager.getInstance().logInfo(cfg.getSessionId() + " No existe acuse para " + listAcuses.get(i)[0] + ", " +
                                listAcuses.get(i)[1] + ", " + listAcuses.get(i)[2]);
                        extension = "";
                        fichero = "";
                    }

                    // An empty file field, whether from a parse failure or an empty response,
                    // skips the item with no further log.
                    if (!fichero.equals("")) {
                        byte[] ficheroBytes = Base64.decode(fichero, Base64.DEFAULT);
                        File fileDir = DinaActivity.getDirExternal("acuses");
                        if (!fileDir.exists()) {
                            fileDir.mkdir();
                        }

                        String envio = "";
                        // A null or blank GUID leaves envio empty, and the decoded bytes are then
                        // discarded without writing a file.
                        if (listAcuses.get(i)[0] != null && !listAcuses.get(i)[0].trim().equals("")) {
                            envio = listAcuses.get(i)[0].trim();
                        }

                        if (!envio.equals("")) {
                            File archivo = new File(fileDir, envio + "." + extension);
                            // A name whose resolved path falls outside the receipts directory is
                            // rejected with a warning before anything is deleted or written.
                            if (!estaDentroDe(fileDir, archivo)) {
                                LogManager.getInstance().logWarning("Nombre de archivo de acuse no valido para " + listAcuses.get(i)[0] + ", " +
                                        listAcuses.get(i)[1] + ", " + listAcuses.get(i)[2]);
                                continue;
                            }
                            if (archivo.exists()) {
                                archivo.delete();
                            }
                            try {
                                FileOutputStream fos = new FileOutputStream(archivo);
                                try {
                                    fos.write(ficheroBytes);
                                } finally {
                                    // The stream is closed even if write throws. The exception
                                    // then reaches the catches below, which skip the database
                                    // record for this item.
                                    fos.close();
                                }
                                LogManager.getInstance().logInfo("Acuse descargado " + listAcuses.get(i)[0] + ", " +
                                        listAcuses.get(i)[1] + ", " + listAcuses.get(i)[2]);
                            } catch (FileNotFoundException e) {
                                LogManager.getInstance().logError("Error al crear el archivo", e);
                                // The continue statements in these catches skip the database step,
                                // so no row points at a file that failed to save.
                                continue;
                            } catch (IOException e) {
                                LogManager.getInstance().logError("Error al grabar el archivo", e);
                                continue;
                            } catch (Exception e) {
                                LogManager.getInstance().logError("Error al guardar el archivo", e);
                                continue;
                            }
                            // Comillas escapadas para los literales SQL
                            String envioSql = envio.replace("'", "''");
                            String uGuidSql = uGuid.replace("'", "''");
                            // This checks whether a receipt row already exists for this shipment.
                            // It decides between updating that row and inserting a new one.
                            Cursor cursorRec = PDACliente.getInstanceDBAdapter(context)
                                    .query("Select U_GUID  from ENVIOS_ACUSES where U_GUID_ENV like '" + envioSql + "'");
                            if (cursorRec != null && cursorRec.getCount() > 0) {
                                ContentValues valoresEnvio = new ContentValues();
                                valoresEnvio.put("V_FICHERO", archivo.getAbsolutePath());
                                // The update matches both the returned U_GUID and the shipment
                                // GUID. A row for the same shipment under a different U_GUID is
                                // left unchanged.
                                PDACliente.getInstanceDBAdapter(context)
                                        .update("ENVIOS_ACUSES", valoresEnvio,
                                                "U_GUID like '" + uGuidSql + "' and " +
                                                        "U_GUID_ENV like '" + envioSql + "' ", null);
                            } else {
                                //Grabamos el acuse
                                ContentValues valoresEnviosAcuses = new ContentValues();
                                valoresEnviosAcuses.put(EnviosAcuses.U_GUID, uGuid);
                                valoresEnviosAcuses.put("U_GUID_ENV", envio);
                                valoresEnviosAcuses.put("V_FICHERO", archivo.getAbsolutePath());
                                PDACliente.getInstanceDBAdapter(context).insert("ENVIOS_ACUSES", null, valoresEnviosAcuses);
                            }
                            // The cursor is closed on both paths. It is not closed if update or
                            // insert throws.
                            if (cursorRec != null) {
                                cursorRec.close();
                            }

                        }
                    }
                }
            }
        } else {
            LogManager.getInstance().logInfo(cfg.getSessionId() + " Sincronizacion automatica de acuses: no hay acuses pendientes de descargar");
        }
        return null;
    }

    /**
     * Both paths are made canonical, so ".." segments and links are resolved first. The separator
     * is appended so that a sibling directory such as "acuses2" does not pass as being inside
     * "acuses". Any IOException counts as outside.
     */
    private static boolean estaDentroDe(File dir, File archivo) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return archivo.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private List<String[]> cargarAcuses() {
        List<String[]> list = new ArrayList<String[]>();
        Cursor c = null;
        try {
            // The adapter is opened before the query and closed in finally, even when the query or
            // the row reading throws.
            PDACliente.getInstanceDBAdapter(context).open(false);
            c = PDACliente.getInstanceDBAdapter(context)
                    .query("select E.U_GUID, V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN, V_REF, V_FICHERO from ENVIOS E " +
                            "left join ENVIOS_ACUSES EA on E.U_GUID = EA.U_GUID_ENV " +
                            "where U_GUID_ENV is null and B_ACUSE = 1");
            if (c != null) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // A row whose V_FICHERO already holds a non-blank path is skipped.
                    if (c.getString(c.getColumnIndex("V_FICHERO")) == null || c.getString(c.getColumnIndex("V_FICHERO")).trim().equals("")) {
                        // A row with a null code part is skipped, and loading goes on with the
                        // next row.
                        if (!c.isNull(c.getColumnIndex("V_COD_AGE_CARGO")) && !c.isNull(c.getColumnIndex("V_COD_AGE_ORI"))
                                && !c.isNull(c.getColumnIndex("V_ALBARAN"))) {
                            // Index 1 joins the three code parts in this order. For example, "01",
                            // "02" and "123" give "0102123", which becomes strEnvio in the service
                            // call.
                            list.add(new String[]{c.getString(c.getColumnIndex("U_GUID")),
                                    c.getString(c.getColumnIndex("V_COD_AGE_CARGO")).concat(c.getString(c.getColumnIndex("V_COD_AGE_ORI"))).concat(c.getString(c.getColumnIndex("V_ALBARAN"))),
                                    c.getString(c.getColumnIndex("V_REF"))});
                        }
                    }
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            // Any error is only logged. The rows read before the error are still returned and
            // processed.
            LogManager.getInstance()
                    .logError(cfg.getSessionId() + " Sincronizacion automatica de acuse: no se ha podido cargar los envios sin acuses", e);
        } finally {
            if (c != null) {
                c.close();
            }
            PDACliente.getInstanceDBAdapter(context).close();
        }

        return list;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Logged on every run, including runs where nothing was pending or every item failed.
        LogManager.getInstance().logInfo(cfg.getSessionId() + " Sincronizacion automatica de acuse: ha finalizado");
    }
}
