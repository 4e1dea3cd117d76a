/*
 * Reads a mail message's Subject and Content string lists and its ImageId int list from child
 * elements, handing each to StringArrayParser or IntArrayParser.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class MailMessage {
    public String[] subject;
    public String[] content;
    public int[] imageIds;

    public static MailMessage parse(MarkupParser parser) {
        // A null parser gives null, an element that never appears leaves its field null, and a
        // repeated element overwrites the earlier array.
        MailMessage r = null;
        if (parser != null) {
            r = new MailMessage();
            while (parser.parseNext()) {
                String name = parser.getName();
                if (name.equals("Subject")) {
                    r.subject = StringArrayParser.parseStrings(parser.getChild());
                } else if (name.equals("Content")) {
                    r.content = StringArrayParser.parseStrings(parser.getChild());
                } else if (name.equals("ImageId")) {
                    r.imageIds = IntArrayParser.parseInts(parser.getChild());
                }
            }
        }
        return r;
    }
}
