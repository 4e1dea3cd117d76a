// Stand-in for the resource download server, which can't be had: a plain HTTP server on this
// machine. GET /config answers a download config (see dk.torlatro.android.ConfigReader) naming
// every file of one folder with its size; GET /<file> answers that file. Start: see README
// (java stub.download.DownloadServer <folder> [port] [version]).
package stub.download;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public final class DownloadServer {
    private final File folder;
    private final String version;
    private HttpServer http;

    public DownloadServer(File folder, String version) {
        this.folder = folder;
        this.version = version;
    }

    /** Listens on 127.0.0.1:port (0 picks a free port) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** "version <version>", then "<name> <size>" for each plain file in the folder, by name. */
    String config() {
        StringBuilder sb = new StringBuilder("version ").append(version).append('\n');
        File[] files = folder.listFiles(File::isFile);
        Arrays.sort(files);
        for (File f : files) {
            if (!f.getName().startsWith(".")) {
                sb.append(f.getName()).append(' ').append(f.length()).append('\n');
            }
        }
        return sb.toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath();
        name = name.substring(name.lastIndexOf('/') + 1);
        byte[] body = null;
        if (!exchange.getRequestMethod().equals("GET")) {
            body = null;
        } else if (name.equals("config")) {
            body = config().getBytes(StandardCharsets.UTF_8);
        } else if (!name.startsWith(".") && new File(folder, name).isFile()) {
            body = Files.readAllBytes(new File(folder, name).toPath());
        }
        System.out.println("download " + exchange.getRequestURI() + (body == null ? " 404" : " " + body.length + " bytes"));
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stub.download.DownloadServer <folder> [port] [version]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8091;
        DownloadServer server = new DownloadServer(new File(args[0]), args.length > 2 ? args[2] : "1");
        System.out.println("download server on http://127.0.0.1:" + server.start(port) + "/config serving " + args[0]);
    }
}
