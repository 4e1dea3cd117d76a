package app.ellatec.soap;

import app.markup.XmlParser;

public final class ItemCostParser {

	public static FloorStatsRecord[] parseItemCosts(XmlParser parent) {
		FloorStatsRecord[] ret;
		if (parent == null) {
			ret = new FloorStatsRecord[0];
		} else {
			ret = new FloorStatsRecord[10];
			int nr = 0;
			while (parent.next()) {
				if (nr == ret.length) {
					FloorStatsRecord[] tmp = new FloorStatsRecord[ret.length * 2];
					for(int i = 0; i < ret.length; i++) {
						tmp[i] = ret[i];
					}
					ret = tmp;
				}
				XmlParser parserl1 = parent.getChild();
				FloorStatsRecord itemCost;
				if (parserl1 == null) {
					itemCost = null;
				} else {
					itemCost = new FloorStatsRecord();
					while (parserl1.next()) {
						String name = parserl1.getTagName();
						if (name.equals("StoveId")) {
							itemCost.id = Integer.parseInt(parserl1.getContent());
						} else if (name.equals("CostCrown")) {
							itemCost.count = Integer.parseInt(parserl1.getContent());
						} else if (name.equals("CostRuby")) {
							itemCost.value = Integer.parseInt(parserl1.getContent());
						} else if (name.equals("CostSapphire")) {
							itemCost.score = Integer.parseInt(parserl1.getContent());
						} else if (name.equals("ChefHat")) {
							itemCost.rank = Integer.parseInt(parserl1.getContent());
						}
					}
				}
				ret[nr] = itemCost;
				nr++;
			}
			if (nr < ret.length) {
				FloorStatsRecord[] tmp = new FloorStatsRecord[nr];
				for(int i = 0; i < nr; i++) {
					tmp[i] = ret[i];
				}
				ret = tmp;
			}
		}
		return ret;
	}
}
