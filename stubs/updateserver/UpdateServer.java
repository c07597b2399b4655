// Stand-in for the maker's update server (see README).
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

public class UpdateServer {
    public static volatile String lastReport;

    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/update", exchange -> reply(exchange, Arrays.stream(folder.listFiles())
                .filter(file -> file.getName().endsWith(".apk")).max(Comparator.comparingLong(File::lastModified))
                .map(apk -> ("http://" + exchange.getRequestHeaders().getFirst("Host") + "/apk/" + apk.getName()).getBytes())
                .orElse(null)));
        server.createContext("/apk/", exchange -> {
            File apk = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
            reply(exchange, apk.isFile() ? Files.readAllBytes(apk.toPath()) : null);
        });
        server.createContext("/report", exchange -> {
            System.out.println("report " + (lastReport = exchange.getRequestURI().getQuery()));
            reply(exchange, new byte[0]);
        });
        server.start();
        return server;
    }

    static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8029, new File(args.length > 1 ? args[1] : "."));
    }
}
