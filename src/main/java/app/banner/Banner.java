/*
 * Turns a parsed banner list into an array of Banner records, one slot per element the parser
 * yields, each filled from that element's child tags. Unknown tags are skipped. RecordId and
 * CreatorId go through Integer.parseInt, so a non-numeric value throws.
 */
package app.banner;

import app.markup.XmlParser;

public final class Banner {
    public int recordId;
    public int creatorId;
    public String bannerName;
    public String bannerImage;
    public String url;
    public String locale;
    public byte[] imageData;

    public static Banner[] parseBanners(XmlParser l) {
		Banner[] result;
		
		if (l == null) {
			result = new Banner[0];
		} else {
			// Starts at 10 slots and doubles when full; e.g. the 11th entry grows it to 20, and
			// the trim below cuts that back to 11.
			Banner[] arr = new Banner[10];
			int cnt = 0, i;
			while (l.next()) {
				if (cnt == arr.length) {
					Banner[] bak = new Banner[arr.length * 2];
					
					for (i = 0; i < arr.length; ++i) {
						bak[i] = arr[i];
					}
					arr = bak;
				}
				
				Banner b = null;
				XmlParser lb = l.getChild();
				
				if (lb == null) {
					// An element with no children still takes a slot, as null.
					b = null;
				} else {
					b = new Banner();
					
					while (lb.next()) {
						String tagName = lb.getTagName();
						
						if (tagName.equals("BannerImage")) {
							b.bannerImage = lb.getContent();
						} else if (tagName.equals("BannerName")) {
							b.bannerName = lb.getContent();
						} else if (tagName.equals("URL")) {
							b.url = lb.getContent();
						} else if (tagName.equals("Locale")) {
							b.locale = lb.getContent();
						} else if (tagName.equals("RecordId")) {
							b.recordId = Integer.parseInt(lb.getContent());
						} else if (tagName.equals("CreatorId")) {
							b.creatorId = Integer.parseInt(lb.getContent());
						}
					}
				}
				
				arr[cnt++] = b;
			}
			
			if (cnt < arr.length) {
				Banner[] bak = new Banner[cnt];
				
				for (i = 0; i < cnt; ++i) {
					bak[i] = arr[i];
				}
				arr = bak;
			}
			
			result = arr;
		}
		
		return result;
	}
}
