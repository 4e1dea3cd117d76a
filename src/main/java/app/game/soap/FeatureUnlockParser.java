/*
 * Turns the sibling elements reachable from an XmlParser into a FeatureUnlock array, one entry per
 * element, filling each entry from its child elements matched by name. Storage starts at 10 slots,
 * doubles when full and is trimmed to the entry count at the end. A null parser yields an empty
 * array, not null.
 */
package app.game.soap;

import app.xml.XmlParser;

public final class FeatureUnlockParser {
    static public FeatureUnlock[] parseFeatures(XmlParser xml) {
        if (xml == null) {
            return new FeatureUnlock[0];
        } else {
            FeatureUnlock[] items = new FeatureUnlock[10];
            int counter = 0;
            while (xml.parseNext()) {
                // Doubling keeps appends cheap: with 25 elements the array grows from 10 to 20 at
                // the 11th and from 20 to 40 at the 21st, then trimming leaves 25.
                if (counter == items.length) {
                    FeatureUnlock[] temp = new FeatureUnlock[items.length * 2];
                    for (int i = 0; i < items.length; i++) {
                        temp[i] = items[i];
                    }
                    items = temp;
                }
                XmlParser child = xml.getChild();
                FeatureUnlock item;
                // An element without children still takes a slot as a null entry, so callers must
                // allow nulls in the result.
                if (child == null) {
                    item = null;
                } else {
                    item = new FeatureUnlock();
                    while (child.parseNext()) {
                        String name = child.getName();
                        // Names are compared case-sensitively and unknown ones are skipped;
                        // non-integer content makes parseInt throw NumberFormatException out of
                        // this method.
                        if (name.equals("UID")) {
                            item.uid = Integer.parseInt(child.getContent());
                        } else if (name.equals("Type")) {
                            item.type = Integer.parseInt(child.getContent());
                        } else if (name.equals("FeatureId")) {
                            item.featureId = Integer.parseInt(child.getContent());
                        } else if (name.equals("CrownCost")) {
                            item.crownCost = Integer.parseInt(child.getContent());
                        } else if (name.equals("RubyCost")) {
                            item.rubyCost = Integer.parseInt(child.getContent());
                        } else if (name.equals("SapphireCost")) {
                            item.sapphireCost = Integer.parseInt(child.getContent());
                        } else if (name.equals("IsInstrument")) {
                            // Only content equal to "true" in any letter case sets the flag; any
                            // other text stores false.
                            item.isInstrument = "true".equals(child.getContent().toLowerCase());
                        } else if (name.equals("UnlockLevel")) {
                            item.unlockLevel = Integer.parseInt(child.getContent());
                        } else if (name.equals("isNew")) {
                            item.isNew = "true".equals(child.getContent().toLowerCase());
                        }
                    }
                }
                items[counter++] = item;
            }
            if (counter < items.length) {
                FeatureUnlock[] temp = new FeatureUnlock[counter];
                for (int i = 0; i < counter; i++) {
                    temp[i] = items[i];
                }
                items = temp;
            }
            return items;
        }
    }
}
