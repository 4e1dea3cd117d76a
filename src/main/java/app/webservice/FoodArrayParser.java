/*
 * Turns a run of sibling markup elements into a CafeFood array with one entry per element. Each
 * element's children are matched by tag name onto the fields of a new CafeFood. Numbers are read
 * with Integer.parseInt, and isNew is set by a lowercase comparison with true. The array doubles
 * while parsing and is trimmed to the exact count at the end.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class FoodArrayParser
{
  public static CafeFood[] parseFoods(MarkupParser mp)
  {
    // A null parser yields a zero-length array rather than null.
    if (mp == null)
      return new CafeFood[] {};
    
    int index = 0;
    // Capacity starts at 10 and doubles when full: the 11th element grows it to 20, and the 21st
    // to 40.
    CafeFood[] arr = new CafeFood[10], result;
    while (mp.parseNext())
    {
      /* increase the capacity if it is full */
      if (index == arr.length)
      {
        result = new CafeFood[arr.length * 2];
        for (int i = 0; i < arr.length; ++i)
          result[i] = arr[i];
        arr = result;
      }
      
      /* parse the next object */
      CafeFood obj = null;
      MarkupParser xml = mp.getChild();
      // An element without children is stored as a null entry, so the returned array may contain
      // nulls.
      if (xml != null)
      {
        obj = new CafeFood();
        // Unknown tags are skipped, and a missing tag leaves that field as the new CafeFood has
        // it. Non-numeric content makes Integer.parseInt throw, which abandons the whole array.
        while (xml.parseNext())
        {
          String name = xml.getName();
          if (name.equals("FoodId"))
            obj.foodId = Integer.parseInt(xml.getContent());
          else if (name.equals("CostCrown"))
            obj.costCrown = Integer.parseInt(xml.getContent());
          else if (name.equals("CostRuby"))
            obj.costRuby = Integer.parseInt(xml.getContent());
          else if (name.equals("CostSapphire"))
            obj.costSapphire = Integer.parseInt(xml.getContent());
          else if (name.equals("CrownPayment"))
            obj.crownPayment = Integer.parseInt(xml.getContent());
          else if (name.equals("RubyPayment"))
            obj.rubyPayment = Integer.parseInt(xml.getContent());
          else if (name.equals("SapphirePayment"))
            obj.sapphirePayment = Integer.parseInt(xml.getContent());
          else if (name.equals("ChefHat"))
            obj.chefHat = Integer.parseInt(xml.getContent());
          else if (name.equals("PotId"))
            obj.potId = Integer.parseInt(xml.getContent());
          else if (name.equals("CookTime"))
            obj.cookTime = Integer.parseInt(xml.getContent());
          else if (name.equals("Ingredient1"))
            obj.ingredient1 = Integer.parseInt(xml.getContent());
          else if (name.equals("Ingredient2"))
            obj.ingredient2 = Integer.parseInt(xml.getContent());
          else if (name.equals("Servings"))
            obj.servings = Integer.parseInt(xml.getContent());
          else if (name.equals("isNew"))
            obj.isNew = "true".equals(xml.getContent().toLowerCase());
        }
      }
      
      /* add the object to the array */
      arr[index++] = obj;
    }
    
    /* trim the array to the parsed count */
    if (index < arr.length)
    {
      // For example, 3 parsed foods shrink a 10-slot array to length 3. Exactly 10 or 20 foods
      // keep the array as it is, and no elements give a zero-length array.
      result = new CafeFood[index];
      for (int i = 0; i < index; ++i)
        result[i] = arr[i];
      arr = result;
    }
    
    return arr;
  }
}
