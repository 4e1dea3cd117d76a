package app.game.soap;

import app.xml.XmlParser;

/**
 * Parses a flat element list into a string array, one entry per element's
 * content. Returns a zero-length array for a null parser.
 */
public final class StringArrayReader {

    /**
     * Growing-array reader: the capacity starts at 10 and doubles when full.
     */
    public static String[] read(final XmlParser xml) {
        if (xml == null) {
            return new String[0];
        }
        String[] out = new String[10];
        int used = 0;
        while (xml.parseNext()) {
            if (used == out.length) {
                String[] grown = new String[out.length * 2];
                for (int i = 0; i < out.length; i++) {
                    grown[i] = out[i];
                }
                out = grown;
            }
            // Content is stored as the parser returns it, one entry per element, with no
            // conversion.
            out[used++] = xml.getContent();
        }
        if (used < out.length) {
            String[] trimmed = new String[used];
            for (int i = 0; i < used; i++) {
                trimmed[i] = out[i];
            }
            return trimmed;
        }
        return out;
    }
}
