// Stand-in for the exchange-rate service at https://free.currencyconverterapi.com, which cannot be
// reached here. A small HTTP server on the loopback address that answers
// GET /api/v6/convert?q=FROM_TO&compact=ultra with {"FROM_TO":rate}, the rate worked out from the
// table in stubs/rates.properties (each currency's value in USD), and with {} for a code it does
// not know. ExchangeRateTask asks it when the system property itsme.rates.url holds its address.
package almetix.haze.itsme.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class RateServer {
    private static final String TABLE = "rates.properties";

    private final Properties valuesInUsd;

    private RateServer(Properties valuesInUsd) {
        this.valuesInUsd = valuesInUsd;
    }

    /**
     * Starts the server on the loopback address; port 0 takes any free port, which
     * getAddress().getPort() then tells. The table is read from stubs/rates.properties under the
     * working directory.
     */
    public static HttpServer start(int port) throws IOException {
        Properties table = new Properties();
        try (InputStream in = new FileInputStream("stubs/" + TABLE)) {
            table.load(in);
        }
        RateServer rates = new RateServer(table);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v6/convert", rates::answer);
        server.start();
        return server;
    }

    // Takes the port as its one argument and serves until the process is stopped.
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Rate server on http://127.0.0.1:" + server.getAddress().getPort()
                + " (run the app with -Ditsme.rates.url=http://127.0.0.1:" + server.getAddress().getPort() + ")");
    }

    private void answer(HttpExchange exchange) throws IOException {
        String body = "{}";
        String pair = queryValue(exchange.getRequestURI().getRawQuery(), "q");
        if (pair != null) {
            String[] codes = pair.split("_");
            if (codes.length == 2) {
                String from = valuesInUsd.getProperty(codes[0]);
                String to = valuesInUsd.getProperty(codes[1]);
                if (from != null && to != null) {
                    double rate = Double.parseDouble(from) / Double.parseDouble(to);
                    body = "{\"" + pair + "\":" + rate + "}";
                }
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // The value of name in a query such as "q=USD_EUR&compact=ultra", or null.
    private static String queryValue(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String part : query.split("&")) {
            if (part.startsWith(name + "=")) {
                return part.substring(name.length() + 1);
            }
        }
        return null;
    }
}
