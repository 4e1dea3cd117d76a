/*
 * Reads a list of markup elements into a PetStatus array, setting each entry's id and unlocked
 * flag from its Id and Unlocked children. It uses the same buffer as the other list readers,
 * starting at 10 slots, doubling when full and trimmed at the end. A null parser gives an empty
 * array.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class UnlockableParser
{
  public static PetStatus[] parseUnlockables(MarkupParser parser)
  {
    PetStatus[] array;
    if(parser == null)
    {
      array = new PetStatus[0];
    }
    else
    {
      array = new PetStatus[10];
      int count = 0;
      while(parser.parseNext())
      {
        // grow the buffer when it is full
        if(count == array.length)
        {
          // Growth happens on the 11th, 21st, 41st element and so on, copying every existing slot
          // before the new one is written.
          PetStatus[] newArray = new PetStatus[array.length * 2];
          for(int i = 0; i < array.length; i++)
          {
            newArray[i] = array[i];
          }
          array = newArray;
        }

        PetStatus record;
        MarkupParser childParser = parser.getChild();
        if(childParser == null)
        {
          record = null;
        }
        else
        {
          record = new PetStatus();

          while(childParser.parseNext())
          {
            String name = childParser.getName();
            if(name.equals("Id"))
            {
              record.id = Integer.parseInt(childParser.getContent());
            }
            else if(name.equals("Unlocked"))
            {
              // Lower-casing first makes TRUE or True count as true; any other text, including 1
              // or yes, gives false.
              record.unlocked = "true".equals(childParser.getContent().toLowerCase());
            }
          }
        }
        array[count] = record;
        count++;
      }

      // trim to the number of parsed records
      if(count < array.length)
      {
        PetStatus[] newArray = new PetStatus[count];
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
