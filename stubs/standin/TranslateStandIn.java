package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the web translation page that TranslateMe fetches (the real service can't be had
 * here). It answers on 127.0.0.1, and Java's http proxy setting sends the app's fixed URL to it.
 * Its "translation" is the text marked with the source and target languages from the query, e.g.
 * text=Hello&sl=en&tl=fr gives "[en>fr] Hello"; the phonetic is the text in capitals, and a page
 * whose text has no letters to put in capitals carries no phonetic element.
 */
public class TranslateStandIn {

	public static HttpServer start() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			Map<String, String> query = new HashMap<String, String>();
			for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			String text = query.get("text");
			String phonetic = text.toUpperCase();
			String page = "<html><body><div id=\"result_box\"><span>[" + escape(query.get("sl"))
					+ ">" + escape(query.get("tl")) + "] " + escape(text) + "</span></div>"
					+ (phonetic.equals(text) ? "" : "<div id=\"res-translit\">" + escape(phonetic)
							+ "</div>") + "</body></html>";
			byte[] body = page.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		return server;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
