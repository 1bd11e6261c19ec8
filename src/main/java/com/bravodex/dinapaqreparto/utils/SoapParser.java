package com.bravodex.dinapaqreparto.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapParser {

	/**
	 * Recibe un soapObject y la propiedad a recuperar
	 * y devuelve la propiedad como String.
	 * <ul>
	 * <li>Si la propiedad no es un valor primitivo devuelve un String con "".</li>
	 * </ul>
	 * @param soapResultado
	 * @param strParametro
	 * @return String
	 * 
	 */
	public static String getString(SoapObject soapResultado, String strParametro) {
		
		String strParam = "";
		
		if (soapResultado.getProperty(strParametro) instanceof SoapPrimitive) {
			strParam = ((SoapPrimitive)soapResultado.getProperty(strParametro)).toString();
		}
		
		return strParam;
		
	}

	/**
	 * Recibe un soapObject y la propiedad a recuperar
	 * y devuelve la propiedad como int.
	 * <ul>
	 * <li>Si la propiedad no es un valor primitivo devuelve un int con 0.</li>
	 * </ul>
	 * @param soapResultado
	 * @param strParametro
	 * @return int
	 * 
	 */
	public static int getInt(SoapObject soapResultado, String strParametro) {
		
		int intParam = 0;
		
		if (soapResultado.getProperty(strParametro) instanceof SoapPrimitive) {
			intParam = Integer.valueOf(((SoapPrimitive)soapResultado.getProperty(strParametro)).toString());
		}
		
		return intParam;
		
	}

	/**
	 * Recibe un soapObject y la propiedad a recuperar
	 * y devuelve la propiedad como Date.
	 * <ul>
	 * <li>Si la propiedad no es un valor primitivo devuelve null.</li>
	 * </ul>
	 * @param soapResultado
	 * @param strParametro
	 * @param blnHora
	 * @return Date
	 * 
	 */
	public static Date getDate(SoapObject soapResultado, String strParametro, boolean blnHora) throws ParseException {
		
		Date dteFecha = null;
		
		if (soapResultado.getProperty(strParametro) instanceof SoapPrimitive) {
			SoapPrimitive soapPrimitive = (SoapPrimitive)soapResultado.getProperty(strParametro);	
			dteFecha = parseToDate(soapPrimitive, blnHora);
		}
		
		return dteFecha;
		
	}
	
	public static int[] parseIntArray(SoapObject soapObject) {
        
        int nCount = soapObject.getPropertyCount();
        int[] intArray = new int[nCount];
 
        for (int i = 0; i < nCount; i++) {
            SoapPrimitive soapPrimitive = (SoapPrimitive) soapObject.getProperty(i);
            intArray[i] = Integer.valueOf(soapPrimitive.toString());
        }
        
        return intArray;
        
    }
	
	public static Date parseToDate(SoapPrimitive soapPrimitive, boolean blnHora) throws ParseException {
		
        String strPrimitive = soapPrimitive.toString().trim();
        
        DateFormat dateFormat;
        
        if (blnHora) {
        	dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        } else {
        	dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        }
        
        Date dteFecha = (Date)dateFormat.parse(strPrimitive);       
 
        return dteFecha;
        
    }
	
	public static Date[] parseToDates(SoapObject soapObject, boolean blnHora) throws ParseException {
        
        int nCount = soapObject.getPropertyCount();
        Date[] dates = new Date[nCount];
 
        for (int i = 0; i < nCount; i++) {
            SoapObject soapGregorian = (SoapObject) soapObject.getProperty(i);
            SoapPrimitive soapPrimitive = (SoapPrimitive) soapGregorian.getProperty("Date");
            dates[i] = parseToDate(soapPrimitive, blnHora);
        }
        
        return dates;
        
    }
	
}
