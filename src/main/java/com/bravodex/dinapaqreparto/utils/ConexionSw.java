/*
 * Builds one SOAP 1.2 request, sends it and returns the response body. A caller constructs the
 * class with a Servicio, which carries the method name, URL, parameters and an error slot, plus a
 * session ID, then calls execute. execute runs ejecutarServicio, which fills resultado. Every
 * method except login carries the session ID twice: as a SessionID HTTP header and as a SOAP
 * header built by buildAuthHeader. Each failure is logged, its message is written into the
 * Servicio's error text and it is rethrown as DinaException, so callers can read either one.
 */
package com.bravodex.dinapaqreparto.utils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Se encarga de hacer las llamadas al servicio web.
 */
public class ConexionSw {

    /****************************************************************************/
    /************************* CONSTANTES ***************************************/
    /****************************************************************************/
    public static final String strTipoConexion = "ANDROID";
    /**
     * Used as the namespace of the request element and, joined with the method name, as the
     * SOAPAction passed to call.
     */
    private static final String NAMESPACE = "http://tempuri.org/";
    /**
     * Value of the service query parameter added to the URL: the login method gets servicioLogin,
     * and every other method gets servicioMovilidad.
     */
    private static final String servicioMovilidad = "MovilidadService";
    private static final String servicioLogin = "LoginService";

    /****************************************************************************/
    /************************** LISTA DE METODOS *********************************/
    /****************************************************************************/

    /**
     * Sincronizar desde la PDA hacia el servidor
     */
    public static final String METODO_SINCRONIZAR_PDA = "SincPDA3";

    /**
     * Se identifica el usuario en el servidor
     */
    public static final String METODO_LOGIN = "LoginMovilidad";

    /**
     * Cerrar sesión
     */
    public static final String METODO_LOGOUT = "Logout";

    /**
     * Sincronizar la fecha y hora con el servidor
     */
    public static final String METODO_SINCROINIZAR_FECHA_HORA = "SincFechaHora";

    /**
     * Descarga un acuse.
     */
    public static final String METODO_DESCARGAR_ACUSE = "DescargaAcuse";


    /****************************************************************************/
    /********************************* ATRIBUTOS ******************************/
    /****************************************************************************/

    /**
     * Resultado de la llamada al servicio
     */
    private SoapObject resultado;
    /**
     * Personalización de los datos del servicio (url, método, etc.)
     */
    private Servicio servicio;
    /**
     * ID de la sesión activa
     */
    private String sessionId;

    /**
     * Nothing is sent here. The same instance can be executed again, and each run overwrites
     * resultado.
     */
    public ConexionSw(Servicio servicio, String sessionId) {
        this.servicio = servicio;
        this.sessionId = sessionId;
    }

    /**
     * Returns null for the logout method, because ejecutarServicio sets resultado to null for it.
     * Every failure arrives as DinaException instead of a return value.
     */
    public SoapObject execute() throws DinaException {
        ejecutarServicio(this.servicio, this.sessionId);
        return this.resultado;
    }

