/*
 * Turns one XML element list into a GameState by scanning sibling tags with XmlParser and copying
 * each recognised value into a public field. Scalar tags are parsed in place, and Band is read
 * from its own child parser into a BandInfo. AccArray and ItemArray are each read entry by entry
 * into arrays that grow by doubling and are then trimmed to size. Unrecognised tags are skipped,
 * and a tag seen twice overwrites the earlier value.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class GameState
{
    public long cacheNr;
    public int score;
    public int highScore;
    public BandInfo band;
    /**
     * Stays null when AccArray never appears, and becomes an empty array when AccArray has no
     * children.
     */
    public AccountMember[] accounts;
    /**
     * Follows the same null versus empty rule as accounts, driven by the ItemArray element.
     */
    public ScoreRecord3[] items;

    public static GameState parse(XmlParser parser)
    {
        // A null parser yields null rather than an empty GameState, so callers must check the
        // result.
        if (parser == null)
            return null;

        GameState item = new GameState();
        // Each call to next moves to the next sibling; tag matching is exact and case-sensitive,
        // and a number that does not parse throws NumberFormatException out of this method.
        while (parser.next())
        {
            String elementName = parser.getTagName();
            if (elementName.equals("cacheNr"))
            {
                item.cacheNr = Long.parseLong(parser.getContent());
            }
            else if (elementName.equals("Score"))
            {
                item.score = Integer.parseInt(parser.getContent());
            }
            else if (elementName.equals("HighScore"))
            {
                item.highScore = Integer.parseInt(parser.getContent());
            }
            else if (elementName.equals("Band"))
            {
                XmlParser childParser = parser.getChild();
                // A Band element without children sets band to null, unlike the array tags below,
                // which fall back to empty arrays.
                if (childParser == null)
                    item.band = null;
                else
                {
                    // Fields whose tags are absent keep their defaults: zero for numbers and false
                    // for flags.
                    item.band =  new BandInfo();
        
                    while (childParser.next())
                    {
                        elementName = childParser.getTagName();
                        if (elementName.equals("SongId"))
                        {
                            item.band.songId = Integer.parseInt(childParser.getContent());
                        }
                        else if (elementName.equals("IsMember1"))
                        {
                            // The flag is true only when the lowercased text is exactly true, so
                            // TRUE counts but 1 or yes do not.
                            item.band.isMember1 = "true".equals(childParser.getContent().toLowerCase());
                        }
                        else if (elementName.equals("IsMember2"))
                        {
                            item.band.isMember2 = "true".equals(childParser.getContent().toLowerCase());
                        }
                        else if (elementName.equals("IsMember3"))
                        {
                            item.band.isMember3 = "true".equals(childParser.getContent().toLowerCase());
                        }
                        else if (elementName.equals("CooldownTime"))
                        {
                            item.band.cooldownTime = Long.parseLong(childParser.getContent());
                        }
                        else if (elementName.equals("RetriesLeft"))
                        {
                            // Short.parseShort throws for values outside -32768 to 32767, which
                            // ends the whole parse.
                            item.band.retriesLeft = Short.parseShort(childParser.getContent());
                        }
                    }
                }
            }
            else if (elementName.equals("AccArray"))
            {
                XmlParser childParser = parser.getChild();
                if (childParser == null)
                {
                    item.accounts = new AccountMember[0];
                }
                else
                {
                    // Starts with room for 10 entries and doubles when full: 25 entries grow it to
                    // 20 at the 11th entry and to 40 at the 21st.
                    AccountMember[] array = new AccountMember[10];
                    int length = 0;
                    while (childParser.next())
                    {
                        // The capacity check runs before the write, so array[length] below is
                        // always in range.
                        if (length == array.length)
                        {
                            AccountMember[] newArray = 
                                new AccountMember[array.length*2];
                            for (int n=0; n < array.length; n++)
                            {
                                newArray[n] = array[n];
                            }
                            array = newArray;
                        }
                        XmlParser itemParser = childParser.getChild();
                        if (itemParser == null)
                        {
                            // An entry with no children still takes a slot, stored as null, so the
                            // result keeps entry positions but may contain nulls.
                            array[length++] = null;
                        }
                        else
                        {
                            AccountMember arrayItem = new AccountMember();
        
                            while (itemParser.next())
                            {
                                String name = itemParser.getTagName();
                                if (name.equals("AccId"))
                                {
                                    arrayItem.accId = Short.parseShort(itemParser.getContent());
                                }
                                else if (name.equals("MemberId"))
                                {
                                    arrayItem.memberId = Short.parseShort(itemParser.getContent());
                                }
                            }
                            array[length++] = arrayItem;
                        }
                    }
                    // Copies only the filled prefix, so 25 entries end as an array of length 25
                    // and zero entries give a zero-length array; when the count equals the
                    // capacity, such as exactly 10, the buffer is kept as it is.
                    if (length < array.length)
                    {
                        AccountMember[] newArray = new AccountMember[length];
                        for (int n=0; n < length; n++)
                        {
                            newArray[n] = array[n];
                        }
                        array = newArray;
                    }
                    item.accounts = array;
                }
            }
            else if (elementName.equals("ItemArray"))
            {
                XmlParser childParser = parser.getChild();
                if (childParser == null)
                {
                    item.items = new ScoreRecord3[0];
                }
                else
                {
                    // Uses the same grow, null-slot and trim scheme as AccArray, applied to
                    // ScoreRecord3 entries.
                    ScoreRecord3[] array = new ScoreRecord3[10];
                    int length = 0;
                    while (childParser.next())
                    {
                        if (length == array.length)
                        {
                            ScoreRecord3[] newArray = 
                                new ScoreRecord3[array.length*2];
                            for (int n=0; n < array.length; n++)
                            {
                                newArray[n] = array[n];
                            }
                            array = newArray;
                        }
                        XmlParser itemParser = childParser.getChild();
                        if (itemParser == null)
                        {
                            array[length++] = null;
                        }
                        else
                        {
                            ScoreRecord3 arrayItem = new ScoreRecord3();
        
                            while (itemParser.next())
                            {
                                String name = itemParser.getTagName();
                                // SlotId, ItemType and ItemId are read as shorts; FinishTime is
                                // read as a long into timestamp.
                                if (name.equals("SlotId"))
                                {
                                    arrayItem.slotId = Short.parseShort(itemParser.getContent());
                                }
                                else if (name.equals("ItemType"))
                                {
                                    arrayItem.itemType = Short.parseShort(itemParser.getContent());
                                }
                                else if (name.equals("ItemId"))
                                {
                                    arrayItem.itemId = Short.parseShort(itemParser.getContent());
                                }
                                else if (name.equals("FinishTime"))
                                {
                                    arrayItem.timestamp = Long.parseLong(itemParser.getContent());
                                }
                            }
                            array[length++] = arrayItem;
                        }
                    }
                    if (length < array.length)
                    {
                        ScoreRecord3[] newArray = new ScoreRecord3[length];
                        for (int n=0; n < length; n++)
                        {
                            newArray[n] = array[n];
                        }
                        array = newArray;
                    }
                    item.items = array;
                }
            }
        }
        // Fields whose tags never appeared keep their defaults: zero for numbers, and null for the
        // band and the arrays.
        return item;
    }
}
