/*
 * Turns the children of a ZooLoadEntities result element into one ZooEntities object holding a
 * cacheNr, a single lot record and six typed arrays. parse walks the elements with
 * XmlParser.parseNext and picks a branch by element name. Each array branch walks a child parser
 * and builds one record per entry from that entry's grandchild fields. Every array branch grows
 * its buffer by doubling from ten and trims it to the exact count at the end. Names that match no
 * branch are skipped, and a branch whose element never appears leaves its field at null or zero.
 */
package app.game.soap;

import app.xml.XmlParser;

/**
 * Result holder in which each field is set by the matching branch of parse. A later duplicate
 * element overwrites the earlier value instead of merging with it.
 */
public final class ZooEntities {
    /**
     * Read with Long.parseLong, so non-numeric text throws NumberFormatException out of parse.
     */
    public long cacheNr;
    /**
     * Null when no lot element arrives, or when it arrives with no child content.
     */
    public CacheRecord lot;
    /**
     * Holds one slot per AnimalArray entry. An entry with no child content is kept as a null slot
     * rather than dropped, so callers must null-check elements.
     */
    public LongShortRecord[] animals;
    public LongShortCopy[] attractions;
    public ItemEntry[] items;
    public StoveSlotData[] nests;
    public LevelRecord[] shops;
    /**
     * Filled from ShopItemArray, and each pair carries only an item type and a shop number.
     */
    public SmallPair[] shopItems;

