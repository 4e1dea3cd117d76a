/*
 * Parses a run of markup elements into ItemSlotData objects. Each outer step is one record; its
 * child parser walks sub-elements whose names pick the field to set, with integer content parsed
 * and the isNew element read as a boolean. A doubling buffer holds the records until they are
 * trimmed to size.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class FeatureDefParser {
	public static ItemSlotData [] parseFeatureDefs (MarkupParser p) {
		ItemSlotData [] result;
		if (null == p) {
			result = new ItemSlotData [0];
		}
		else {
			int index;
			ItemSlotData [] buffer = new ItemSlotData [10];
			for (index = 0; p.parseNext(); index++) {
				int i;
				MarkupParser rp;
				// Doubling keeps copying rare: 40 records cost copies of 10 and then 20 elements,
				// and the 40-slot buffer is then returned without a trim because index equals its
				// length.
				if (index == buffer.length) {
					ItemSlotData [] nb = new ItemSlotData [buffer.length * 2];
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
					buffer [index] = new ItemSlotData ();
					// A NumberFormatException from any field aborts the whole call, and the
					// records parsed before it are lost with the buffer.
					while (rp.parseNext()) {
						String name = rp.getName();
						if (name.equals("Type")) {
							buffer [index].kind = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("FeatureId")) {
							buffer [index].level = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("CrownCost")) {
							buffer [index].cost = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("RubyCost")) {
							buffer [index].count = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("SapphireCost")) {
							buffer [index].cooldown = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("BuildTime")) {
							buffer [index].limit = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("UnlockLevel")) {
							buffer [index].bonus = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("isNew")) {
							buffer [index].enabled = ("true".equals(rp.getContent().toLowerCase()));
						}
					}
				}
			}
			if (index < buffer.length) {
				result = new ItemSlotData [index];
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
