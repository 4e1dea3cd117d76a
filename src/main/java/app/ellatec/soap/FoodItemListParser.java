/*
 * Builds an array of TimedStatRecord from XML, one record for each element the outer parser steps
 * to, each filled by parseItem from that element's child parser. Storage starts at 10 slots,
 * doubles when full and is trimmed to the exact count, so the returned length equals the number of
 * elements read.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class FoodItemListParser {
    public static TimedStatRecord[] parse(XmlParser parser) {
        // A null parser gives an empty array, never null.
        if (parser == null) return new TimedStatRecord[0];
        var result = new TimedStatRecord[10];
        int resultLength = 0;
        while (parser.next()) {
            // Full storage doubles: the eleventh element grows 10 slots to 20, and the
            // twenty-first grows 20 to 40.
            if (resultLength == result.length) {
                var newResult = new TimedStatRecord[result.length * 2];
                for (int i = 0; i < result.length; i++) {
                    newResult[i] = result[i];
                }
                result = newResult;
            }
            result[resultLength++] = parseItem(parser.getChild());
        }
        // Trimming means 13 elements return an array of length 13, and none return length 0.
        if (resultLength < result.length) {
            var newResult = new TimedStatRecord[resultLength];
            for (int i = 0; i < resultLength; i++) {
                newResult[i] = result[i];
            }
            result = newResult;
        }
        return result;
    }

    /**
     * Each tag lands in the field of its name, except LastChanged, which goes to timestamp.
     */
    private static TimedStatRecord parseItem(XmlParser parser) {
        // A null child parser yields null, which the caller stores as a null entry in the array.
        if (parser == null) return null;
        var item = new TimedStatRecord();
        while (parser.next()) {
            var tag = parser.getTagName();
            if (tag.equals("UserId")) item.userId = Integer.parseInt(parser.getContent());
            else if (tag.equals("FloorNr")) item.floorNr = Integer.parseInt(parser.getContent());
            else if (tag.equals("FoodId")) item.foodId = Integer.parseInt(parser.getContent());
            else if (tag.equals("LastChanged")) item.timestamp = Long.parseLong(parser.getContent());
            else if (tag.equals("ServingsLeft")) item.servingsLeft = Integer.parseInt(parser.getContent());
            else if (tag.equals("Placement")) item.placement = Integer.parseInt(parser.getContent());
            else if (tag.equals("BuildingId")) item.buildingId = Short.parseShort(parser.getContent());
        }
        return item;
    }
}
