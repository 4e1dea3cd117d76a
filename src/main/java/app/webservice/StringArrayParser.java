/*
 * Collects the text content of each element in a run of markup into a String array sized to the
 * element count.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class StringArrayParser {
	public static String [] parseStrings (MarkupParser p) {
		String [] result;
		if (null == p) {
			result = new String [0];
		}
		else {
			int index;
			String [] buffer = new String [10];
			for (index = 0; p.parseNext(); index++) {
				int i;
				if (index == buffer.length) {
					String [] nb = new String [buffer.length * 2];
					for (i = 0; i < buffer.length; i++) {
						nb [i] = buffer [i];
					}
					buffer = nb;
				}
				// No parsing happens here, so any text is kept exactly as read, with no numeric
				// check.
				buffer [index] = p.getContent();
			}
			if (index < buffer.length) {
				result = new String [index];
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
