/*
 * Reads a message body from XML by element name. Subject and Content each become a string array
 * and ImageId becomes an int array, each parsed from that element's child.
 */
package app.game.soap;

import app.xml.XmlParser;

public final class MessageDetail {
    public String[] subjects;
    public String[] contents;
    public int[] imageIds;

    /**
     * Returns null for a null parser. An absent element leaves its array null, and a repeated one
     * replaces the earlier array.
     */
    public static MessageDetail parse(XmlParser parser) {
        if (parser == null) return null;
        
        MessageDetail detail = new MessageDetail();
        while (parser.parseNext()) {
            String element = parser.getName();
            
            if (element.equals("Subject")) {
                detail.subjects = StringParser.parse(parser.getChild());
            } else if (element.equals("Content")) {
                detail.contents = StringParser.parse(parser.getChild());
            } else if (element.equals("ImageId")) {
                detail.imageIds = IntArrayParser.parse(parser.getChild());
            }
        }
        return detail;
    }
}
