package app.game.soap;

import app.xml.XmlParser;

/**
 * Parses a repeating list of objects into an array of {@link UserProfile}
 * objects, each built by {@link UserProfile#parse}. Growing-array reader;
 * returns a zero-length array for a null parser.
 */
public final class ObjectArrayReader {

    public static UserProfile[] read(final XmlParser xml) {
        if (xml == null) {
            return new UserProfile[0];
        }
        UserProfile[] out = new UserProfile[10];
        int used = 0;
        // One entry per outer element, with capacity doubling from 10 as needed.
        while (xml.parseNext()) {
            if (used == out.length) {
                UserProfile[] grown = new UserProfile[out.length * 2];
                for (int i = 0; i < out.length; i++) {
                    grown[i] = out[i];
                }
                out = grown;
            }
            // This reader does no null check. The child, null or not, is passed to
            // UserProfile.parse, and whatever parse returns is stored.
            out[used++] = UserProfile.parse(xml.getChild());
        }
        if (used < out.length) {
            UserProfile[] trimmed = new UserProfile[used];
            for (int i = 0; i < used; i++) {
                trimmed[i] = out[i];
            }
            return trimmed;
        }
        return out;
    }
}
