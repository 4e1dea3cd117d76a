/*
 * Converts the children of a parsed element, such as the ZooLoadEntitiesResult child, into one
 * ZooCache holding a cache number, an optional lot record and six arrays of records. parse walks
 * the top-level children with parseNext and dispatches on each element name. For each array
 * element it walks that element's children and reads each child's own children into a fresh
 * record. Every array uses the same buffer, which starts at ten slots, doubles when full and is
 * trimmed to the exact count at the end. Unlisted element names are skipped, and fields whose tags
 * never appear keep the Java defaults zero, false or null.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class ZooCache {
    public final static ZooCache parse(MarkupParser p) {
        // A null parser yields a null cache rather than an empty one.
        if(p == null) return null;
        ZooCache r = new ZooCache();
        // Each pass moves to the next sibling element, and getName and getContent then refer to
        // that element. NumberFormatException from the Long, Short or Integer parsing is not
        // caught and escapes this method.
        while(p.parseNext()) {
            String e = p.getName();
            if(e.equals("cacheNr")) {
                // A repeated cacheNr tag overwrites the earlier value.
                r.cacheNr = Long.parseLong(p.getContent());
            }
            else if(e.equals("lot")) {
                MarkupParser b = p.getChild();
                CacheRecord arr;
                // An empty lot element leaves lot null. Otherwise a CacheRecord is filled from the
                // lot's children, mapping LotId to version, FinishTime to hash and Score to id.
                if(b == null) arr = null;
                else {
                    {
                        arr = new CacheRecord();
                        while(b.parseNext()) {
                            String nr = b.getName();
                            // Content must fit each target type: a LotId above 32767 makes
                            // Short.parseShort throw, and a non-numeric FinishTime makes
                            // Long.parseLong throw.
                            if(nr.equals("LotId")) arr.version = Short.parseShort(b.getContent());
                            else if(nr.equals("FinishTime")) arr.hash = Long.parseLong(b.getContent());
                            else if(nr.equals("Score")) arr.id = Integer.parseInt(b.getContent());
                        }
                    }
                }
                r.lot = arr;
            }
            else if(e.equals("AnimalArray")) {
                MarkupParser b = p.getChild();
                ScheduleRecord[] arr;
                // Unlike lot, an AnimalArray with no children gives a zero-length array rather
                // than null, so animals stays null only when the tag is absent.
                if(b == null) arr = new ScheduleRecord[0];
                else {
                    {
                        // With 25 entries this buffer grows from 10 to 20 to 40 slots, and is then
                        // copied into a 25-slot array by the trim step below.
                        ScheduleRecord[] a = new ScheduleRecord[10];
                        int idx = 0;
                        while(b.parseNext()) {
                            // Growth is checked before an entry is stored, so the eleventh entry
                            // triggers the first doubling, and exactly ten entries never grow the
                            // buffer.
                            if(idx == a.length) {
                                ScheduleRecord[] na = new ScheduleRecord[a.length * 2];
                                for(int i = 0; i < a.length; i++) na[i] = a[i];
                                a = na;
                            }
                            // idx is bumped before the entry is read, so every sibling takes a
                            // slot even when it turns out empty.
                            int cnt = idx++;
                            MarkupParser c = b.getChild();
                            ScheduleRecord x;
                            // An entry element with no children is stored as a null slot, so code
                            // that reads animals must allow null elements.
                            if(c == null) x = null;
                            else {
                                {
                                    x = new ScheduleRecord();
                                    while(c.parseNext()) {
                                        String d = c.getName();
                                        // AnimalType maps to level, AttractionNr to kind,
                                        // FinishTime to timestamp and IsDelivered to enabled.
                                        // enabled becomes true only for the text true in any
                                        // letter case; any other text, including 1, gives false.
                                        if(d.equals("AnimalType")) x.level = Short.parseShort(c.getContent());
                                        else if(d.equals("AttractionNr")) x.kind = Short.parseShort(c.getContent());
                                        else if(d.equals("FinishTime")) x.timestamp = Long.parseLong(c.getContent());
                                        else if(d.equals("IsDelivered")) x.enabled = "true".equals(c.getContent().toLowerCase());
                                    }
                                }
                            }
                            a[cnt] = x;
                        }
                        // When idx equals the buffer length the buffer is kept as it is. An
                        // element with zero entries becomes a zero-length array here.
                        if(idx < a.length) {
                            ScheduleRecord[] na = new ScheduleRecord[idx];
                            for(int i = 0; i < na.length; i++) na[i] = a[i];
                            a = na;
                        }
                        arr = a;
                    }
                }
                // A second AnimalArray tag replaces the first array instead of appending to it.
                r.animals = arr;
            }
            else if(e.equals("AttractionArray")) {
                // Uses the same buffer scheme as AnimalArray. AttractionType maps to rank,
                // AttractionNr to category, FinishTime to createdAt and IsUnderConstruction to
                // active, which is true only for true in any letter case.
                MarkupParser b = p.getChild();
                ActivityRecord[] arr;
                if(b == null) arr = new ActivityRecord[0];
                else {
                    {
                        ActivityRecord[] a = new ActivityRecord[10];
                        int idx = 0;
                        while(b.parseNext()) {
                            if(idx == a.length) {
                                ActivityRecord[] na = new ActivityRecord[a.length * 2];
                                for(int i = 0; i < a.length; i++) na[i] = a[i];
                                a = na;
                            }
                            int cnt = idx++;
                            MarkupParser c = b.getChild();
                            ActivityRecord x;
                            if(c == null) x = null;
                            else {
                                {
                                    x = new ActivityRecord();
                                    while(c.parseNext()) {
                                        String d = c.getName();
                                        if(d.equals("AttractionType")) x.rank = Short.parseShort(c.getContent());
                                        else if(d.equals("AttractionNr")) x.category = Short.parseShort(c.getContent());
                                        else if(d.equals("FinishTime")) x.createdAt = Long.parseLong(c.getContent());
                                        else if(d.equals("IsUnderConstruction")) x.active = "true".equals(c.getContent().toLowerCase());
                                    }
                                }
                            }
                            a[cnt] = x;
                        }
                        if(idx < a.length) {
                            ActivityRecord[] na = new ActivityRecord[idx];
                            for(int i = 0; i < na.length; i++) na[i] = a[i];
                            a = na;
                        }
                        arr = a;
                    }
                }
                // attractions keeps the order of the AttractionArray children, with null slots for
                // empty entries.
                r.attractions = arr;
            }
            else if(e.equals("ItemArray")) {
                // Each ItemArray child becomes a ZooItem whose fields match the tag names.
                // AttractionNr, SlotId, ItemType and ItemId are read as shorts, and FinishTime as
                // a long.
                MarkupParser b = p.getChild();
                ZooItem[] arr;
                if(b == null) arr = new ZooItem[0];
                else {
                    {
                        ZooItem[] a = new ZooItem[10];
                        int idx = 0;
                        while(b.parseNext()) {
                            if(idx == a.length) {
                                ZooItem[] na = new ZooItem[a.length * 2];
                                for(int i = 0; i < a.length; i++) na[i] = a[i];
                                a = na;
                            }
                            int cnt = idx++;
                            MarkupParser c = b.getChild();
                            ZooItem x;
                            if(c == null) x = null;
                            else {
                                {
                                    x = new ZooItem();
                                    while(c.parseNext()) {
                                        String d = c.getName();
                                        if(d.equals("AttractionNr")) x.attractionNr = Short.parseShort(c.getContent());
                                        else if(d.equals("SlotId")) x.slotId = Short.parseShort(c.getContent());
                                        else if(d.equals("ItemType")) x.itemType = Short.parseShort(c.getContent());
                                        else if(d.equals("ItemId")) x.itemId = Short.parseShort(c.getContent());
                                        else if(d.equals("FinishTime")) x.finishTime = Long.parseLong(c.getContent());
                                    }
                                }
                            }
                            a[cnt] = x;
                        }
                        // For example, 12 items leave a 20-slot buffer, which is copied into a
                        // 12-slot array.
                        if(idx < a.length) {
                            ZooItem[] na = new ZooItem[idx];
                            for(int i = 0; i < na.length; i++) na[i] = a[i];
                            a = na;
                        }
                        arr = a;
                    }
                }
                r.items = arr;
            }
            else if(e.equals("NestArray")) {
                // NestArray children fill FlagRecord2 objects, mapping AttractionNr to typeId,
                // AnimalType to x, NestNr to y and IsLocked to enabled.
                MarkupParser b = p.getChild();
                FlagRecord2[] arr;
                if(b == null) arr = new FlagRecord2[0];
                else {
                    {
                        FlagRecord2[] a = new FlagRecord2[10];
                        int idx = 0;
                        while(b.parseNext()) {
                            if(idx == a.length) {
                                FlagRecord2[] na = new FlagRecord2[a.length * 2];
                                for(int i = 0; i < a.length; i++) na[i] = a[i];
                                a = na;
                            }
                            int cnt = idx++;
                            MarkupParser c = b.getChild();
                            FlagRecord2 x;
                            if(c == null) x = null;
                            else {
                                {
                                    x = new FlagRecord2();
                                    while(c.parseNext()) {
                                        String d = c.getName();
                                        if(d.equals("AttractionNr")) x.typeId = Short.parseShort(c.getContent());
                                        else if(d.equals("AnimalType")) x.x = Short.parseShort(c.getContent());
                                        else if(d.equals("NestNr")) x.y = Short.parseShort(c.getContent());
                                        else if(d.equals("IsLocked")) x.enabled = "true".equals(c.getContent().toLowerCase());
                                    }
                                }
                            }
                            a[cnt] = x;
                        }
                        if(idx < a.length) {
                            FlagRecord2[] na = new FlagRecord2[idx];
                            for(int i = 0; i < na.length; i++) na[i] = a[i];
                            a = na;
                        }
                        arr = a;
                    }
                }
                r.nests = arr;
            }
            else if(e.equals("ShopArray")) {
                // ShopArray children fill StatusRecord2 objects, mapping ShopNr to status,
                // ShopType to count, FinishTime to timestamp and IsUnderConstruction to active.
                MarkupParser b = p.getChild();
                StatusRecord2[] arr;
                if(b == null) arr = new StatusRecord2[0];
                else {
                    {
                        StatusRecord2[] a = new StatusRecord2[10];
                        int idx = 0;
                        while(b.parseNext()) {
                            if(idx == a.length) {
                                StatusRecord2[] na = new StatusRecord2[a.length * 2];
                                for(int i = 0; i < a.length; i++) na[i] = a[i];
                                a = na;
                            }
                            int cnt = idx++;
                            MarkupParser c = b.getChild();
                            StatusRecord2 x;
                            if(c == null) x = null;
                            else {
                                {
                                    x = new StatusRecord2();
                                    while(c.parseNext()) {
                                        String d = c.getName();
                                        if(d.equals("ShopNr")) x.status = Short.parseShort(c.getContent());
                                        else if(d.equals("ShopType")) x.count = Short.parseShort(c.getContent());
                                        else if(d.equals("FinishTime")) x.timestamp = Long.parseLong(c.getContent());
                                        else if(d.equals("IsUnderConstruction")) x.active = "true".equals(c.getContent().toLowerCase());
                                    }
                                }
                            }
                            a[cnt] = x;
                        }
                        if(idx < a.length) {
                            StatusRecord2[] na = new StatusRecord2[idx];
                            for(int i = 0; i < na.length; i++) na[i] = a[i];
                            a = na;
                        }
                        arr = a;
                    }
                }
                // Like the other arrays, shops has exactly one slot per ShopArray child element.
                r.shops = arr;
            }
            else if(e.equals("ShopItemArray")) {
                // Only two tags are read into each SizePair, ItemType into width and ShopNr into
                // height; any other tags in an entry are ignored.
                MarkupParser b = p.getChild();
                SizePair[] arr;
                if(b == null) arr = new SizePair[0];
                else {
                    {
                        SizePair[] a = new SizePair[10];
                        int idx = 0;
                        while(b.parseNext()) {
                            if(idx == a.length) {
                                SizePair[] na = new SizePair[a.length * 2];
                                for(int i = 0; i < a.length; i++) na[i] = a[i];
                                a = na;
                            }
                            int cnt = idx++;
                            MarkupParser c = b.getChild();
                            SizePair x;
                            if(c == null) x = null;
                            else {
                                {
                                    x = new SizePair();
                                    while(c.parseNext()) {
                                        String d = c.getName();
                                        if(d.equals("ItemType")) x.width = Short.parseShort(c.getContent());
                                        else if(d.equals("ShopNr")) x.height = Short.parseShort(c.getContent());
                                    }
                                }
                            }
                            a[cnt] = x;
                        }
                        if(idx < a.length) {
                            SizePair[] na = new SizePair[idx];
                            for(int i = 0; i < na.length; i++) na[i] = a[i];
                            a = na;
                        }
                        arr = a;
                    }
                }
                r.shopItems = arr;
            }
        }
        // The cache is returned even if no known tag was seen, in which case every array and lot
        // are null and cacheNr is zero.
        return r;
    }
    /**
     * These public fields are filled by parse. A null array means its tag was missing, while a
     * zero-length array means the tag was present but empty.
     */
    public long cacheNr;
    /**
     * Null when no lot tag arrived or the lot element was empty.
     */
    public CacheRecord lot;
    public ScheduleRecord[] animals;
    public ActivityRecord[] attractions;
    public ZooItem[] items;
    public FlagRecord2[] nests;
    public StatusRecord2[] shops;
    public SizePair[] shopItems;
}
