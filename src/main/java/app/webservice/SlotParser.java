/*
 * Reads a list of markup elements into a Quest array, one entry per element. Each entry's slot
 * number, three cost values and chef hat value come from child elements of the same names. Entries
 * fill a buffer of 10 slots that doubles when full and is trimmed to the count at the end. A null
 * parser yields a zero-length array.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class SlotParser
{
  public static Quest[] parseSlots(MarkupParser parser)
  {
    Quest[] array;
    if(parser == null)
    {
      array = new Quest[0];
    }
    else
    {
      array = new Quest[10];
      int count = 0;
      while(parser.parseNext())
      {
        // grow the buffer when it is full
        if(count == array.length)
        {
          Quest[] newArray = new Quest[array.length * 2];
          for(int i = 0; i < array.length; i++)
          {
            newArray[i] = array[i];
          }
          array = newArray;
        }

        Quest record;
        MarkupParser childParser = parser.getChild();
        // No child parser means a null entry, not a skipped one.
        if(childParser == null)
        {
          record = null;
        }
        else
        {
          record = new Quest();

          while(childParser.parseNext())
          {
            String name = childParser.getName();
            if(name.equals("SlotNr"))
            {
              // All five fields go through Integer.parseInt, so empty or non-numeric content
              // throws NumberFormatException and no array is returned.
              record.slotNr = Integer.parseInt(childParser.getContent());
            }
            else if(name.equals("CostCrown"))
            {
              record.costCrown = Integer.parseInt(childParser.getContent());
            }
            else if(name.equals("CostRuby"))
            {
              record.costRuby = Integer.parseInt(childParser.getContent());
            }
            else if(name.equals("CostSapphire"))
            {
              record.costSapphire = Integer.parseInt(childParser.getContent());
            }
            else if(name.equals("ChefHat"))
            {
              record.chefHat = Integer.parseInt(childParser.getContent());
            }
          }
        }
        array[count] = record;
        count++;
      }

      // trim to the number of parsed records
      if(count < array.length)
      {
        Quest[] newArray = new Quest[count];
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
