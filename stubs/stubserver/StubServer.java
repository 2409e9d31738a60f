// Stand-in for the servers the app talks to and that cannot be had here: the REST server
// (rest/v1), the two OAuth2 sign-in services (the login host and the ParnasSys IdP), the IdP's
// REST host, the environment list and the upload store. It serves them on 127.0.0.1 and a free
// port with the JDK's HttpServer, keeps its state in memory (StubStore, filled from seed.json
// beside this file) and reads and writes every body with the app's own ObjectMapper and contract
// classes.
//
// Start it, then point the app at it: Constants.setEnvironment(server.environment()) and the
// dispensers' resetEnvironment().
package stubserver;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.cobra.restcontract.http.ResponseRange;
import nl.brabezo.cobra.restcontract.model.ErrorReport;
import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.parrocomlib.model.ParroEnvironment;
import nl.brabezo.geon.parrocomlib.rest.JacksonObjectMapperFactory;

public class StubServer {

    /** Path prefixes of the hosts the environment names; each ParroEnvironment URL is base + prefix. */
    static final String REST = "/rest/v1/";
    static final String LOGIN_HOST = "/login";
    static final String LOGIN = LOGIN_HOST + "/";
    static final String IDP_HOST = "/idp";
    static final String IDP = IDP_HOST + "/";
    static final String IDP_REST_HOST = "/idp-rest";
    static final String IDP_REST = IDP_REST_HOST + REST;
    static final String PARNASSYS = "/parnassys";
    static final String TALK = "/talk";

    private final File seedFile;
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private StubStore store;
    private StubLogin login;
    private StubRestAccounts accounts;
    StubRestSettings settings;

    /** Seeded from seed.json on the class path, else from stubs/stubserver/seed.json under the working directory. */
    public StubServer() {
        this(null);
    }

    public StubServer(File seedFile) {
        this.seedFile = seedFile;
    }

    public synchronized StubServer start() throws IOException {
        return start(0);
    }

    /** Port 0 takes a free port. */
    public synchronized StubServer start(int port) throws IOException {
        if (http != null) {
            return this;
        }
        store = new StubStore(JacksonObjectMapperFactory.getMapper());
        store.load(openSeed());
        login = new StubLogin(store);
        routes.clear();
        login.addRoutes(this);
        new StubRest(store, this).addRoutes();
        new StubUpload(store, this).addRoutes();
        new StubRestGroups(store, this).register();
        (accounts = new StubRestAccounts(store, this)).register();
        (settings = new StubRestSettings(store, this)).register();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Requests are handled one at a time on the dispatcher thread, under the store's lock.
        http.setExecutor(null);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /**
     * The environment that points every host of the app at this server; pass it to
     * Constants.setEnvironment. The dispensers append "/rest/v1/" or "/" themselves.
     */
    public ParroEnvironment environment() {
        String base = getBaseUrl();
        return new ParroEnvironment("STUB", base, base + TALK, base + LOGIN_HOST, "",
                base + IDP_HOST, base + PARNASSYS, base + IDP_REST_HOST);
    }

    /**
     * What the browser would do with an authorize URL the app opens (OAuth2AccountRepo's
     * generate*LoginUrl) when the user is signed in as the given seeded user: the redirect it
     * follows, "parro://oauth?code=...&state=...", for the app's OAuth callback intent.
     */
    public String redirectFor(String authorizeUrl, String username) throws IOException {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(authorizeUrl
                + (authorizeUrl.contains("?") ? "&" : "?") + "user=" + java.net.URLEncoder.encode(username, "UTF-8"))
                .openConnection();
        connection.setInstanceFollowRedirects(false);
        try {
            if (connection.getResponseCode() != 302) {
                throw new IOException("No redirect for " + username + ": HTTP " + connection.getResponseCode());
            }
            return connection.getHeaderField("Location");
        } finally {
            connection.disconnect();
        }
    }

    /** The state, for a test that wants to look at or change it; lock it while doing so. */
    public StubStore getStore() {
        return store;
    }

    public StubRestAccounts getAccounts() {
        return accounts;
    }

    public StubLogin getLogin() {
        return login;
    }

    private InputStream openSeed() throws IOException {
        if (seedFile != null) {
            return new java.io.FileInputStream(seedFile);
        }
        InputStream in = StubServer.class.getResourceAsStream("seed.json");
        if (in != null) {
            return in;
        }
        return new java.io.FileInputStream(new File("stubs/stubserver/seed.json"));
    }

    // ------------------------------------------------------------------------------- routing

    interface Handler {
        Object handle(Call call) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern path;
        final boolean authenticated;
        final Handler handler;

        Route(String method, Pattern path, boolean authenticated, Handler handler) {
            this.method = method;
            this.path = path;
            this.authenticated = authenticated;
            this.handler = handler;
        }
    }

    /**
     * The path is the prefix of one host plus a pattern in which {name} matches one segment, e.g.
     * "/rest/v1/event/{id}/like".
     */
    void route(String method, String path, boolean authenticated, Handler handler) {
        String regex = Pattern.quote(path).replaceAll("\\{(\\w+)\\}", "\\\\E(?<$1>[^/]+)\\\\Q");
        routes.add(new Route(method, Pattern.compile(regex), authenticated, handler));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call(exchange);
            synchronized (store) {
                reply = dispatch(call);
            }
        } catch (StubError e) {
            reply = e.toReply(store.mapper);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new StubError(500, null, String.valueOf(e)).toReply(store.mapper);
        }
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        byte[] body = reply.body == null ? new byte[0] : reply.body;
        if (body.length > 0 && !reply.headers.containsKey("Content-Type")) {
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        }
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private Reply dispatch(Call call) throws Exception {
        accounts.checkVersion(call);
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.path.matcher(call.path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(call.method)) {
                continue;
            }
            call.matcher = m;
            if (route.authenticated) {
                call.session = login.authenticate(call);
            }
            Object result = route.handler.handle(call);
            if (result instanceof Reply) {
                return (Reply) result;
            }
            return result == null ? new Reply(204) : new Reply(200).json(store.mapper, result);
        }
        throw pathKnown ? new StubError(405, null, call.method + " not allowed on " + call.path)
                : new StubError(404, null, "No resource " + call.path);
    }

