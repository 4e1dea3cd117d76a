package app.ellatec.soap;

import app.markup.XmlParser;

public final class ShopItemParser2 {
	/**
	 * One ShopItem per element, in document order; a null queue gives an empty array, never null.
	 */
	public static ShopItem[] parse(XmlParser queue) {
		if (queue == null) {
			return new ShopItem[0];
		}
		ShopItem[] obj = new ShopItem[10];
		int count = 0;
		while (queue.next()) {
			// The buffer doubles when full, so 25 items pass through sizes 10, 20 and 40.
			if (count == obj.length) {
				ShopItem[] tmp = new ShopItem[obj.length * 2];
				for (int i = 0; i < obj.length; ++i) {
					tmp[i] = obj[i];
				}
				obj = tmp;
			}
			XmlParser values = queue.getChild();
			ShopItem tmp;
			// A childless element still takes a slot, as a null entry.
			if (values == null) {
				tmp = null;
			}
			else {
				tmp = new ShopItem();
				while (values.next()) {
					String key = values.getTagName();
					if (key.equals("Type")) {
						// Non-integer content throws NumberFormatException and ends the whole
						// parse; unmatched tags are skipped.
						tmp.type = Integer.parseInt(values.getContent());
					}
					else if (key.equals("ShopType")) {
						tmp.shopType = Integer.parseInt(values.getContent());
					}
					else if (key.equals("FeatureId")) {
						tmp.featureId = Integer.parseInt(values.getContent());
					}
					else if (key.equals("CrownCost")) {
						tmp.crownCost = Integer.parseInt(values.getContent());
					}
					else if (key.equals("RubyCost")) {
						tmp.rubyCost = Integer.parseInt(values.getContent());
					}
					else if (key.equals("SapphireCost")) {
						tmp.sapphireCost = Integer.parseInt(values.getContent());
					}
					else if (key.equals("UnlockLevel")) {
						tmp.unlockLevel = Integer.parseInt(values.getContent());
					}
					else if (key.equals("PayoutTime")) {
						tmp.payoutTime = Integer.parseInt(values.getContent());
					}
					else if (key.equals("CrownPayout")) {
						tmp.crownPayout = Integer.parseInt(values.getContent());
					}
					else if (key.equals("RubyPayout")) {
						tmp.rubyPayout = Integer.parseInt(values.getContent());
					}
					else if (key.equals("SapphirePayout")) {
						tmp.sapphirePayout = Integer.parseInt(values.getContent());
					}
					else if (key.equals("isNew")) {
						// Case-insensitive, so "TRUE" gives true; any other text, including "1",
						// gives false.
						tmp.isNew = "true".equals(values.getContent().toLowerCase());
					}
				}
			}
			obj[count++] = tmp;
		}
		if (count < obj.length) {
			ShopItem[] tmp = new ShopItem[count];
			for (int i = 0; i < count; ++i) {
				tmp[i] = obj[i];
			}
			obj = tmp;
		}
		return obj;
	}
}
