/*
 * Stand-in for the maker's Parse server (https://origin.example:1337/parse, set in
 * BlendCollageApplication), which can't be had. Written from the app's callers and the requests
 * the Parse Android SDK sends: a small HTTPS server on 127.0.0.1:1337, JDK only.
 *
 * - POST /parse/classes/<class> with "_method":"GET" is a query: its "where" is matched against
 *   the rows in <data>/<class>.json, "limit" and "keys" are honoured, and the answer is
 *   {"results":[...]}. A File value in a row gets its url, https://origin.example:1337/files/<name>.
 * - GET of any other path returns the file under the data directory, 404 when there is none.
 * - Anything else is logged to stderr and answered 404.
 *
 * The data directory is the system property parse.standin.data, by default stubs/server/data
 * (relative to the working directory). The JVM that talks to it resolves the code's host names to
 * this machine through stubs/hosts (-Djdk.net.hosts.file=stubs/hosts). Its TLS key and self-signed
 * certificate are in the PKCS12 keystore named by the system property parse.standin.keystore
 * (password "standin"), which stubs/server/make-keystore.sh makes and that JVM trusts
 * (-Djavax.net.ssl.trustStore).
 * Alone, after a build: java -Dparse.standin.keystore=target/stubs/standin.p12 stubs/server/parsestandin/ParseServerStandIn.java
 */
package parsestandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers Parse queries and serves data files over HTTPS on the loopback port, for the JVM under
 * test. start binds once per class loader, taking the data directory and the TLS keystore from
 * system properties. handle routes each exchange: a query goes to find, which reads the class's
 * JSON rows with JsonReader and filters them, and JsonWriter turns the answer back into text.
 * Unlike a real Parse Server, it keeps no objects of its own: rows come only from files, nothing
 * is ever stored, and a request it does not know gets a 404 body.
 */
public class ParseServerStandIn {

    private static final int PORT = 1337;
    private static final String QUERY_PATH = "/parse/classes/";
    private static final String FILE_URL = "https://origin.example:" + PORT + "/files/";
    private static final char[] KEYSTORE_PASSWORD = "standin".toCharArray();
    private static final String JSON_TYPE = "application/json; charset=utf-8";

    private static HttpsServer mServer;
    private static Path mDataDir;

