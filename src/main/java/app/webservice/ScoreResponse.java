/*
 * Parses a score reply into a ScoreResponse made of scalar cacheNr, Score and HighScore values, a
 * nested Band object, and two repeated lists: AccArray of AccEntry and ItemArray of
 * CacheTimingData. parse walks the top-level children once, dispatching on element name and
 * descending into child parsers for the nested parts. The two lists share one growth scheme, a
 * ten-slot buffer that doubles when full and is trimmed to the element count at the end. Names it
 * does not recognise are skipped, and a repeated name overwrites the earlier value.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class ScoreResponse {

    /**
     * Read as a long from cacheNr, and stays 0 when that element is absent.
     */
    public long cacheNr;

    public int score;
    public int highScore;
    /**
     * Null when Band is absent or has no children.
     */
    public BandInfo band;
    /**
     * Empty when AccArray has no children, and null when AccArray never appears.
     */
    public AccEntry[] accounts;
    /**
     * Follows the same rules as accounts, filled from ItemArray.
     */
    public CacheTimingData[] items;

    public static ScoreResponse parse(MarkupParser parser) {
        // A null parser gives a null result rather than an empty response.
        ScoreResponse r = null;
        if (parser != null) {
            r = new ScoreResponse();
            while (parser.parseNext()) {
                // Element names are matched case-sensitively, and cacheNr is lowercase unlike the
                // others.
                String name = parser.getName();
                if (name.equals("cacheNr")) {
                    r.cacheNr = Long.parseLong(parser.getContent());
                } else if (name.equals("Score")) {
                    // Integer.parseInt throws NumberFormatException on empty or non-numeric
                    // content, aborting the whole parse.
                    r.score = Integer.parseInt(parser.getContent());
                } else if (name.equals("HighScore")) {
                    r.highScore = Integer.parseInt(parser.getContent());
                } else if (name.equals("Band")) {
                    MarkupParser pp = parser.getChild();
                    BandInfo rr = null;
                    // A Band element without children leaves band null instead of an empty
                    // BandInfo.
                    if (pp != null) {
                        rr = new BandInfo();
                        while (pp.parseNext()) {
                            final String fieldName = pp.getName();
                            if (fieldName.equals("SongId")) {
                                rr.songId = Integer.parseInt(pp.getContent());
                            } else if (fieldName.equals("IsMember1")) {
                                // The match ignores case, so True or TRUE give true, while any
                                // other text, including 1, gives false.
                                rr.isMember1 = "true".equals(pp.getContent().toLowerCase());
                            } else if (fieldName.equals("IsMember2")) {
                                rr.isMember2 = "true".equals(pp.getContent().toLowerCase());
                            } else if (fieldName.equals("IsMember3")) {
                                rr.isMember3 = "true".equals(pp.getContent().toLowerCase());
                            } else if (fieldName.equals("CooldownTime")) {
                                rr.cooldownTime = Long.parseLong(pp.getContent());
                            } else if (fieldName.equals("RetriesLeft")) {
                                // RetriesLeft must fit a short, -32768 to 32767, or parsing
                                // throws.
                                rr.retriesLeft = Short.parseShort(pp.getContent());
                            }
                        }
                    }
                    r.band = rr;
                } else if (name.equals("AccArray")) {
                    MarkupParser pp = parser.getChild();
                    AccEntry[] rr;

                    // An AccArray without children becomes a zero-length array, not null.
                    if (pp == null) {
                        rr = new AccEntry[0];
                    } else {
                        rr = new AccEntry[10];
                        int count = 0;
                        while (pp.parseNext()) {
                            // Doubling starts from ten: element 11 grows the buffer to 20 slots,
                            // and element 21 grows it to 40.
                            if (count == rr.length) {
                                AccEntry[] t = new AccEntry[rr.length * 2];
                                for (int i = 0; i < rr.length; i++) {
                                    t[i] = rr[i];
                                }
                                rr = t;
                            }
                            MarkupParser ppp = pp.getChild();
                            // An entry with no children is kept as a null slot, so callers may see
                            // nulls in the array.
                            AccEntry rrr = null;
                            if (ppp != null) {
                                rrr = new AccEntry();
                                while (ppp.parseNext()) {
                                    String fieldName = ppp.getName();
                                    if (fieldName.equals("AccId")) {
                                        rrr.accId = Short.parseShort(ppp
                                                .getContent());
                                    } else if (fieldName.equals("MemberId")) {
                                        rrr.memberId = Short.parseShort(ppp
                                                .getContent());
                                    }
                                }
                            }
                            // count also indexes the next free slot, so it equals the number of
                            // entries read.
                            rr[count++] = rrr;
                        }
                        // Trimming makes the length equal count, so 4 entries give length 4, while
                        // exactly 10 or 20 keep the buffer.
                        if (count < rr.length) {
                            AccEntry[] t = new AccEntry[count];
                            for (int i = 0; i < count; i++) {
                                t[i] = rr[i];
                            }
                            rr = t;
                        }
                    }
                    r.accounts = rr;
                } else if (name.equals("ItemArray")) {
                    MarkupParser pp = parser.getChild();
                    CacheTimingData[] rr;
                    if (pp == null) {
                        // Follows the same empty-array rule as AccArray.
                        rr = new CacheTimingData[0];
                    } else {
                        rr = new CacheTimingData[10];
                        int count = 0;
                        while (pp.parseNext()) {
                            if (count == rr.length) {
                                CacheTimingData[] t = new CacheTimingData[rr.length * 2];
                                for (int i = 0; i < rr.length; i++) {
                                    t[i] = rr[i];
                                }
                                rr = t;
                            }
                            MarkupParser ppp = pp.getChild();
                            CacheTimingData rrr = null;
                            if (ppp != null) {
                                rrr = new CacheTimingData();
                                while (ppp.parseNext()) {
                                    String fieldName = ppp.getName();
                                    if (fieldName.equals("SlotId")) {
                                        // SlotId, ItemType and ItemId are read as shorts into
                                        // first, second and third, and FinishTime goes into
                                        // timestamp as a long.
                                        rrr.first = Short.parseShort(ppp.getContent());
                                    } else if (fieldName.equals("ItemType")) {
                                        rrr.second = Short.parseShort(ppp.getContent());
                                    } else if (fieldName.equals("ItemId")) {
                                        rrr.third = Short.parseShort(ppp.getContent());
                                    } else if (fieldName.equals("FinishTime")) {
                                        rrr.timestamp = Long.parseLong(ppp.getContent());
                                    }
                                }
                            }
                            // Null slots appear here too, for items without children.
                            rr[count++] = rrr;
                        }
                        if (count < rr.length) {
                            CacheTimingData[] t = new CacheTimingData[count];
                            for (int i = 0; i < count; i++) {
                                t[i] = rr[i];
                            }
                            rr = t;
                        }
                    }
                    // A repeated ItemArray element replaces the earlier one rather than appending
                    // to it.
                    r.items = rr;
                }
            }
        }
        // Fields for missing elements keep their defaults: 0, false or null.
        return r;
    }
}
