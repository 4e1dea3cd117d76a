/*
 * Turns a sequence of cook elements from an XmlParser into an array of CafeCookTableRow, one row
 * per element. parseCooks walks the outer parser with parseNext, opens each element's children
 * with getChild, and copies the recognised tags into the row's fields. Rows collect in a growing
 * array that is trimmed to the exact count before it is returned.
 */
package app.game.soap;

import app.xml.XmlParser;

public final class CookParser
{
	public static CafeCookTableRow[] parseCooks(XmlParser xml)
	{
		CafeCookTableRow[] list;
		// A null parser yields an empty array rather than null, so callers can loop over the
		// result without a check.
		if (xml == null)
		{
			list = new CafeCookTableRow[0];
			return list;
		}
		
		int count = 0;
		// Starts with 10 slots and doubles when full: the 11th element grows it to 20, and the
		// 21st to 40.
		list = new CafeCookTableRow[10];
		while (xml.parseNext())
		{
			if (count == list.length)
			{
				CafeCookTableRow[] temp = new CafeCookTableRow[list.length*2];
				for (int i = 0; i < list.length; i++)
					temp[i] = list[i];
				list = temp;
			}
			
			// Stays null when the element has no children, so the returned array can hold null
			// entries.
			CafeCookTableRow d = null;
			final XmlParser x = xml.getChild();
			if (x != null)
			{
				d = new CafeCookTableRow();
				while (x.parseNext())
				{
					// Unlisted tags are skipped, and a missing tag leaves its field at 0 or false.
					// Non-numeric content makes Integer.parseInt throw, which ends the whole
					// parse.
					final String t = x.getName();
					if (t.equals("CookId"))
					{
						d.cookId = Integer.parseInt(x.getContent());
					}
					else if (t.equals("CostCrown"))
					{
						d.costCrown = Integer.parseInt(x.getContent());
					}
					else if (t.equals("CostRuby"))
					{
						d.costRuby = Integer.parseInt(x.getContent());
					}
					else if (t.equals("CostSapphire"))
					{
						d.costSapphire = Integer.parseInt(x.getContent());
					}
					else if (t.equals("CrownPayment"))
					{
						d.crownPayment = Integer.parseInt(x.getContent());
					}
					else if (t.equals("RubyPayment"))
					{
						d.rubyPayment = Integer.parseInt(x.getContent());
					}
					else if (t.equals("SapphirePayment"))
					{
						d.sapphirePayment = Integer.parseInt(x.getContent());
					}
					else if (t.equals("CookTime"))
					{
						d.cookTime = Integer.parseInt(x.getContent());
					}
					else if (t.equals("ChefHat"))
					{
						d.chefHat = Integer.parseInt(x.getContent());
					}
					else if (t.equals("isNew"))
					{
						// The match ignores case, so TRUE or True gives true and any other text
						// gives false.
						d.isNew = "true".equals(x.getContent().toLowerCase());
					}
					else if (t.equals("isHidden"))
					{
						d.isHidden = "true".equals(x.getContent().toLowerCase());
					}
				}
			}

			list[count++] = d;
		}
		
		// When exactly 10, 20, 40 and so on rows were read, the working array is already full and
		// is returned without a copy.
		if (count < list.length)
		{
			CafeCookTableRow[] temp = new CafeCookTableRow[count];
			for (int i = 0; i < count; i++)
				temp[i] = list[i];
			list = temp;
		}
		
		return list;
	}

}
