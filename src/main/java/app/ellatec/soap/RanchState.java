/*
 * Turns one status XML element into a RanchState by walking its child elements in order and
 * dispatching on each tag name. cacheNr becomes a long, lot becomes a single AnimalInfo2, and each
 * of the six array tags is read into a typed array through the same steps: start with room for 10,
 * double when full, fill one entry per child element, then trim to the count. Unknown tags at any
 * level are skipped, and a tag seen twice keeps its last value. Any number that fails to parse
 * throws NumberFormatException out of parse.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

/**
 * Fields stay at their defaults (0 for cacheNr, null for the rest) when the matching tag is
 * absent, so callers must expect null arrays as well as empty ones.
 */
public final class RanchState {
    public long cacheNr;
    /**
     * Filled from the lot tag; null when that tag is absent or has no children, since the object
     * is created only once a child parser exists.
     */
    public AnimalInfo2 lot;
    /**
     * Filled from AnimalArray, one NestSlot per child element.
     */
    public NestSlot[] animals;
    /**
     * Filled from AttractionArray as CellarSlot entries.
     */
    public CellarSlot[] attractions;
    /**
     * Filled from ItemArray.
     */
    public ItemData[] items;
    /**
     * Filled from NestArray as LevelInfo entries.
     */
    public LevelInfo[] nests;
    /**
     * Filled from ShopArray as ShopItemInfo entries.
     */
    public ShopItemInfo[] shops;
    /**
     * Filled from ShopItemArray as PointInfo entries, each holding an item type and a shop number.
     */
    public PointInfo[] shopItems;

