/*
 * Turns a markup subtree into a RanchCache snapshot made of one cacheNr, an optional lot entry and
 * six record arrays. parse walks the top-level children once, picks a branch by element name, and
 * ignores names it does not know. Each array branch repeats one pattern: a buffer of 10 that
 * doubles when full, one record per child element with fields filled by tag name, then a trim to
 * the exact count. Numbers go through the standard Java parse methods, so malformed or
 * out-of-range text throws NumberFormatException out of parse.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

/**
 * A public, mutable holder. An array field stays null when its element is absent, and is empty
 * when getChild() returns null for that element.
 */
public final class RanchCache {

	/**
	 * Stays 0 when no cacheNr element appears.
	 */
	public long cacheNr;
	/**
	 * Null when the lot element is missing or getChild() gives nothing for it.
	 */
	public TimedEntry lot;
	public StatusRecord[] animals;
	public StateRecord[] attractions;
	public CacheEntry[] items;
	public SlotEntry[] nests;
	public ItemEntry[] shops;
	public PairEntry[] shopItems;

	/**
	 * Returns null for a null parser; otherwise it always returns a RanchCache, even if no known
	 * element was found.
	 */
	public static RanchCache parse(MarkupParser parser) {
		if (parser == null) { return null; }
		RanchCache result = new RanchCache();
		// If an element name repeats, the later one overwrites the field set by the earlier one.
		while (parser.parseNext()) {
			String name = parser.getName();

			if (name.equals("cacheNr")) {
				result.cacheNr = Long.parseLong(parser.getContent());
			} else if (name.equals("lot")) {
				MarkupParser p = parser.getChild();
				TimedEntry entry = null;
				if (p != null) {
					entry = new TimedEntry();
					while (p.parseNext()){
						String inner = p.getName();
						// Tags map into differently named fields: LotId to floor (a short),
						// FinishTime to timestamp and Score to id. An inner tag that appears twice
						// keeps its last value.
						if (inner.equals("LotId")) {
							entry.floor = Short.parseShort(p.getContent());
						} else if (inner.equals("FinishTime")) {
							entry.timestamp = Long.parseLong(p.getContent());
						} else if (inner.equals("Score")) {
							entry.id = Integer.parseInt(p.getContent());
						}
					}
				}
				result.lot = entry;
			} else if (name.equals("AnimalArray")) {
				MarkupParser p = parser.getChild();
				StatusRecord[] data;
				if (p == null) {
					data = new StatusRecord[0];
				} else {
					// Starting capacity is 10; with 23 animals the buffer grows from 10 to 20 at
					// the 11th entry and from 20 to 40 at the 21st, then is trimmed to 23.
					data = new StatusRecord[10];
					int count = 0;
					while (p.parseNext()) {
						// ensure capacity
						if (count == data.length) {
							// Doubling from 10 means 1000 entries need 7 growth steps, ending at
							// 1280 slots.
							StatusRecord[] copy = new StatusRecord[data.length * 2];
							for (int i = 0; i < data.length; i++) {
								copy[i] = data[i];
							}
							data = copy;
						}
						// parse next entry
						MarkupParser q = p.getChild();
						StatusRecord entry = null;
						// A child with no inner elements still takes a slot, which leaves a null
						// entry in the array.
						if (q != null) {
							entry = new StatusRecord();
							while (q.parseNext()) {
								String inner = q.getName();
								// AnimalType goes to code, AttractionNr to flags, FinishTime to
								// timestamp and IsDelivered to enabled.
								if (inner.equals("AnimalType")) {
									entry.code = Short.parseShort(q.getContent());
								} else if (inner.equals("AttractionNr")) {
									entry.flags = Short.parseShort(q.getContent());
								} else if (inner.equals("FinishTime")) {
									entry.timestamp = Long.parseLong(q.getContent());
								} else if (inner.equals("IsDelivered")) {
									// True only when the content equals true ignoring case, such
									// as TRUE or True; yes or 1 give false.
									entry.enabled = "true".equals(q.getContent().toLowerCase());
								}
							}
						}
						data[count++] = entry;
					}
					// Trimming runs only when the buffer has spare slots, so the array length
					// equals the number of children; with exactly 10, 20 or 40 children the buffer
					// is kept as it is.
					if (count < data.length) {
						StatusRecord[] copy = new StatusRecord[count];
						for (int i = 0; i < count; i++) {
							copy[i] = data[i];
						}
						data = copy;
					}
				}
				result.animals = data;
			} else if (name.equals("AttractionArray")) {
				MarkupParser p = parser.getChild();
				StateRecord[] data;
				if (p == null) {
					data = new StateRecord[0];
				} else {
					// Same buffer pattern as AnimalArray; AttractionType maps to code,
					// AttractionNr to flags, FinishTime to timestamp and IsUnderConstruction to
					// enabled.
					data = new StateRecord[10];
					int count = 0;
					while (p.parseNext()) {
						// ensure capacity
						if (count == data.length) {
							StateRecord[] copy = new StateRecord[data.length * 2];
							for (int i = 0; i < data.length; i++) {
								copy[i] = data[i];
							}
							data = copy;
						}
						// parse next entry
						MarkupParser q = p.getChild();
						StateRecord entry = null;
						if (q != null) {
							entry = new StateRecord();
							while (q.parseNext()) {
								String inner = q.getName();
								if (inner.equals("AttractionType")) {
									entry.code = Short.parseShort(q.getContent());
								} else if (inner.equals("AttractionNr")) {
									entry.flags = Short.parseShort(q.getContent());
								} else if (inner.equals("FinishTime")) {
									entry.timestamp = Long.parseLong(q.getContent());
								} else if (inner.equals("IsUnderConstruction")) {
									entry.enabled = "true".equals(q.getContent().toLowerCase());
								}
							}
						}
						data[count++] = entry;
					}
					if (count < data.length) {
						StateRecord[] copy = new StateRecord[count];
						for (int i = 0; i < count; i++) {
							copy[i] = data[i];
						}
						data = copy;
					}
				}
				result.attractions = data;
			} else if (name.equals("ItemArray")) {
				MarkupParser p = parser.getChild();
				CacheEntry[] data;
				if (p == null) {
					data = new CacheEntry[0];
				} else {
					// AttractionNr goes to row, SlotId to col, ItemType to width, ItemId to height
					// and FinishTime to time; every field is a short except the long time.
					data = new CacheEntry[10];
					int count = 0;
					while (p.parseNext()) {
						// ensure capacity
						if (count == data.length) {
							CacheEntry[] copy = new CacheEntry[data.length * 2];
							for (int i = 0; i < data.length; i++) {
								copy[i] = data[i];
							}
							data = copy;
						}
						// parse next entry
						MarkupParser q = p.getChild();
						CacheEntry entry = null;
						if (q != null) {
							entry = new CacheEntry();
							while (q.parseNext()) {
								String inner = q.getName();
								if (inner.equals("AttractionNr")) {
									entry.row = Short.parseShort(q.getContent());
								} else if (inner.equals("SlotId")) {
									entry.col = Short.parseShort(q.getContent());
								} else if (inner.equals("ItemType")) {
									entry.width = Short.parseShort(q.getContent());
								} else if (inner.equals("ItemId")) {
									entry.height = Short.parseShort(q.getContent());
								} else if (inner.equals("FinishTime")) {
									entry.time = Long.parseLong(q.getContent());
								}
							}
						}
						data[count++] = entry;
					}
					if (count < data.length) {
						CacheEntry[] copy = new CacheEntry[count];
						for (int i = 0; i < count; i++) {
							copy[i] = data[i];
						}
						data = copy;
					}
				}
				result.items = data;
			} else if (name.equals("NestArray")) {
				MarkupParser p = parser.getChild();
				SlotEntry[] data;
				if (p == null) {
					data = new SlotEntry[0];
				} else {
					// NestArray maps AttractionNr to id, AnimalType to x, NestNr to y and IsLocked
					// to isHidden, using the same case-insensitive true test.
					data = new SlotEntry[10];
					int count = 0;
					while (p.parseNext()) {
						// ensure capacity
						if (count == data.length) {
							SlotEntry[] copy = new SlotEntry[data.length * 2];
							for (int i = 0; i < data.length; i++) {
								copy[i] = data[i];
							}
							data = copy;
						}
						// parse next entry
						MarkupParser q = p.getChild();
						SlotEntry entry = null;
						if (q != null) {
							entry = new SlotEntry();
							while (q.parseNext()) {
								String inner = q.getName();
								if (inner.equals("AttractionNr")) {
									entry.id = Short.parseShort(q.getContent());
								} else if (inner.equals("AnimalType")) {
									entry.x = Short.parseShort(q.getContent());
								} else if (inner.equals("NestNr")) {
									entry.y = Short.parseShort(q.getContent());
								} else if (inner.equals("IsLocked")) {
									entry.isHidden = "true".equals(q.getContent().toLowerCase());
								}
							}
						}
						data[count++] = entry;
					}
					if (count < data.length) {
						SlotEntry[] copy = new SlotEntry[count];
						for (int i = 0; i < count; i++) {
							copy[i] = data[i];
						}
						data = copy;
					}
				}
				result.nests = data;
			} else if (name.equals("ShopArray")) {
				MarkupParser p = parser.getChild();
				ItemEntry[] data;
				if (p == null) {
					data = new ItemEntry[0];
				} else {
					// ShopArray fields keep matching names: ShopNr, ShopType, FinishTime and
					// IsUnderConstruction.
					data = new ItemEntry[10];
					int count = 0;
					while (p.parseNext()) {
						// ensure capacity
						if (count == data.length) {
							ItemEntry[] copy = new ItemEntry[data.length * 2];
							for (int i = 0; i < data.length; i++) {
								copy[i] = data[i];
							}
							data = copy;
						}
						// parse next entry
						MarkupParser q = p.getChild();
						ItemEntry entry = null;
						if (q != null) {
							entry = new ItemEntry();
							while (q.parseNext()) {
								String inner = q.getName();
								if (inner.equals("ShopNr")) {
									entry.shopNr = Short.parseShort(q.getContent());
								} else if (inner.equals("ShopType")) {
									entry.shopType = Short.parseShort(q.getContent());
								} else if (inner.equals("FinishTime")) {
									entry.finishTime = Long.parseLong(q.getContent());
								} else if (inner.equals("IsUnderConstruction")) {
									entry.underConstruction = "true".equals(q.getContent().toLowerCase());
								}
							}
						}
						data[count++] = entry;
					}
					if (count < data.length) {
						ItemEntry[] copy = new ItemEntry[count];
						for (int i = 0; i < count; i++) {
							copy[i] = data[i];
						}
						data = copy;
					}
				}
				result.shops = data;
			} else if (name.equals("ShopItemArray")) {
				MarkupParser p = parser.getChild();
				PairEntry[] data;
				if (p == null) {
					data = new PairEntry[0];
				} else {
					// ShopItemArray records carry only ShopNr and ItemType; other inner tags are
					// skipped.
					data = new PairEntry[10];
					int count = 0;
					while (p.parseNext()) {
						// ensure capacity
						if (count == data.length) {
							PairEntry[] copy = new PairEntry[data.length * 2];
							for (int i = 0; i < data.length; i++) {
								copy[i] = data[i];
							}
							data = copy;
						}
						// parse next entry
						MarkupParser q = p.getChild();
						PairEntry entry = null;
						if (q != null) {
							entry = new PairEntry();
							while (q.parseNext()) {
								String inner = q.getName();
								if (inner.equals("ShopNr")) {
									entry.shopNr = Short.parseShort(q.getContent());
								} else if (inner.equals("ItemType")) {
									entry.itemType = Short.parseShort(q.getContent());
								}
							}
						}
						data[count++] = entry;
					}
					if (count < data.length) {
						PairEntry[] copy = new PairEntry[count];
						for (int i = 0; i < count; i++) {
							copy[i] = data[i];
						}
						data = copy;
					}
				}
				result.shopItems = data;
			}
		}
		// Fields for elements that never appeared keep their defaults: 0 for cacheNr and null for
		// lot and the arrays.
		return result;
	}

}