    /**
     * Binds 127.0.0.1:1337 unless the port is taken already: by another JVM, or by this class in
     * an earlier class loader of this JVM (each Robolectric sandbox loads it anew), which serves
     * the same data.
     */
    public static synchronized void start() {
        if (mServer != null) {
            return;
        }
        mDataDir = Paths.get(System.getProperty("parse.standin.data", "stubs/server/data")).toAbsolutePath().normalize();
        try {
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls()));
            server.createContext("/", ParseServerStandIn::handle);
            server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "parse-stand-in");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
            mServer = server;
        } catch (BindException alreadyRunning) {
            // another instance holds the port
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** TLS with the key and certificate of the keystore that parse.standin.keystore names. */
    private static SSLContext tls() throws IOException {
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("parse.standin.keystore")))) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, KEYSTORE_PASSWORD);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, KEYSTORE_PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.err.println("ParseServerStandIn on 127.0.0.1:" + PORT + ", data " + mDataDir);
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if (method.equals("POST") && path.startsWith(QUERY_PATH)) {
                Object body = new JsonReader(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).read();
                if (body instanceof Map && "GET".equals(((Map<?, ?>) body).get("_method"))) {
                    String className = path.substring(QUERY_PATH.length());
                    Map<String, Object> answer = new LinkedHashMap<>();
                    answer.put("results", find(className, (Map<?, ?>) body));
                    send(exchange, 200, JSON_TYPE, JsonWriter.write(answer).getBytes(StandardCharsets.UTF_8));
                    return;
                }
            } else if (method.equals("GET")) {
                Path file = mDataDir.resolve(path.substring(1)).normalize();
                if (file.startsWith(mDataDir) && Files.isRegularFile(file)) {
                    send(exchange, 200, contentType(file.getFileName().toString()), Files.readAllBytes(file));
                    return;
                }
            }
            System.err.println("ParseServerStandIn: not found: " + method + " " + exchange.getRequestURI());
            send(exchange, 404, JSON_TYPE, "{\"code\":101,\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 400, JSON_TYPE, "{\"code\":107,\"error\":\"bad request\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The rows of the class that match every field of the where clause, up to limit, with only the asked keys. */
    private static List<Object> find(String className, Map<?, ?> params) throws IOException {
        Path rowsFile = mDataDir.resolve(className + ".json");
        List<?> rows = Files.isRegularFile(rowsFile)
                ? (List<?>) new JsonReader(Files.readString(rowsFile)).read() : List.of();
        Map<?, ?> where = params.get("where") == null
                ? Map.of() : (Map<?, ?>) new JsonReader((String) params.get("where")).read();
        int limit = params.get("limit") == null ? 100 : (int) Double.parseDouble(params.get("limit").toString());
        // Only where, limit and keys are read. Parse Server also sorts by "order", skips by "skip"
        // and counts by "count", but these are ignored here, so rows come back in the file's
        // order.
        Set<String> keys = params.get("keys") == null
                ? null : new HashSet<>(Arrays.asList(params.get("keys").toString().split(",")));

        List<Object> results = new ArrayList<>();
        for (Object item : rows) {
            if (results.size() >= limit) {
                break;
            }
            Map<?, ?> row = (Map<?, ?>) item;
            boolean matches = true;
            for (Map.Entry<?, ?> condition : where.entrySet()) {
                // Each where field is matched by plain equality. Parse Server treats operator
                // objects such as $in or $gt as conditions, but here they are compared as whole
                // maps, so they match only a row that holds the very same map.
                matches &= Objects.equals(row.get(condition.getKey()), condition.getValue());
            }
            if (!matches) {
                continue;
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("objectId", row.get("objectId"));
            for (Map.Entry<?, ?> field : row.entrySet()) {
                String key = (String) field.getKey();
                if (!key.equals("objectId") && (keys == null || keys.contains(key))) {
                    result.put(key, withFileUrl(field.getValue()));
                }
            }
            results.add(result);
        }
        return results;
    }

    private static Object withFileUrl(Object value) {
        if (value instanceof Map && "File".equals(((Map<?, ?>) value).get("__type"))) {
            Map<String, Object> file = new LinkedHashMap<>();
            file.put("__type", "File");
            file.put("name", ((Map<?, ?>) value).get("name"));
            file.put("url", FILE_URL + ((Map<?, ?>) value).get("name"));
            return file;
        }
        return value;
    }

    private static String contentType(String fileName) {
        String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        switch (extension) {
            case "json":
                return JSON_TYPE;
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            default:
                return "application/octet-stream";
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Reads one JSON value: objects as maps, arrays as lists, numbers as doubles. */
    private static final class JsonReader {
        private final String mText;
        private int mPos;

        JsonReader(String text) {
            mText = text;
        }

        Object read() {
            Object value = value();
            skipSpace();
            if (mPos != mText.length()) {
                throw error("trailing text");
            }
            return value;
        }

        private Object value() {
            skipSpace();
            if (mPos >= mText.length()) {
                throw error("unexpected end");
            }
            char c = mText.charAt(mPos);
            switch (c) {
                case '{':
                    return object();
                case '[':
                    return array();
                case '"':
                    return string();
                case 't':
                    return word("true", Boolean.TRUE);
                case 'f':
                    return word("false", Boolean.FALSE);
                case 'n':
                    return word("null", null);
                default:
                    return number();
            }
        }

        private Map<String, Object> object() {
            Map<String, Object> map = new LinkedHashMap<>();
            mPos++;
            skipSpace();
            if (peek() == '}') {
                mPos++;
                return map;
            }
            while (true) {
                skipSpace();
                if (peek() != '"') {
                    throw error("expected a name");
                }
                String name = string();
                skipSpace();
                expect(':');
                map.put(name, value());
                skipSpace();
                if (peek() == ',') {
                    mPos++;
                } else {
                    expect('}');
                    return map;
                }
            }
        }

        private List<Object> array() {
            List<Object> list = new ArrayList<>();
            mPos++;
            skipSpace();
            if (peek() == ']') {
                mPos++;
                return list;
            }
            while (true) {
                list.add(value());
                skipSpace();
                if (peek() == ',') {
                    mPos++;
                } else {
                    expect(']');
                    return list;
                }
            }
        }

        private String string() {
            StringBuilder sb = new StringBuilder();
            mPos++;
            while (true) {
                if (mPos >= mText.length()) {
                    throw error("unterminated string");
                }
                char c = mText.charAt(mPos++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char escaped = mText.charAt(mPos++);
                switch (escaped) {
                    case 'b':
                        sb.append('\b');
                        break;
                    case 'f':
                        sb.append('\f');
                        break;
                    case 'n':
                        sb.append('\n');
                        break;
                    case 'r':
                        sb.append('\r');
                        break;
                    case 't':
                        sb.append('\t');
                        break;
                    case 'u':
                        sb.append((char) Integer.parseInt(mText.substring(mPos, mPos + 4), 16));
                        mPos += 4;
                        break;
                    default:
                        sb.append(escaped);
                }
            }
        }

        private Double number() {
            int start = mPos;
            while (mPos < mText.length() && "+-0123456789.eE".indexOf(mText.charAt(mPos)) >= 0) {
                mPos++;
            }
            if (start == mPos) {
                throw error("unexpected character");
            }
            return Double.valueOf(mText.substring(start, mPos));
        }

        private Object word(String word, Object value) {
            if (!mText.startsWith(word, mPos)) {
                throw error("unexpected word");
            }
            mPos += word.length();
            return value;
        }

        private void expect(char c) {
            if (peek() != c) {
                throw error("expected '" + c + "'");
            }
            mPos++;
        }

        private char peek() {
            return mPos < mText.length() ? mText.charAt(mPos) : 0;
        }

        private void skipSpace() {
            while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) {
                mPos++;
            }
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException("JSON: " + what + " at " + mPos);
        }
    }

    /** Writes maps, lists, strings, numbers, booleans and null as JSON. */
    private static final class JsonWriter {

        static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            write(value, sb);
            return sb.toString();
        }

        private static void write(Object value, StringBuilder sb) {
            if (value instanceof Map) {
                sb.append('{');
                String separator = "";
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    sb.append(separator);
                    writeString(entry.getKey().toString(), sb);
                    sb.append(':');
                    write(entry.getValue(), sb);
                    separator = ",";
                }
                sb.append('}');
            } else if (value instanceof List) {
                sb.append('[');
                String separator = "";
                for (Object item : (List<?>) value) {
                    sb.append(separator);
                    write(item, sb);
                    separator = ",";
                }
                sb.append(']');
            } else if (value instanceof String) {
                writeString((String) value, sb);
            } else if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
                sb.append(((Double) value).longValue());
            } else {
                sb.append(value);
            }
        }

        private static void writeString(String s, StringBuilder sb) {
            sb.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
