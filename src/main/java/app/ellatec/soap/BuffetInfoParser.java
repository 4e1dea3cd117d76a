/*
 * Turns a sequence of XML elements into a BuffetInfo array with one entry per element, reading
 * each element's child tags into int fields.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class BuffetInfoParser {
	public static BuffetInfo[] parseBuffetInfos(XmlParser xml) {
		BuffetInfo[] array;
		// A null parser yields an empty array rather than null.
		if (xml == null) {
			array = new BuffetInfo[0];
		} else {
			int count = 0;
			// Starts with 10 slots and doubles when full, so an 11th element grows it to 20 and a
			// 21st grows it to 40.
			array = new BuffetInfo[10];
			while (xml.next()) {
				if (count == array.length) {
					BuffetInfo[] copy = new BuffetInfo[2 * array.length];
					for (int i = 0; i < array.length; i++) {
						copy[i] = array[i];
					}
					array = copy;
				}
				
				// An element with no children stores null here instead of a BuffetInfo, so the
				// returned array can hold null entries.
				BuffetInfo data = null;
				XmlParser child = xml.getChild();
				
				if (child != null) {
					data = new BuffetInfo();

					// Unknown tags are skipped and missing ones leave the field at 0; non-numeric
					// content makes Integer.parseInt throw NumberFormatException.
					while (child.next()) {
						String tag = child.getTagName();
						if (tag.equals("BuffetId"))
							data.buffetId = Integer.parseInt(child.getContent());
						else if (tag.equals("CostCrown"))
							data.costCrown = Integer.parseInt(child.getContent());
						else if (tag.equals("CostRuby"))
							data.costRuby = Integer.parseInt(child.getContent());
						else if (tag.equals("CostSapphire"))
							data.costSapphire = Integer.parseInt(child.getContent());
						else if (tag.equals("ChefHat"))
							data.chefHat = Integer.parseInt(child.getContent());
						else if (tag.equals("Plates"))
							data.plates = Integer.parseInt(child.getContent());
					}
				}
				array[count++] = data;
			}
			
			// Trims the array to exactly count entries. For example, 3 items give a length-3 array.
			if (count < array.length) {
				BuffetInfo[] copy = new BuffetInfo[count];
				for (int i = 0; i < copy.length; i++) {
					copy[i] = array[i];
				}
				array = copy;
			}			
		}
		
		return array;
	}

}