    // ------------------------------------------------------------------------------- request

    /** One request: its method, path, query, headers and body, and who sent it. */
    static class Call {
        final String method;
        final String path;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final HttpExchange exchange;
        final byte[] body;
        Matcher matcher;
        StubLogin.Session session;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            parseForm(exchange.getRequestURI().getRawQuery(), query);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] chunk = new byte[8192];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buffer.write(chunk, 0, n);
                }
            }
            body = buffer.toByteArray();
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), query);
            }
        }

        static void parseForm(String raw, Map<String, List<String>> into) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                into.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String param(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        List<String> params(String name) {
            List<String> values = query.get(name);
            return values == null ? Collections.<String>emptyList() : values;
        }

        boolean hasParam(String name, String value) {
            return params(name).contains(value);
        }

        Long longParam(String name) {
            String value = param(name);
            return value == null || value.isEmpty() ? null : Long.valueOf(value);
        }

        String path(String name) {
            return matcher.group(name);
        }

        long id(String name) {
            return Long.parseLong(matcher.group(name));
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        <T> T body(Class<T> type) throws IOException {
            ObjectMapper mapper = JacksonObjectMapperFactory.getMapper();
            return mapper.readerFor(type).readValue(withoutAlias(mapper.readTree(body)));
        }

        <T> T body(TypeReference<T> type) throws IOException {
            ObjectMapper mapper = JacksonObjectMapperFactory.getMapper();
            return mapper.readerFor(type).readValue(withoutAlias(mapper.readTree(body)));
        }

        /** The Range header ("items=0-19") the app sends with list calls; null when absent. */
        RequestRange range() throws StubError {
            String value = header(RequestRange.STR_KEY);
            try {
                return value == null ? null : new RequestRange(value);
            } catch (IllegalArgumentException e) {
                throw new StubError(416, null, "Bad Range " + value);
            }
        }
    }

    /**
     * LinkableWrapper also writes its items under the alias "wrapped" (getWrapped), without the
     * "$type" ids its items field has, and then cannot read that alias back; so a wrapper is
     * written and read by its items alone.
     */
    static JsonNode withoutAlias(JsonNode tree) {
        if (tree != null && tree.isObject() && tree.has("items")) {
            ((ObjectNode) tree).remove("wrapped");
        }
        return tree;
    }

    // ------------------------------------------------------------------------------- response

    static class Reply {
        final int status;
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body;

        Reply(int status) {
            this.status = status;
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        Reply json(ObjectMapper mapper, Object value) throws IOException {
            body = mapper.writeValueAsBytes(withoutAlias(mapper.valueToTree(value)));
            return this;
        }

        Reply text(String contentType, String text) {
            headers.put("Content-Type", contentType);
            body = text.getBytes(StandardCharsets.UTF_8);
            return this;
        }

        /**
         * The requested page of the list (all of it without a Range header), with the
         * Content-Range "items start-end/total" the app's repos read. An empty page carries no
         * Content-Range, as the repos expect.
         */
        static <T extends nl.brabezo.cobra.restcontract.model.ILinkable> Reply page(
                ObjectMapper mapper, Call call, List<T> all) throws Exception {
            RequestRange range = call.range();
            int total = all.size();
            int start = range == null ? 0 : (int) Math.min(range.getStart(), total);
            int end = range == null ? total : (int) Math.min(range.getEnd() + 1, total);
            List<T> items = new ArrayList<>(all.subList(start, end));
            Reply reply = new Reply(200).json(mapper, new LinkableWrapper<>(items));
            if (!items.isEmpty()) {
                reply.header(ResponseRange.STR_KEY, "items " + start + "-" + (end - 1) + "/" + total);
            }
            return reply;
        }
    }

    /**
     * An error answer, as rest/ErrorInterceptor reads it: with a GeonError name, an ErrorReport body
     * whose applicationError picks the app's message; without one, a plain text body, so that the
     * app shows its message for the status. A 401 carries WWW-Authenticate, which the interceptor
     * keeps as the unauthorized reason.
     */
    static class StubError extends Exception {
        final int status;
        final String applicationError;

        StubError(int status, String applicationError, String message) {
            super(message);
            this.status = status;
            this.applicationError = applicationError;
        }

        Reply toReply(ObjectMapper mapper) throws IOException {
            Reply reply = new Reply(status).text("text/plain;charset=UTF-8", getMessage());
            if (applicationError != null) {
                ErrorReport report = new ErrorReport();
                report.setMessage(getMessage());
                report.setApplicationError(applicationError);
                reply.json(mapper, report).header("Content-Type", "application/json;charset=UTF-8");
            }
            if (status == 401) {
                reply.header("WWW-Authenticate", "Bearer realm=\"stub\", error=\"invalid_token\"");
            }
            return reply;
        }
    }
}
