/*
 * Stand-in for the "Hole in the Wall" class-registration server at https://sis.example/HoleInTheWall/,
 * from which the Gradebook's HitWDownloader downloads class rosters. Written from what that client
 * sends and expects: a log-in form, a log-in that hands out a session code through
 * InitializeContext("..."), a class-list form, and the class list itself in CSV.
 *
 * Run from the repository root as root (it listens on 127.0.0.1:443):
 *   java -cp stubs/target/classes holeinthewall.HoleInTheWall [roster file]
 * Log-ins are read from stubs/holeinthewall/users.txt and rosters from stubs/holeinthewall/rosters.txt
 * (or the file given), both anew on each request. On first start keytool makes a self-signed
 * certificate for sis.example in stubs/target/holeinthewall/server.p12, and the trust store
 * truststore.p12 (password changeit) and sis.example.pem beside it for the clients.
 */
package holeinthewall;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class HoleInTheWall implements HttpHandler
{
	static final String DATA_DIR = "stubs/holeinthewall";
	static final String STORE_DIR = "stubs/target/holeinthewall";
	static final String STORE_PASSWORD = "changeit";

	static final String LOGIN_PATH = "/HoleInTheWall/cgi-bin/sisget.pl";
	static final String LOGIN_QUERY = "/awosgnon";
	static final String LOGIN_ACTION = "sislogn.pl";
	static final String LOGIN_POST_PATH = "/HoleInTheWall/cgi-bin/sislogn.pl";
	static final String REQUEST_PATH = "/HoleInTheWall/forms/rwb150of.htm";
	static final String REQUEST_ACTION = "../cgi-bin/rwb150ol.pl";
	static final String LIST_PATH = "/HoleInTheWall/cgi-bin/rwb150ol.pl";

	/** The class-list columns; the data file holds TERM, subject, course and section, then the rest after CourseID. */
	static final String[] HEADINGS =
	{ "CourseID", "Name", "SID", "PrivFlag", "Hours", "GrdTyp", "Class", "PriCollege",
		"PriDegree", "PriMaj1", "PriMaj2", "SecColl", "SecDegr", "SecMaj1", "SecMaj2",
		"Status", "Phone", "Email" };
	static final int PHONE = 19, EMAIL = 20;

	private final File users;
	private final File rosters;
	private final SecureRandom random = new SecureRandom();
	/** Keys of log-in forms handed out and not yet posted. */
	private final Set<String> loginKeys = ConcurrentHashMap.newKeySet();
	/** Session codes handed out at log-in, with the user each belongs to. */
	private final Map<String, String> routerCodes = new ConcurrentHashMap<String, String>();

	public HoleInTheWall(File users, File rosters)
	{
		this.users = users;
		this.rosters = rosters;
	}

	public static void main(String[] args) throws Exception
	{
		File rosters = new File(args.length > 0 ? args[0] : DATA_DIR + "/rosters.txt");
		File keyStore = makeStores();

		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore))
		{
			ks.load(in, STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, STORE_PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/HoleInTheWall/", new HoleInTheWall(new File(DATA_DIR, "users.txt"), rosters));
		server.start();
		System.out.println("Hole in the Wall stand-in serving https://sis.example/HoleInTheWall/ on 127.0.0.1:443 from "
			+ rosters + "; trust store " + STORE_DIR + "/truststore.p12");
	}

	/**
	 * Makes the server's key store, its certificate and a trust store holding it, unless a
	 * trust store is there already.
	 */
	private static File makeStores() throws IOException, InterruptedException
	{
		File dir = new File(STORE_DIR);
		File keyStore = new File(dir, "server.p12");
		File cert = new File(dir, "sis.example.pem");
		File trustStore = new File(dir, "truststore.p12");
		if (!trustStore.exists())
		{
			dir.mkdirs();
			keyStore.delete();
			cert.delete();
			keytool("-genkeypair", "-alias", "sis.example", "-keyalg", "RSA", "-keysize", "2048",
				"-validity", "3650", "-dname", "CN=sis.example", "-ext", "SAN=dns:sis.example",
				"-keystore", keyStore.getPath(), "-storepass", STORE_PASSWORD);
			keytool("-exportcert", "-rfc", "-alias", "sis.example", "-keystore", keyStore.getPath(),
				"-storepass", STORE_PASSWORD, "-file", cert.getPath());
			keytool("-importcert", "-noprompt", "-alias", "sis.example", "-file", cert.getPath(),
				"-keystore", trustStore.getPath(), "-storepass", STORE_PASSWORD);
		}
		return keyStore;
	}

	private static void keytool(String... args) throws IOException, InterruptedException
	{
		List<String> command = new ArrayList<String>();
		command.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
		command.addAll(Arrays.asList(args));
		if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0)
		{
			throw new IOException("keytool failed: " + command);
		}
	}

	public void handle(HttpExchange ex) throws IOException
	{
		try
		{
			String path = ex.getRequestURI().getPath();
			boolean post = "POST".equals(ex.getRequestMethod());
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
			Map<String, String> form = post ? readForm(ex) : new HashMap<String, String>();

			if (!post && LOGIN_PATH.equals(path) && LOGIN_QUERY.equals(ex.getRequestURI().getQuery()))
			{
				reply(ex, 200, "text/html", loginPage(""));
			}
			else if (post && LOGIN_POST_PATH.equals(path))
			{
				reply(ex, 200, "text/html", login(form));
			}
			else if (!post && REQUEST_PATH.equals(path))
			{
				reply(ex, 200, "text/html", requestPage());
			}
			else if (post && LIST_PATH.equals(path))
			{
				classList(ex, form);
			}
			else
			{
				reply(ex, 404, "text/html", page("Not Found", "<p>No such page: " + escape(path) + "</p>\n"));
			}
		}
		catch (IOException | RuntimeException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			ex.close();
		}
	}

	/** A log-in form with a fresh key, which the log-in post must bring back. */
	private String loginPage(String message)
	{
		String key = newCode();
		loginKeys.add(key);
		return page("Hole in the Wall: Log In", message
			+ "<form method=\"post\" action=\"" + LOGIN_ACTION + "\">\n"
			+ "<input type=\"hidden\" name=\"loginkey\" value=\"" + key + "\">\n"
			+ "<input type=\"hidden\" name=\"nextform\" value=\"rwb150of\">\n"
			+ "User ID: <input type=\"text\" name=\"userid\" value=\"\"><br>\n"
			+ "PIN: <input type=\"password\" name=\"userpw\" value=\"\"><br>\n"
			+ "<input type=\"submit\" value=\"Log In\">\n"
			+ "</form>\n");
	}

	/** Checks a posted log-in; a good one gets a new session code, a bad one the form again. */
	private String login(Map<String, String> form) throws IOException
	{
		if (!loginKeys.remove(form.getOrDefault("loginkey", "")))
		{
			return loginPage("<p>Your log-in form has expired. Please log in again.</p>\n");
		}
		for (String[] user : read(users))
		{
			if (user[0].equals(form.get("userid")) && user[1].equals(form.get("userpw")))
			{
				String code = newCode();
				routerCodes.put(code, user[0]);
				return page("Hole in the Wall: Main Menu",
					"<script type=\"text/javascript\">\nInitializeContext(\"" + code + "\");\n</script>\n"
					+ "<p>Welcome, " + escape(user[2]) + ".</p>\n"
					+ "<p><a href=\"../forms/" + escape(form.getOrDefault("nextform", "rwb150of"))
					+ ".htm\">Class lists</a></p>\n");
			}
		}
		return loginPage("<p>Invalid user ID or PIN.</p>\n");
	}

	/** The class-list form; the term offered is the latest one in the rosters, the subjects theirs. */
	private String requestPage() throws IOException
	{
		TreeSet<String> terms = new TreeSet<String>();
		TreeSet<String> subjects = new TreeSet<String>();
		for (String[] row : read(rosters))
		{
			terms.add(row[0]);
			subjects.add(row[1]);
		}
		StringBuilder options = new StringBuilder();
		for (String subject : subjects)
		{
			options.append("<option value=\"A1").append(escape(subject)).append("\">")
				.append(escape(subject)).append("</option>\n");
		}
		return page("Hole in the Wall: Class List",
			"<form method=\"post\" action=\"" + REQUEST_ACTION + "\">\n"
			+ "<input type=\"hidden\" name=\"exemode\" value=\"FORM\">\n"
			+ "<input type=\"hidden\" name=\"routercode\" value=\"\">\n"
			+ "Term: <input type=\"text\" name=\"TERM\" value=\"" + (terms.isEmpty() ? "" : escape(terms.last())) + "\"><br>\n"
			+ "Subject: <select name=\"AUSubject\">\n" + options + "</select><br>\n"
			+ "Course: <input type=\"text\" name=\"CrsNumber\" value=\"\">\n"
			+ "Section: <input type=\"text\" name=\"CrsSectNr\" value=\"01\"><br>\n"
			+ "<input type=\"checkbox\" name=\"phoneOpt\" value=\"P1\"> Phone\n"
			+ "<input type=\"checkbox\" name=\"EmailOpt\" value=\"E1\" checked=\"checked\"> E-mail<br>\n"
			+ "<input type=\"submit\" value=\"Get List\">\n"
			+ "</form>\n");
	}

	/** Answers the class list in CSV for a session code handed out here, with exemode DO. */
	private void classList(HttpExchange ex, Map<String, String> form) throws IOException
	{
		if (!routerCodes.containsKey(form.getOrDefault("routercode", "")))
		{
			reply(ex, 200, "text/html", page("Hole in the Wall: Session Expired",
				"<p>Your session has expired. Please <a href=\"sisget.pl?" + LOGIN_QUERY + "\">log in</a> again.</p>\n"));
			return;
		}
		if (!"DO".equals(form.get("exemode")))
		{
			reply(ex, 200, "text/html", requestPage());
			return;
		}
		StringBuilder csv = new StringBuilder(String.join(",", HEADINGS)).append("\r\n");
		for (String[] row : read(rosters))
		{
			if (row[0].equals(form.get("TERM")) && ("A1" + row[1]).equals(form.get("AUSubject"))
				&& row[2].equals(form.get("CrsNumber")) && row[3].equals(form.get("CrsSectNr")))
			{
				if (form.getOrDefault("phoneOpt", "").isEmpty())
				{
					row[PHONE] = "";
				}
				if (form.getOrDefault("EmailOpt", "").isEmpty())
				{
					row[EMAIL] = "";
				}
				csv.append(csv(row[1] + " " + row[2]));
				for (int i = 4; i < row.length; i++)
				{
					csv.append(',').append(csv(row[i]));
				}
				csv.append("\r\n");
			}
		}
		reply(ex, 200, "text/csv", csv.toString());
	}

	/** The lines of a data file split at '|', leaving out blank lines and '#' comments. */
	private static List<String[]> read(File file) throws IOException
	{
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
		{
			if (!line.trim().isEmpty() && !line.startsWith("#"))
			{
				rows.add(line.split("\\|", -1));
			}
		}
		return rows;
	}

	private static Map<String, String> readForm(HttpExchange ex) throws IOException
	{
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String pair : body.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
			{
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private String newCode()
	{
		byte[] bytes = new byte[12];
		random.nextBytes(bytes);
		StringBuilder code = new StringBuilder();
		for (byte b : bytes)
		{
			code.append(String.format("%02X", b));
		}
		return code.toString();
	}

	private static String page(String title, String body)
	{
		return "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n"
			+ "<html>\n<head>\n<title>" + escape(title) + "</title>\n</head>\n<body>\n"
			+ "<h2>" + escape(title) + "</h2>\n" + body + "</body>\n</html>\n";
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * A CSV field, quoted when it holds a comma, quote, backslash or line break; inside quotes a
	 * quote or backslash is escaped with a backslash, as the client's CSV parser reads it.
	 */
	private static String csv(String field)
	{
		if (field.contains(",") || field.contains("\"") || field.contains("\\") || field.contains("\n") || field.contains("\r"))
		{
			return "\"" + field.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
		}
		return field;
	}

	private static void reply(HttpExchange ex, int status, String type, String text) throws IOException
	{
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
	}
}
