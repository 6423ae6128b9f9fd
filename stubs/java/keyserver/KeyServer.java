// Stand-in for the CD-key server: answers each POST of CDKeyRequestServer with
// {"status", "chgpt", "reason"}. It holds no key of its own; only addKey gives it one,
// which is accepted once with its charge point. Every other key is refused.
package keyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class KeyServer {
    private final Map<String, Integer> keys = new ConcurrentHashMap<String, Integer>();
    private final HttpServer server;

    public KeyServer(String url) throws IOException {
        URI uri = URI.create(url);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] answer;
                try {
                    String cdKey = new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next()).getString("cdkey");
                    Integer chgPt = keys.remove(cdKey);
                    JSONObject result = new JSONObject();
                    result.put("status", chgPt != null);
                    result.put("chgpt", chgPt != null ? chgPt : -1);
                    if (chgPt == null) result.put("reason", "The key is invalid!");
                    answer = result.toString().getBytes("UTF-8");
                } catch (Exception e) {
                    throw new IOException(e);
                }
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
    }

    public void addKey(String cdKey, int chgPt) {
        keys.put(cdKey, chgPt);
    }

    public void stop() {
        server.stop(0);
    }
}
