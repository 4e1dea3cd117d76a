/*
 * Turns a sequence of XML records into an array of LotCosts, one entry per element the given
 * parser steps through. Each record is read through its own child parser, and the integer content
 * of seven known tags is copied into a new LotCosts while other tags are ignored. Entries collect
 * in an array that doubles when full and is trimmed to the exact count at the end.
 */
package app.game.soap;

import app.xml.XmlParser;

/**
 * Parser for list of attraction definitions.
 */
public final class AttractionParser
{
    /**
     * Parses attraction costs from a XML parser.
     *
     * @param xmlParser the XML to parse attraction costs from.
     * @return the list of attraction definitions.
     */
    public static LotCosts[] parseAttractions(final XmlParser xmlParser)
    {
        // A null parser yields an empty array rather than null, so callers can loop over the
        // result directly.
        if (xmlParser == null)
        {
            return new LotCosts[0];
        }

        // nrLots counts filled slots and is always the index of the next free one.
        LotCosts[] lots =  new LotCosts[10];
        int nrLots = 0;

        while (xmlParser.parseNext())
        {
            // Grow list of lots?
            if (nrLots == lots.length)
            {
                // Doubling when full: 10 slots become 20, then 40, with the old entries copied
                // across.
                LotCosts[] nextBucket = new LotCosts[lots.length * 2];

                for (int i = 0; i < lots.length; i++)
                {
                    nextBucket[i] = lots[i];
                }

                lots = nextBucket;
            }

            // Parse lot definition.
            LotCosts lotCosts = null;
            // With no child parser the entry stays null but still takes a slot, so positions
            // follow the record order.
            XmlParser lotParser = xmlParser.getChild();

            if (lotParser != null)
            {
                lotCosts = new LotCosts();

                while (lotParser.parseNext())
                {
                    String name = lotParser.getName();

                    if (name.equals("AttractionType"))
                    {
                        // Integer.parseInt throws NumberFormatException on non-numeric content,
                        // which ends the whole parse; a repeated tag overwrites the earlier value.
                        lotCosts.attractionType = Integer.parseInt(lotParser.getContent());
                    }
                    else if (name.equals("PosX"))
                    {
                        lotCosts.posX = Integer.parseInt(lotParser.getContent());
                    }
                    else if (name.equals("PosY"))
                    {
                        lotCosts.posY = Integer.parseInt(lotParser.getContent());
                    }
                    else if (name.equals("SlotId"))
                    {
                        lotCosts.slotId = Integer.parseInt(lotParser.getContent());
                    }
                    else if (name.equals("ItemType"))
                    {
                        lotCosts.itemType = Integer.parseInt(lotParser.getContent());
                    }
                    else if (name.equals("DefaultTypeId"))
                    {
                        lotCosts.defaultTypeId = Integer.parseInt(lotParser.getContent());
                    }
                    else if (name.equals("DefaultFeatureId"))
                    {
                        lotCosts.defaultFeatureId = Integer.parseInt(lotParser.getContent());
                    }
                }
            }

            // Store lotCosts in list.
            lots[nrLots++] = lotCosts;
        }

        // Adjust list.
        if (nrLots < lots.length)
        {
            // Trims to the exact count, for example 7 records give a 7-element array and none
            // gives an empty one.
            LotCosts[] newLots = new LotCosts[nrLots];

            for (int i = 0; i < nrLots; i++)
            {
                newLots[i] = lots[i];
            }

            lots = newLots;
        }

        return lots;
    }
}
