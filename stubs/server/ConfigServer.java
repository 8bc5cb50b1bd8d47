// Stand-in for the host's config server (Constant.REQUEST_HOST), which can't be reached here.
// Run: java stubs/server/ConfigServer.java <port> <folder>
// GET or POST /system/config/configKey/<key> answers
// {"code":200,"msg":"{\"url\":\"<url of the file>\",\"md5\":\"<its md5>\"}"} when <folder>/<key>
// exists, and code 404 otherwise; GET /files/<key> serves that file with its length.
package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;

/**
 * Both contexts look keys up through fileFor, which accepts only a non-empty key naming a regular
 * file directly inside the folder, so a key containing a slash or .. gets a 404; the config answer
 * builds the file's URL from the request's Host header and gives the MD5 as lowercase hex.
 */
public class ConfigServer {
    private static final String CONFIG = "/system/config/configKey/";
    private static final String FILES = "/files/";

    public static void main(String[] args) throws Exception {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("config server on port " + server.getAddress().getPort() + " serving " + args[1]);
    }

    public static HttpServer start(int port, Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(CONFIG, exchange -> {
            String key = exchange.getRequestURI().getPath().substring(CONFIG.length());
            exchange.getRequestBody().readAllBytes();
            Path file = fileFor(folder, key);
            String body;
            if (file == null) {
                body = "{\"code\":404,\"msg\":\"no file for key " + key + "\"}";
            } else {
                String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + FILES + key;
                String msg = "{\"url\":\"" + url + "\",\"md5\":\"" + md5(file) + "\"}";
                body = "{\"code\":200,\"msg\":\"" + msg.replace("\"", "\\\"") + "\"}";
            }
            send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext(FILES, exchange -> {
            Path file = fileFor(folder, exchange.getRequestURI().getPath().substring(FILES.length()));
            if (file == null) {
                send(exchange, 404, new byte[0]);
            } else {
                send(exchange, 200, Files.readAllBytes(file));
            }
        });
        server.start();
        return server;
    }

    private static Path fileFor(Path folder, String key) {
        Path file = folder.resolve(key).normalize();
        return !key.isEmpty() && file.getParent().equals(folder.normalize()) && Files.isRegularFile(file) ? file : null;
    }

    private static String md5(Path file) throws IOException {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
