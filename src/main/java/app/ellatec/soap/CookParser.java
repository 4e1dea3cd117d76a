/*
 * Turns a list of XML elements into a CookInfo array with one entry per sibling element.
 * parseCooks steps through the siblings with next() and passes each child parser to parseCook.
 * parseCook fills a fresh CookInfo from the tags it knows and ignores all other tags.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class CookParser
{
	public static CookInfo[] parseCooks(XmlParser parser)
	{
		CookInfo[] result;
		
		// A null parser gives an empty array, not null, so callers can loop over the result
		// without a null check.
		if (parser == null)
		{
			result = new CookInfo[0];
		}
		else
		{
			CookInfo[] list = new CookInfo[10];
			int count = 0;
			while (parser.next())
			{
				// The buffer doubles when full (10, 20, 40 slots), so the 11th cook first copies
				// the 10 filled entries into a 20-slot array.
				if (count == list.length)
				{
					CookInfo[] tmp = new CookInfo[list.length * 2];
					for (int i = 0; i < list.length; i++)
					{
						tmp[i] = list[i];
					}
					list = tmp;
				}
				
				// If getChild() returns null, parseCook returns null and that slot holds a null
				// entry.
				list[count++] = CookParser.parseCook(parser.getChild());
			}
			
			// Trims the buffer to the exact count, so 13 cooks come back as a 13-long array rather
			// than 20, and no cooks give an empty array.
			if (count < list.length)
			{
				CookInfo[] tmp = new CookInfo[count];
				for (int i = 0; i < count; i++)
				{
					tmp[i] = list[i];
				}
				list = tmp;
			}
			
			result = list;
		}
		
		return result;
	}
	
	private static CookInfo parseCook(XmlParser parser)
	{
		CookInfo result;
		
		if (parser == null)
		{
			result = null;
		}
		else
		{
			CookInfo cook = new CookInfo();
			while (parser.next())
			{
				String tag = parser.getTagName();
				// Numeric tags go through Integer.parseInt, which throws NumberFormatException on
				// non-numeric text. The two flags are true only for "true" in any letter case.
				// Tags that are missing leave their field at 0 or false.
				if (tag.equals("CookId"))
					cook.cookId = Integer.parseInt(parser.getContent());
				else if (tag.equals("CostCrown"))
					cook.costCrown = Integer.parseInt(parser.getContent());
				else if (tag.equals("CostRuby"))
					cook.costRuby = Integer.parseInt(parser.getContent());
				else if (tag.equals("CostSapphire"))
					cook.costSapphire = Integer.parseInt(parser.getContent());
				else if (tag.equals("CrownPayment"))
					cook.crownPayment = Integer.parseInt(parser.getContent());
				else if (tag.equals("RubyPayment"))
					cook.rubyPayment = Integer.parseInt(parser.getContent());
				else if (tag.equals("SapphirePayment"))
					cook.sapphirePayment = Integer.parseInt(parser.getContent());
				else if (tag.equals("CookTime"))
					cook.cookTime = Integer.parseInt(parser.getContent());
				else if (tag.equals("ChefHat"))
					cook.chefHat = Integer.parseInt(parser.getContent());
				else if (tag.equals("isNew"))
					cook.isNew = "true".equals(parser.getContent().toLowerCase());
				else if (tag.equals("isHidden"))
					cook.isHidden = "true".equals(parser.getContent().toLowerCase());
			}
			
			result = cook;
		}
		
		return result;
	}
}
