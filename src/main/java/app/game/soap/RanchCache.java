/*
 * Turns the children of one XML element into a RanchCache snapshot holding a cache number, a lot
 * record and six arrays of entry records. parse walks the element's direct children once and
 * matches each by name. For each array element it walks the entries and then each entry's fields,
 * building one record per entry. All six arrays use the same pattern: a buffer of 10 slots that
 * doubles when full and is cut to the exact entry count at the end. Names it does not recognise
 * are skipped at every level.
 */
package app.game.soap;

import app.xml.XmlParser;

/**
 * Ranch state read from a SOAP result: lot, animals, attractions, items, nests, shops and shop items.
 */
public final class RanchCache {
	
	/**
	 * A field stays at its Java default (0 or null) when its element is absent; an array element
	 * that is present but has no children gives an empty array rather than null.
	 */
	public long             cacheNr;
	public TimeData         lot;
	public SlotRecord[]     animals;
	public SlotRecordInfo[] attractions;
	public ShopData[]       items;
	public FlagData[]       nests;
	public EventData[]      shops;
	public PairData[]       shopItems;

	
	/**
	 * Returns null only when parser is null; otherwise it returns a new cache even if no child
	 * matched. A repeated property element replaces the earlier value, since each match assigns
	 * the field again.
	 */
	public static RanchCache parse(XmlParser parser) {
		RanchCache result = null;
		if (parser != null) {
			result = new RanchCache();
			// Each pass of this loop handles one child by its name; nested elements are read
			// through getChild instead.
			while (parser.parseNext()) {
				String property = parser.getName();
				if (property.equals("cacheNr")) {
					// Long.parseLong throws NumberFormatException for non-numeric or out-of-range
					// text, and the exception leaves parse, so no partial cache is returned.
					result.cacheNr = Long.parseLong(parser.getContent());
				} else if (property.equals("lot")) {
					XmlParser childParser = parser.getChild();
					TimeData data = null;
					if (childParser != null) {
						data = new TimeData();
						while (childParser.parseNext()) {
							String name = childParser.getName();
							// FinishTime goes to time. A lot element without children leaves lot
							// null.
							if (name.equals("LotId")) {
								// Short.parseShort accepts only -32768 to 32767, so a lot id such
								// as 40000 throws instead of wrapping.
								data.lotId = Short.parseShort(childParser.getContent());
							} else if (name.equals("FinishTime")) {
								data.time = Long.parseLong(childParser.getContent());
							} else if (name.equals("Score")) {
								data.score = Integer.parseInt(childParser.getContent());
							}
						}
					}
					// This assignment happens even when data is null, so a second lot element
					// without children clears a lot read earlier.
					result.lot = data;
				} else if (property.equals("AnimalArray")) {
					XmlParser childParser = parser.getChild();
					SlotRecord[] items;
					if (childParser == null) {
						// An AnimalArray element with no children yields a zero-length array,
						// which callers can tell apart from a missing element, where animals stays
						// null.
						items = new SlotRecord[0];
					} else {
						// The buffer starts at 10 slots. With 25 entries it grows to 20 when
						// counter reaches 10, to 40 at 20, and is trimmed to 25 after the loop.
						items = new SlotRecord[10];
						int counter = 0;
						while (childParser.parseNext()) {
							// Growth happens before the write, so index always falls inside items;
							// the copy keeps entries 0 to length-1 in their order.
							if (counter == items.length) {
								// increase list size
								SlotRecord[] replacement = new SlotRecord[items.length * 2];
								for (int i = 0; i < items.length; i++) {
									replacement[i] = items[i];
								}
								items = replacement;
							}
							// child
							int index = counter++;
							XmlParser nextChildParser = childParser.getChild();
							// An entry with no child elements stores null at its position, so the
							// array can hold null slots and readers must check for them.
							SlotRecord item = null;
							if (nextChildParser != null) {
								item = new SlotRecord();
								while (nextChildParser.parseNext()) {
									// property
									String name = nextChildParser.getName();
									if (name.equals("AnimalType")) {
										item.animalType = Short.parseShort(nextChildParser.getContent());
									} else if (name.equals("AttractionNr")) {
										item.attractionNr = Short.parseShort(nextChildParser.getContent());
									} else if (name.equals("FinishTime")) {
										item.timestamp = Long.parseLong(nextChildParser.getContent());
									} else if (name.equals("IsDelivered")) {
										// Lowercasing makes True and TRUE count as true; any other
										// text, including 1 or yes, leaves isDelivered false.
										String value = nextChildParser.getContent().toLowerCase();
										item.isDelivered = "true".equals(value);
									}
								}
							}
							// index was taken before the increment, so the first entry lands in
							// slot 0 and counter ends equal to the entry count.
							items[index] = item;
						}
						// Trims the buffer so the array length equals the entry count; when
						// counter already equals the length, as with exactly 10 or 20 entries, the
						// buffer is kept as it is.
						if (counter < items.length) {
							SlotRecord[] replacement = new SlotRecord[counter];
							for (int i = 0; i < counter; i++) {
								replacement[i] = items[i];
							}
							items = replacement;
						}
					}
					result.animals = items;
				} else if (property.equals("AttractionArray")) {
					XmlParser childParser = parser.getChild();
					SlotRecordInfo[] items;
					if (childParser == null) {
						items = new SlotRecordInfo[0];
					} else {
						// Uses the same growth and trim steps as the animal array; only the record
						// type and its fields differ.
						items = new SlotRecordInfo[10];
						int counter = 0;
						while (childParser.parseNext()) {
							if (counter == items.length) {
								// increase list size
								SlotRecordInfo[] replacement = new SlotRecordInfo[items.length * 2];
								for (int i = 0; i < items.length; i++) {
									replacement[i] = items[i];
								}
								items = replacement;
							}
							// child
							int index = counter++;
							XmlParser nextChildParser = childParser.getChild();
							// A null entry here likewise marks an attraction element with no
							// fields.
							SlotRecordInfo item = null;
							if (nextChildParser != null) {
								item = new SlotRecordInfo();
								while (nextChildParser.parseNext()) {
									// property
									String name = nextChildParser.getName();
									if (name.equals("AttractionType")) {
										item.attractionType = Short.parseShort(nextChildParser.getContent());
									} else if (name.equals("AttractionNr")) {
										item.attractionNr = Short.parseShort(nextChildParser.getContent());
									} else if (name.equals("FinishTime")) {
										// FinishTime lands in timestamp here, in time for the lot,
										// and in finishTime for items and shops.
										item.timestamp = Long.parseLong(nextChildParser.getContent());
									} else if (name.equals("IsUnderConstruction")) {
										String value = nextChildParser.getContent().toLowerCase();
										item.isUnderConstruction = "true".equals(value);
									}
								}
							}
							items[index] = item;
						}
						if (counter < items.length) {
							SlotRecordInfo[] replacement = new SlotRecordInfo[counter];
							for (int i = 0; i < counter; i++) {
								replacement[i] = items[i];
							}
							items = replacement;
						}
					}
					result.attractions = items;
				} else if (property.equals("ItemArray")) {
					XmlParser childParser = parser.getChild();
					ShopData[] items;
					if (childParser == null) {
						items = new ShopData[0];
					} else {
						// Item entries use the same buffer growth, and every field except
						// FinishTime must fit in a short.
						items = new ShopData[10];
						int counter = 0;
						while (childParser.parseNext()) {
							if (counter == items.length) {
								// increase list size
								ShopData[] replacement = new ShopData[items.length * 2];
								for (int i = 0; i < items.length; i++) {
									replacement[i] = items[i];
								}
								items = replacement;
							}
							// child
							int index = counter++;
							XmlParser nextChildParser = childParser.getChild();
							ShopData item = null;
							if (nextChildParser != null) {
								item = new ShopData();
								while (nextChildParser.parseNext()) {
									// property
									String name = nextChildParser.getName();
									// FinishTime is read as a long.
									if (name.equals("AttractionNr")) {
										item.attractionNr = Short.parseShort(nextChildParser.getContent());
									} else if (name.equals("SlotId")) {
										item.slotId = Short.parseShort(nextChildParser.getContent());
									} else if (name.equals("ItemType")) {
										item.itemType = Short.parseShort(nextChildParser.getContent());
									} else if (name.equals("ItemId")) {
										item.itemId = Short.parseShort(nextChildParser.getContent());
									} else if (name.equals("FinishTime")) {
										item.finishTime = Long.parseLong(nextChildParser.getContent());
									}
								}
							}
							items[index] = item;
						}
						if (counter < items.length) {
							ShopData[] replacement = new ShopData[counter];
							for (int i = 0; i < counter; i++) {
								replacement[i] = items[i];
							}
							items = replacement;
						}
					}
					result.items = items;
				} else if (property.equals("NestArray")) {
					XmlParser childParser = parser.getChild();
					FlagData[] items;
					if (childParser == null) {
						items = new FlagData[0];
					} else {
						// Nests are collected into the same doubling buffer of 10 starting slots.
						items = new FlagData[10];
						int counter = 0;
						while (childParser.parseNext()) {
							if (counter == items.length) {
								// increase list size
								FlagData[] replacement = new FlagData[items.length * 2];
								for (int i = 0; i < items.length; i++) {
									replacement[i] = items[i];
								}
								items = replacement;
							}
							// child
							int index = counter++;
							XmlParser nextChildParser = childParser.getChild();
							FlagData item = null;
							if (nextChildParser != null) {
								item = new FlagData();
								while (nextChildParser.parseNext()) {
									// property
									String name = nextChildParser.getName();
									// IsLocked uses the same case-insensitive true test.
									if (name.equals("AttractionNr")) {
										item.attractionNr = Short.parseShort(nextChildParser.getContent());
									} else if (name.equals("AnimalType")) {
										item.animalType = Short.parseShort(nextChildParser.getContent());
									} else if (name.equals("NestNr")) {
										item.nestNr = Short.parseShort(nextChildParser.getContent());
									} else if (name.equals("IsLocked")) {
										String value = nextChildParser.getContent().toLowerCase();
										item.isLocked = "true".equals(value);
									}
								}
							}
							items[index] = item;
						}
						if (counter < items.length) {
							FlagData[] replacement = new FlagData[counter];
							for (int i = 0; i < counter; i++) {
								replacement[i] = items[i];
							}
							items = replacement;
						}
					}
					result.nests = items;
				} else if (property.equals("ShopArray")) {
					XmlParser childParser = parser.getChild();
					EventData[] items;
					if (childParser == null) {
						items = new EventData[0];
					} else {
						// Shop entries follow the same pattern, and IsUnderConstruction is matched
						// case-insensitively, as it is for attractions.
						items = new EventData[10];
						int counter = 0;
						while (childParser.parseNext()) {
							if (counter == items.length) {
								// increase list size
								EventData[] replacement = new EventData[items.length * 2];
								for (int i = 0; i < items.length; i++) {
									replacement[i] = items[i];
								}
								items = replacement;
							}
							// child
							int index = counter++;
							XmlParser nextChildParser = childParser.getChild();
							EventData item = null;
							if (nextChildParser != null) {
								item = new EventData();
								while (nextChildParser.parseNext()) {
									// property
									String name = nextChildParser.getName();
									// FinishTime is read as a long.
									if (name.equals("ShopNr")) {
										item.shopNr = Short.parseShort(nextChildParser.getContent());
									} else if (name.equals("ShopType")) {
										item.shopType = Short.parseShort(nextChildParser.getContent());
									} else if (name.equals("FinishTime")) {
										item.finishTime = Long.parseLong(nextChildParser.getContent());
									} else if (name.equals("IsUnderConstruction")) {
										String value = nextChildParser.getContent().toLowerCase();
										item.isUnderConstruction =  "true".equals(value);
									}
								}
							}
							items[index] = item;
						}
						if (counter < items.length) {
							EventData[] replacement = new EventData[counter];
							for (int i = 0; i < counter; i++) {
								replacement[i] = items[i];
							}
							items = replacement;
						}
					}
					result.shops = items;
				} else if (property.equals("ShopItemArray")) {
					XmlParser childParser = parser.getChild();
					PairData[] items;
					if (childParser == null) {
						items = new PairData[0];
					} else {
						// Shop item entries carry only ItemType and ShopNr; any other child name
						// is ignored.
						items = new PairData[10];
						int counter = 0;
						while (childParser.parseNext()) {
							if (counter == items.length) {
								// increase list size
								PairData[] replacement = new PairData[items.length * 2];
								for (int i = 0; i < items.length; i++) {
									replacement[i] = items[i];
								}
								items = replacement;
							}
							// child
							int index = counter++;
							XmlParser nextChildParser = childParser.getChild();
							PairData item = null;
							if (nextChildParser != null) {
								item = new PairData();
								while (nextChildParser.parseNext()) {
									// property
									String name = nextChildParser.getName();
									if (name.equals("ItemType")) {
										item.itemType = Short.parseShort(nextChildParser.getContent());
									} else if (name.equals("ShopNr")) {
										item.shopNr = Short.parseShort(nextChildParser.getContent());
									}
								}
							}
							items[index] = item;
						}
						if (counter < items.length) {
							PairData[] replacement = new PairData[counter];
							for (int i = 0; i < counter; i++) {
								replacement[i] = items[i];
							}
							items = replacement;
						}
					}
					result.shopItems = items;
				}

			}
		}
		return result;
	}

}
