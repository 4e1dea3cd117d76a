/*
 * Turns the child elements of a stoves XML element into an array of SlotEntry objects, one slot
 * per child element in document order. The array starts at 10 slots, doubles when full, and is
 * trimmed to the exact count at the end. Known field names are parsed into the entry, and any
 * other names are skipped.
 */
package app.game.soap;

import app.xml.XmlParser;

public final class StoveParser
{
    public static SlotEntry[] parseStoves(XmlParser stovesElem)
    {
        // A null element yields an empty array rather than null, so callers can always iterate the
        // result.
        if(stovesElem == null)
            return new SlotEntry[0];

        SlotEntry[] stoves = new SlotEntry[10];
        int stoveCount = 0;

        while(stovesElem.parseNext())
        {
            // Growth doubles the capacity from 10 to 20 to 40, copying the existing entries. For
            // example, the 11th element triggers the first resize.
            if(stoveCount == stoves.length)
            {
                SlotEntry[] newStoves = new SlotEntry[stoves.length * 2];
                for(int i = 0; i < stoves.length; i++)
                    newStoves[i] = stoves[i];
                stoves = newStoves;
            }

            // The count is incremented even when an element has no children, so such an element
            // leaves a null slot in the result.
            stoveCount++;

            SlotEntry stove = null;
            XmlParser child = stovesElem.getChild();
            if(child != null) {
                stove = new SlotEntry();
                while(child.parseNext()) {
                    String name = child.getName();
                    if(name.equals("UserId")) {
                        stove.userId = Integer.parseInt(child.getContent());
                    }
                    else if(name.equals("FloorNr")) {
                        stove.floorNr = Integer.parseInt(child.getContent());
                    }
                    else if(name.equals("StoveId")) {
                        stove.stoveId = Integer.parseInt(child.getContent());
                    }
                    else if(name.equals("StoveNr")) {
                        stove.stoveNr = Integer.parseInt(child.getContent());
                    }
                    else if(name.equals("BuildingId")) {
                        // BuildingId is parsed as a short, so values outside -32768..32767 or
                        // non-numeric text throw NumberFormatException. The same exception applies
                        // to the int fields above.
                        stove.buildingId = Short.parseShort(child.getContent());
                    }
                }
            }
            stoves[stoveCount - 1] = stove;
        }

        // For example, 12 elements leave 20 slots, which are trimmed to 12. When the count equals
        // the capacity exactly, such as 10 or 20, the array is returned as is.
        if(stoveCount < stoves.length) {
            SlotEntry[] trimmedStoves = new SlotEntry[stoveCount];
            for(int i = 0; i < trimmedStoves.length; i++)
                trimmedStoves[i] = stoves[i];
            stoves = trimmedStoves;
        }

        return stoves;
    }
}
