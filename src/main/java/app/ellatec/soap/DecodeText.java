package app.ellatec.soap;

import app.markup.XmlParser;

/**
 * Reads the children of a *Result element that carries the player's counters (status, server
 * time, currencies). Such results are the PlayerStatus that CurrencyTracker reads from every
 * queued request.
 */
public final class DecodeText {
    public static PlayerStatus decode(XmlParser parser) {
        return PlayerStatus.parse(parser);
    }

    public static PlayerStatus parse(XmlParser parser) {
        return PlayerStatus.parse(parser);
    }
}
