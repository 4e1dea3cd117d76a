/*
 * Turns one XML result into a ZooCache snapshot: a counter, one lot record and six typed arrays
 * read from sibling elements. The single static parse method walks the top-level elements in order
 * and dispatches on each tag name. For every array tag it builds a growable buffer from the
 * element's child entries, then trims it to the entries seen. ZooLoadEntitiesCall hands it the
 * child of the ZooLoadEntitiesResult element. Tags it does not know are skipped, and a tag that
 * repeats overwrites what the earlier one produced.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class ZooCache
{
    /**
     * Stays 0 when no cacheNr element appears.
     */
    public long cacheNr;
    /**
     * Null when no lot element appears or when that element has no child reader.
     */
    public EventRecord lot;
    /**
     * Each array field stays null if its tag never appears and is a zero-length array if the tag
     * has no child reader; entries whose own child reader was null are stored as null slots.
     */
    public ZooTimedFlags[] animals;
    public ZooTimedFlagsCopy[] attractions;
    public ZooItem[] items;
    public SlotState[] nests;
    public LotRecord[] shops;
    public SizePair[] shopItems;

    /**
     * Reads every element reachable through reader.next() and returns a new ZooCache. A null
     * reader gives null rather than an empty cache, so a result element without children reaches
     * callers as a null value. Number fields use the Java parse methods, so non-numeric or
     * out-of-range text throws NumberFormatException out of this method and no partial result is
     * returned.
     */
    public static ZooCache parse(XmlParser reader)
    {
        if (reader == null)
            return null;

        ZooCache result = new ZooCache();
        // The first next() call happens before the loop and the next one at its end, so the loop
        // body always works on the element next() has just moved to.
        boolean hasNext = reader.next();

        while (hasNext) {
            // Tag names are matched with equals, so case must match exactly; "cacheNR" would be
            // ignored.
            String elementName = reader.getTagName();

            if (elementName.equals("cacheNr")) {
                // Long.parseLong rejects surrounding spaces and empty text with
                // NumberFormatException.
                result.cacheNr = Long.parseLong(reader.getContent());
            } else if (elementName.equals("lot")) {
                EventRecord tmp;
                // The lot fields come from the children of this element, read by a separate child
                // reader.
                XmlParser childReader = reader.getChild();

                if (childReader == null) {
                    // A lot element without children sets lot to null and discards any lot parsed
                    // from an earlier lot tag.
                    tmp = null;
                } else {
                    tmp = new EventRecord();

                    while (childReader.next()) {
                        String childElementName = childReader.getTagName();

                        // Other child tags are ignored.
                        if (childElementName.equals("LotId")) {
                            // Short.parseShort takes only -32768 to 32767; "40000" throws
                            // NumberFormatException.
                            tmp.lotId = Short.parseShort(childReader.getContent());
                        } else if (childElementName.equals("FinishTime")) {
                            tmp.finishTime = Long.parseLong(childReader.getContent());
                        } else if (childElementName.equals("Score")) {
                            tmp.score = Integer.parseInt(childReader.getContent());
                        }

                    }
                }

                // A later lot element replaces this one entirely, including fields it does not
                // set.
                result.lot = tmp;
            } else if (elementName.equals("AnimalArray")) {
                ZooTimedFlags[] tmp;
                // Each child of AnimalArray is one entry; the fields of that entry come from the
                // entry's own child reader.
                XmlParser childReader = reader.getChild();

                if (childReader == null) {
                    // An empty array rather than null lets callers tell an AnimalArray tag with no
                    // children from a missing tag.
                    tmp = new ZooTimedFlags[0];
                } else {
                    // Starts with room for 10 entries and grows only when an entry arrives while
                    // the buffer is full.
                    tmp = new ZooTimedFlags[10];
                    int length = 0;

                    while (childReader.next()) {
                        // grow the buffer when it is full
                        ZooTimedFlags[] arr = null;
                        // Doubles the capacity: the 11th entry grows the buffer from 10 to 20 and
                        // the 21st from 20 to 40.
                        if (length == tmp.length) {
                            arr = new ZooTimedFlags[tmp.length * 2];

                            // Copies all current slots, which are all filled because growth
                            // happens only when length equals capacity.
                            for (int i = 0; i < tmp.length; ++i)
                                arr[i] = tmp[i];
                        } else
                            arr = tmp;

                        // The slot index is taken before length is increased, so the first entry
                        // goes to index 0 and length becomes 1.
                        int index = length++;
                        // An entry without children still takes a slot and counts towards length,
                        // holding null.
                        XmlParser childReader2 = childReader.getChild();
                        ZooTimedFlags val;

                        if (childReader2 == null) {
                            val = null;
                        } else {
                            val = new ZooTimedFlags();

                            while (childReader2.next()) {
                                String childElementName = childReader2.getTagName();

                                // FinishTime goes to timestamp. IsDelivered is true only for
                                // "true" in any letter case.
                                if (childElementName.equals("AnimalType")) {
                                    val.animalType = Short.parseShort(childReader2.getContent());
                                } else if (childElementName.equals("AttractionNr")) {
                                    val.attractionNr = Short.parseShort(childReader2.getContent());
                                } else if (childElementName.equals("FinishTime")) {
                                    val.timestamp = Long.parseLong(childReader2.getContent());
                                } else if (childElementName.equals("IsDelivered")) {
                                    val.isDelivered = "true".equals(childReader2.getContent().toLowerCase());
                                }

                            }
                        }

                        // The entry is written into arr, which is the grown buffer when growth
                        // just happened, so tmp must then switch to arr or the entry would be
                        // lost.
                        arr[index] = val;
                        tmp = arr;
                    }

                    // trim to the number of parsed entries
                    if (length < tmp.length) {
                        // Trims to exactly the parsed count: 3 entries leave a buffer of 10 and
                        // give an array of 3. With 0 entries the result is zero-length, and with
                        // exactly 10 or 20 entries no copy is made.
                        ZooTimedFlags[] arr2 = new ZooTimedFlags[length];

                        for (int i = 0; i < length; ++i)
                            arr2[i] = tmp[i];

                        tmp = arr2;
                    }
                }

                // A second AnimalArray tag replaces this array rather than appending to it.
                result.animals = tmp;
            } else if (elementName.equals("AttractionArray")) {
                ZooTimedFlagsCopy[] tmp;
                // Same buffer, growth and trim steps as AnimalArray, filling ZooTimedFlagsCopy
                // entries.
                XmlParser childReader = reader.getChild();

                if (childReader == null) {
                    // No child reader gives a zero-length array, not null.
                    tmp = new ZooTimedFlagsCopy[0];
                } else {
                    tmp = new ZooTimedFlagsCopy[10];
                    int length = 0;

                    while (childReader.next()) {
                        // grow the buffer when it is full
                        ZooTimedFlagsCopy[] arr = null;
                        if (length == tmp.length) {
                            arr = new ZooTimedFlagsCopy[tmp.length * 2];

                            for (int i = 0; i < tmp.length; ++i)
                                arr[i] = tmp[i];
                        } else
                            arr = tmp;

                        int index = length++;
                        XmlParser childReader2 = childReader.getChild();
                        ZooTimedFlagsCopy val;

                        if (childReader2 == null) {
                            val = null;
                        } else {
                            val = new ZooTimedFlagsCopy();

                            while (childReader2.next()) {
                                String childElementName = childReader2.getTagName();

                                // FinishTime goes to timestamp. IsUnderConstruction is true only
                                // for "true" in any letter case.
                                if (childElementName.equals("AttractionType")) {
                                    val.attractionType = Short.parseShort(childReader2.getContent());
                                } else if (childElementName.equals("AttractionNr")) {
                                    val.attractionNr = Short.parseShort(childReader2.getContent());
                                } else if (childElementName.equals("FinishTime")) {
                                    val.timestamp = Long.parseLong(childReader2.getContent());
                                } else if (childElementName.equals("IsUnderConstruction")) {
                                    // Any other text, including "yes" or "1", leaves the flag
                                    // false.
                                    val.isUnderConstruction = "true".equals(childReader2.getContent().toLowerCase());
                                }

                            }
                        }

                        arr[index] = val;
                        tmp = arr;
                    }

                    // trim to the number of parsed entries
                    if (length < tmp.length) {
                        ZooTimedFlagsCopy[] arr2 = new ZooTimedFlagsCopy[length];

                        for (int i = 0; i < length; ++i)
                            arr2[i] = tmp[i];

                        tmp = arr2;
                    }
                }

                // A repeated AttractionArray tag replaces the earlier array.
                result.attractions = tmp;
            } else if (elementName.equals("ItemArray")) {
                ZooItem[] tmp;
                // Same buffer steps as AnimalArray; each ZooItem entry takes two numbers and three
                // shorts from its children.
                XmlParser childReader = reader.getChild();

                if (childReader == null) {
                    tmp = new ZooItem[0];
                } else {
                    tmp = new ZooItem[10];
                    int length = 0;

                    while (childReader.next()) {
                        // grow the buffer when it is full
                        ZooItem[] arr = null;
                        if (length == tmp.length) {
                            arr = new ZooItem[tmp.length * 2];

                            for (int i = 0; i < tmp.length; ++i)
                                arr[i] = tmp[i];
                        } else
                            arr = tmp;

                        int index = length++;
                        XmlParser childReader2 = childReader.getChild();
                        ZooItem val;

                        if (childReader2 == null) {
                            val = null;
                        } else {
                            val = new ZooItem();

                            while (childReader2.next()) {
                                String childElementName = childReader2.getTagName();

                                if (childElementName.equals("AttractionNr")) {
                                    val.attractionNr = Short.parseShort(childReader2.getContent());
                                } else if (childElementName.equals("SlotId")) {
                                    val.slotId = Short.parseShort(childReader2.getContent());
                                } else if (childElementName.equals("ItemType")) {
                                    val.itemType = Short.parseShort(childReader2.getContent());
                                } else if (childElementName.equals("ItemId")) {
                                    val.itemId = Short.parseShort(childReader2.getContent());
                                } else if (childElementName.equals("FinishTime")) {
                                    // Unlike the timed-flag entries, the FinishTime value here is
                                    // kept in a field named finishTime.
                                    val.finishTime = Long.parseLong(childReader2.getContent());
                                }

                            }
                        }

                        arr[index] = val;
                        tmp = arr;
                    }

                    // trim to the number of parsed entries
                    if (length < tmp.length) {
                        ZooItem[] arr2 = new ZooItem[length];

                        for (int i = 0; i < length; ++i)
                            arr2[i] = tmp[i];

                        tmp = arr2;
                    }
                }

                // A repeated ItemArray tag replaces the earlier array.
                result.items = tmp;
            } else if (elementName.equals("NestArray")) {
                SlotState[] tmp;
                // Same buffer steps as AnimalArray, filling SlotState entries.
                XmlParser childReader = reader.getChild();

                if (childReader == null) {
                    tmp = new SlotState[0];
                } else {
                    tmp = new SlotState[10];
                    int length = 0;

                    while (childReader.next()) {
                        // grow the buffer when it is full
                        SlotState[] arr = null;
                        if (length == tmp.length) {
                            arr = new SlotState[tmp.length * 2];

                            for (int i = 0; i < tmp.length; ++i)
                                arr[i] = tmp[i];
                        } else
                            arr = tmp;

                        int index = length++;
                        XmlParser childReader2 = childReader.getChild();
                        SlotState val;

                        if (childReader2 == null) {
                            val = null;
                        } else {
                            val = new SlotState();

                            while (childReader2.next()) {
                                String childElementName = childReader2.getTagName();

                                if (childElementName.equals("AttractionNr")) {
                                    val.attractionNr = Short.parseShort(childReader2.getContent());
                                } else if (childElementName.equals("AnimalType")) {
                                    val.animalType = Short.parseShort(childReader2.getContent());
                                } else if (childElementName.equals("NestNr")) {
                                    val.nestNr = Short.parseShort(childReader2.getContent());
                                } else if (childElementName.equals("IsLocked")) {
                                    // IsLocked is true only for "true" in any letter case; any
                                    // other text leaves it false.
                                    val.isLocked = "true".equals(childReader2.getContent().toLowerCase());
                                }

                            }
                        }

                        arr[index] = val;
                        tmp = arr;
                    }

                    // trim to the number of parsed entries
                    if (length < tmp.length) {
                        SlotState[] arr2 = new SlotState[length];

                        for (int i = 0; i < length; ++i)
                            arr2[i] = tmp[i];

                        tmp = arr2;
                    }
                }

                // A repeated NestArray tag replaces the earlier array.
                result.nests = tmp;
            } else if (elementName.equals("ShopArray")) {
                LotRecord[] tmp;
                // Same buffer steps as AnimalArray, filling LotRecord entries.
                XmlParser childReader = reader.getChild();

                if (childReader == null) {
                    tmp = new LotRecord[0];
                } else {
                    tmp = new LotRecord[10];
                    int length = 0;

                    while (childReader.next()) {
                        // grow the buffer when it is full
                        LotRecord[] arr = null;
                        if (length == tmp.length) {
                            arr = new LotRecord[tmp.length * 2];

                            for (int i = 0; i < tmp.length; ++i)
                                arr[i] = tmp[i];
                        } else
                            arr = tmp;

                        int index = length++;
                        XmlParser childReader2 = childReader.getChild();
                        LotRecord val;

                        if (childReader2 == null) {
                            val = null;
                        } else {
                            val = new LotRecord();

                            while (childReader2.next()) {
                                String childElementName = childReader2.getTagName();

                                if (childElementName.equals("ShopNr")) {
                                    val.shopNr = Short.parseShort(childReader2.getContent());
                                } else if (childElementName.equals("ShopType")) {
                                    val.shopType = Short.parseShort(childReader2.getContent());
                                } else if (childElementName.equals("FinishTime")) {
                                    val.finishTime = Long.parseLong(childReader2.getContent());
                                } else if (childElementName.equals("IsUnderConstruction")) {
                                    // Only "true" in any letter case sets the flag; all other text
                                    // leaves it false.
                                    val.isUnderConstruction = "true".equals(childReader2.getContent().toLowerCase());
                                }

                            }
                        }

                        arr[index] = val;
                        tmp = arr;
                    }

                    // trim to the number of parsed entries
                    if (length < tmp.length) {
                        LotRecord[] arr2 = new LotRecord[length];

                        for (int i = 0; i < length; ++i)
                            arr2[i] = tmp[i];

                        tmp = arr2;
                    }
                }

                // A repeated ShopArray tag replaces the earlier array.
                result.shops = tmp;
            } else if (elementName.equals("ShopItemArray")) {
                SizePair[] tmp;
                // Same buffer steps as AnimalArray; each SizePair entry keeps an item type and a
                // shop number.
                XmlParser childReader = reader.getChild();

                if (childReader == null) {
                    tmp = new SizePair[0];
                } else {
                    tmp = new SizePair[10];
                    int length = 0;

                    while (childReader.next()) {
                        // grow the buffer when it is full
                        SizePair[] arr = null;
                        if (length == tmp.length) {
                            arr = new SizePair[tmp.length * 2];

                            for (int i = 0; i < tmp.length; ++i)
                                arr[i] = tmp[i];
                        } else
                            arr = tmp;

                        int index = length++;
                        XmlParser childReader2 = childReader.getChild();
                        SizePair val;

                        if (childReader2 == null) {
                            val = null;
                        } else {
                            val = new SizePair();

                            while (childReader2.next()) {
                                String childElementName = childReader2.getTagName();

                                // Only ItemType and ShopNr are read.
                                if (childElementName.equals("ItemType")) {
                                    val.itemType = Short.parseShort(childReader2.getContent());
                                } else if (childElementName.equals("ShopNr")) {
                                    val.shopNr = Short.parseShort(childReader2.getContent());
                                }

                            }
                        }

                        arr[index] = val;
                        tmp = arr;
                    }

                    // trim to the number of parsed entries
                    if (length < tmp.length) {
                        SizePair[] arr2 = new SizePair[length];

                        for (int i = 0; i < length; ++i)
                            arr2[i] = tmp[i];

                        tmp = arr2;
                    }
                }

                // A repeated ShopItemArray tag replaces the earlier array.
                result.shopItems = tmp;
            }

            // Runs after every branch, including unknown tags, so an unrecognised element is
            // stepped over rather than looping forever.
            hasNext = reader.next();
        }

        // The result is returned even if none of the known tags appeared, with cacheNr 0 and all
        // other fields null.
        return result;
    }
}
