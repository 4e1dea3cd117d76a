package app.ellatec.soap;

import app.markup.XmlParser;

public final class CookParser
{
	/**
	 * Null input gives an empty array, not null. An entry is null if getChild() returns null.
	 */
	public static CookInfo[] parseCooks(XmlParser parser)
	{
		CookInfo[] ref;
		
		if (parser == null)
		{
			ref = new CookInfo[0];
		}
		else
		{
			CookInfo[] list = new CookInfo[10];
			int cnt = 0;
			while (parser.next())
			{
				// Capacity doubles when full: 11 cooks grow the array from 10 to 20, and the trim
				// below leaves 11.
				if (cnt == list.length)
				{
					CookInfo[] tmp = new CookInfo[list.length * 2];
					for (int i = 0; i < list.length; i++)
					{
						tmp[i] = list[i];
					}
					list = tmp;
				}
				
				list[cnt++] = CookParser.parseCook(parser.getChild());
			}
			
			// With no cooks, this yields a zero-length array.
			if (cnt < list.length)
			{
				CookInfo[] tmp = new CookInfo[cnt];
				for (int i = 0; i < cnt; i++)
				{
					tmp[i] = list[i];
				}
				list = tmp;
			}
			
			ref = list;
		}
		
		return ref;
	}
	
	private static CookInfo parseCook(XmlParser parser)
	{
		CookInfo ref;
		
		if (parser == null)
		{
			ref = null;
		}
		else
		{
			CookInfo e = new CookInfo();
			while (parser.next())
			{
				String tag = parser.getTagName();
				// Numeric tags must parse as ints or parsing throws. isNew and isHidden are true
				// only for "true", in any case.
				if (tag.equals("CookId"))
					e.cookId = Integer.parseInt(parser.getContent());
				else if (tag.equals("CostCrown"))
					e.costCrown = Integer.parseInt(parser.getContent());
				else if (tag.equals("CostRuby"))
					e.costRuby = Integer.parseInt(parser.getContent());
				else if (tag.equals("CostSapphire"))
					e.costSapphire = Integer.parseInt(parser.getContent());
				else if (tag.equals("CrownPayment"))
					e.crownPayment = Integer.parseInt(parser.getContent());
				else if (tag.equals("RubyPayment"))
					e.rubyPayment = Integer.parseInt(parser.getContent());
				else if (tag.equals("SapphirePayment"))
					e.sapphirePayment = Integer.parseInt(parser.getContent());
				else if (tag.equals("CookTime"))
					e.cookTime = Integer.parseInt(parser.getContent());
				else if (tag.equals("ChefHat"))
					e.chefHat = Integer.parseInt(parser.getContent());
				else if (tag.equals("isNew"))
					e.isNew = "true".equals(parser.getContent().toLowerCase());
				else if (tag.equals("isHidden"))
					e.isHidden = "true".equals(parser.getContent().toLowerCase());
			}
			
			ref = e;
		}
		
		return ref;
	}
}
