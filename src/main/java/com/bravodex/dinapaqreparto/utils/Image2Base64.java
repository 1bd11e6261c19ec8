package com.bravodex.dinapaqreparto.utils;

import android.util.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Turns an image file into the Base64 text sent in the T_IMAGEN attribute of the sync document.
 */
public class Image2Base64 {

    /**
     * Returns the Base64 of the file dir/fileName on one line, or "" when the file cannot be read
     * (the callers then drop the row instead of sending it).
     */
    public static String encodeTobase64(File dir, String fileName) {
        File fichero = new File(dir, fileName);
        try {
            byte[] bytes = new byte[(int) fichero.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(fichero));
            try {
                in.readFully(bytes);
            } finally {
                in.close();
            }
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido leer la imagen " + fichero.getPath(), e);
            return "";
        }
    }
}
