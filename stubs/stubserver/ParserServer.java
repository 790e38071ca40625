/*
 * Stand-in for the article-parser service that ReadabilityClient calls, for tests and local runs:
 * a small HTTP server on this machine. GET /parser?url=<page> fetches that page, from this machine
 * only, and answers {"content": <html of its article, or of its body>}; 400 without a url, 403 for
 * a page elsewhere, 502 when the page can't be fetched.
 *
 * Run on its own: ParserServer [port]; the URL to give ReadabilityClient (system property
 * readability.url) is http://127.0.0.1:<port>/parser?token=
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;

public class ParserServer implements HttpHandler {

    private HttpServer mServer;

    /** Starts on 127.0.0.1 (port 0: any free port) and returns the URL ReadabilityClient needs. */
    public String start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/parser", this);
        mServer.start();
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/parser?token=";
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws Exception {
        System.out.println("Parser stand-in: " + new ParserServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8081));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            // The token parameter is never checked and the reply carries only content, whereas the
            // real parser service rejected requests without a valid token and also answered with
            // fields such as title and author.
            final String pageUrl = FeedbinServer.parseQuery(exchange.getRequestURI().getRawQuery()).get("url");
            if (pageUrl == null) {
                FeedbinServer.send(exchange, 400, "");
            } else if (!InetAddress.getByName(new URL(pageUrl).getHost()).isLoopbackAddress()) {
                FeedbinServer.send(exchange, 403, "");
            } else {
                final Document document;
                try {
                    document = Jsoup.connect(pageUrl).get();
                } catch (IOException e) {
                    FeedbinServer.send(exchange, 502, "");
                    return;
                }
                final Element article = document.selectFirst("article");
                final String content = (article != null ? article : document.body()).html();
                FeedbinServer.send(exchange, 200, new JSONObject().put("content", content).toString());
            }
        } catch (Exception e) {
            FeedbinServer.send(exchange, 400, "");
        } finally {
            exchange.close();
        }
    }
}
