/*
 * Builds a ShopItem for every child element of the parser, filling eleven integer fields and an
 * isNew flag from matching tags; rows land in an array that begins at ten, doubles on overflow and
 * is trimmed to the number read.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class ShopItemParser2 {
	public static ShopItem[] parse(XmlParser queue) {
		if (queue == null) {
			// No parser means an empty array, so callers can loop without a null check on the
			// array itself.
			return new ShopItem[0];
		}
		ShopItem[] results = new ShopItem[10];
		int count = 0;
		while (queue.next()) {
			if (count == results.length) {
				ShopItem[] tmp = new ShopItem[results.length * 2];
				for (int i = 0; i < results.length; ++i) {
					tmp[i] = results[i];
				}
				results = tmp;
			}
			XmlParser values = queue.getChild();
			ShopItem entry;
			if (values == null) {
				entry = null;
			}
			else {
				entry = new ShopItem();
				while (values.next()) {
					String key = values.getTagName();
					if (key.equals("Type")) {
						// Tags are compared case-sensitively, so type or crowncost would be
						// ignored; a repeated tag keeps its last value.
						entry.type = Integer.parseInt(values.getContent());
					}
					else if (key.equals("ShopType")) {
						entry.shopType = Integer.parseInt(values.getContent());
					}
					else if (key.equals("FeatureId")) {
						entry.featureId = Integer.parseInt(values.getContent());
					}
					else if (key.equals("CrownCost")) {
						entry.crownCost = Integer.parseInt(values.getContent());
					}
					else if (key.equals("RubyCost")) {
						entry.rubyCost = Integer.parseInt(values.getContent());
					}
					else if (key.equals("SapphireCost")) {
						entry.sapphireCost = Integer.parseInt(values.getContent());
					}
					else if (key.equals("UnlockLevel")) {
						entry.unlockLevel = Integer.parseInt(values.getContent());
					}
					else if (key.equals("PayoutTime")) {
						entry.payoutTime = Integer.parseInt(values.getContent());
					}
					else if (key.equals("CrownPayout")) {
						entry.crownPayout = Integer.parseInt(values.getContent());
					}
					else if (key.equals("RubyPayout")) {
						entry.rubyPayout = Integer.parseInt(values.getContent());
					}
					else if (key.equals("SapphirePayout")) {
						entry.sapphirePayout = Integer.parseInt(values.getContent());
					}
					else if (key.equals("isNew")) {
						// Content is lower-cased before the comparison, so True or TRUE give true,
						// and any other text, including 1, gives false.
						entry.isNew = "true".equals(values.getContent().toLowerCase());
					}
				}
			}
			// count is incremented only after the store, so it always equals the number of slots
			// filled.
			results[count++] = entry;
		}
		if (count < results.length) {
			ShopItem[] tmp = new ShopItem[count];
			for (int i = 0; i < count; ++i) {
				tmp[i] = results[i];
			}
			results = tmp;
		}
		return results;
	}
}
