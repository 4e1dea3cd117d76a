// Stand-in for the game server: a plain SOAP server on this machine, not the real service.
// It answers the operations the client sends (sbv1, checkin, hotel, cafe, pet, zoo, message,
// popstars, collector, ellatec, push listener, v1 sign-in, items, purchase verification) from a
// small in-memory world per player, and serves the banners' pictures (GET RFLive/NAME.png).
// Start: see README (java stub.server.GameServer [port]); while it runs it reads the operators'
// commands from standard input, one a line (see command).
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class GameServer {

    /** One SOAP call: the operation element, the caller's player (null if no session) and the time. */
    static final class Call {
        final Xml op;
        final Player player;
        final long now;

        Call(Xml op, Player player, long now) {
            this.op = op;
            this.player = player;
            this.now = now;
        }

        String s(String name) {
            return op.text(name);
        }

        int i(String name) {
            return op.num(name);
        }

        boolean b(String name) {
            String v = op.text(name);
            return "true".equalsIgnoreCase(v) || "1".equals(v);
        }
    }

    /** Operation name to handler; a handler returns the inner XML of the op's Result element. */
    final Map<String, Function<Call, String>> ops = new HashMap<>();

    final World world = new World();
    /** Ping answers 2 (must update) to a client below the lowest version, 3 (may update) below the newest. */
    int lowestVersion = Catalog.SERVER_VERSION, newestVersion = Catalog.SERVER_VERSION;
    private HttpServer http;

    static final String USAGE = "usage: news SUBJECT|TEXT[|IMAGEID] | lowest VERSION | newest VERSION"
            + " | setting NAME VALUE (NAME one of " + String.join(", ", Catalog.SETTINGS.keySet()) + ")";

    public GameServer() {
        Account.register(this);
        Hotel.register(this);
        Park.register(this);
        Band.register(this);
        Social.register(this);
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    /** Puts up a news page that each player gets once, on the next GetMessageList. */
    public void postNews(String subject, String content, int imageId) {
        synchronized (world) {
            world.news.add(Row.of("Subject", subject, "Content", content, "ImageId", imageId));
        }
    }

    /** Carries out each line of the operators' console (see command) and prints its answer, until the input ends. */
    public void console(BufferedReader in, PrintStream out) throws IOException {
        for (String line; (line = in.readLine()) != null; ) {
            out.println(command(line));
        }
    }

    /**
     * One operator command, answered in one line: a news page (news SUBJECT|TEXT[|IMAGEID]), the
     * lowest or newest client version (lowest N, newest N), or a setting of the static data
     * (setting NAME VALUE), which changes its cache hash. Anything else changes nothing and is
     * answered with the usage.
     */
    public String command(String line) {
        String[] word = line.trim().split("\\s+", 2);
        String arg = word.length > 1 ? word[1].trim() : "";
        try {
            if (word[0].equals("news")) {
                String[] part = arg.split("\\|", -1);
                if (part.length >= 2 && part.length <= 3 && !part[0].isEmpty()) {
                    postNews(part[0], part[1], part.length > 2 ? Integer.parseInt(part[2].trim()) : 0);
                    return "news posted: " + part[0];
                }
            } else if (word[0].equals("lowest") || word[0].equals("newest")) {
                int version = Integer.parseInt(arg);
                synchronized (world) {
                    if (word[0].equals("lowest")) {
                        lowestVersion = version;
                    } else {
                        newestVersion = version;
                    }
                }
                return word[0] + " client version " + version;
            } else if (word[0].equals("setting")) {
                String[] nv = arg.split("\\s+");
                if (nv.length == 2 && Catalog.SETTINGS.containsKey(nv[0])) {
                    int value = Integer.parseInt(nv[1]);
                    synchronized (world) {
                        Catalog.SETTINGS.put(nv[0], value);
                        return nv[0] + " " + value + ", cache hash " + Catalog.cacheHash();
                    }
                }
            }
        } catch (NumberFormatException e) {
            // a malformed number: the usage below
        }
        return USAGE;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    private void serve(HttpExchange ex) throws IOException {
        if ("GET".equals(ex.getRequestMethod())) {
            // the banners' file host: RFLive/<BannerImage>.png for each image the items list names
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            byte[] png = name.endsWith(".png") ? Account.bannerImage(name.substring(0, name.length() - 4)) : null;
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(png == null ? 404 : 200, png == null ? -1 : png.length);
            try (OutputStream os = ex.getResponseBody()) {
                if (png != null) {
                    os.write(png);
                }
            }
            return;
        }
        int code = 200;
        String out;
        try {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            out = answer(body);
            if (out == null) {
                code = 500;
                out = fault("Unknown or missing SOAP operation");
            }
        } catch (RuntimeException e) {
            code = 500;
            out = fault(String.valueOf(e.getMessage()));
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
        // no kept-alive connections: the client would send a POST again when one drops
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** The whole response envelope for one request envelope, or null for an unknown operation. */
    String answer(String body) {
        Xml env = Xml.parse(body);
        Xml soapBody = env == null ? null : env.find("Body");
        Xml op = soapBody == null || soapBody.kids.isEmpty() ? null : soapBody.kids.get(0);
        if (op == null) {
            return null;
        }
        Function<Call, String> handler = ops.get(op.name);
        if (handler == null) {
            return null;
        }
        String result;
        synchronized (world) {
            long now = System.currentTimeMillis() / 1000L;
            String sid = op.text("sessionID");
            if (sid == null) {
                sid = op.text("SessionId");
            }
            result = handler.apply(new Call(op, world.bySession(sid), now));
        }
        String ns = op.attrs.getOrDefault("xmlns", "http://tempuri.org/");
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">"
                + "<soap:Body><" + op.name + "Response xmlns=\"" + ns + "\">"
                + "<" + resultName(op.name) + ">" + result + "</" + resultName(op.name) + ">"
                + "</" + op.name + "Response></soap:Body></soap:Envelope>";
    }

    /** The client reads the ranch item build from a result named after the old service name. */
    private static String resultName(String op) {
        return op.equals("EllaTecBuildItem2") ? "HorseRanchBuildItem2Result" : op + "Result";
    }

    private static String fault(String msg) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>"
                + "<soap:Fault><soap:Code><soap:Value>soap:Receiver</soap:Value></soap:Code>"
                + "<soap:Reason><soap:Text>" + Xml.esc(msg) + "</soap:Text></soap:Reason></soap:Fault>"
                + "</soap:Body></soap:Envelope>";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        GameServer server = new GameServer();
        // the start's runs show here what each minigame played scored
        Function<Call, String> played = server.ops.get("PlayedMinigame2");
        server.ops.put("PlayedMinigame2", c -> {
            System.out.println("PlayedMinigame2 minigameId=" + c.s("minigameId") + " wonAmount=" + c.s("wonAmount"));
            return played.apply(c);
        });
        server.start(port);
        System.out.println("Game server stand-in on http://127.0.0.1:" + server.port() + "/");
        server.console(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out);
    }

    /** A parsed XML element: local name, attributes, child elements and text. */
    static final class Xml {
        final String name;
        final Map<String, String> attrs = new HashMap<>();
        final List<Xml> kids = new ArrayList<>();
        final StringBuilder text = new StringBuilder();

        Xml(String name) {
            this.name = name;
        }

        /** Parses a document and returns its root element, or null when there is none. */
        static Xml parse(String s) {
            Xml root = new Xml("");
            List<Xml> stack = new ArrayList<>();
            stack.add(root);
            int i = 0;
            while (i < s.length()) {
                int lt = s.indexOf('<', i);
                if (lt < 0) {
                    break;
                }
                stack.get(stack.size() - 1).text.append(unesc(s.substring(i, lt)));
                if (s.startsWith("<!--", lt)) {
                    int end = s.indexOf("-->", lt);
                    i = end < 0 ? 0 : end + 3;
                } else if (s.startsWith("<![CDATA[", lt)) {
                    int end = s.indexOf("]]>", lt);
                    if (end < 0) {
                        break;
                    }
                    stack.get(stack.size() - 1).text.append(s, lt + 9, end);
                    i = end + 3;
                } else if (s.startsWith("<?", lt) || s.startsWith("<!", lt)) {
                    i = s.indexOf('>', lt) + 1;
                } else if (s.startsWith("</", lt)) {
                    if (stack.size() > 1) {
                        stack.remove(stack.size() - 1);
                    }
                    i = s.indexOf('>', lt) + 1;
                } else {
                    int gt = tagEnd(s, lt);
                    String tag = s.substring(lt + 1, gt);
                    boolean selfClosed = tag.endsWith("/");
                    if (selfClosed) {
                        tag = tag.substring(0, tag.length() - 1);
                    }
                    Xml el = new Xml(local(tag.trim().split("\\s+", 2)[0]));
                    readAttrs(tag, el.attrs);
                    stack.get(stack.size() - 1).kids.add(el);
                    if (!selfClosed) {
                        stack.add(el);
                    }
                    i = gt + 1;
                }
                if (i <= 0) {
                    break;
                }
            }
            return root.kids.isEmpty() ? null : root.kids.get(0);
        }

        private static int tagEnd(String s, int from) {
            char quote = 0;
            for (int i = from; i < s.length(); i++) {
                char c = s.charAt(i);
                if (quote != 0) {
                    if (c == quote) {
                        quote = 0;
                    }
                } else if (c == '"' || c == '\'') {
                    quote = c;
                } else if (c == '>') {
                    return i;
                }
            }
            throw new IllegalArgumentException("Unclosed tag");
        }

        private static void readAttrs(String tag, Map<String, String> into) {
            java.util.regex.Matcher m = java.util.regex.Pattern
                    .compile("([\\w:.-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')").matcher(tag);
            while (m.find()) {
                into.put(m.group(1), unesc(m.group(3) != null ? m.group(3) : m.group(4)));
            }
        }

        private static String local(String qname) {
            int c = qname.indexOf(':');
            return c < 0 ? qname : qname.substring(c + 1);
        }

        /** Depth-first search for the first element with this local name, this one included. */
        Xml find(String n) {
            if (name.equals(n)) {
                return this;
            }
            for (Xml k : kids) {
                Xml f = k.find(n);
                if (f != null) {
                    return f;
                }
            }
            return null;
        }

        Xml child(String n) {
            for (Xml k : kids) {
                if (k.name.equals(n)) {
                    return k;
                }
            }
            return null;
        }

        /** Trimmed text of a direct child, or null when the child is missing. */
        String text(String n) {
            Xml k = child(n);
            return k == null ? null : k.text.toString().trim();
        }

        /** A direct child's number; a missing or malformed one counts as 0. */
        int num(String n) {
            try {
                return Integer.parseInt(text(n));
            } catch (RuntimeException e) {
                return 0;
            }
        }

        /** The numbers in a child's own children, as in <ids><int>1</int><int>2</int></ids>. */
        int[] nums(String n) {
            Xml k = child(n);
            if (k == null) {
                return new int[0];
            }
            int[] r = new int[k.kids.size()];
            for (int j = 0; j < r.length; j++) {
                try {
                    r[j] = Integer.parseInt(k.kids.get(j).text.toString().trim());
                } catch (NumberFormatException e) {
                    r[j] = 0;
                }
            }
            return r;
        }

        static String esc(String v) {
            if (v == null) {
                return "";
            }
            return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }

        static String unesc(String v) {
            if (v.indexOf('&') < 0) {
                return v;
            }
            return v.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                    .replace("&apos;", "'").replace("&amp;", "&");
        }
    }
}
