/*
 * Reads a list of markup elements into a MixedRecord array, one record per element. Each record's
 * floorNr, floorType, finishTime and buildingId come from child elements with matching names, and
 * any other child is ignored. The buffer starts at 10 slots and doubles, so 25 elements go through
 * 10, 20 and 40 slots and are then trimmed to 25. A null parser gives an empty array.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class FloorParser
{
  public static MixedRecord[] parseFloors(MarkupParser parser)
  {
    MixedRecord[] array;
    if(parser == null)
    {
      array = new MixedRecord[0];
    }
    else
    {
      array = new MixedRecord[10];
      int count = 0;
      while(parser.parseNext())
      {
        // grow the buffer when it is full
        if(count == array.length)
        {
          MixedRecord[] newArray = new MixedRecord[array.length * 2];
          for(int i = 0; i < array.length; i++)
          {
            newArray[i] = array[i];
          }
          array = newArray;
        }

        MixedRecord record;
        MarkupParser childParser = parser.getChild();
        if(childParser == null)
        {
          // A missing child parser stores null in this slot rather than skipping it, which keeps
          // entries aligned with the source elements.
          record = null;
        }
        else
        {
          record = new MixedRecord();

          while(childParser.parseNext())
          {
            String name = childParser.getName();
            if(name.equals("FloorNr"))
            {
              // If a name repeats within one element, the later value overwrites the earlier one.
              record.floorNr = Integer.parseInt(childParser.getContent());
            }
            else if(name.equals("FloorType"))
            {
              record.floorType = Integer.parseInt(childParser.getContent());
            }
            else if(name.equals("FinishTime"))
            {
              record.finishTime = Long.parseLong(childParser.getContent());
            }
            else if(name.equals("BuildingId"))
            {
              record.buildingId = Short.parseShort(childParser.getContent());
            }
          }
        }
        array[count] = record;
        count++;
      }

      // trim to the number of parsed records
      if(count < array.length)
      {
        MixedRecord[] newArray = new MixedRecord[count];
        for(int i = 0; i < count; i++)
        {
          newArray[i] = array[i];
        }
        array = newArray;
      }
    }

    return array;
  }
}
