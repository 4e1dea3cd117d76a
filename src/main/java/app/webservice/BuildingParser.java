/*
 * Reads building entries from a MarkupParser into a BuildingEntry array, one entry per child
 * element the outer parser yields. parseBuildings owns the growable array and its final trim,
 * while parseBuilding fills a single entry from the child's tagged values.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class BuildingParser {

    static public BuildingEntry[] parseBuildings(MarkupParser parser) {
        BuildingEntry[] bl;
        int index;

        if (parser == null) {
            return new BuildingEntry[0];
        }

        index = 0;
        bl = new BuildingEntry[10];

        while (parser.parseNext()) {
            // grow array if needed
            if (index == bl.length) {
                BuildingEntry[] tmp = new BuildingEntry[bl.length * 2];
                for (int i = 0; i < bl.length; i++)
                    tmp[i] = bl[i];
                bl = tmp;
            }

            bl[index++] = parseBuilding(parser.getChild());
        }

        // trim array to actual size
        if (index < bl.length) {
            // Only the first index slots are copied: 25 entries in a 40-slot array return a
            // 25-length array, and 0 entries return an empty one.
            BuildingEntry[] tmp = new BuildingEntry[index];
            for (int i = 0; i < index; i++)
                tmp[i] = bl[i];
            bl = tmp;
        }

        return bl;
    }

    private static BuildingEntry parseBuilding(MarkupParser e) {
        BuildingEntry be;
        String name;

        if (e == null) {
            return null;
        }

        be = new BuildingEntry();

        // Unrecognised tags are ignored, and a tag seen twice keeps its last value.
        while (e.parseNext()) {
            name = e.getName();
            if (name.equals("FloorNr")) {
                be.floorNr = Integer.parseInt(e.getContent());
            } else if (name.equals("SlotId")) {
                be.slotId = Integer.parseInt(e.getContent());
            } else if (name.equals("ItemType")) {
                be.itemType = Integer.parseInt(e.getContent());
            } else if (name.equals("ItemId")) {
                be.itemId = Integer.parseInt(e.getContent());
            } else if (name.equals("FinishTime")) {
                // FinishTime is parsed as a long, so values beyond int range are accepted.
                be.finishTime = Long.parseLong(e.getContent());
            } else if (name.equals("BuildingId")) {
                // Short.parseShort throws NumberFormatException for text outside -32768 to 32767
                // as well as for non-numeric text.
                be.buildingId = Short.parseShort(e.getContent());
            }
        }

        return be;
    }
}
