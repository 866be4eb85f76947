/*
 * Stand-in for the provider's portal, which cannot be had here: an HTTP server on 127.0.0.1 at a
 * free port. A form post (mode, code_id) is answered from the data file stubs/portal/portal.json:
 * the object under the mode for a code_id it lists, else an error status with its message. A GET
 * serves the files beside the data file (images, subtitles). "{portal}" in the data stands for
 * this server's own address.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class PortalServer implements HttpHandler {
    private final HttpServer server;
    private final File dir;

    private PortalServer(File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public static PortalServer start() throws IOException {
        return new PortalServer(new File("stubs/portal"));
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        int code = 200;
        if (exchange.getRequestMethod().equals("POST")) {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            body = answer(form).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        } else {
            File file = new File(dir, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else {
                code = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String form) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2)
                fields.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
        }
        String mode = fields.get("mode");
        String data = new String(Files.readAllBytes(new File(dir, "portal.json").toPath()), StandardCharsets.UTF_8);
        try {
            JSONObject portal = new JSONObject(data.replace("{portal}", url()));
            JSONObject error = new JSONObject();
            JSONArray codeIds = portal.getJSONArray("code_ids");
            boolean known = false;
            for (int i = 0; i < codeIds.length(); i++)
                known |= codeIds.getString(i).equals(fields.get("code_id"));
            if (!known) {
                error.put("status", 403).put("message", "unknown code_id " + fields.get("code_id"));
            } else if (mode == null || !portal.has(mode) || mode.equals("code_ids")) {
                error.put("status", 404).put("message", "unknown mode " + mode);
            } else {
                return portal.getJSONObject(mode).toString();
            }
            return error.toString();
        } catch (JSONException e) {
            throw new IOException("bad data file: " + e.getMessage());
        }
    }
}
