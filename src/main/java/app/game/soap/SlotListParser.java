/*
 * Reads each item of a slot list node into a StoveStats with five integer fields: slot number,
 * three costs and ChefHat. Items are gathered in a buffer that doubles when full and is trimmed to
 * the item count; a null node gives an empty array.
 */
package app.game.soap;

import app.xml.XmlParser;

/**
 * Parses a slot list element into a StoveStats array.
 */
public final class SlotListParser {

    public static StoveStats[] parseSlots(XmlParser slotListNode) {
        if (slotListNode == null) {
            return new StoveStats[0];
        }

        // The buffer starts at ten; 11 items double it to 20, and the trim then leaves 11.
        StoveStats[] stoves = new StoveStats[10];
        int count = 0;

        while (slotListNode.parseNext()) {
            // Grow array if needed
            if (count == stoves.length) {
                StoveStats[] expanded = new StoveStats[stoves.length * 2];
                for (int k = 0; k < stoves.length; k++) {
                    expanded[k] = stoves[k];
                }
                stoves = expanded;
            }

            XmlParser child = slotListNode.getChild();
            StoveStats stove = null;
            // With no child parser the item is recorded as null but still counted.
            if (child != null) {
                stove = new StoveStats();
                while (child.parseNext()) {
                    String tagname = child.getName();
                    // Tags other than the five below are ignored; non-integer text throws
                    // NumberFormatException and aborts the whole parse.
                    if (tagname.equals("SlotNr")) {
                        stove.slotNr = Integer.parseInt(child.getContent());
                    } else if (tagname.equals("CostCrown")) {
                        stove.costCrown = Integer.parseInt(child.getContent());
                    } else if (tagname.equals("CostRuby")) {
                        stove.costRuby = Integer.parseInt(child.getContent());
                    } else if (tagname.equals("CostSapphire")) {
                        stove.costSapphire = Integer.parseInt(child.getContent());
                    } else if (tagname.equals("ChefHat")) {
                        stove.chefHat = Integer.parseInt(child.getContent());
                    }
                }
            }
            stoves[count++] = stove;
        }

        // No copy is made when the count exactly equals the capacity.
        if (count < stoves.length) {
            StoveStats[] trimmed = new StoveStats[count];
            for (int k = 0; k < count; k++) {
                trimmed[k] = stoves[k];
            }
            stoves = trimmed;
        }

        return stoves;
    }
}
