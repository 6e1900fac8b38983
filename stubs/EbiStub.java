/*
 * Stand-in for EBI's SRS search (wgetz) and dbfetch services, which cannot be reached here.
 * It answers the requests that the app's Rest class sends, computing every answer from the
 * taxonomy entries of a data file (stubs/taxonomy.txt, dbfetch's raw form: "LABEL : value"
 * lines, each entry ending in "//").
 *
 * Start it alone on 127.0.0.1:80:  java stubs/EbiStub.java [data file] [port]
 * The tests bring it up themselves (EbiStubListener); stubs/hosts sends EBI's host names here.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EbiStub {

	/** The SRS query: [<db>-<field>:"<term>"<op>"<term>"...] and the -lv maximum. */
	private static final Pattern SRS_QUERY = Pattern.compile("\\[\\w+-(\\w+):(.*)\\].*-lv (\\d+)");
	/** One quoted term and the operator before it: & is AND, | is OR. */
	private static final Pattern SRS_TERM = Pattern.compile("(^|[&|])\"([^\"]*)\"");

	/** Each entry's "LABEL : value" pairs, and its whole text, in file order. */
	private final List<List<String[]>> entries = new ArrayList<>();
	private final List<String> texts = new ArrayList<>();

	EbiStub(Path data) throws IOException {
		List<String[]> fields = new ArrayList<>();
		StringBuilder text = new StringBuilder();
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			text.append(line).append('\n');
			if (line.startsWith("//")) {
				entries.add(fields);
				texts.add(text.toString());
				fields = new ArrayList<>();
				text = new StringBuilder();
			} else {
				int colon = line.indexOf(':');
				if (colon > 0) {
					fields.add(new String[] {line.substring(0, colon).trim(), line.substring(colon + 1).trim()});
				}
			}
		}
	}

	public static void main(String[] args) throws IOException {
		start(Paths.get(args.length > 0 ? args[0] : "stubs/taxonomy.txt"),
				args.length > 1 ? Integer.parseInt(args[1]) : 80);
	}

	public static HttpServer start(Path data, int port) throws IOException {
		EbiStub stub = new EbiStub(data);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/srsbin/cgi-bin/wgetz", exchange -> reply(exchange, stub.search(query(exchange))));
		server.createContext("/Tools/dbfetch/dbfetch", exchange -> reply(exchange, stub.fetch(query(exchange))));
		server.start();
		return server;
	}

	private static String query(HttpExchange exchange) {
		String raw = exchange.getRequestURI().getRawQuery();
		return raw == null ? "" : URLDecoder.decode(raw, StandardCharsets.UTF_8);
	}

	private static void reply(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** SRS: one "ID:<id> SCIENTIFIC NAME:<name>" line a hit, at most -lv lines. */
	String search(String query) {
		StringBuilder out = new StringBuilder();
		Matcher srs = SRS_QUERY.matcher(query);
		if (!srs.find()) {
			return "";
		}
		List<String> operators = new ArrayList<>();
		List<Pattern> terms = new ArrayList<>();
		Matcher term = SRS_TERM.matcher(srs.group(2));
		while (term.find()) {
			operators.add(term.group(1));
			terms.add(termPattern(term.group(2)));
		}
		int max = Integer.parseInt(srs.group(3));
		int hits = 0;
		for (int i = 0; i < entries.size() && hits < max && !terms.isEmpty(); i++) {
			boolean result = matches(entries.get(i), srs.group(1), terms.get(0));
			for (int t = 1; t < terms.size(); t++) {
				boolean match = matches(entries.get(i), srs.group(1), terms.get(t));
				result = operators.get(t).equals("&") ? result && match : result || match;
			}
			if (result) {
				out.append("ID:").append(value(entries.get(i), "ID"))
						.append(" SCIENTIFIC NAME:").append(value(entries.get(i), "SCIENTIFIC NAME")).append('\n');
				hits++;
			}
		}
		return out.toString();
	}

	/** dbfetch: the raw text of the entry with that id, or nothing. */
	String fetch(String query) {
		for (String parameter : query.split("&")) {
			if (parameter.startsWith("id=")) {
				for (int i = 0; i < entries.size(); i++) {
					if (value(entries.get(i), "ID").equals(parameter.substring(3))) {
						return texts.get(i);
					}
				}
			}
		}
		return "";
	}

	/** A term matches a whole value, ignoring case; * is a wildcard. */
	private static Pattern termPattern(String term) {
		StringBuilder regex = new StringBuilder();
		String[] parts = term.split("\\*", -1);
		for (int i = 0; i < parts.length; i++) {
			regex.append(i > 0 ? ".*" : "").append(Pattern.quote(parts[i]));
		}
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
	}

	/** True when one value of the field matches the term. */
	private static boolean matches(List<String[]> entry, String field, Pattern pattern) {
		for (String[] labelValue : entry) {
			if (inField(labelValue[0], field) && pattern.matcher(labelValue[1]).matches()) {
				return true;
			}
		}
		return false;
	}

	/** The fields in RestStrings' division order: all, taxon (any name), spc, id, pid. */
	private static boolean inField(String label, String field) {
		switch (field) {
		case "all":
			return true;
		case "taxon":
			return label.contains("NAME");
		case "spc":
			return label.equals("SCIENTIFIC NAME");
		case "id":
			return label.equals("ID");
		case "pid":
			return label.equals("PARENT ID");
		default:
			return false;
		}
	}

	private static String value(List<String[]> entry, String label) {
		for (String[] labelValue : entry) {
			if (labelValue[0].equals(label)) {
				return labelValue[1];
			}
		}
		return "";
	}
}
