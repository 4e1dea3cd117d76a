/*
 * Converts each item of a floor list node into a PackedRecord holding FloorNr, FloorType,
 * FinishTime and BuildingId. The records are collected in a doubling buffer that is cut to the
 * exact count at the end; a null node gives an empty array.
 */
package app.game.soap;

import app.xml.XmlParser;

/**
 * Parses a floor list element into a PackedRecord array.
 */
public final class FloorListParser {

    public static PackedRecord[] parseFloors(XmlParser floorListNode) {
        if (floorListNode == null) {
            return new PackedRecord[0];
        }

        // Ten slots to start; the eleventh item doubles the buffer to twenty.
        PackedRecord[] floors = new PackedRecord[10];
        int count = 0;

        while (floorListNode.parseNext()) {
            if (count == floors.length) {
                PackedRecord[] expanded = new PackedRecord[floors.length * 2];
                for (int k = 0; k < floors.length; k++) {
                    expanded[k] = floors[k];
                }
                floors = expanded;
            }

            XmlParser child = floorListNode.getChild();
            // Items whose getChild is null are kept as null entries, so the count still matches
            // the items read.
            PackedRecord floor = null;
            if (child != null) {
                floor = new PackedRecord();
                while (child.parseNext()) {
                    String tagname = child.getName();
                    if (tagname.equals("FloorNr")) {
                        floor.floorNr = Integer.parseInt(child.getContent());
                    } else if (tagname.equals("FloorType")) {
                        floor.floorType = Integer.parseInt(child.getContent());
                    } else if (tagname.equals("FinishTime")) {
                        floor.finishTime = Long.parseLong(child.getContent());
                    } else if (tagname.equals("BuildingId")) {
                        // Short.parseShort rejects values outside -32768 to 32767 with
                        // NumberFormatException, as it does any non-numeric content.
                        floor.buildingId = Short.parseShort(child.getContent());
                    }
                }
            }
            floors[count++] = floor;
        }

        // After trimming, the returned length equals the number of items, nulls included.
        if (count < floors.length) {
            PackedRecord[] trimmed = new PackedRecord[count];
            for (int k = 0; k < count; k++) {
                trimmed[k] = floors[k];
            }
            floors = trimmed;
        }

        return floors;
    }
}
