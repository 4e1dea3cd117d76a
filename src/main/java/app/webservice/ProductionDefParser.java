/*
 * Turns a run of markup elements into a Resources array, one object per element. Sub-elements read
 * through each element's child parser set integer fields by name, seven names in all. The buffer
 * starts at 10 slots and doubles when full, and the returned array is sized exactly to the record
 * count.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class ProductionDefParser {
	public static Resources [] parseProductionDefs (MarkupParser p) {
		Resources [] result;
		// Null input returns an empty array, the same result as input with no elements.
		if (null == p) {
			result = new Resources [0];
		}
		else {
			int index;
			Resources [] buffer = new Resources [10];
			for (index = 0; p.parseNext(); index++) {
				int i;
				MarkupParser rp;
				if (index == buffer.length) {
					Resources [] nb = new Resources [buffer.length * 2];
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
					buffer [index] = new Resources ();
					while (rp.parseNext()) {
						String name = rp.getName();
						if (name.equals("Type")) {
							buffer [index].gold = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("CrownCost")) {
							buffer [index].ruby = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("RubyCost")) {
							buffer [index].experience = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("SapphireCost")) {
							buffer [index].food = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("BuildTime")) {
							buffer [index].happiness = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("PayoutTime")) {
							buffer [index].visitors = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("UnlockLevel")) {
							buffer [index].capacity = Integer.parseInt(rp.getContent());
						}
					}
				}
			}
			// index counts the records read, so it is both the result length and the test for
			// whether trimming is needed: 7 records in 10 slots copy 7, while 10 records in 10
			// slots return the buffer.
			if (index < buffer.length) {
				result = new Resources [index];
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
