/*
 * Reads a list of markup elements into a Token array. Each element of the outer parser becomes one
 * Token whose fields are filled from its named children. The records collect in a buffer that
 * starts at 10 slots, doubles when full and is cut to the exact count at the end. A null parser
 * gives an empty array.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class ConsumableParser
{
  public static Token[] parseConsumables(MarkupParser parser)
  {
    Token[] array;
    if(parser == null)
    {
      array = new Token[0];
    }
    else
    {
      array = new Token[10];
      int count = 0;
      while(parser.parseNext())
      {
        // grow the buffer when it is full
        if(count == array.length)
        {
          Token[] newArray = new Token[array.length * 2];
          for(int i = 0; i < array.length; i++)
          {
            newArray[i] = array[i];
          }
          array = newArray;
        }

        Token record;
        MarkupParser childParser = parser.getChild();
        if(childParser == null)
        {
          // An element with no children still takes a slot, as a null entry, so callers must check
          // each entry before using it.
          record = null;
        }
        else
        {
          record = new Token();

          while(childParser.parseNext())
          {
            String name = childParser.getName();
            if(name.equals("ConsumableId"))
            {
              record.id = Integer.parseInt(childParser.getContent());
            }
            else if(name.equals("FloorNr"))
            {
              record.floorNr = Integer.parseInt(childParser.getContent());
            }
            else if(name.equals("FinishTime"))
            {
              record.finishTime = Long.parseLong(childParser.getContent());
            }
            else if(name.equals("BuildingId"))
            {
              // Short.parseShort throws NumberFormatException for text outside -32768 to 32767,
              // such as 40000, and that ends the whole parse.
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
        Token[] newArray = new Token[count];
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
