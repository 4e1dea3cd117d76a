/*
 * Turns a run of sibling markup elements into a compact Bonus array. parseFoodItems walks the
 * siblings and hands each one's child parser to parseObject, which fills one Bonus from named
 * child elements. The working array grows by doubling and is trimmed to the exact count at the
 * end.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class FoodItemsParser{

    public static Bonus[] parseFoodItems(final MarkupParser xmlParser){
        // A null parser gives an empty array rather than null, so callers can loop over the result
        // directly.
        if(xmlParser == null){
            return new Bonus[0];
        }
        Bonus[] items = new Bonus[10];
        int itemsIndex = 0;
        while(xmlParser.parseNext()){
            // double the capacity when the array is full
            if(itemsIndex == items.length){
                // Example: the eleventh element finds all 10 slots filled, so capacity becomes 20
                // and the ten items are copied across before it is stored.
                final Bonus[] biggerArray = new Bonus[items.length * 2];
                for(int index = 0;index < items.length;index++){
                    biggerArray[index] = items[index];
                }
                items = biggerArray;
            }
            // If getChild returns null, parseObject returns null and this slot holds null.
            items[itemsIndex++] = parseObject(xmlParser.getChild());
        }
        // trim to the number of parsed items
        if(itemsIndex < items.length){
            // With exactly 10 or 20 items no copy is made. With 11 items the result has length 11,
            // and with no elements it has length 0.
            final Bonus[] smallerArray = new Bonus[itemsIndex];
            for(int index = 0;index < itemsIndex;index++){
                smallerArray[index] = items[index];
            }
            items = smallerArray;
        }
        return items;
    }

    private static Bonus parseObject(final MarkupParser xmlParser){
        if(xmlParser == null){
            return null;
        }
        final Bonus ret = new Bonus();
        while(xmlParser.parseNext()){
            final String name = xmlParser.getName();
            // Names are compared exactly and unknown ones are skipped. A repeated name overwrites
            // the earlier value, and non-numeric content throws NumberFormatException.
            if(name.equals("UserId")){
                ret.id = Integer.parseInt(xmlParser.getContent());
            } else if(name.equals("FloorNr")){
                ret.amount = Integer.parseInt(xmlParser.getContent());
            } else if(name.equals("FoodId")){
                ret.extra = Integer.parseInt(xmlParser.getContent());
            } else if(name.equals("LastChanged")){
                ret.expires = Long.parseLong(xmlParser.getContent());
            } else if(name.equals("ServingsLeft")){
                ret.extra2 = Integer.parseInt(xmlParser.getContent());
            } else if(name.equals("Placement")){
                ret.extra3 = Integer.parseInt(xmlParser.getContent());
            } else if(name.equals("BuildingId")){
                ret.kind = Short.parseShort(xmlParser.getContent());
            }

        }

        return ret;
    }
}
