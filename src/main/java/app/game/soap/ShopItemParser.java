/*
 * Collects shop definitions from the elements a parser steps through, one ShopDef per element.
 * Each element's child tags are matched by exact, case-sensitive name: eleven hold integers for
 * type, costs, unlock level, payout time and payouts, and one, isNew, holds a boolean. Tags not
 * listed are skipped. Entries go into an array that starts at ten slots, doubles whenever it fills
 * and is cut to the exact count at the end.
 */
package app.game.soap;

import app.xml.XmlParser;

/**
 * Parser for list of shop definitions.
 */
public final class ShopItemParser
{
    /**
     * Parses list of shop definitions from a XML parser.
     *
     * @param xmlParser the XML parser to parse list of shop definitions from.
     * @return the parsed list of shop definitions.
     */
    public static ShopDef[] parseShopItems(final XmlParser xmlParser)
    {
        // Null input produces an empty array, so the caller never receives null.
        if (xmlParser == null)
        {
            return new ShopDef[0];
        }

        ShopDef[] defs = new ShopDef[10];
        // defNr is the number of stored definitions and the index of the next free slot.
        int defNr = 0;

        while (xmlParser.parseNext())
        {
            // Grow list?
            if (defNr == defs.length)
            {
                // When every slot is taken, capacity doubles, 10 to 20 to 40, and earlier
                // definitions are copied across.
                ShopDef[] nextBucket = new ShopDef[defs.length * 2];

                for (int i = 0; i < defs.length; i++)
                {
                    nextBucket[i] = defs[i];
                }

                defs = nextBucket;
            }

            // Parse shop definition.
            ShopDef shopDef = null;
            // An element with no child parser is stored as a null entry, keeping the output
            // positions aligned with the input order.
            XmlParser defParser = xmlParser.getChild();

            if (defParser != null)
            {
                shopDef = new ShopDef();

                while (defParser.parseNext())
                {
                    String staticName = defParser.getName();

                    // If a tag appears twice, the later value wins; a tag not present leaves its
                    // field untouched.
                    if (staticName.equals("Type"))
                    {
                        // Integer.parseInt throws NumberFormatException on content that is not a
                        // whole number, which ends the parse of the whole list.
                        shopDef.type = Integer.parseInt(defParser.getContent());
                    }
                    else if (staticName.equals("ShopType"))
                    {
                        shopDef.shopType = Integer.parseInt(defParser.getContent());
                    }
                    else if (staticName.equals("FeatureId"))
                    {
                        shopDef.featureId = Integer.parseInt(defParser.getContent());
                    }
                    else if (staticName.equals("CrownCost"))
                    {
                        shopDef.crownCost = Integer.parseInt(defParser.getContent());
                    }
                    else if (staticName.equals("RubyCost"))
                    {
                        shopDef.rubyCost = Integer.parseInt(defParser.getContent());
                    }
                    else if (staticName.equals("SapphireCost"))
                    {
                        shopDef.sapphireCost = Integer.parseInt(defParser.getContent());
                    }
                    else if (staticName.equals("UnlockLevel"))
                    {
                        shopDef.unlockLevel = Integer.parseInt(defParser.getContent());
                    }
                    else if (staticName.equals("PayoutTime"))
                    {
                        shopDef.payoutTime = Integer.parseInt(defParser.getContent());
                    }
                    else if (staticName.equals("CrownPayout"))
                    {
                        shopDef.crownPayout = Integer.parseInt(defParser.getContent());
                    }
                    else if (staticName.equals("RubyPayout"))
                    {
                        shopDef.rubyPayout = Integer.parseInt(defParser.getContent());
                    }
                    else if (staticName.equals("SapphirePayout"))
                    {
                        shopDef.sapphirePayout = Integer.parseInt(defParser.getContent());
                    }
                    else if (staticName.equals("isNew"))
                    {
                        // Lower-casing makes the match case-insensitive, so "True" and "TRUE" give
                        // true while "yes" or "1" give false.
                        shopDef.isNew = "true".equals(defParser.getContent().toLowerCase());
                    }
                }
            }

            // Store shop definition.
            defs[defNr++] = shopDef;
        }

        // Adjust size of list.
        if (defNr < defs.length)
        {
            // With 7 definitions a 7-element copy replaces the 10-slot array; with exactly 10 or
            // 20 the array is full and returned as is.
            ShopDef[] newList = new ShopDef[defNr];

            for (int i = 0; i < newList.length; i++)
            {
                newList[i] = defs[i];
            }

            defs = newList;
        }

        return defs;
    }
}
