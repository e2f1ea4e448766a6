// Stand-in for the game's records server (a game's server, not rebuilt here): a small HTTP server on
// 127.0.0.1 with the three scripts the app posts to, keeping each player's row in memory.
//   PE_INS.php  stores the posted fields under "username" and answers 1;
//   PE_UPD.php  updates the row of "username" and answers 1 (0 when it has no such row);
//   PE_GET.php  answers the row of "username" as one JSON object, or an empty reply.
// Start it with: java -cp target/classes servidor.ServidorRecords [port]
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServidorRecords {
    static final String[] CAMPOS = {"PJ6", "PG6", "PP6", "PJ7", "PG7", "PP7", "PJ", "PG", "PP",
            "MejTmp6", "PerTmp6", "MejMov6", "PerMov6", "MejTmp7", "PerTmp7", "MejMov7", "PerMov7",
            "MejTmp", "PerTmp", "MejMov", "PerMov", "PtoTot"};

    /** username, then the fields posted for it */
    public final Map<String, Map<String, String>> filas = new ConcurrentHashMap<>();
    private final HttpServer server;

    public ServidorRecords(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/php/PE_INS.php", e -> {
            Map<String, String> f = formulario(e);
            filas.put(f.get("username"), f);
            responder(e, "1");
        });
        server.createContext("/php/PE_UPD.php", e -> {
            Map<String, String> f = formulario(e);
            responder(e, filas.replace(f.get("username"), f) != null ? "1" : "0");
        });
        server.createContext("/php/PE_GET.php", e -> {
            Map<String, String> fila = filas.get(formulario(e).get("username"));
            responder(e, fila == null ? "" : json(fila));
        });
        server.start();
    }

    /** The address to give the app: -Dpiramide.servidor=this */
    public String direccion() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void parar() {
        server.stop(0);
    }

    static Map<String, String> formulario(HttpExchange e) throws IOException {
        Map<String, String> f = new HashMap<>();
        String cuerpo = new String(e.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String par : cuerpo.split("&")) {
            int i = par.indexOf('=');
            if (i > 0) f.put(URLDecoder.decode(par.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
        }
        return f;
    }

    static String json(Map<String, String> fila) {
        StringBuilder sb = new StringBuilder("{\"Usuario\":\"")
                .append(fila.get("username").replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        for (String campo : CAMPOS) sb.append(",\"").append(campo).append("\":").append(Long.parseLong(fila.get(campo)));
        return sb.append('}').toString();
    }

    static void responder(HttpExchange e, String texto) throws IOException {
        byte[] b = texto.getBytes(StandardCharsets.UTF_8);
        e.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
        try (OutputStream out = e.getResponseBody()) {
            out.write(b);
        }
    }

    public static void main(String[] args) throws IOException {
        ServidorRecords s = new ServidorRecords(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Records server stand-in at " + s.direccion() + " (-Dpiramide.servidor=" + s.direccion() + ")");
    }
}
