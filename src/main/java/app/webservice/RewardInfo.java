/*
 * Holds reward amounts and item identifiers read from a reply; parseReward fills one by matching
 * child element names.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class RewardInfo {
	public int rewardCrowns;
	public int rewardRubies;
	public int rewardSapphire;
	public int rewardItemSegment;
	public int rewardItemTypeId;
	public int rewardItemId;	
	
	/**
	 * Returns null for a null parser. Names are compared case-sensitively, fields whose element
	 * never appears stay 0, and a repeated element keeps its last value. Non-numeric content
	 * throws NumberFormatException. parseNext is called on the caller's own parser object, not on
	 * a copy.
	 */
	public static RewardInfo parseReward(MarkupParser parent) {
		if (parent == null) {
			return null;
		}
		
		RewardInfo result = new RewardInfo();
		MarkupParser elem = parent;
		// walks the child elements; unknown names are skipped
		while (elem.parseNext()) {
			String name = elem.getName();
			if (name.equals("RewardCrowns")) {
				result.rewardCrowns = Integer.parseInt(elem.getContent());
			} else if (name.equals("RewardRubies")) {
				result.rewardRubies = Integer.parseInt(elem.getContent());
			} else if (name.equals("RewardSapphire")) {
				result.rewardSapphire = Integer.parseInt(elem.getContent());
			} else if (name.equals("RewardItemSegment")) {
				result.rewardItemSegment = Integer.parseInt(elem.getContent());
			} else if (name.equals("RewardItemTypeId")) {
				result.rewardItemTypeId = Integer.parseInt(elem.getContent());
			} else if (name.equals("RewardItemId")) {
				result.rewardItemId = Integer.parseInt(elem.getContent());
			}
		}
		
		return result;
	}
}
