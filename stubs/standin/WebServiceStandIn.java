// Stand-in for the company's SOAP web service (MyProcessService.svc/basic, namespace
// http://tempuri.org/) that the app calls through MSpeedWS. Answers SOAP 1.1 requests from a
// plain tab-separated data file (see service-data.txt), re-read at every request, and writes
// uploads to a folder. For local runs and tests only.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

public class WebServiceStandIn {
	private static final AtomicInteger uploadCounter = new AtomicInteger();

	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("usage: WebServiceStandIn PORT DATA-FILE UPLOAD-DIR");
			System.exit(2);
		}
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
		System.out.println("Web service stand-in listening on http://127.0.0.1:"
				+ server.getAddress().getPort() + "/MSpeedServices/MyProcessService.svc/basic");
		Thread.currentThread().join();
	}

	public static HttpServer start(int port, File data, File uploadDir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> handle(exchange, data, uploadDir));
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "web-service-stand-in");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server;
	}

	private static void handle(HttpExchange ex, File data, File uploadDir) throws IOException {
		try {
			if (!"POST".equals(ex.getRequestMethod())) {
				ex.getResponseHeaders().set("Allow", "POST");
				send(ex, 405, "");
				return;
			}
			String method;
			Map<String, String> params = new HashMap<>();
			try (InputStream in = ex.getRequestBody()) {
				Document doc = parse(in.readAllBytes());
				Element body = firstChild(doc.getDocumentElement(), "Body");
				Element call = body == null ? null : firstChild(body, null);
				if (call == null)
					throw new IllegalArgumentException("no SOAP Body or method element");
				method = call.getLocalName();
				for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
					if (n instanceof Element)
						params.put(n.getLocalName(), n.getTextContent());
			} catch (Exception e) {
				send(ex, 500, fault("s:Client", "Unreadable request: " + e.getMessage()));
				return;
			}
			String result;
			try {
				result = call(method, params, readData(data), uploadDir);
			} catch (IOException e) {
				send(ex, 500, fault("s:Server", "Data file unreadable: " + e.getMessage()));
				return;
			}
			if (result == null) {
				send(ex, 500, fault("s:Client", "Unknown method: " + method));
				return;
			}
			send(ex, 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
					+ "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
					+ "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
					+ escape(result) + "</" + method + "Result></" + method + "Response>"
					+ "</s:Body></s:Envelope>");
		} finally {
			ex.close();
		}
	}

	/** The method's answer, or null for an unknown method. */
	private static String call(String method, Map<String, String> p, Map<String, List<Map<String, String>>> d,
			File uploadDir) throws IOException {
		String account = p.getOrDefault("Account", ""), password = p.getOrDefault("Password", "");
		Map<String, String> user = findAccount(d, null, account, password);
		switch (method) {
		case "IsConnect":
			return "true";
		case "Authentication": {
			Map<String, String> boss = findAccount(d, "boss", p.getOrDefault("BossAccount", ""),
					p.getOrDefault("BossPassword", ""));
			Map<String, String> staff = findAccount(d, "staff", p.getOrDefault("EmployeeAccount", ""),
					p.getOrDefault("EmployeePassword", ""));
			if (boss == null || staff == null)
				return "帳號密碼錯誤";
			if (permissions(staff).isEmpty())
				return "無指派權限";
			return staff.getOrDefault("Name", "");
		}
		case "CheckPermission":
			return String.valueOf(user != null && permissions(user).contains(p.getOrDefault("Permission", "")));
		case "GetcomCustomerForAndroid":
			return user == null ? "" : dataSet(select(d, "comCustomer", "Flag", "1"));
		case "GetSupplyForAndroid":
			return user == null ? "" : dataSet(select(d, "comCustomer", "Flag", "2"));
		case "GetcomWareHouseForAndroid":
			return user == null ? "" : dataSet(section(d, "comWareHouse"));
		case "GetcomProductForAndroid":
			return user == null ? "" : dataSet(section(d, "comProduct"));
		case "GetcomProductClassForAndroid":
			return user == null ? "" : dataSet(section(d, "comProductClass"));
		case "GetcomPersonForAndroid":
			return user == null ? "" : dataSet(section(d, "comPerson"));
		case "GetParamsForAndroid":
			return user == null ? "" : dataSet(section(d, "comParams"));
		case "UploadOrderCustomerForAndroid":
			return user == null ? "" : dataSet(select(d, "comCustomer", "ID", p.getOrDefault("BarCode", "")));
		case "SearchAmountForAndroid":
			return user == null ? "" : dataSet(searchAmount(d, p.getOrDefault("BarCode", "")));
		case "UploadDocketForAndroid":
			return String.valueOf(user != null && upload(uploadDir, "docket", p, "Docket", "DocketDetail"));
		case "UploadOrderForAndroid":
			return String.valueOf(user != null && upload(uploadDir, "order", p, "Order", "OrderData"));
		default:
			return null;
		}
	}

	private static Map<String, String> findAccount(Map<String, List<Map<String, String>>> d, String role,
			String account, String password) {
		for (Map<String, String> row : section(d, "accounts"))
			if ((role == null || role.equalsIgnoreCase(row.getOrDefault("Role", "").trim()))
					&& account.equals(row.get("Account")) && password.equals(row.get("Password")))
				return row;
		return null;
	}

	private static List<String> permissions(Map<String, String> account) {
		List<String> list = new ArrayList<>();
		for (String s : account.getOrDefault("Permissions", "").split("[,，]"))
			if (!s.trim().isEmpty())
				list.add(s.trim());
		return list;
	}

	private static List<Map<String, String>> select(Map<String, List<Map<String, String>>> d, String table,
			String column, String value) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> row : section(d, table))
			if (value.equals(row.get(column)))
				rows.add(row);
		return rows;
	}

	private static List<Map<String, String>> searchAmount(Map<String, List<Map<String, String>>> d, String code) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> prod : section(d, "comProduct")) {
			if (!code.equalsIgnoreCase(prod.get("BarCodeID")) && !code.equalsIgnoreCase(prod.get("ProdID")))
				continue;
			for (Map<String, String> stock : select(d, "stock", "ProdID", prod.get("ProdID"))) {
				String house = stock.getOrDefault("WareHouseID", "");
				for (Map<String, String> w : select(d, "comWareHouse", "WareHouseID", house))
					house = w.getOrDefault("WareHouseName", house);
				Map<String, String> row = new LinkedHashMap<>();
				row.put("倉庫", house);
				row.put("產品名稱", prod.getOrDefault("ProdName", ""));
				row.put("庫存量", stock.getOrDefault("Quantity", ""));
				row.put("產品條碼", prod.getOrDefault("BarCodeID", ""));
				rows.add(row);
			}
		}
		return rows;
	}

	/** Writes <Upload><A>xml</A><B>xml</B></Upload> to a new file; false if a part is not XML. */
	private static boolean upload(File dir, String kind, Map<String, String> p, String a, String b)
			throws IOException {
		String first = stripDeclaration(p.getOrDefault(a, "")), second = stripDeclaration(p.getOrDefault(b, ""));
		try {
			parse(first.getBytes(StandardCharsets.UTF_8));
			parse(second.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			return false;
		}
		String content = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Upload><" + a + ">" + first + "</" + a
				+ "><" + b + ">" + second + "</" + b + "></Upload>\n";
		dir.mkdirs();
		String stamp = new SimpleDateFormat("yyyyMMdd-HHmmssSSS").format(new Date());
		File file;
		do {
			file = new File(dir, kind + "-" + stamp + "-" + uploadCounter.incrementAndGet() + ".xml");
		} while (!file.createNewFile());
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return true;
	}

	private static String stripDeclaration(String xml) {
		String s = xml.replaceFirst("^\uFEFF", "").trim();
		return s.startsWith("<?xml") && s.contains("?>") ? s.substring(s.indexOf("?>") + 2).trim() : s;
	}

	private static String dataSet(List<Map<String, String>> rows) {
		if (rows.isEmpty())
			return "<NewDataSet />";
		StringBuilder sb = new StringBuilder("<NewDataSet>");
		for (Map<String, String> row : rows) {
			sb.append("<Table>");
			for (Map.Entry<String, String> cell : row.entrySet())
				sb.append('<').append(cell.getKey()).append('>').append(escape(cell.getValue()))
						.append("</").append(cell.getKey()).append('>');
			sb.append("</Table>");
		}
		return sb.append("</NewDataSet>").toString();
	}

	private static List<Map<String, String>> section(Map<String, List<Map<String, String>>> d, String name) {
		return d.getOrDefault(name, new ArrayList<>());
	}

	/** Sections by name; each row maps the header's column names, in order, to cells ("" if missing). */
	static Map<String, List<Map<String, String>>> readData(File file) throws IOException {
		Map<String, List<Map<String, String>>> data = new HashMap<>();
		List<Map<String, String>> rows = null;
		String[] header = null;
		for (String line : new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\r?\n")) {
			line = line.replace("\uFEFF", "");
			if (line.startsWith("#") || line.trim().isEmpty())
				continue;
			if (line.startsWith("[") && line.trim().endsWith("]")) {
				rows = new ArrayList<>();
				data.put(line.trim().substring(1, line.trim().length() - 1).trim(), rows);
				header = null;
			} else if (rows != null && header == null) {
				header = line.split("\t", -1);
				for (int i = 0; i < header.length; i++)
					header[i] = header[i].trim();
			} else if (rows != null) {
				String[] cells = line.split("\t", -1);
				Map<String, String> row = new LinkedHashMap<>();
				for (int i = 0; i < header.length; i++)
					row.put(header[i], i < cells.length ? cells[i].trim() : "");
				rows.add(row);
			}
		}
		return data;
	}

	private static Document parse(byte[] xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder b = f.newDocumentBuilder();
		b.setErrorHandler(new DefaultHandler()); // throws instead of printing
		return b.parse(new ByteArrayInputStream(xml));
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		return null;
	}

	private static String fault(String code, String message) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><s:Fault>"
				+ "<faultcode>" + code + "</faultcode><faultstring>" + escape(message) + "</faultstring>"
				+ "</s:Fault></s:Body></s:Envelope>";
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("\r", "&#13;");
	}
}
