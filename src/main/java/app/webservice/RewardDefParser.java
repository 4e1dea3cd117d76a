/*
 * Builds a RewardItem2 array from a run of markup elements. Each element becomes one object filled
 * from its child parser's sub-elements, all of them parsed as integers. Storage grows by doubling
 * from 10 slots, and the result is cut to the number of elements seen, nulls included.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class RewardDefParser {
	public static RewardItem2 [] parseRewardDefs (MarkupParser p) {
		RewardItem2 [] result;
		if (null == p) {
			result = new RewardItem2 [0];
		}
		else {
			int index;
			RewardItem2 [] buffer = new RewardItem2 [10];
			for (index = 0; p.parseNext(); index++) {
				int i;
				MarkupParser rp;
				if (index == buffer.length) {
					RewardItem2 [] nb = new RewardItem2 [buffer.length * 2];
					for (i = 0; i < buffer.length; i++) {
						nb [i] = buffer [i];
					}
					buffer = nb;
				}
				rp = p.getChild();
				// Null entries count toward the length, so a result of length 3 may hold fewer
				// than 3 objects.
				if (null == rp) {
					buffer [index] = null;
				}
				else {
					buffer [index] = new RewardItem2 ();
					// Each sub-element is read once, in document order; when a name appears twice,
					// the later value is the one kept.
					while (rp.parseNext()) {
						String name = rp.getName();
						if (name.equals("NrOfRewardedActions")) {
							buffer [index].itemId = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("RewardCrowns")) {
							buffer [index].quantity = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("RewardRubies")) {
							buffer [index].type = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("RewardSapphires")) {
							buffer [index].level = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("RewardItemTypeId")) {
							buffer [index].amount = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("RewardItemFeatureId")) {
							buffer [index].count = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("RewardReasonId")) {
							buffer [index].value = Integer.parseInt(rp.getContent());
						}
					}
				}
			}
			if (index < buffer.length) {
				result = new RewardItem2 [index];
				for (int i = 0; i < index; i++) {
					result [i] = buffer [i];
				}
			}
			else {
				result = buffer;
			}
		}
		return result;
	}
}
