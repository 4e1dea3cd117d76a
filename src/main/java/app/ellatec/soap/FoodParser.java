/*
 * Turns a sequence of XML food entries into a FoodInfo array. parseFoods walks the entries, passes
 * each entry's child parser to parseFood, and collects the results in a doubling buffer that is
 * trimmed to the exact count at the end. parseFood fills one FoodInfo from the tags it knows and
 * skips all others.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class FoodParser
{
	public static FoodInfo[] parseFoods(XmlParser xml)
	{
		if (xml == null)
		{
			// A null parser yields an empty array, not null.
			return new FoodInfo[0];
		}

		FoodInfo[] list = new FoodInfo[10];
		int count = 0;

		while (xml.next())
		{
			// When the buffer is full it doubles: on the eleventh entry, 10 slots become 20 after
			// the existing entries are copied.
			if (count == list.length)
			{
				FoodInfo[] newList = new FoodInfo[list.length * 2];
				for (int i = 0; i < list.length; i++)
				{
					newList[i] = list[i];
				}
				list = newList;
			}

			count++;

			// An entry with no child parser is stored as a null element, because parseFood returns
			// null for it.
			list[count - 1] = FoodParser.parseFood(xml.getChild());
		}

		// Trimming returns an exact-length array, and zero entries give a length-0 array. At
		// exactly 10 entries no copy is made.
		if (count < list.length)
		{
			FoodInfo[] newList = new FoodInfo[count];
			for (int i = 0; i < count; i++)
			{
				newList[i] = list[i];
			}
			list = newList;
		}

		return list;
	}

	private static FoodInfo parseFood(XmlParser xml)
	{
		if (xml == null)
		{
			return null;
		}

		FoodInfo item = new FoodInfo();

		while (xml.next())
		{
			String tag = xml.getTagName();

			if (tag.equals("FoodId"))
			{
				// Non-numeric content makes Integer.parseInt throw NumberFormatException, and it
				// is not caught here.
				item.foodId = Integer.parseInt(xml.getContent());
			}
			else if (tag.equals("CostCrown"))
			{
				item.crownCost = Integer.parseInt(xml.getContent());
			}
			else if (tag.equals("CostRuby"))
			{
				item.rubyCost = Integer.parseInt(xml.getContent());
			}
			else if (tag.equals("CostSapphire"))
			{
				item.sapphireCost = Integer.parseInt(xml.getContent());
			}
			else if (tag.equals("CrownPayment"))
			{
				item.crownPayment = Integer.parseInt(xml.getContent());
			}
			else if (tag.equals("RubyPayment"))
			{
				item.rubyPayment = Integer.parseInt(xml.getContent());
			}
			else if (tag.equals("SapphirePayment"))
			{
				item.sapphirePayment = Integer.parseInt(xml.getContent());
			}
			else if (tag.equals("ChefHat"))
			{
				item.chefHat = Integer.parseInt(xml.getContent());
			}
			else if (tag.equals("PotId"))
			{
				item.potId = Integer.parseInt(xml.getContent());
			}
			else if (tag.equals("CookTime"))
			{
				item.cookTime = Integer.parseInt(xml.getContent());
			}
			else if (tag.equals("Ingredient1"))
			{
				item.ingredient1 = Integer.parseInt(xml.getContent());
			}
			else if (tag.equals("Ingredient2"))
			{
				item.ingredient2 = Integer.parseInt(xml.getContent());
			}
			else if (tag.equals("Servings"))
			{
				item.servings = Integer.parseInt(xml.getContent());
			}
			else if (tag.equals("isNew"))
			{
				// The comparison ignores case, so "True" and "TRUE" count as true and any other
				// text counts as false.
				item.isNew = ("true".equals(xml.getContent().toLowerCase()));
			}
		}

		return item;
	}
}
