/*
 * Builds an AttractionDef array from a run of markup elements, one record per element. The outer
 * parser steps through the records; for each one, a child parser walks its sub-elements and fills
 * fields by element name. Records collect in a buffer that starts at 10 slots, doubles when full,
 * and is trimmed to the number of records read.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class AttractionDefParser {
	public static AttractionDef [] parseAttractionDefs (MarkupParser p) {
		AttractionDef [] result;
		if (null == p) {
			result = new AttractionDef [0];
		}
		else {
			int index;
			AttractionDef [] buffer = new AttractionDef [10];
			for (index = 0; p.parseNext(); index++) {
				int i;
				MarkupParser rp;
				// Growth triggers only when index reaches the capacity: 25 records grow the buffer
				// to 20 at index 10 and to 40 at index 20.
				if (index == buffer.length) {
					AttractionDef [] nb = new AttractionDef [buffer.length * 2];
					for (i = 0; i < buffer.length; i++) {
						nb [i] = buffer [i];
					}
					buffer = nb;
				}
				rp = p.getChild();
				// An element without a child parser leaves a null entry at its position, so
				// callers must allow nulls in the result.
				if (null == rp) {
					buffer [index] = null;
				}
				else {
					buffer [index] = new AttractionDef ();
					while (rp.parseNext()) {
						// Names matched by no branch are skipped, and a repeated name overwrites
						// the earlier value; non-numeric content makes Integer.parseInt throw,
						// which ends the whole parse.
						String name = rp.getName();
						if (name.equals("Type")) {
							buffer [index].type = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("FeatureId")) {
							buffer [index].featureId = Integer.parseInt(rp.getContent());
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
						else if (name.equals("BuildTime")) {
							buffer [index].buildTime = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("Adult")) {
							buffer [index].adult = ("true".equals(rp.getContent().toLowerCase()));
						}
						else if (name.equals("AttractionType")) {
							buffer [index].attractionType = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("CrownPayout")) {
							buffer [index].crownPayout = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("RubyPayout")) {
							buffer [index].rubyPayout = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("SapphirePayout")) {
							buffer [index].sapphirePayout = Integer.parseInt(rp.getContent());
						}
					}
				}
			}
			if (index < buffer.length) {
				result = new AttractionDef [index];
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
