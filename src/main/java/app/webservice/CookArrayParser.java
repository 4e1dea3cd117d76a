/*
 * Turns a markup list into a CafeCook array. Each top-level element becomes one entry, filled from
 * its child elements by exact name. The entries go into a buffer that doubles when full and is cut
 * to the exact count at the end.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class CookArrayParser {
	public static CafeCook[] parseCookList(MarkupParser parser) {
		// A null parser yields an empty array, never null, so callers can loop without a check.
		if (parser == null) {
			return new CafeCook[0];
		}

		int count = 0;
		// The buffer starts at 10 slots and doubles. For 25 elements it grows from 10 to 20 to 40,
		// then is cut to 25.
		CafeCook[] array = new CafeCook[10];

		while (parser.parseNext()) {
			if (count == array.length) {
				CafeCook[] newArray = new CafeCook[array.length * 2];
				for (int i = 0; i < array.length; i++) {
					newArray[i] = array[i];
				}
				array = newArray;
			}

			MarkupParser parser2 = parser.getChild();
			CafeCook entry = null;

			// An element with no children still takes a slot, so the returned array can hold null
			// entries.
			if (parser2 != null) {
				entry = new CafeCook();

				while (parser2.parseNext()) {
					String name = parser2.getName();
					if (name.equals("CookId")) {
						// Integer.parseInt throws NumberFormatException on non-numeric content,
						// which aborts the whole list.
						entry.cookId = Integer.parseInt(parser2.getContent());
					} else if (name.equals("CostCrown")) {
						entry.costCrown = Integer.parseInt(parser2.getContent());
					} else if (name.equals("CostRuby")) {
						entry.costRuby = Integer.parseInt(parser2.getContent());
					} else if (name.equals("CostSapphire")) {
						entry.costSapphire = Integer.parseInt(parser2.getContent());
					} else if (name.equals("CrownPayment")) {
						entry.crownPayment = Integer.parseInt(parser2.getContent());
					} else if (name.equals("RubyPayment")) {
						entry.rubyPayment = Integer.parseInt(parser2.getContent());
					} else if (name.equals("SapphirePayment")) {
						entry.sapphirePayment = Integer.parseInt(parser2.getContent());
					} else if (name.equals("CookTime")) {
						entry.cookTime = Integer.parseInt(parser2.getContent());
					} else if (name.equals("ChefHat")) {
						entry.chefHat = Integer.parseInt(parser2.getContent());
					} else if (name.equals("isNew")) {
						// Any casing of true counts as true; any other text gives false.
						entry.isNew = "true".equals(parser2.getContent().toLowerCase());
					} else if (name.equals("isHidden")) {
						entry.isHidden = "true".equals(parser2.getContent().toLowerCase());
					}
				}
			}
			array[count] = entry;
			count++;
		}

		// When the buffer is exactly full, for example with 10 entries, no copy is made and the
		// working buffer itself is returned.
		if (count < array.length) {
			CafeCook[] newArray = new CafeCook[count];
			for (int i = 0; i < count; i++) {
				newArray[i] = array[i];
			}
			array = newArray;
		}

		return array;
	}
}
