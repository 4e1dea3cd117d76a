/*
 * Builds an array of ShopCosts from the elements a parser steps through, one entry per element.
 * Each element's child tags Type, CrownCost, RubyCost, SapphireCost, BuildTime and UnlockLevel are
 * read as integers into a fresh ShopCosts, and any other tag is skipped. Storage starts at ten
 * slots, doubles when full and is cut down to the number of records before returning.
 */
package app.game.soap;

import app.xml.XmlParser;

/**
 * Parser for list of buildings.
 */
public final class BuildingParser
{
    /**
     * Parses shop cost records from a XML parser.
     *
     * @param xmlParser the XML parser to parse shop costs list from.
     * @return the parsed shop costs.
     */
    public static ShopCosts[] parseBuildings(final XmlParser xmlParser)
    {
        // Null input gives an empty array, never null.
        if (xmlParser == null)
        {
            return new ShopCosts[0];
        }

        ShopCosts[] shopCostsList = new ShopCosts[10];
        // slotNr is both the count of stored records and the index where the next one goes.
        int slotNr = 0;

        while (xmlParser.parseNext())
        {
            // Need more slots?
            if (slotNr == shopCostsList.length)
            {
                // When all slots are used, a twice-as-large array is made and the existing records
                // copied in, so 10 becomes 20.
                ShopCosts[] nextBucket = new ShopCosts[shopCostsList.length * 2];

                for (int i = 0; i < shopCostsList.length; i++)
                {
                    nextBucket[i] = shopCostsList[i];
                }

                shopCostsList = nextBucket;
            }

            // Parse the record.
            ShopCosts shopCosts = null;
            // If an element has no child parser, a null entry is stored for it instead of being
            // dropped.
            XmlParser shopCostParser = xmlParser.getChild();

            if (shopCostParser != null)
            {
                shopCosts = new ShopCosts();

                while (shopCostParser.parseNext())
                {
                    String staticName = shopCostParser.getName();

                    // A tag seen twice keeps its last value, and a tag not present leaves that
                    // field untouched.
                    if (staticName.equals("Type"))
                    {
                        // Non-numeric content makes Integer.parseInt throw NumberFormatException
                        // out of this method.
                        shopCosts.type = Integer.parseInt(shopCostParser.getContent());
                    }
                    else if (staticName.equals("CrownCost"))
                    {
                        shopCosts.crownCost = Integer.parseInt(shopCostParser.getContent());
                    }
                    else if (staticName.equals("RubyCost"))
                    {
                        shopCosts.rubyCost = Integer.parseInt(shopCostParser.getContent());
                    }
                    else if (staticName.equals("SapphireCost"))
                    {
                        shopCosts.sapphireCost = Integer.parseInt(shopCostParser.getContent());
                    }
                    else if (staticName.equals("BuildTime"))
                    {
                        shopCosts.buildTime = Integer.parseInt(shopCostParser.getContent());
                    }
                    else if (staticName.equals("UnlockLevel"))
                    {
                        shopCosts.unlockLevel = Integer.parseInt(shopCostParser.getContent());
                    }
                }
            }

            // Store shop costs.
            shopCostsList[slotNr++] = shopCosts;
        }

        // With exactly 10 or 20 records the array is already full and returned unchanged;
        // otherwise, say with 3, a 3-element copy replaces it.
        if (slotNr < shopCostsList.length)
        {
            ShopCosts[] newList = new ShopCosts[slotNr];

            for (int i = 0; i < newList.length; i++)
            {
                newList[i] = shopCostsList[i];
            }

            shopCostsList = newList;
        }

        return shopCostsList;
    }
}