    /**
     * Returns null for a null parser; otherwise returns a new RanchState unless a number fails to
     * parse. The parser is advanced with next(), and its tag name and content are read at each
     * step; every nested element is read through its own getChild() parser.
     */
    public static RanchState parse(XmlParser parser) {
        if (parser == null) {
            return null;
        }
        RanchState info = new RanchState();
        // Tag names are compared with equals, so matching is case-sensitive: cacheNr and CacheNr
        // are different tags.
        while (parser.next()) {
            String name = parser.getTagName();
            if (name.equals("cacheNr")) {
                // Long.parseLong accepts only an optional sign and decimal digits; surrounding
                // whitespace in the content makes it throw.
                info.cacheNr = Long.parseLong(parser.getContent());
                continue;
            }
            if (name.equals("lot")) {
                XmlParser child = parser.getChild();
                // Stays null when lot has no child elements, so info.lot is then null rather than
                // an empty object.
                AnimalInfo2 animal = null;
                if (child != null) {
                    animal = new AnimalInfo2();
                    // Only LotId, FinishTime and Score are read; a lot with none of them leaves
                    // the object with zeroed fields.
                    while (child.next()) {
                        String lotName = child.getTagName();
                        if (lotName.equals("LotId")) {
                            // FinishTime goes to timestamp.
                            animal.lotId = Short.parseShort(child.getContent());
                            continue;
                        }
                        if (lotName.equals("FinishTime")) {
                            // FinishTime fills timestamp as a long, so values above 2147483647
                            // still fit.
                            animal.timestamp = Long.parseLong(child.getContent());
                            continue;
                        }
                        if (lotName.equals("Score")) {
                            // Score is an int, so values up to 2147483647 fit, unlike the short
                            // LotId.
                            animal.score = Integer.parseInt(child.getContent());
                            continue;
                        }
                    }
                }
                // Assigned even when null, so a second, empty lot tag clears a lot read earlier.
                info.lot = animal;
                continue;
            }
            if (name.equals("AnimalArray")) {
                XmlParser child = parser.getChild();
                NestSlot[] infos;
                // An AnimalArray tag with no children yields an empty array, not null, so
                // info.animals is null only when the tag is missing.
                if (child == null) {
                    infos = new NestSlot[0];
                } else {
                    int count = 0;
                    // Starting at 10 slots, 25 entries grow the array to 20 at the eleventh and to
                    // 40 at the twenty-first, then the trim leaves 25.
                    infos = new NestSlot[10];
                    // Each child of AnimalArray becomes an entry whatever its own tag name; the
                    // entry's tag is never checked.
                    while (child.next()) {
                        // double the capacity when the array is full
                        if (count == infos.length) {
                            int length = infos.length;
                            NestSlot[] newInfos = new NestSlot[2 * length];
                            // Copies all length entries one by one; the slots above length in
                            // newInfos stay null until filled.
                            for (int j = 0; j < length; j++) {
                                newInfos[j] = infos[j];
                            }
                            infos = newInfos;
                        }
                        // An entry element with no children is stored as null, so the array can
                        // hold null entries between real ones.
                        NestSlot info2 = null;
                        // Each entry's fields come from its own child parser, separate from the
                        // array's.
                        XmlParser animalChild = child.getChild();
                        if (animalChild != null) {
                            info2 = new NestSlot();
                            while (animalChild.next()) {
                                String lotName = animalChild.getTagName();
                                if (lotName.equals("AnimalType")) {
                                    // Short.parseShort throws for anything outside -32768..32767.
                                    info2.animalType = Short.parseShort(animalChild.getContent());
                                    continue;
                                }
                                if (lotName.equals("AttractionNr")) {
                                    info2.attractionNr = Short.parseShort(animalChild.getContent());
                                    continue;
                                }
                                if (lotName.equals("FinishTime")) {
                                    info2.timestamp = Long.parseLong(animalChild.getContent());
                                    continue;
                                }
                                if (lotName.equals("IsDelivered")) {
                                    // Compared after toLowerCase, so True and TRUE count, while 1
                                    // or yes leave isDelivered false.
                                    info2.isDelivered = "true".equals(animalChild.getContent().toLowerCase());
                                    continue;
                                }
                            }
                        }
                        infos[count] = info2;
                        count++;
                    }
                    // trim to the number of parsed entries
                    if (count < infos.length) {
                        NestSlot[] newInfos = new NestSlot[count];
                        for (int j = 0; j < count; j++) {
                            newInfos[j] = infos[j];
                        }
                        infos = newInfos;
                    }
                }
                // Replaces any array from an earlier AnimalArray tag.
                info.animals = infos;
                continue;
            }
            // Reads CellarSlot entries with the same grow-and-trim steps; AttractionType,
            // AttractionNr, FinishTime and IsUnderConstruction are the recognised fields.
            if (name.equals("AttractionArray")) {
                XmlParser arrayChild = parser.getChild();
                CellarSlot[] infos;
                // No children gives an empty array rather than null.
                if (arrayChild == null) {
                    infos = new CellarSlot[0];
                } else {
                    int count = 0;
                    infos = new CellarSlot[10];
                    // One CellarSlot per element under AttractionArray, whatever that element's
                    // tag name.
                    while (arrayChild.next()) {
                        if (count == infos.length) {
                            int length = infos.length;
                            CellarSlot[] newInfos = new CellarSlot[2 * length];
                            for (int j = 0; j < length; j++) {
                                newInfos[j] = infos[j];
                            }
                            infos = newInfos;
                        }
                        // Null is stored for an entry element without children.
                        CellarSlot info2 = null;
                        XmlParser child = arrayChild.getChild();
                        if (child != null) {
                            info2 = new CellarSlot();
                            while (child.next()) {
                                String lotName = child.getTagName();
                                if (lotName.equals("AttractionType")) {
                                    info2.attractionType = Short.parseShort(child.getContent());
                                    continue;
                                }
                                if (lotName.equals("AttractionNr")) {
                                    info2.attractionNr = Short.parseShort(child.getContent());
                                    continue;
                                }
                                if (lotName.equals("FinishTime")) {
                                    info2.timestamp = Long.parseLong(child.getContent());
                                    continue;
                                }
                                if (lotName.equals("IsUnderConstruction")) {
                                    // Lower-cased before the compare, so TRUE and True both set
                                    // isUnderConstruction.
                                    info2.isUnderConstruction = "true".equals(child.getContent().toLowerCase());
                                    continue;
                                }
                            }
                        }
                        infos[count] = info2;
                        count++;
                    }
                    // The trimmed copy keeps entries in document order.
                    if (count < infos.length) {
                        CellarSlot[] newInfos = new CellarSlot[count];
                        for (int j = 0; j < count; j++) {
                            newInfos[j] = infos[j];
                        }
                        infos = newInfos;
                    }
                }
                info.attractions = infos;
                continue;
            }
            // Each ItemData gets attraction number, slot id, item type, item id and FinishTime as
            // timestamp; all are shorts except the long timestamp.
            if (name.equals("ItemArray")) {
                XmlParser child = parser.getChild();
                ItemData[] infos;
                if (child == null) {
                    infos = new ItemData[0];
                } else {
                    int count = 0;
                    infos = new ItemData[10];
                    while (child.next()) {
                        // Same doubling as the other arrays: 10, 20, 40 and so on.
                        if (count == infos.length) {
                            int length = infos.length;
                            ItemData[] newInfos = new ItemData[2 * length];
                            for (int j = 0; j < length; j++) {
                                newInfos[j] = infos[j];
                            }
                            infos = newInfos;
                        }
                        ItemData info2 = null;
                        XmlParser animalChild = child.getChild();
                        if (animalChild != null) {
                            info2 = new ItemData();
                            while (animalChild.next()) {
                                String lotName = animalChild.getTagName();
                                // FinishTime goes to timestamp.
                                if (lotName.equals("AttractionNr")) {
                                    info2.attractionNr = Short.parseShort(animalChild.getContent());
                                    continue;
                                }
                                if (lotName.equals("SlotId")) {
                                    info2.slotId = Short.parseShort(animalChild.getContent());
                                    continue;
                                }
                                if (lotName.equals("ItemType")) {
                                    info2.itemType = Short.parseShort(animalChild.getContent());
                                    continue;
                                }
                                if (lotName.equals("ItemId")) {
                                    info2.itemId = Short.parseShort(animalChild.getContent());
                                    continue;
                                }
                                if (lotName.equals("FinishTime")) {
                                    // FinishTime is the only long among the item fields.
                                    info2.timestamp = Long.parseLong(animalChild.getContent());
                                    continue;
                                }
                            }
                        }
                        // Written at count before the increment, so count always equals the number
                        // of filled slots.
                        infos[count] = info2;
                        count++;
                    }
                    if (count < infos.length) {
                        ItemData[] newInfos = new ItemData[count];
                        for (int j = 0; j < count; j++) {
                            newInfos[j] = infos[j];
                        }
                        infos = newInfos;
                    }
                }
                // An ItemArray with no children gives a zero-length array here.
                info.items = infos;
                continue;
            }
            // Reads LevelInfo entries from AttractionNr, AnimalType, NestNr and IsLocked with the
            // same grow-and-trim steps as the other arrays.
            if (name.equals("NestArray")) {
                XmlParser child = parser.getChild();
                LevelInfo[] infos;
                if (child == null) {
                    infos = new LevelInfo[0];
                } else {
                    int count = 0;
                    infos = new LevelInfo[10];
                    while (child.next()) {
                        if (count == infos.length) {
                            int length = infos.length;
                            LevelInfo[] newInfos = new LevelInfo[2 * length];
                            for (int j = 0; j < length; j++) {
                                newInfos[j] = infos[j];
                            }
                            infos = newInfos;
                        }
                        LevelInfo info2 = null;
                        XmlParser animalChild = child.getChild();
                        if (animalChild != null) {
                            info2 = new LevelInfo();
                            while (animalChild.next()) {
                                String lotName = animalChild.getTagName();
                                if (lotName.equals("AttractionNr")) {
                                    info2.attractionNr = Short.parseShort(animalChild.getContent());
                                    continue;
                                }
                                if (lotName.equals("AnimalType")) {
                                    info2.animalType = Short.parseShort(animalChild.getContent());
                                    continue;
                                }
                                if (lotName.equals("NestNr")) {
                                    info2.nestNr = Short.parseShort(animalChild.getContent());
                                    continue;
                                }
                                // Only IsLocked sets isLocked; every other unmatched tag is skipped by
                                // this continue.
                                if (!lotName.equals("IsLocked")) {
                                    continue;
                                }
                                // isLocked is true only for "true" in any case, so a missing IsLocked
                                // leaves it false.
                                info2.isLocked = "true".equals(animalChild.getContent().toLowerCase());
                            }
                        }
                        infos[count] = info2;
                        count++;
                    }
                    // Trimming also runs for a single entry: 1 entry in 10 slots becomes an array
                    // of length 1.
                    if (count < infos.length) {
                        LevelInfo[] newInfos = new LevelInfo[count];
                        for (int j = 0; j < count; j++) {
                            newInfos[j] = infos[j];
                        }
                        infos = newInfos;
                    }
                }
                // A NestArray with no children yields an empty array, so null here means the tag
                // never appeared.
                info.nests = infos;
                continue;
            }
            // Reads ShopItemInfo entries; ShopNr and ShopType must fit in a short.
            if (name.equals("ShopArray")) {
                XmlParser child = parser.getChild();
                ShopItemInfo[] infos;
                if (child == null) {
                    infos = new ShopItemInfo[0];
                } else {
                    int count = 0;
                    infos = new ShopItemInfo[10];
                    while (child.next()) {
                        // Doubles once count reaches the capacity, before the eleventh,
                        // twenty-first, forty-first entry and so on.
                        if (count == infos.length) {
                            int length = infos.length;
                            ShopItemInfo[] newInfos = new ShopItemInfo[2 * length];
                            for (int j = 0; j < length; j++) {
                                newInfos[j] = infos[j];
                            }
                            infos = newInfos;
                        }
                        ShopItemInfo info2 = null;
                        XmlParser animalChild = child.getChild();
                        if (animalChild != null) {
                            info2 = new ShopItemInfo();
                            while (animalChild.next()) {
                                String lotName = animalChild.getTagName();
                                if (lotName.equals("ShopNr")) {
                                    info2.shopNr = Short.parseShort(animalChild.getContent());
                                    continue;
                                }
                                if (lotName.equals("ShopType")) {
                                    info2.shopType = Short.parseShort(animalChild.getContent());
                                    continue;
                                }
                                if (lotName.equals("FinishTime")) {
                                    // Stored in finishTime, not timestamp as in the other entry
                                    // types.
                                    info2.finishTime = Long.parseLong(animalChild.getContent());
                                    continue;
                                }
                                if (!lotName.equals("IsUnderConstruction")) {
                                    continue;
                                }
                                // IsUnderConstruction sets isUnderConstruction; any other text leaves it false.
                                info2.isUnderConstruction = "true".equals(animalChild.getContent().toLowerCase());
                            }
                        }
                        infos[count] = info2;
                        count++;
                    }
                    // Trims when fewer entries than slots were filled; for 3 shops the 10-slot
                    // array becomes length 3.
                    if (count < infos.length) {
                        ShopItemInfo[] newInfos = new ShopItemInfo[count];
                        for (int j = 0; j < count; j++) {
                            newInfos[j] = infos[j];
                        }
                        infos = newInfos;
                    }
                }
                info.shops = infos;
                continue;
            }
            // Reads PointInfo entries holding only ItemType and ShopNr; other child tags such as
            // FinishTime are ignored here.
            if (name.equals("ShopItemArray")) {
                XmlParser child = parser.getChild();
                PointInfo[] infos;
                if (child == null) {
                    infos = new PointInfo[0];
                } else {
                    int count = 0;
                    infos = new PointInfo[10];
                    while (child.next()) {
                        if (count == infos.length) {
                            int length = infos.length;
                            PointInfo[] newInfos = new PointInfo[2 * length];
                            for (int j = 0; j < length; j++) {
                                newInfos[j] = infos[j];
                            }
                            infos = newInfos;
                        }
                        // Null for an entry element without children, as in the other arrays.
                        PointInfo info2 = null;
                        XmlParser animalChild = child.getChild();
                        if (animalChild != null) {
                            info2 = new PointInfo();
                            while (animalChild.next()) {
                                String lotName = animalChild.getTagName();
                                if (lotName.equals("ItemType")) {
                                    // ItemType and ShopNr must both fit in a short.
                                    info2.itemType = Short.parseShort(animalChild.getContent());
                                    continue;
                                }
                                if (lotName.equals("ShopNr")) {
                                    info2.shopNr = Short.parseShort(animalChild.getContent());
                                    continue;
                                }
                            }
                        }
                        infos[count] = info2;
                        count++;
                    }
                    // A ShopItemArray whose child list yields no entries ends with count 0 and
                    // trims to a zero-length array.
                    if (count < infos.length) {
                        PointInfo[] newInfos = new PointInfo[count];
                        for (int j = 0; j < count; j++) {
                            newInfos[j] = infos[j];
                        }
                        infos = newInfos;
                    }
                }
                // Later ShopItemArray tags replace this array.
                info.shopItems = infos;
                continue;
            }
        }
        // Returns the object even when no tag matched, leaving every field at its default.
        return info;
    }
}
