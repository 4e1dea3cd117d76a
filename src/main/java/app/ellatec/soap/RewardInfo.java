/*
 * Reads a flat sequence of reward elements into one RewardInfo, matching each tag name exactly and
 * parsing its content as an int.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

/** Reward values parsed from the child elements of a soap result.
  */

public final class RewardInfo
{
	public int rewardCrowns;
	public int rewardRubies;
	public int rewardSapphire;
	public int rewardItemSegment;
	public int rewardItemTypeId;
	public int rewardItemId;


	public static RewardInfo parse(XmlParser parser)
	{
		RewardInfo result = null;
		// A null parser yields null rather than an all-zero record.
		if (parser == null) return null;
		result = new RewardInfo();
		// Tags are matched case-sensitively and unknown tags are skipped. A repeated tag
		// overwrites the earlier value, and any absent tag leaves its field at 0.
		while (parser.next()) {
			String name = parser.getTagName();
			if (name.equals("RewardCrowns")) {
				// Non-numeric content throws NumberFormatException, which abandons the whole
				// parse.
				result.rewardCrowns = Integer.parseInt(parser.getContent());
				continue;
			}
			if (name.equals("RewardRubies")) {
				result.rewardRubies = Integer.parseInt(parser.getContent());
				continue;
			}
			if (name.equals("RewardSapphire")) {
				result.rewardSapphire = Integer.parseInt(parser.getContent());
				continue;
			}
			if (name.equals("RewardItemSegment")) {
				result.rewardItemSegment = Integer.parseInt(parser.getContent());
				continue;
			}
			if (name.equals("RewardItemTypeId")) {
				result.rewardItemTypeId = Integer.parseInt(parser.getContent());
				continue;
			}
			if (name.equals("RewardItemId")) {
				result.rewardItemId = Integer.parseInt(parser.getContent());
				continue;
			}

		}
		return result;
	}

}
