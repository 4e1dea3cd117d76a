/*
 * Reads slot cost records from markup into a PriceInfo array. Each element's child parser supplies
 * SlotId and the three cost values as integers, and other names are skipped. Results collect in a
 * doubling buffer that is trimmed to size.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class SlotCostDefParser {
	public static PriceInfo [] parseSlotCostDefs (MarkupParser p) {
		PriceInfo [] result;
		if (null == p) {
			result = new PriceInfo [0];
		}
		else {
			int index;
			PriceInfo [] buffer = new PriceInfo [10];
			for (index = 0; p.parseNext(); index++) {
				int i;
				MarkupParser rp;
				if (index == buffer.length) {
					PriceInfo [] nb = new PriceInfo [buffer.length * 2];
					for (i = 0; i < buffer.length; i++) {
						nb [i] = buffer [i];
					}
					buffer = nb;
				}
				rp = p.getChild();
				if (null == rp) {
					// A null child parser leaves a null slot, so positions still match the order
					// of the elements.
					buffer [index] = null;
				}
				else {
					buffer [index] = new PriceInfo ();
					while (rp.parseNext()) {
						String name = rp.getName();
						if (name.equals("SlotId")) {
							// Content must be a decimal int; anything else throws
							// NumberFormatException out of this method with nothing returned.
							buffer [index].slotId = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("CrownCost")) {
							buffer [index].crownCost = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("RubyCost")) {
							buffer [index].rubyCost = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("SapphireCost")) {
							buffer [index].sapphireCost = Integer.parseInt(rp.getContent());
						}
					}
				}
			}
			if (index < buffer.length) {
				result = new PriceInfo [index];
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
