package app.ellatec.soap;

import app.markup.XmlParser;

public final class MailMessage
{
    public String[] subject;
    public String[] content;
    public int[] imageIds;

    /**
     * Returns null for a null parser. Unknown tags are skipped, and a missing tag leaves its array
     * null. A repeated tag overwrites the earlier one.
     */
    public static MailMessage parse(XmlParser parser)
    {
        if (parser == null)
            return null;

        MailMessage item = new MailMessage();
        while (parser.next())
        {
            String elementName = parser.getTagName();
            if (elementName.equals("Subject"))
            {
                item.subject = StringArrayParser.parseStrings(parser.getChild());
            }
            else if (elementName.equals("Content"))
            {
                item.content = StringArrayParser.parseStrings(parser.getChild());
            }
            else if (elementName.equals("ImageId"))
            {
                item.imageIds = IntArrayParser.parseIntArray(parser.getChild());
            }
        }
        return item;
    }
}
