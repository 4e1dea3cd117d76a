// Stand-in for the game server: one record of the in-memory world or of a static table.
package stub.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Predicate;

/** Named fields in the order the client reads them; values are Long, Boolean, String or int[]. */
final class Row extends LinkedHashMap<String, Object> {

    /** Builds a row from alternating names and values: Row.of("Id", 1, "Name", "x"). */
    static Row of(Object... kv) {
        Row r = new Row();
        for (int i = 0; i < kv.length; i += 2) {
            r.set((String) kv[i], kv[i + 1]);
        }
        return r;
    }

    Row set(String k, Object v) {
        put(k, v instanceof Integer ? Long.valueOf((Integer) v) : v);
        return this;
    }

    long n(String k) {
        Object v = get(k);
        return v instanceof Long ? (Long) v : v instanceof Boolean ? ((Boolean) v ? 1 : 0) : 0;
    }

    int i(String k) {
        return (int) n(k);
    }

    boolean is(String k, long v) {
        return n(k) == v;
    }

    /** The row's fields as child elements. */
    String xml() {
        StringBuilder sb = new StringBuilder();
        for (var e : entrySet()) {
            sb.append('<').append(e.getKey()).append('>');
            Object v = e.getValue();
            if (v instanceof int[]) {
                for (int x : (int[]) v) {
                    sb.append("<int>").append(x).append("</int>");
                }
            } else if (v instanceof String) {
                sb.append(GameServer.Xml.esc((String) v));
            } else {
                sb.append(v);
            }
            sb.append("</").append(e.getKey()).append('>');
        }
        return sb.toString();
    }

    /** A list of rows as <tag><item>..</item>..</tag>; the client ignores the item names. */
    static String list(String tag, String item, List<Row> rows) {
        StringBuilder sb = new StringBuilder("<").append(tag).append('>');
        for (Row r : rows) {
            sb.append('<').append(item).append('>').append(r.xml()).append("</").append(item).append('>');
        }
        return sb.append("</").append(tag).append('>').toString();
    }

    static Row first(List<Row> rows, Predicate<Row> p) {
        for (Row r : rows) {
            if (p.test(r)) {
                return r;
            }
        }
        return null;
    }

    static String ints(String tag, int... v) {
        StringBuilder sb = new StringBuilder("<").append(tag).append('>');
        for (int x : v) {
            sb.append("<int>").append(x).append("</int>");
        }
        return sb.append("</").append(tag).append('>').toString();
    }

    static String el(String tag, Object v) {
        return "<" + tag + ">" + (v instanceof String ? GameServer.Xml.esc((String) v) : v) + "</" + tag + ">";
    }
}
