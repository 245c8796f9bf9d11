/*
 * Local server replacement of the remote merchant API that the app calls (it is not that service):
 * a small JDK HTTP server on 127.0.0.1 with its state in memory, answering each request in its own
 * family - mobile-acquiring JSON (responseEnvelope.ack), NVP (ACK), SOAP/XML (Ack), the OAuth login
 * forms, the here-API REST JSON, the reports' JSON and CSV, the feedback ticket's 201. The app
 * reaches it through res/raw/serverlist (url http://127.0.0.1:8642), AllServers building
 * <url>/<ApiName> for the named APIs and appending its own REST paths.
 *
 * Routing: the files of www/ by their path (Content); REST paths by pattern (HereApi, Reports,
 * images, feedback, the debug account picker); NVP by its METHOD; SOAP by the element in its body;
 * everything else by the last path segment, the API name.
 *
 * Start: LocalServer.start(port) / stop() from tests and the start launcher, or
 * main([port]) on its own (default port 8642); -Dlocalserver.log=true prints each request and its
 * status. Accounts: stubs/localserver/merchants.json; files served as they are: stubs/localserver/www.
 */
package localserver;

import com.google.gson.JsonArray;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import localserver.Store.Merchant;

import static localserver.Answer.obj;

public final class LocalServer {
    public static final int DEFAULT_PORT = 8642;

    /** The API names of the requests served since the start, in their order. */
    private static final List<String> sServed = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer sServer;
    private static ExecutorService sExecutor;
    private static Store sStore;

    private LocalServer() {
    }

    /**
     * Starts a fresh server (new state from the data file) on 127.0.0.1 at the port given (0 picks
     * a free one) and returns the port it listens on. A running server is stopped first.
     */
    public static synchronized int start(int port) throws IOException {
        stop();
        sStore = new Store();
        sServed.clear();
        sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        sExecutor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "localserver");
            t.setDaemon(true);
            return t;
        });
        sServer.setExecutor(sExecutor);
        sServer.createContext("/", LocalServer::exchange);
        sServer.start();
        return sServer.getAddress().getPort();
    }

    /** The running server's state (the tests read what it recorded). */
    static synchronized Store store() {
        return sStore;
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sExecutor.shutdownNow();
            sServer = null;
            sExecutor = null;
        }
    }

    /** The API names of the requests served since the start, in their order (the server's access log). */
    public static List<String> served() {
        synchronized (sServed) {
            return new ArrayList<String>(sServed);
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("localserver listening on http://127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    private static void exchange(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            Req r = Req.read(exchange);
            sServed.add(r.name);
            Store store = sStore;
            synchronized (store) {
                answer = route(store, r);
            }
        } catch (RuntimeException e) {
            answer = Answer.json(500, obj("errorCode", "520002", "errorType", "internal_error",
                    "message", "Internal error: " + e, "correlationId", Answer.correlationId()));
        }
        if (Boolean.getBoolean("localserver.log")) {
            System.out.println("localserver: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> "
                    + answer.status);
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        for (Map.Entry<String, String> h : answer.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        // A 304 carries no body.
        boolean body = answer.status != 304;
        exchange.sendResponseHeaders(answer.status, body ? answer.body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body) {
                out.write(answer.body);
            }
        }
    }

    static Answer route(Store s, Req r) {
        String path = r.path;
        Answer file = Content.file(s, r);
        if (file != null) {
            return file;
        }
        if (path.startsWith("/images/")) {
            return Account.image(s, r);
        }
        if (path.startsWith("/updates/")) {
            return "info".equals(r.name) ? Account.updateInfo(s) : Account.update(r);
        }
        if (path.contains("/v1/paypalhere/reporting/")) {
            return Reports.handle(s, r);
        }
        if (path.startsWith("/getAccount/")) {
            return Account.testAccount(s, path.split("/"));
        }
        if (path.contains("/support/feedback")) {
            return Account.feedback(s, r);
        }
        if (path.contains("/v1/tracking/events")) {
            return Answer.json(200, obj("status", "accepted"));
        }
        if (path.contains("/experimentation/treatments")) {
            return Answer.json(200, obj("treatments", new JsonArray()));
        }
        if (HereApi.owns(path)) {
            return HereApi.handle(s, r);
        }
        String method = r.param("METHOD");
        if (!method.isEmpty()) {
            return Sales.nvp(s, r, method);
        }
        if (r.isXml()) {
            String element = r.xmlElement();
            return element.startsWith("DeviceAuthenticateUser") ? Login.deviceAuthenticate(s, r)
                    : element.startsWith("DeviceInterrogation") ? Login.deviceInterrogation(r) : Account.gmCall(s, r);
        }
        switch (r.name) {
            case "PreAuthentication":
                return Login.preAuthentication(s, r);
            case "Authentication":
                return Login.authentication(s, r);
            case "AuthenticationChallenge":
                return Login.challenge(s, r);
            case "app_alerts":
                return Content.appAlerts(s, r);
            case "MiloProductSearch":
                return Content.miloSearch(s, r);
            case "SimpleUPCProduct":
                return Content.simpleUpc(s, r, "FetchProductByUPC");
            case "SimpleUPCImage":
                return Content.simpleUpc(s, r, "FetchImageByUPC");
            default:
                break;
        }
        String token = r.header("X-PAYPAL-DEVICE-AUTH-TOKEN");
        Merchant m = token == null ? null : s.sessions.get(token);
        if (m == null) {
            return Answer.fail("520003", "Authentication failed. API credentials are incorrect.");
        }
        Answer answer = Sales.handle(s, m, r);
        if (answer == null) {
            answer = Account.handle(s, m, r);
        }
        return answer != null ? answer : Answer.fail("580001", "Unknown API " + r.name);
    }
}
