/*
 * Builds one ShopItem for each element the parser steps over, filling its fields from named
 * children: costs, payouts, times and levels as integers, and isNew as a flag. Other child names
 * are skipped. The array starts at ten slots, doubles when full and is trimmed to the count; a
 * null parser gives an empty array.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class ShopItemParser
{
	public static ShopItem[] parseShopItems(MarkupParser parser)
	{
		ShopItem[] items;
		if (parser == null)
		{
			items = new ShopItem[0];
		}
		else
		{
			items = new ShopItem[10];
			int count = 0;
			while (parser.parseNext())
			{
				ShopItem[] oldItems;
				if (count == items.length)
				{
					oldItems = items;
					// Doubling keeps copies rare: 10 slots become 20, then 40.
					items = new ShopItem[oldItems.length * 2];
					for (int i = 0; i < oldItems.length; i++)
					{
						items[i] = oldItems[i];
					}
				}
				ShopItem item = null;
				MarkupParser element = parser.getChild();
				// A missing child parser stores null in this slot, so entries can be null.
				if (element != null)
				{
					item = new ShopItem();
					while (element.parseNext())
					{
						String name = element.getName();
						if (name.equals("Type"))
						{
							// Each numeric field uses Integer.parseInt, which throws
							// NumberFormatException on bad text and ends the whole parse.
							item.type = Integer.parseInt(element.getContent());
						}
						else if (name.equals("ShopType"))
						{
							item.shopType = Integer.parseInt(element.getContent());
						}
						else if (name.equals("FeatureId"))
						{
							item.featureId = Integer.parseInt(element.getContent());
						}
						else if (name.equals("CrownCost"))
						{
							item.crownCost = Integer.parseInt(element.getContent());
						}
						else if (name.equals("RubyCost"))
						{
							item.rubyCost = Integer.parseInt(element.getContent());
						}
						else if (name.equals("SapphireCost"))
						{
							item.sapphireCost = Integer.parseInt(element.getContent());
						}
						else if (name.equals("UnlockLevel"))
						{
							item.unlockLevel = Integer.parseInt(element.getContent());
						}
						else if (name.equals("PayoutTime"))
						{
							item.payoutTime = Integer.parseInt(element.getContent());
						}
						else if (name.equals("CrownPayout"))
						{
							item.crownPayout = Integer.parseInt(element.getContent());
						}
						else if (name.equals("RubyPayout"))
						{
							item.rubyPayout = Integer.parseInt(element.getContent());
						}
						else if (name.equals("SapphirePayout"))
						{
							item.sapphirePayout = Integer.parseInt(element.getContent());
						}
						else if (name.equals("isNew"))
						{
							// Matching ignores case, so True or TRUE give true, while any other
							// text, such as 1 or yes, gives false.
							item.isNew = "true".equals(element.getContent().toLowerCase());
						}
					}
				}
				items[count++] = item;
			}
			// Cuts the array to the filled length, so 3 items give a 3-slot array.
			if (count < items.length)
			{
				ShopItem[] oldItems = items;
				items = new ShopItem[count];
				for (int i = 0; i < count; i++)
				{
					items[i] = oldItems[i];
				}
			}
		}
		return items;
	}

};
