/*
 * Converts slot records from markup into a ScoreConfig array. A child parser for each element
 * walks named sub-elements; six names set integer fields, and the pairing of element names to
 * field names exists only in these branches. Buffer growth and trimming follow the same doubling
 * pattern as the other record parsers here.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class SlotDefParser {
	public static ScoreConfig [] parseSlotDefs (MarkupParser p) {
		ScoreConfig [] result;
		// A null parser returns a zero-length array, never null.
		if (null == p) {
			result = new ScoreConfig [0];
		}
		else {
			int index;
			ScoreConfig [] buffer = new ScoreConfig [10];
			for (index = 0; p.parseNext(); index++) {
				int i;
				MarkupParser rp;
				if (index == buffer.length) {
					ScoreConfig [] nb = new ScoreConfig [buffer.length * 2];
					for (i = 0; i < buffer.length; i++) {
						nb [i] = buffer [i];
					}
					buffer = nb;
				}
				rp = p.getChild();
				if (null == rp) {
					buffer [index] = null;
				}
				else {
					buffer [index] = new ScoreConfig ();
					while (rp.parseNext()) {
						String name = rp.getName();
						if (name.equals("PosX")) {
							buffer [index].minLevel = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("PosY")) {
							buffer [index].maxLevel = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("SlotId")) {
							buffer [index].stepA = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("ItemType")) {
							buffer [index].stepB = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("DefaultTypeId")) {
							buffer [index].stepC = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("DefaultFeatureId")) {
							buffer [index].stepD = Integer.parseInt(rp.getContent());
						}
					}
				}
			}
			// The trim copies the first index entries; for 21 records that is 21 of 40 slots, and
			// the unused tail is dropped along with the buffer.
			if (index < buffer.length) {
				result = new ScoreConfig [index];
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
