/*
 * Converts a run of markup elements into a ZooCounters array, one object per element. A child
 * parser over each element maps each named sub-element onto one field; the field names do not
 * follow the element names, so the pairing of the two lives only in this chain of branches.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class DecorDefParser {
	public static ZooCounters [] parseDecorDefs (MarkupParser p) {
		ZooCounters [] result;
		if (null == p) {
			result = new ZooCounters [0];
		}
		else {
			int index;
			ZooCounters [] buffer = new ZooCounters [10];
			// Zero records leave index at 0, which produces an empty array after the trim below.
			for (index = 0; p.parseNext(); index++) {
				int i;
				MarkupParser rp;
				if (index == buffer.length) {
					ZooCounters [] nb = new ZooCounters [buffer.length * 2];
					for (i = 0; i < buffer.length; i++) {
						nb [i] = buffer [i];
					}
					buffer = nb;
				}
				rp = p.getChild();
				// A missing child parser yields a null element at that index.
				if (null == rp) {
					buffer [index] = null;
				}
				else {
					buffer [index] = new ZooCounters ();
					while (rp.parseNext()) {
						String name = rp.getName();
						if (name.equals("Type")) {
							buffer [index].count = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("FeatureId")) {
							buffer [index].value1 = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("CrownCost")) {
							buffer [index].value2 = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("RubyCost")) {
							buffer [index].value3 = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("SapphireCost")) {
							buffer [index].value4 = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("BuildTime")) {
							buffer [index].value5 = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("UnlockLevel")) {
							buffer [index].value6 = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("isNew")) {
							// The content is lowercased before the comparison, so TRUE and True
							// both set flag; any other text sets it to false.
							buffer [index].flag = ("true".equals(rp.getContent().toLowerCase()));
						}
					}
				}
			}
			if (index < buffer.length) {
				result = new ZooCounters [index];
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
