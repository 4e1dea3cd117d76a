/*
 * Parses the sibling elements under an XmlParser into StoreItem objects, taking ids, price tier,
 * texts, links, the active flag and placement from child elements matched by exact name. An array
 * of 10 slots doubles whenever it fills and is cut to the entry count at the end. A null parser
 * returns an empty array.
 */
package app.game.soap;

import app.xml.XmlParser;

public final class StoreItemParser {
    static public StoreItem[] parseItems(XmlParser xml) {
        if (xml == null) {
            return new StoreItem[0];
        } else {
            StoreItem[] items = new StoreItem[10];
            int counter = 0;
            while (xml.parseNext()) {
                // The 11th item doubles the array to 20 and the 21st to 40; 25 items are later
                // trimmed to 25 slots.
                if (counter == items.length) {
                    StoreItem[] temp = new StoreItem[items.length * 2];
                    for (int i = 0; i < items.length; i++) {
                        temp[i] = items[i];
                    }
                    items = temp;
                }
                XmlParser child = xml.getChild();
                StoreItem item;
                // An item element with no children still adds a slot, holding null.
                if (child == null) {
                    item = null;
                } else {
                    item = new StoreItem();
                    while (child.parseNext()) {
                        String name = child.getName();
                        // Unknown names are ignored and matching is case-sensitive; integer fields
                        // throw NumberFormatException on non-numeric text.
                        if (name.equals("GameId")) {
                            item.gameId = Integer.parseInt(child.getContent());
                        } else if (name.equals("Region")) {
                            item.region = Integer.parseInt(child.getContent());
                        } else if (name.equals("Platform")) {
                            item.platform = Integer.parseInt(child.getContent());
                        } else if (name.equals("PriceTier")) {
                            item.priceTier = Integer.parseInt(child.getContent());
                        } else if (name.equals("Title")) {
                            // Title, Desc, Url and Icon store the element content as given.
                            item.title = child.getContent();
                        } else if (name.equals("Desc")) {
                            item.desc = child.getContent();
                        } else if (name.equals("Url")) {
                            item.url = child.getContent();
                        } else if (name.equals("Icon")) {
                            item.icon = child.getContent();
                        } else if (name.equals("Active")) {
                            // Active becomes true only for "true" in any letter case.
                            item.active = "true".equals(child.getContent().toLowerCase());
                        } else if (name.equals("Placement")) {
                            item.placement = Integer.parseInt(child.getContent());
                        }
                    }
                }
                items[counter++] = item;
            }
            // When the item count exactly matches the capacity the array is returned without a
            // copy.
            if (counter < items.length) {
                StoreItem[] temp = new StoreItem[counter];
                for (int i = 0; i < counter; i++) {
                    temp[i] = items[i];
                }
                items = temp;
            }
            return items;
        }
    }
}
