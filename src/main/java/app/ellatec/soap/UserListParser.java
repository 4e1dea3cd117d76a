/*
 * Converts a list of sibling XML entries into a TimedItemRecord array, one record per entry. A
 * working buffer starts at 10 slots and doubles when full, and each entry's child tags are copied
 * into a new record. At the end, the filled prefix is copied into an exactly sized array.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class UserListParser
{
    /**
     * Reads each child element into a TimedItemRecord: UserId to id, FloorNr to count, CookId to value,
     * FinishTime to timestamp and BuildingId to code. A null parser yields an empty array.
     */
    public static TimedItemRecord[] parseUsers(XmlParser parser)
    {
        if (parser == null)
            return new TimedItemRecord[0];

        TimedItemRecord[] array = new TimedItemRecord[10];
        int length = 0;
        while (parser.next())
        {
            // The buffer grows before each write: with 25 entries it becomes 20 at the 11th entry
            // and 40 at the 21st.
            if (length == array.length)
            {
                TimedItemRecord[] newArray = 
                    new TimedItemRecord[array.length*2];
                for (int n=0; n < array.length; n++)
                {
                    newArray[n] = array[n];
                }
                array = newArray;
            }
            XmlParser childParser = parser.getChild();
            TimedItemRecord arrayItem;
            if (childParser == null)
            {
                // An entry with no children still occupies a position, as a null element.
                arrayItem = null;
            }
            else
            {
                arrayItem = new TimedItemRecord();

                // Tags are matched exactly; absent ones leave zero, and a value that does not
                // parse throws NumberFormatException out of the method.
                while (childParser.next())
                {
                    String name = childParser.getTagName();
                    if (name.equals("UserId"))
                    {
                        arrayItem.userId = Integer.parseInt(childParser.getContent());
                    }
                    else if (name.equals("FloorNr"))
                    {
                        arrayItem.floorNr = Integer.parseInt(childParser.getContent());
                    }
                    else if (name.equals("CookId"))
                    {
                        arrayItem.cookId = Integer.parseInt(childParser.getContent());
                    }
                    else if (name.equals("FinishTime"))
                    {
                        arrayItem.timestamp = Long.parseLong(childParser.getContent());
                    }
                    else if (name.equals("BuildingId"))
                    {
                        arrayItem.buildingId = Short.parseShort(childParser.getContent());
                    }
                }
            }
            array[length++] = arrayItem;
        }
        // Trims to the count read, so 25 entries give length 25 and zero entries give length 0; a
        // count equal to the capacity keeps the buffer unchanged.
        if (length < array.length)
        {
            TimedItemRecord[] newArray = new TimedItemRecord[length];
            for (int n=0; n < length; n++)
            {
                newArray[n] = array[n];
            }
            array = newArray;
        }
        return array;
    }
}
