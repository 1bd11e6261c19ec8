// Stands in for the carrier's SOAP service: LoginMovilidad (LoginService), Logout, SincFechaHora, SincPDA3 and
// DescargaAcuse (MovilidadService) over SOAP 1.2 on 127.0.0.1, plus the update zip by plain HTTP GET.
// JDK only (com.sun.net.httpserver, DOM). Data: see DatosReparto. Run: java stubserver.ServidorSoap <data file> [port]
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ServidorSoap {

	/** One uploaded node of strPDA (a SINC_* row, an image node, or an ENVIO of ORDEN_REP) and its attributes. */
	public record Upload(String name, Map<String, String> attributes) {
	}

	/** One SOAP call received: method and parameters by name. */
	public record Call(String method, Map<String, String> params) {
	}

	private static final String ENV = "http://www.w3.org/2003/05/soap-envelope";
	private static final String APK = "/apk/DinapaqImpReparto.zip";

	private final DatosReparto datos = new DatosReparto();
	/** Session id to driver ("agency/code"). */
	private final Map<String, String> sesiones = new HashMap<>();
	private final List<Upload> subidas = new ArrayList<>();
	private final List<Call> llamadas = new ArrayList<>();
	private HttpServer servidor;

	public static void main(String[] args) throws Exception {
		int puerto = new ServidorSoap().start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("SOAP stand-in at http://127.0.0.1:" + puerto + "/soap");
	}

	/** Loads the data file and listens on 127.0.0.1; port 0 takes a free one. Returns the bound port. */
	public int start(File datosFichero, int puerto) throws Exception {
		datos.cargar(datosFichero);
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		servidor.createContext("/", this::atender);
		servidor.start();
		return servidor.getAddress().getPort();
	}

	public void stop() {
		servidor.stop(0);
	}

	/** Base URL for the app's configuration. */
	public String getUrl() {
		return "http://127.0.0.1:" + servidor.getAddress().getPort() + "/soap";
	}

	/** Reads the data file again: the rows it adds, changes or leaves out go to the app at its next sync. */
	public void reload(File datosFichero) throws Exception {
		datos.cargar(datosFichero);
	}

	/** Every session becomes unknown, as when it expires. */
	public synchronized void expireSessions() {
		sesiones.clear();
	}

	public synchronized List<Upload> getUploads() {
		return new ArrayList<>(subidas);
	}

	public synchronized List<Call> getCalls() {
		return new ArrayList<>(llamadas);
	}

	private void atender(HttpExchange ex) throws IOException {
		try {
			if (ex.getRequestMethod().equals("GET")) {
				if (ex.getRequestURI().getPath().equals(APK)) {
					responder(ex, 200, "application/zip", zipApk());
				} else {
					responder(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				}
				return;
			}
			byte[] cuerpo = ex.getRequestBody().readAllBytes();
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element sobre = f.newDocumentBuilder().parse(new ByteArrayInputStream(cuerpo)).getDocumentElement();
			String sesion = ex.getRequestHeaders().getFirst("SessionID");
			Element peticion = null;
			for (Element parte : DatosReparto.hijos(sobre)) {
				for (Element e : DatosReparto.hijos(parte)) {
					if (parte.getLocalName().equals("Body") && peticion == null) {
						peticion = e;
					} else if (parte.getLocalName().equals("Header") && e.getLocalName().equals("ROClientIDHeader") && sesion == null) {
						sesion = e.getTextContent().trim();
					}
				}
			}
			Map<String, String> parametros = new LinkedHashMap<>();
			for (Element p : DatosReparto.hijos(peticion)) {
				parametros.put(p.getLocalName(), p.getTextContent());
			}
			String query = ex.getRequestURI().getQuery();
			String respuesta = procesar(query == null ? "" : query, peticion.getLocalName(), parametros, sesion);
			responder(ex, 200, "application/soap+xml; charset=utf-8", sobre(respuesta));
		} catch (Exception e) {
			String motivo = e.getMessage() != null && e.getMessage().startsWith("ERO") ? e.getMessage() : "EROServerError: " + e;
			responder(ex, 500, "application/soap+xml; charset=utf-8", sobre("<soap:Fault><soap:Code><soap:Value>soap:Receiver</soap:Value></soap:Code>"
					+ "<soap:Reason><soap:Text xml:lang='en'>" + escapar(motivo) + "</soap:Text></soap:Reason></soap:Fault>"));
		}
	}

	private synchronized String procesar(String query, String metodo, Map<String, String> p, String sesion) throws Exception {
		llamadas.add(new Call(metodo, p));
		boolean login = metodo.equals("LoginMovilidad");
		if (!query.contains("service=" + (login ? "LoginService" : "MovilidadService"))) {
			throw new IllegalArgumentException("EROServerError: " + metodo + " is not served at ?" + query);
		}
		if (login) {
			Map<String, String> r = datos.repartidores.get(p.get("strCodAge") + "/" + p.get("strCodRep"));
			String error = r == null || !r.get("PASS").equals(p.get("strPass")) ? "1" : r.getOrDefault("ERROR", "");
			String id = "";
			if (error.isEmpty()) {
				id = UUID.randomUUID().toString();
				sesiones.put(id, p.get("strCodAge") + "/" + p.get("strCodRep"));
			}
			return respuesta(metodo, "Result", String.valueOf(error.isEmpty()), "strSesion", id,
					"strURLApkTMobA", "http://127.0.0.1:" + servidor.getAddress().getPort() + APK,
					"boLlamarPDA", r == null ? "0" : r.getOrDefault("B_LLAMAR", "0"), "strNomRep", r == null ? "" : r.get("NOMBRE"),
					"strVersionTMobA", r == null ? datos.versionApp : r.getOrDefault("VERSION_APP", datos.versionApp), "intNumDiasUltSinc", datos.diasUltSinc, "strError", error.isEmpty() ? "0" : error);
		}
		String repartidor = sesiones.get(sesion);
		if (repartidor == null) {
			throw new IllegalStateException("EROSessionNotFound: session " + sesion + " not found");
		}
		switch (metodo) {
		case "Logout":
			sesiones.remove(sesion);
			return respuesta(metodo);
		case "SincFechaHora":
			return respuesta(metodo, "Result", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
		case "SincPDA3":
			return respuesta(metodo, "strServ", datos.sincronizar(repartidor, p.get("strPDA"), subidas));
		case "DescargaAcuse":
			Map<String, String> a = datos.acuse(p.get("strEnvio"));
			return a == null ? respuesta(metodo)
					: respuesta(metodo, "uGuidOut", a.get("U_GUID"), "bFicheroOut", a.get("B_FICHERO"), "vTipoFicheroOut", a.get("V_TIPO_FICHERO"));
		default:
			throw new IllegalArgumentException("EROServerError: unknown method " + metodo);
		}
	}

	/** The method's response element with one child per name/value pair (text, no xsi:type). */
	private static String respuesta(String metodo, String... valores) {
		StringBuilder sb = new StringBuilder("<" + metodo + "Response xmlns='http://tempuri.org/'>");
		for (int i = 0; i < valores.length; i += 2) {
			sb.append('<').append(valores[i]).append('>').append(escapar(valores[i + 1])).append("</").append(valores[i]).append('>');
		}
		return sb.append("</").append(metodo).append("Response>").toString();
	}

	private static byte[] sobre(String cuerpo) {
		return ("<?xml version='1.0' encoding='utf-8'?><soap:Envelope xmlns:soap='" + ENV + "'><soap:Body>" + cuerpo
				+ "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
	}

	/** A zip holding DinapaqImpReparto.apk, itself a small zip with a placeholder manifest. */
	private static byte[] zipApk() throws IOException {
		byte[] apk = zip("AndroidManifest.xml", "<manifest package='com.bravodex.dinapaqimpreparto'/>".getBytes(StandardCharsets.UTF_8));
		return zip("DinapaqImpReparto.apk", apk);
	}

	private static byte[] zip(String nombre, byte[] contenido) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(bos)) {
			zos.putNextEntry(new ZipEntry(nombre));
			zos.write(contenido);
			zos.closeEntry();
		}
		return bos.toByteArray();
	}

	private static void responder(HttpExchange ex, int estado, String tipo, byte[] cuerpo) throws IOException {
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(estado, cuerpo.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(cuerpo);
		}
	}

	static String escapar(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}
}
