/*
 * Reads a run of markup elements into an AvatarDef array. Each step of the outer parser is one
 * record, and its child parser supplies name and content pairs that set the record's integer
 * fields. The buffer doubles from 10 slots as needed and is cut down to the number of records at
 * the end.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class AvatarDefParser {
	public static AvatarDef [] parseAvatarDefs (MarkupParser p) {
		AvatarDef [] result;
		// A null parser gives an empty array, never null, so the caller can loop over the result
		// directly.
		if (null == p) {
			result = new AvatarDef [0];
		}
		else {
			int index;
			AvatarDef [] buffer = new AvatarDef [10];
			for (index = 0; p.parseNext(); index++) {
				int i;
				MarkupParser rp;
				if (index == buffer.length) {
					AvatarDef [] nb = new AvatarDef [buffer.length * 2];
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
					buffer [index] = new AvatarDef ();
					// Elements absent from a record leave those fields as the constructor set
					// them; the branches are tested in order, but at most one can match a given
					// name.
					while (rp.parseNext()) {
						String name = rp.getName();
						if (name.equals("UID")) {
							buffer [index].uid = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("PosX")) {
							buffer [index].posX = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("PosY")) {
							buffer [index].posY = Integer.parseInt(rp.getContent());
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
						else if (name.equals("DefaultHair")) {
							buffer [index].defaultHair = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("DefaultHead")) {
							buffer [index].defaultHead = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("DefaultAcc")) {
							buffer [index].defaultAcc = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("DefaultShirt")) {
							buffer [index].defaultShirt = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("DefaultPants")) {
							buffer [index].defaultPants = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("DefaultShoes")) {
							buffer [index].defaultShoes = Integer.parseInt(rp.getContent());
						}
						else if (name.equals("DefaultInstrument")) {
							buffer [index].defaultInstrument = Integer.parseInt(rp.getContent());
						}
					}
				}
			}
			// If the record count equals the capacity, as with exactly 10 or 20 records, the
			// buffer itself is returned; otherwise, say 13 records in 20 slots, the first 13 are
			// copied into a new array.
			if (index < buffer.length) {
				result = new AvatarDef [index];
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
