/*
 * Parses a run of markup elements into MemberInfo objects, one per element. Four integer fields
 * and one boolean are set from sub-elements found by name through each element's child parser. The
 * array grows by doubling and is trimmed before it is returned.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class ShopOfferDefParser {
	public static MemberInfo [] parseShopOfferDefs (MarkupParser p) {
		MemberInfo [] result;
		if (null == p) {
			result = new MemberInfo [0];
		}
		else {
			int index;
			MemberInfo [] buffer = new MemberInfo [10];
			for (index = 0; p.parseNext(); index++) {
				int i;
				MarkupParser rp;
				// Doubling keeps copies rare: 11 records cause one copy of 10 entries into 20
				// slots.
				if (index == buffer.length) {
					MemberInfo [] nb = new MemberInfo [buffer.length * 2];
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
					buffer [index] = new MemberInfo ();
					while (rp.parseNext()) {
						String name = rp.getName();
						if (name.equals("UID")) {
							buffer [index].memberId = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("CrownCost")) {
							buffer [index].rank = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("RubyCost")) {
							buffer [index].score = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("SapphireCost")) {
							buffer [index].age = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("isNew")) {
							// Only content equal to true after lowercasing sets active; a missing
							// isNew element leaves the constructor value.
							buffer [index].active = ("true".equals(rp.getContent().toLowerCase()));
						}
					}
				}
			}
			if (index < buffer.length) {
				result = new MemberInfo [index];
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
