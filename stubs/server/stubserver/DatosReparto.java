// Stands in for the carrier's SOAP service (its data side): the drivers, shipments, pickups, messages, acknowledgements
// and settings read from a plain XML data file, the rows' versions, and the sync document of SincPDA3.
package stubserver;

import java.io.File;
import java.io.StringReader;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Data file (root DATOS, all values in attributes; the text "{HOY}" in any value is sent as today's MM/dd/yyyy):
 * <pre>
 * &lt;DATOS VERSION_APP='0.00.01' DIAS_ULT_SINC='15'&gt;
 *   &lt;REPARTIDOR AGENCIA='000001' CODIGO='34' PASS='1234' NOMBRE='...' B_LLAMAR='1' [ERROR='2|3'] [VERSION_APP='...': this driver's]&gt;
 *     &lt;ENVIOS U_GUID='{...}' .../&gt; &lt;RECOGIDAS U_GUID='{...}' .../&gt; &lt;REP_MENSAJES U_GUID='{...}' .../&gt;   (that driver's rows)
 *   &lt;/REPARTIDOR&gt;
 *   &lt;ENVIOS .../&gt; &lt;RECOGIDAS .../&gt;             (directly under DATOS: not assigned; a driver can ask for them)
 *   &lt;ACUSE V_ENVIO='cargo+ori+albaran' U_GUID='{...}' V_TIPO_FICHERO='pdf'&gt;Base64 of the file&lt;/ACUSE&gt;
 *   &lt;VAR_GEN U_GUID='{...}' V_NOM='EstAsigRep' V_VALOR='AR'/&gt; ...  (any other element: a settings row sent to every driver)
 * &lt;/DATOS&gt;
 * </pre>
 * Rows go to the app as they are, under their element name, keyed by U_GUID. Every change of a row gets the next
 * version; the app's SIS_VERSION (CONS) says which versions it already has.
 */
class DatosReparto {

	/** A row of a table; owner "*" = settings (every driver), null = not assigned, else "agency/code". */
	static class Fila {
		final String tabla;
		String dueno;
		Map<String, String> atr;
		long version;
		boolean borrada;

		Fila(String tabla, String dueno, Map<String, String> atr) {
			this.tabla = tabla;
			this.dueno = dueno;
			this.atr = atr;
		}
	}

	String versionApp = "";
	String diasUltSinc = "0";
	final Map<String, Map<String, String>> repartidores = new LinkedHashMap<>();
	final List<Map<String, String>> acuses = new ArrayList<>();
	private final List<Fila> filas = new ArrayList<>();
	private long contador;

	/** Reads the data file; rows that are new, changed or gone since the last load get a new version. */
	synchronized void cargar(File fichero) throws Exception {
		Element raiz = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(fichero).getDocumentElement();
		versionApp = raiz.getAttribute("VERSION_APP");
		diasUltSinc = raiz.getAttribute("DIAS_ULT_SINC");
		repartidores.clear();
		acuses.clear();
		List<Fila> nuevas = new ArrayList<>();
		for (Element e : hijos(raiz)) {
			String nombre = e.getTagName();
			if (nombre.equals("REPARTIDOR")) {
				String clave = e.getAttribute("AGENCIA") + "/" + e.getAttribute("CODIGO");
				repartidores.put(clave, atributos(e));
				for (Element h : hijos(e)) {
					nuevas.add(new Fila(h.getTagName(), clave, atributos(h)));
				}
			} else if (nombre.equals("ACUSE")) {
				Map<String, String> acuse = atributos(e);
				acuse.put("B_FICHERO", e.getTextContent().replaceAll("\\s", ""));
				acuses.add(acuse);
			} else {
				boolean reparto = nombre.equals("ENVIOS") || nombre.equals("RECOGIDAS");
				nuevas.add(new Fila(nombre, reparto ? null : "*", atributos(e)));
			}
		}
		List<Fila> vivas = new ArrayList<>();
		for (Fila n : nuevas) {
			Fila v = buscar(n.tabla, n.atr.get("U_GUID"));
			if (v == null || !Objects.equals(v.dueno, n.dueno)) {
				if (v != null) {
					marcar(v).borrada = true;
				}
				filas.add(marcar(n));
				vivas.add(n);
			} else {
				if (!v.atr.equals(n.atr)) {
					marcar(v).atr = n.atr;
				}
				vivas.add(v);
			}
		}
		for (Fila f : filas) {
			if (!f.borrada && !vivas.contains(f)) {
				marcar(f).borrada = true;
			}
		}
	}

	/**
	 * Handles one strPDA upload of a driver: records its nodes, applies what they imply and returns the
	 * download document (strServ).
	 */
	synchronized String sincronizar(String repartidor, String strPDA, List<ServidorSoap.Upload> subidas) throws Exception {
		Element doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(strPDA))).getDocumentElement();
		StringBuilder borrados = new StringBuilder();
		StringBuilder errores = new StringBuilder();
		Map<String, Long> cons = new HashMap<>();
		boolean imagenes = false;
		for (Element seccion : hijos(doc)) {
			for (Element nodo : hijos(seccion)) {
				if (seccion.getTagName().equals("CONS")) {
					String v = nodo.getAttribute("V_NOM_TABLA").equals("ENVIOS") ? "RV_VERSION_ENV"
							: nodo.getAttribute("V_NOM_TABLA").equals("RECOGIDAS") ? "RV_VERSION_REC" : "RV_VERSION";
					cons.put(nodo.getAttribute("V_NOM_TABLA"), aNumero(nodo.getAttribute(v)));
					continue;
				}
				List<Element> lista = List.of(nodo);
				if (nodo.getTagName().equals("SINC_IMAGENES")) {
					imagenes = true;
					lista = hijos(nodo);
				}
				for (Element e : lista) {
					subidas.add(new ServidorSoap.Upload(e.getTagName(), atributos(e)));
					if (seccion.getTagName().equals("MOD")) {
						aplicar(repartidor, e, errores);
						if (!e.getAttribute("U_GUID").isEmpty()) {
							borrados.append(nodoXml(e.getTagName(), sinImagen(atributos(e))));
						}
					}
				}
			}
		}
		StringBuilder mod = new StringBuilder();
		if (!imagenes) {
			Map<String, Boolean> tablas = new LinkedHashMap<>();
			tablas.put("ENVIOS", true);
			tablas.put("RECOGIDAS", true);
			tablas.put("REP_MENSAJES", true);
			// Settings first, so VAR_GEN is there when the app stores the shipments.
			for (String dueno : new String[] { "*", repartidor }) {
				for (Fila f : filas) {
					if (!dueno.equals(f.dueno)) {
						continue;
					}
					tablas.put(f.tabla, true);
					long conocida = cons.getOrDefault(f.tabla, 0L);
					// A version above ours comes from an earlier run of this server: send everything.
					if (f.version > (conocida > contador ? 0 : conocida)) {
						Map<String, String> atr = f.atr;
						if (f.borrada) {
							atr = Map.of("U_GUID", f.atr.get("U_GUID"));
						}
						(f.borrada ? borrados : mod).append(nodoXml(f.tabla, atr));
					}
				}
			}
			for (String tabla : tablas.keySet()) {
				Map<String, String> v = new LinkedHashMap<>();
				v.put("V_NOM_TABLA", tabla);
				String c = String.valueOf(contador);
				if (tabla.equals("ENVIOS") || tabla.equals("RECOGIDAS")) {
					String s = tabla.equals("ENVIOS") ? "ENV" : "REC";
					for (String sufijo : new String[] { "", "_EST", "_INC", "_SEG_DIR" }) {
						v.put("RV_VERSION_" + s + sufijo, c);
					}
				} else {
					v.put("RV_VERSION", c);
				}
				mod.append(nodoXml("SIS_VERSION", v));
			}
		}
		String xml = "<SINCRONIZACION><BORRADOS>" + borrados + "</BORRADOS><MOD>" + mod + "</MOD>";
		if (errores.length() > 0) {
			xml += "<ERROR_AUTO_ASIG_REP>" + errores + "</ERROR_AUTO_ASIG_REP>";
		}
		return (xml + "</SINCRONIZACION>").replace("{HOY}", LocalDate.now().format(DateTimeFormatter.ofPattern("MM/dd/yyyy")));
	}

	/** The state change an uploaded node implies. */
	private void aplicar(String repartidor, Element e, StringBuilder errores) {
		String guid = e.getAttribute("U_GUID");
		switch (e.getTagName()) {
		case "SINC_ENTREGA_ENVIOS":
			cambiar(buscar("ENVIOS", guid), "V_COD_TIPO_EST", varGen("EstEntrRep"));
			break;
		case "SINC_ENVIOS_INCIDENCIA":
			cambiar(buscar("ENVIOS", e.getAttribute("U_GUID_ENV")), "V_COD_TIPO_EST", varGen("EstCrearInci"), "V_COD_TIPO_INC", e.getAttribute("V_COD"));
			break;
		case "SINC_RECOGIDAS_LEIDAS":
			cambiar(buscar("RECOGIDAS", guid), "V_COD_TIPO_EST", varGen("EstLeidoRep"));
			break;
		case "SINC_RECOGIDAS_REALIZADAS":
			cambiar(buscar("RECOGIDAS", guid), "V_COD_TIPO_EST", varGen("EstReaRep"));
			break;
		case "SINC_RECOGIDAS_INCIDENCIA":
			cambiar(buscar("RECOGIDAS", e.getAttribute("U_GUID_REC")), "V_COD_TIPO_EST", varGen("EstCrearInciR"), "V_COD_TIPO_INC", e.getAttribute("V_COD"));
			break;
		case "SINC_MENSAJES_LEIDOS":
			cambiar(buscar("REP_MENSAJES", guid), "B_LEIDO", "1");
			break;
		case "SINC_AUTO_ASIGNA_REP_ENVIO":
		case "SINC_AUTO_ASIGNA_REP_RECOGIDA":
			boolean envio = e.getTagName().endsWith("ENVIO");
			String codigo = envio ? e.getAttribute("V_COD_ENV") : e.getAttribute("V_COD_REC");
			Fila libre = null;
			for (Fila f : filas) {
				String cod = envio ? f.atr.get("V_COD_AGE_CARGO") + f.atr.get("V_COD_AGE_ORI") + f.atr.get("V_ALBARAN") : f.atr.get("V_COD");
				if (!f.borrada && f.dueno == null && f.tabla.equals(envio ? "ENVIOS" : "RECOGIDAS") && codigo.startsWith(cod)) {
					libre = f;
				}
			}
			if (libre == null) {
				Map<String, String> error = Map.of("V_DES_ERROR", (envio ? "Envio " : "Recogida ") + codigo + " no disponible para asignar");
				errores.append(nodoXml(e.getTagName() + "_ERROR", error));
			} else {
				libre.dueno = repartidor;
				cambiar(libre, "V_COD_TIPO_EST", varGen(envio ? "EstAsigRep" : "EstAsigRepR"));
			}
			break;
		default:
		}
	}

	synchronized Map<String, String> acuse(String envio) {
		for (Map<String, String> a : acuses) {
			if (envio.equals(a.get("V_ENVIO"))) {
				return a;
			}
		}
		return null;
	}

	/** The live row of a table with this GUID, braces and case aside. */
	private Fila buscar(String tabla, String guid) {
		for (Fila f : filas) {
			if (!f.borrada && f.tabla.equals(tabla) && sinLlaves(f.atr.get("U_GUID")).equalsIgnoreCase(sinLlaves(guid))) {
				return f;
			}
		}
		return null;
	}

	private void cambiar(Fila f, String... valores) {
		if (f != null) {
			Map<String, String> atr = new LinkedHashMap<>(f.atr);
			for (int i = 0; i < valores.length; i += 2) {
				atr.put(valores[i], valores[i + 1]);
			}
			marcar(f).atr = atr;
		}
	}

	private Fila marcar(Fila f) {
		f.version = ++contador;
		return f;
	}

	private String varGen(String nombre) {
		for (Fila f : filas) {
			if (!f.borrada && f.tabla.equals("VAR_GEN") && nombre.equals(f.atr.get("V_NOM"))) {
				return f.atr.get("V_VALOR");
			}
		}
		return "";
	}

	private static Map<String, String> sinImagen(Map<String, String> atr) {
		atr.keySet().removeIf(k -> k.startsWith("T_"));
		return atr;
	}

	private static String sinLlaves(String guid) {
		return guid == null ? "" : guid.replace("{", "").replace("}", "");
	}

	private static long aNumero(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String nodoXml(String nombre, Map<String, String> atr) {
		StringBuilder sb = new StringBuilder("<").append(nombre);
		for (Map.Entry<String, String> a : atr.entrySet()) {
			sb.append(' ').append(a.getKey()).append("='").append(ServidorSoap.escapar(a.getValue())).append('\'');
		}
		return sb.append("/>").toString();
	}

	static List<Element> hijos(Node padre) {
		List<Element> lista = new ArrayList<>();
		for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				lista.add((Element) n);
			}
		}
		return lista;
	}

	static Map<String, String> atributos(Element e) {
		Map<String, String> atr = new LinkedHashMap<>();
		NamedNodeMap m = e.getAttributes();
		for (int i = 0; i < m.getLength(); i++) {
			atr.put(m.item(i).getNodeName(), m.item(i).getNodeValue());
		}
		return atr;
	}
}