    /**
     * Returns null for a null element, and otherwise a new object even if no child matched.
     * Parsing is all or nothing: a number rejected by Short.parseShort or Long.parseLong, such as
     * 40000 for a short field, throws NumberFormatException and no partial object comes back.
     */
    public static ZooEntities parse(XmlParser element) {
        ZooEntities output = null;
        if (element != null) {
            output = new ZooEntities();
            // Loops while parseNext reports another child, then reads that child's name and
            // content from the same parser.
            while (element.parseNext()) {
                String childName = element.getName();
                if (childName.equals("cacheNr")) {
                    // Long.parseLong accepts only an optional sign and decimal digits, so any
                    // surrounding whitespace in the content makes it throw.
                    output.cacheNr = Long.parseLong(element.getContent());
                } else if (childName.equals("lot")) {
                    {
                        // Each branch opens its own parser on the matched element's children, and
                        // a null result is treated as an element with no content.
                        XmlParser child = element.getChild();
                        CacheRecord dataValue = null;
                        if (child != null) {
                            dataValue = new CacheRecord();
                            while (child.parseNext()) {
                                // childName is reused for the inner names. The outer loop
                                // reassigns it at the top of every pass, so overwriting it here
                                // does not affect which branch is chosen next.
                                childName = child.getName();
                                // Names are matched case-sensitively, so an element called lotId
                                // or LOTID is ignored and lotId stays 0.
                                if (childName.equals("LotId")) {
                                    dataValue.lotId = Short.parseShort(child.getContent());
                                } else if (childName.equals("FinishTime")) {
                                    dataValue.finishTime = Long.parseLong(child.getContent());
                                } else if (childName.equals("Score")) {
                                    dataValue.score = Integer.parseInt(child.getContent());
                                }
                            }
                        }
                        // The field is assigned even when dataValue is null, so a second lot
                        // element with no children clears an earlier record.
                        output.lot = dataValue;
                    }
                } else if (childName.equals("AnimalArray")) {
                    {
                        XmlParser child = element.getChild();
                        LongShortRecord[] array;
                        // Unlike lot, an AnimalArray with no child content yields an empty array
                        // rather than null.
                        if (child == null) {
                            array = new LongShortRecord[0];
                        } else {
                            int count = 0;
                            // The initial capacity is ten and the buffer doubles each time it
                            // fills. For example, 23 entries grow it from 10 to 20 to 40, and the
                            // trim then leaves 23.
                            array = new LongShortRecord[10];
                            while (child.parseNext()) {
                                // Growth is checked before the write, so index count always lands
                                // inside the buffer.
                                if (count == array.length) {
                                    LongShortRecord[] newArray = new LongShortRecord[array.length * 2];
                                    for (int i = 0; i < array.length; ++i) {
                                        newArray[i] = array[i];
                                    }
                                    array = newArray;
                                }
                                // index keeps this entry's position, so the array preserves
                                // document order.
                                int index = count++;
                                {
                                    XmlParser grandchild = child.getChild();
                                    LongShortRecord dataValue = null;
                                    // An entry with no fields is stored as a null slot at its
                                    // position instead of shifting later entries down.
                                    if (grandchild != null) {
                                        dataValue = new LongShortRecord();
                                        while (grandchild.parseNext()) {
                                            childName = grandchild.getName();
                                            if (childName.equals("AnimalType")) {
                                                dataValue.animalType = Short.parseShort(grandchild.getContent());
                                            } else if (childName.equals("AttractionNr")) {
                                                dataValue.attractionNr = Short.parseShort(grandchild.getContent());
                                            } else if (childName.equals("FinishTime")) {
                                                dataValue.finishTime = Long.parseLong(grandchild.getContent());
                                            } else if (childName.equals("IsDelivered")) {
                                                // Any casing of true, such as TRUE or True, sets the
                                                // flag. Any other text, including 1 or yes, gives
                                                // false.
                                                dataValue.isDelivered = "true".equals(grandchild.getContent().toLowerCase());
                                            }
                                        }
                                    }
                                    array[index] = dataValue;
                                }
                            }
                            // The trim copies into an array of exactly count slots, so the length
                            // equals the number of entries. When count already equals the
                            // capacity, for example exactly 20, the buffer is kept as it is.
                            if (count < array.length) {
                                LongShortRecord[] newArray = new LongShortRecord[count];
                                for (int i = 0; i < count; ++i) {
                                    newArray[i] = array[i];
                                }
                                array = newArray;
                            }
                        }
                        // A repeated AnimalArray element replaces the earlier array rather than
                        // appending to it.
                        output.animals = array;
                    }
                } else if (childName.equals("AttractionArray")) {
                    {
                        XmlParser child = element.getChild();
                        LongShortCopy[] array;
                        if (child == null) {
                            array = new LongShortCopy[0];
                        } else {
                            int count = 0;
                            // With exactly 10 entries no copy ever happens. The growth check would
                            // only fire for an 11th entry, and the trim is skipped because count
                            // equals length.
                            array = new LongShortCopy[10];
                            while (child.parseNext()) {
                                if (count == array.length) {
                                    LongShortCopy[] newArray = new LongShortCopy[array.length * 2];
                                    for (int i = 0; i < array.length; ++i) {
                                        newArray[i] = array[i];
                                    }
                                    array = newArray;
                                }
                                int index = count++;
                                {
                                    XmlParser grandchild = child.getChild();
                                    LongShortCopy dataValue = null;
                                    if (grandchild != null) {
                                        dataValue = new LongShortCopy();
                                        while (grandchild.parseNext()) {
                                            childName = grandchild.getName();
                                            // The order of fields inside an entry does not matter.
                                            // Each known name sets its field, and a field that
                                            // never appears stays at zero or false.
                                            if (childName.equals("AttractionType")) {
                                                dataValue.attractionType = Short.parseShort(grandchild.getContent());
                                            } else if (childName.equals("AttractionNr")) {
                                                dataValue.attractionNr = Short.parseShort(grandchild.getContent());
                                            } else if (childName.equals("FinishTime")) {
                                                dataValue.finishTime = Long.parseLong(grandchild.getContent());
                                            } else if (childName.equals("IsUnderConstruction")) {
                                                // The same lower-cased comparison is used here, so
                                                // False, an empty string and any other non-true text
                                                // all give false.
                                                dataValue.isUnderConstruction = "true".equals(grandchild.getContent().toLowerCase());
                                            }
                                        }
                                    }
                                    array[index] = dataValue;
                                }
                            }
                            if (count < array.length) {
                                LongShortCopy[] newArray = new LongShortCopy[count];
                                for (int i = 0; i < count; ++i) {
                                    newArray[i] = array[i];
                                }
                                array = newArray;
                            }
                        }
                        // A repeated AttractionArray replaces the whole earlier array rather than
                        // extending it.
                        output.attractions = array;
                    }
                } else if (childName.equals("ItemArray")) {
                    {
                        XmlParser child = element.getChild();
                        ItemEntry[] array;
                        if (child == null) {
                            array = new ItemEntry[0];
                        } else {
                            int count = 0;
                            array = new ItemEntry[10];
                            // If the child parser reports no entries, count stays at zero and the
                            // trim below returns a zero-length array.
                            while (child.parseNext()) {
                                if (count == array.length) {
                                    ItemEntry[] newArray = new ItemEntry[array.length * 2];
                                    for (int i = 0; i < array.length; ++i) {
                                        newArray[i] = array[i];
                                    }
                                    array = newArray;
                                }
                                int index = count++;
                                {
                                    XmlParser grandchild = child.getChild();
                                    ItemEntry dataValue = null;
                                    if (grandchild != null) {
                                        dataValue = new ItemEntry();
                                        while (grandchild.parseNext()) {
                                            childName = grandchild.getName();
                                            // Every item field is numeric. The short fields reject
                                            // values outside -32768 to 32767, while FinishTime is
                                            // read as a long.
                                            if (childName.equals("AttractionNr")) {
                                                dataValue.attractionNr = Short.parseShort(grandchild.getContent());
                                            } else if (childName.equals("SlotId")) {
                                                dataValue.slotId = Short.parseShort(grandchild.getContent());
                                            } else if (childName.equals("ItemType")) {
                                                dataValue.itemType = Short.parseShort(grandchild.getContent());
                                            } else if (childName.equals("ItemId")) {
                                                dataValue.itemId = Short.parseShort(grandchild.getContent());
                                            } else if (childName.equals("FinishTime")) {
                                                dataValue.finishTime = Long.parseLong(grandchild.getContent());
                                            }
                                        }
                                    }
                                    // A null entry here still takes up its index, so items.length
                                    // counts empty entries too.
                                    array[index] = dataValue;
                                }
                            }
                            if (count < array.length) {
                                ItemEntry[] newArray = new ItemEntry[count];
                                for (int i = 0; i < count; ++i) {
                                    newArray[i] = array[i];
                                }
                                array = newArray;
                            }
                        }
                        output.items = array;
                    }
                } else if (childName.equals("NestArray")) {
                    {
                        XmlParser child = element.getChild();
                        StoveSlotData[] array;
                        if (child == null) {
                            array = new StoveSlotData[0];
                        } else {
                            int count = 0;
                            array = new StoveSlotData[10];
                            while (child.parseNext()) {
                                if (count == array.length) {
                                    // The copy runs over the full old length because the buffer is
                                    // known to be full at this point.
                                    StoveSlotData[] newArray = new StoveSlotData[array.length * 2];
                                    for (int i = 0; i < array.length; ++i) {
                                        newArray[i] = array[i];
                                    }
                                    array = newArray;
                                }
                                int index = count++;
                                {
                                    XmlParser grandchild = child.getChild();
                                    StoveSlotData dataValue = null;
                                    if (grandchild != null) {
                                        dataValue = new StoveSlotData();
                                        while (grandchild.parseNext()) {
                                            childName = grandchild.getName();
                                            if (childName.equals("AttractionNr")) {
                                                dataValue.attractionNr = Short.parseShort(grandchild.getContent());
                                            } else if (childName.equals("AnimalType")) {
                                                dataValue.animalType = Short.parseShort(grandchild.getContent());
                                            } else if (childName.equals("NestNr")) {
                                                dataValue.nestNr = Short.parseShort(grandchild.getContent());
                                            } else if (childName.equals("IsLocked")) {
                                                // IsLocked follows the same rule: only a
                                                // case-insensitive true sets it.
                                                dataValue.isLocked = "true".equals(grandchild.getContent().toLowerCase());
                                            }
                                        }
                                    }
                                    array[index] = dataValue;
                                }
                            }
                            if (count < array.length) {
                                StoveSlotData[] newArray = new StoveSlotData[count];
                                for (int i = 0; i < count; ++i) {
                                    newArray[i] = array[i];
                                }
                                array = newArray;
                            }
                        }
                        // nests stays null if no NestArray element arrives, but is an empty array
                        // if one arrives with no content.
                        output.nests = array;
                    }
                } else if (childName.equals("ShopArray")) {
                    {
                        XmlParser child = element.getChild();
                        LevelRecord[] array;
                        if (child == null) {
                            array = new LevelRecord[0];
                        } else {
                            int count = 0;
                            array = new LevelRecord[10];
                            while (child.parseNext()) {
                                if (count == array.length) {
                                    LevelRecord[] newArray = new LevelRecord[array.length * 2];
                                    for (int i = 0; i < array.length; ++i) {
                                        newArray[i] = array[i];
                                    }
                                    array = newArray;
                                }
                                int index = count++;
                                {
                                    XmlParser grandchild = child.getChild();
                                    LevelRecord dataValue = null;
                                    if (grandchild != null) {
                                        dataValue = new LevelRecord();
                                        while (grandchild.parseNext()) {
                                            childName = grandchild.getName();
                                            if (childName.equals("ShopNr")) {
                                                // ShopNr and ShopType share the short limits, and a
                                                // missing FinishTime leaves the record's time at 0.
                                                dataValue.shopNr = Short.parseShort(grandchild.getContent());
                                            } else if (childName.equals("ShopType")) {
                                                dataValue.shopType = Short.parseShort(grandchild.getContent());
                                            } else if (childName.equals("FinishTime")) {
                                                dataValue.finishTime = Long.parseLong(grandchild.getContent());
                                            } else if (childName.equals("IsUnderConstruction")) {
                                                // The same rule applies as for attractions: only a
                                                // case-insensitive true marks the shop as under
                                                // construction.
                                                dataValue.isUnderConstruction = "true".equals(grandchild.getContent().toLowerCase());
                                            }
                                        }
                                    }
                                    array[index] = dataValue;
                                }
                            }
                            if (count < array.length) {
                                LevelRecord[] newArray = new LevelRecord[count];
                                for (int i = 0; i < count; ++i) {
                                    newArray[i] = array[i];
                                }
                                array = newArray;
                            }
                        }
                        // Shops are stored in the same entry order as the XML, with null slots for
                        // empty entries.
                        output.shops = array;
                    }
                } else if (childName.equals("ShopItemArray")) {
                    {
                        XmlParser child = element.getChild();
                        SmallPair[] array;
                        if (child == null) {
                            array = new SmallPair[0];
                        } else {
                            int count = 0;
                            array = new SmallPair[10];
                            while (child.parseNext()) {
                                if (count == array.length) {
                                    SmallPair[] newArray = new SmallPair[array.length * 2];
                                    for (int i = 0; i < array.length; ++i) {
                                        newArray[i] = array[i];
                                    }
                                    array = newArray;
                                }
                                int index = count++;
                                {
                                    XmlParser grandchild = child.getChild();
                                    SmallPair dataValue = null;
                                    if (grandchild != null) {
                                        dataValue = new SmallPair();
                                        while (grandchild.parseNext()) {
                                            childName = grandchild.getName();
                                            // Only ItemType and ShopNr are read, and any other
                                            // field inside an entry is ignored.
                                            if (childName.equals("ItemType")) {
                                                dataValue.itemType = Short.parseShort(grandchild.getContent());
                                            } else if (childName.equals("ShopNr")) {
                                                dataValue.shopNr = Short.parseShort(grandchild.getContent());
                                            }
                                        }
                                    }
                                    array[index] = dataValue;
                                }
                            }
                            if (count < array.length) {
                                SmallPair[] newArray = new SmallPair[count];
                                for (int i = 0; i < count; ++i) {
                                    newArray[i] = array[i];
                                }
                                array = newArray;
                            }
                        }
                        // The last array branch follows the same absent-versus-empty rule: the
                        // field stays null if the element never appears, and is an empty array
                        // when the element is present without content.
                        output.shopItems = array;
                    }
                }
            }
        }
        // Null only when element was null. Otherwise the object is returned, possibly with every
        // field still unset.
        return output;
    }
}
