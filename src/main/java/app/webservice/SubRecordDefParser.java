/*
 * Builds a RewardGiver array from a run of markup elements, handing each element's child parser to
 * RewardGiver.parse and keeping the results in order.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class SubRecordDefParser {
	public static RewardGiver [] parseSubRecordDefs (MarkupParser p) {
		RewardGiver [] result;
		if (null == p) {
			result = new RewardGiver [0];
		}
		else {
			int index;
			RewardGiver [] buffer = new RewardGiver [10];
			for (index = 0; p.parseNext(); index++) {
				int i;
				if (index == buffer.length) {
					RewardGiver [] nb = new RewardGiver [buffer.length * 2];
					for (i = 0; i < buffer.length; i++) {
						nb [i] = buffer [i];
					}
					buffer = nb;
				}
				// The child parser is passed even when it is null, and whatever comes back, null
				// included, goes into the slot.
				buffer [index] = RewardGiver.parse(p.getChild());
			}
			if (index < buffer.length) {
				result = new RewardGiver [index];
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
