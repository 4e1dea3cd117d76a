package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class ItemCostParser {
	/**
	 * Helper method for parsing an array of stove cost entries.
	 * @param parser Parser pointing at the array.
	 * @return The entries contained in the array.
	 */
	public static Offer[] parseCosts(final MarkupParser parser) {
		// If element is null return empty array.
		if(parser == null) {
			// A missing array element yields an empty array rather than null, so callers can read
			// length directly.
			return new Offer[0];
		}

		// Create array large enough.
		Offer[] items = new Offer[10];
		int count = 0;

		// Parse elements.
		while(parser.parseNext()) {
			// Ensure array is large enough.
			if(count == items.length) {
				// Resize array.
				Offer[] tmpItems = new Offer[items.length * 2];
				// Capacity starts at 10 and doubles when full: the 11th entry grows it to 20, the
				// 21st to 40.
				for(int i = 0; i < items.length; ++i) {
					tmpItems[i] = items[i];
				}

				items = tmpItems;
			}

			// Parse element.
			items[count++] = ItemCostParser.parseCostDef(parser.getChild());
		}

		// Trim array.
		if(count < items.length) {
			// Resize array.
			Offer[] tmpItems = new Offer[count];
			// Copy only the filled slots so the length equals the entry count.
			for(int i = 0; i < count; ++i) {
				tmpItems[i] = items[i];
			}

			items = tmpItems;
		}

		return items;
	}

	/**
	 * Helper method for parsing a single stove cost entry.
	 * @param parser Parser pointing at the entry.
	 * @return Offer parsed from the entry.
	 */
	private static Offer parseCostDef(final MarkupParser parser) {
		// If element is null return null.
		if(parser == null) {
			// An entry without children leaves a null slot in the returned array.
			return null;
		}

		// Create object.
		Offer item = new Offer();

		// Parse properties.
		while(parser.parseNext()) {
			final String name = parser.getName();

			if(name.equals("StoveId")) {
				item.id = Integer.parseInt(parser.getContent());
			} else if(name.equals("CostCrown")) {
				item.amount = Integer.parseInt(parser.getContent());
			} else if(name.equals("CostRuby")) {
				item.price = Integer.parseInt(parser.getContent());
			} else if(name.equals("CostSapphire")) {
				item.count = Integer.parseInt(parser.getContent());
			} else if(name.equals("ChefHat")) {
				item.limit = Integer.parseInt(parser.getContent());
			}
		}

		return item;
	}
}
