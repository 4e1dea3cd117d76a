/*
 * Reads one home snapshot from XML. A top-level loop dispatches on element name: scalar fields are
 * parsed in place, while Band, AccArray and ItemArray each open a child parser that is walked to
 * fill a BandInfo or a growable array of AccountMember or TimeRecord. Each array starts at 10
 * slots, doubles when full and is trimmed to the number of entries read. A field whose element
 * never appears keeps its default, so band, accArray and itemArray can stay null.
 */
package app.game.soap;

import app.xml.XmlParser;

public final class HomeData {
    /**
     * null when the snapshot has no Band element or that element has no child parser.
     */
    public BandInfo band;
    public int score;
    public int highScore;
    /**
     * Empty when AccArray is present but has no child parser; null when AccArray is absent.
     */
    public AccountMember[] accArray;
    public long cacheNr;
    public TimeRecord[] itemArray;

    /**
     * Returns null only for a null parser; otherwise returns a new HomeData, even when no element
     * name matches.
     */
    public static HomeData parse(XmlParser parser) {
        if (parser == null) return null;
        
        HomeData data = new HomeData();
        while (parser.parseNext()) {
            String element = parser.getName();
            
            // Names are compared exactly with equals, so case matters; unknown names are skipped
            // and a repeated name overwrites the earlier value.
            if (element.equals("cacheNr")) {
                data.cacheNr = Long.parseLong(parser.getContent());
            } else if (element.equals("Score")) {
                data.score = Integer.parseInt(parser.getContent());
            } else if (element.equals("HighScore")) {
                data.highScore = Integer.parseInt(parser.getContent());
            } else if (element.equals("Band")) {
                XmlParser bandParser = parser.getChild();
                BandInfo bandInfo = null;
                if (bandParser != null) {
                    bandInfo = new BandInfo();
                    while (bandParser.parseNext()) {
                        String bandElem = bandParser.getName();
                        if (bandElem.equals("SongId")) {
                            bandInfo.songId = Integer.parseInt(bandParser.getContent());
                        } else if (bandElem.equals("IsMember1")) {
                            // Case-insensitive: TRUE or True give true, and any other text, such
                            // as 1 or yes, gives false.
                            bandInfo.isMember1 = "true".equals(bandParser.getContent().toLowerCase());
                        } else if (bandElem.equals("IsMember2")) {
                            bandInfo.isMember2 = "true".equals(bandParser.getContent().toLowerCase());
                        } else if (bandElem.equals("IsMember3")) {
                            bandInfo.isMember3 = "true".equals(bandParser.getContent().toLowerCase());
                        } else if (bandElem.equals("CooldownTime")) {
                            bandInfo.cooldownTime = Long.parseLong(bandParser.getContent());
                        } else if (bandElem.equals("RetriesLeft")) {
                            // Short.parseShort throws NumberFormatException above 32767 or on
                            // non-numeric text.
                            bandInfo.retriesLeft = Short.parseShort(bandParser.getContent());
                        }
                    }
                }
                data.band = bandInfo;
            } else if (element.equals("AccArray")) {
                XmlParser accParser = parser.getChild();
                AccountMember[] accounts;
                if (accParser == null) {
                    accounts = new AccountMember[0];
                } else {
                    // Starts at 10 slots and doubles on overflow: 11 members grow it to 20, and
                    // the trim then cuts it to 11.
                    accounts = new AccountMember[10];
                    int count = 0;
                    while (accParser.parseNext()) {
                        AccountMember[] newAccounts = accounts;
                        if (count == accounts.length) {
                            newAccounts = new AccountMember[accounts.length * 2];
                            for (int i = 0; i < accounts.length; i++) {
                                newAccounts[i] = accounts[i];
                            }
                        }
                        // count rises before the write, so newAccounts[count - 1] is this member's
                        // slot; a member with no child parser stays null in the array.
                        count++;
                        
                        XmlParser memberParser = accParser.getChild();
                        AccountMember member = null;
                        if (memberParser != null) {
                            member = new AccountMember();
                            while (memberParser.parseNext()) {
                                String memberElem = memberParser.getName();
                                if (memberElem.equals("AccId")) {
                                    member.accId = Short.parseShort(memberParser.getContent());
                                } else if (memberElem.equals("MemberId")) {
                                    member.memberId = Short.parseShort(memberParser.getContent());
                                }
                            }
                        }
                        newAccounts[count - 1] = member;
                        accounts = newAccounts;
                    }
                    // Skipped when count equals the capacity, for example exactly 10 members, so
                    // the working array is kept as it is.
                    if (count < accounts.length) {
                        AccountMember[] trimmed = new AccountMember[count];
                        for (int i = 0; i < count; i++) {
                            trimmed[i] = accounts[i];
                        }
                        accounts = trimmed;
                    }
                }
                data.accArray = accounts;
            } else if (element.equals("ItemArray")) {
                XmlParser itemParser = parser.getChild();
                TimeRecord[] items;
                if (itemParser == null) {
                    items = new TimeRecord[0];
                } else {
                    // Built the same way as accArray: 10 slots, doubled when full, then trimmed;
                    // zero records give a zero-length array.
                    items = new TimeRecord[10];
                    int count = 0;
                    while (itemParser.parseNext()) {
                        TimeRecord[] newItems = items;
                        if (count == items.length) {
                            newItems = new TimeRecord[items.length * 2];
                            for (int i = 0; i < items.length; i++) {
                                newItems[i] = items[i];
                            }
                        }
                        count++;
                        
                        XmlParser recordParser = itemParser.getChild();
                        TimeRecord record = null;
                        if (recordParser != null) {
                            record = new TimeRecord();
                            while (recordParser.parseNext()) {
                                String recordElem = recordParser.getName();
                                if (recordElem.equals("SlotId")) {
                                    // SlotId, ItemType and ItemId are shorts, so values outside
                                    // -32768..32767 throw NumberFormatException; FinishTime is
                                    // read as a long.
                                    record.slotId = Short.parseShort(recordParser.getContent());
                                } else if (recordElem.equals("ItemType")) {
                                    record.itemType = Short.parseShort(recordParser.getContent());
                                } else if (recordElem.equals("ItemId")) {
                                    record.itemId = Short.parseShort(recordParser.getContent());
                                } else if (recordElem.equals("FinishTime")) {
                                    record.finishTime = Long.parseLong(recordParser.getContent());
                                }
                            }
                        }
                        // The slot is null when the record has no child parser, so code that
                        // iterates itemArray must expect null entries.
                        newItems[count - 1] = record;
                        items = newItems;
                    }
                    if (count < items.length) {
                        TimeRecord[] trimmed = new TimeRecord[count];
                        for (int i = 0; i < count; i++) {
                            trimmed[i] = items[i];
                        }
                        items = trimmed;
                    }
                }
                data.itemArray = items;
            }
        }
        return data;
    }
}
