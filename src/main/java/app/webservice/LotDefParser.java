/*
 * Reads lot records from a run of markup elements into an AttractionInfo array. For each record, a
 * child parser yields named sub-elements, and six names map to integer fields while all other
 * names are ignored. Records accumulate in a growing buffer that is trimmed at the end.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class LotDefParser {
	public static AttractionInfo [] parseLotDefs (MarkupParser p) {
		AttractionInfo [] result;
		if (null == p) {
			result = new AttractionInfo [0];
		}
		else {
			int index;
			AttractionInfo [] buffer = new AttractionInfo [10];
			for (index = 0; p.parseNext(); index++) {
				int i;
				MarkupParser rp;
				if (index == buffer.length) {
					AttractionInfo [] nb = new AttractionInfo [buffer.length * 2];
					for (i = 0; i < buffer.length; i++) {
						nb [i] = buffer [i];
					}
					buffer = nb;
				}
				// getChild is taken for the element the outer parser is currently on, before the
				// loop advances it.
				rp = p.getChild();
				if (null == rp) {
					buffer [index] = null;
				}
				else {
					buffer [index] = new AttractionInfo ();
					// A record whose sub-elements name none of the six fields still yields a
					// non-null AttractionInfo that keeps its constructor values.
					while (rp.parseNext()) {
						String name = rp.getName();
						if (name.equals("LotId")) {
							buffer [index].zooId = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("CrownCost")) {
							buffer [index].animalCount = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("RubyCost")) {
							buffer [index].attractionCount = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("SapphireCost")) {
							buffer [index].price = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("BuildTime")) {
							buffer [index].level = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("Score")) {
							buffer [index].capacity = Integer.parseInt(rp.getContent());
						}
					}
				}
			}
			if (index < buffer.length) {
				result = new AttractionInfo [index];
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