    @SuppressWarnings("static-access")
    private void ejecutarServicio(Servicio servicio, String session_id) throws DinaException {
        LogManager.getInstance().logInfo("Ejecutando servicio " + servicio.getMetodo());
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        SoapObject request = new SoapObject(NAMESPACE, servicio.getMetodo());
        List<HeaderProperty> headerList = null;
        // Clears the error left by an earlier run, so a Servicio reused for several calls only
        // shows an error from the current one.
        servicio.setError("");
        // Login is the only method sent without session data, and headerList stays null for it.
        if (!servicio.getMetodo().equals(this.METODO_LOGIN)) {
            headerList = new ArrayList<HeaderProperty>();
            headerList.add(new HeaderProperty("SessionID", session_id));
            envelope.headerOut = new Element[1];
            envelope.headerOut[0] = buildAuthHeader(session_id);
        }
        // Properties are added in list order, and each value is sent as the string from toString.
        if (servicio.getParametros() != null && servicio.getParametros().size() > 0) {
            for (int i = 0; i < servicio.getParametros().size(); i++) {
                TipoParametro parametro = servicio.getParametros().get(i);
                request.addProperty(parametro.getId(), parametro.getValor().toString());
            }
        }

        // Switches ksoap2 to the encoding it uses for .NET services.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        // A null, empty or blank URL stops the call before any transport is built. The message is
        // both stored in servicio and thrown.
        if (servicio.getUrl() == null || servicio.getUrl().trim().equals("")) {
            LogManager.getInstance().logError("No esta configurada la conexion");
            servicio.setError("No esta configurada la conexion.");
            throw new DinaException("No esta configurada la conexion.");
        }

        HttpTransportSE androidHttpTransport = null;
        // A URL ending in soap gets the suffix ?service=..., while one already ending in soap?
        // gets only service=..., so no double question mark appears.
        String separador = "?";
        if (servicio.getUrl().endsWith("?")) {
            separador = "";
        }
        // The timeout is 1000 * 60 * 60 = 3,600,000 ms, one hour, for both services.
        if (servicio.getMetodo().equals(METODO_LOGIN)) {
            androidHttpTransport = new HttpTransportSE(servicio.getUrl() + separador + "service=" + servicioLogin, 1000 * 60 * 60);
        } else {
            androidHttpTransport = new HttpTransportSE(servicio.getUrl() + separador + "service=" + servicioMovilidad, 1000 * 60 * 60);
        }
        // Replaces the default XML declaration with one that states UTF-8.
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

        try {
            LogManager.getInstance().logInfo("HOST: " + androidHttpTransport.getHost() + ":" + androidHttpTransport.getPort()
                    + androidHttpTransport.getPath());

            try {
                // headerList adds the SessionID HTTP header next to the SOAP header built earlier.
                // For login it is null, so no extra header is sent.
                androidHttpTransport.call(NAMESPACE + servicio.getMetodo(), envelope, headerList);
                // The logout response body is never read. For every other method, bodyIn is cast
                // to SoapObject, and any failure of that cast falls to the generic catch below.
                if (!servicio.getMetodo().equals(METODO_LOGOUT)) {
                    this.resultado = (SoapObject) envelope.bodyIn;
                    LogManager.getInstance().logInfo("Registro recuperado.");
                } else {
                    this.resultado = null;
                }
            } catch (SocketTimeoutException e) {
                LogManager.getInstance().logError("No se ha podido establecer la conexion.", e);
                servicio.setError("No se ha podido establecer la conexion.");
                throw new DinaException("No se ha podido establecer la conexion.");
            } catch (IOException e) {
                LogManager.getInstance().logError("El servicio no responde.", e);
                servicio.setError("El servicio no responde.");
                throw new DinaException("El servicio no responde.");
            } catch (XmlPullParserException e) {
                LogManager.getInstance().logError("El servicio no interpreta la peticion.", e);
                if (e.getMessage() == null) {
                    servicio.setError("Error desconocido");
                    throw new DinaException("Error desconocido");
                } else if (e.getMessage().contains("EROSession")) {
                    // The session-expired DinaException is thrown to the caller, which must handle
                    // logging in again.
                    LogManager.getInstance().logWarning("Intentamos hacer login de nuevo()");
                    servicio.setError("La sesion ha expirado");
                    throw new DinaException("La sesion ha expirado");
                } else if (e.getMessage().contains("EROServer")) {
                    servicio.setError("Se ha producido un error en el servidor.");
                    throw new DinaException("Se ha producido un error en el servidor.");
                } else if (e.getMessage().contains("TEXT Exception")) {
                    servicio.setError("No se ha podido procesar la respuesta del servidor.");
                    throw new DinaException("No se ha podido procesar la respuesta del servidor.");
                } else {
                    servicio.setError(e.getMessage() + " || " + e.getCause());
                    throw new DinaException("No se ha podido establecer la conexion con el servicio.");
                }
            } catch (Exception e) {
                LogManager.getInstance().logError("El servicio tuvo un error no esperado.", e);
                servicio.setError("El servicio tuvo un error no esperado.");
                throw new DinaException("El servicio tuvo un error no esperado.");
            }
        } catch (MalformedURLException e) {
            LogManager.getInstance().logError("El servicio tuvo un error MalformedURLException.", e);
            servicio.setError("El servicio tuvo un error no esperado.");
            throw new DinaException("El servicio tuvo un error no esperado.");
        }
    }

    /**
     * Builds a ROClientIDHeader element in NAMESPACE with one child ID element whose text is s.
     * For example, session abc gives an ID with text abc. It is built once per request for every
     * method except login.
     */
    private Element buildAuthHeader(String s) {
        Element h = new Element().createElement(NAMESPACE, "ROClientIDHeader");

        Element nestedElement = new Element().createElement(NAMESPACE, "ID");
        nestedElement.addChild(Element.TEXT, s);
        h.addChild(Element.ELEMENT, nestedElement);
        return h;
    }

}
