/*
 * Builds one ServerConfig from a server XML reply. parse reads the top-level elements one by one
 * from the given XmlParser and compares each element name, case-sensitively, against a fixed chain
 * of tags. It stores the decoded value in the matching public field. Scalar tags go through
 * Integer.parseInt or Long.parseLong or are kept as text, and integer lists go through
 * IntListParser. Most tables are handed to dedicated reader classes, while twelve tables are built
 * inline with an array that doubles when full and is trimmed to the entry count at the end. Tags
 * outside the chain are skipped, and a field whose tag never appears keeps its Java default.
 */
package app.game.soap;

import app.xml.XmlParser;

/**
 * Holds every decoded value in public mutable fields, with no validation and no derived state.
 * parse is the only code here that writes them, and callers read them directly once parse returns.
 */
public final class ServerConfig {
    /**
     * Filled from the Servertime tag, which has a lowercase t, using Long.parseLong. Unlike the
     * int counters, it can hold values beyond the 32-bit range.
     */
    public long serverTime;
    /**
     * Filled from the top-level Status tag. It stays 0 when the tag is absent, so a 0 here cannot
     * be told apart from a missing tag; the same holds for every int field below.
     */
    public int status;
    public int serverVersion;
    /**
     * Filled from the sessionId tag, which starts with a lowercase s. The value is stored exactly
     * as getContent returns it, with no parsing.
     */
    public String sessionId;
    /**
     * Built by UserProfile.parse from the User element's child parser. The three UserProfile
     * arrays further down use ObjectArrayReader instead.
     */
    public UserProfile user;
    /**
     * The three spent counters come from CrownsSpent, RubysSpent (spelled with "ys") and
     * SapphiresSpent. Nothing here checks them against the current balances.
     */
    public int crownsSpent;
    public int rubysSpent;
    public int sapphiresSpent;
    /**
     * Current balances per currency, taken from the CurrentCrowns, CurrentRubies and
     * CurrentSapphires tags as plain ints.
     */
    public int currentCrowns;
    public int currentRubies;
    public int currentSapphires;
    public int numLikes;
    public int timesPurchasedRubies;
    public int timesPurchasedSapphires;
    public int playerScore;
    public int userId;
    public String userName;
    public String userPhone;
    public String userEmail;
    public FoodInfo[] cafeFoodTable;
    public FloorStats[] cafeStoveTable;
    public Cook[] cafeCookTable;
    public BuffetItem[] cafeBuffetTable;
    /**
     * Filled from the RewardedItemIds list by IntListParser.
     */
    public int[] rewardedItemIds;
    public RewardEntry[] cafeBuffetEntities;
    public int[] itemRewardReasonIds;
    public int priceToSkip24hBuildTimeItems;
    public int[] crownBundleAmount;
    public int maxCrownsADay;
    public int[] rubyBundleAmount;
    public int maxRubiesADay;
    /**
     * Filled from the StarTable list by IntListParser. Its length is whatever the reply lists; no
     * fixed size is enforced here.
     */
    public int[] starTable;
    public int[] sapphireBundleAmount;
    public int maxSapphiresADay;
    public int crownsPerGiftReceived;
    public int rubiesPerGiftReceived;
    public int sapphiresPerGiftReceived;
    public int crownsPerGiftFound;
    public int rubiesPerGiftFound;
    public int sapphiresPerGiftFound;
    public int crownsSpendToIncrementScore;
    public int rubiesSpendToIncrementScore;
    public int sapphiresSpendToIncrementScore;
    public int userDefaultsInitialCrowns;
    public int userDefaultsInitialRubies;
    public int userDefaultsInitialSapphires;
    /**
     * maxNrOfFloors and typesOfFloors are plain ints. They are not checked against the lengths of
     * the floors or floorNrs tables.
     */
    public int maxNrOfFloors;
    public int typesOfFloors;
    public int priceToSkip24hBuildTimeFloors;
    /**
     * Filled from the top-level Slots table. The XML tags of each entry map onto fields with
     * different names; see the mapping in parse.
     */
    public Slot[] slots;
    /**
     * Jagged table filled from PetRewardTable. Each row is one int list and can have its own
     * length.
     */
    public int[][] petRewardTable;
    public int[] zooLevelTable;
    public AttractionData[] zooLotTable;
    public ItemCosts[] zooNestTable;
    public LotCosts[] zooSlotTable;
    public ShopCosts[] zooShopTable;
    /**
     * likees, friendRequests and friends are all read by ObjectArrayReader from the Likees,
     * FriendRequests and Friends tags.
     */
    public UserProfile[] likees;
    public UserProfile[] friendRequests;
    public int invitesGiven;
    public Reward[] inviteTableRewards;
    public Reward[] likeRewards;
    public int[] crownMinigamePrice;
    public int[] rubyMinigamePrice;
    public int[] sapphireMinigamePrice;
    /**
     * Filled from the MinigamesTable tag. It can contain null elements for entries that had no
     * child parser.
     */
    public ScoreData[] minigames;
    /**
     * popstarsSongTable shares its element type and its reader with jukeboxSongTable.
     */
    public BuildingInfo[] popstarsSongTable;
    public int[] popstarsLevelTable;
    public EventReward[] eventRewards;
    public Message2[] messageTable;
    public int[] ellaTecLevelTable;
    public CostData[] ellaTecShopTable;
    public CountData[] ellaTecLotTable;
    public Animal[] ellaTecAnimalTable;
    public ZooTally[] zooItemTable;
    public AnimalType[] zooAnimalTable;
    /**
     * Filled from PetFloors. Each pair keeps only FloorId and PetType from its entry.
     */
    public IntPair[] petFloors;
    public ZooSettings zooSettings;
    public IntBlock7[] zooAttractionTable;
    /**
     * Filled from the PetTrophyLevel tag, whose name differs from this field name.
     */
    public int[] petTrophyLevelValues;
    public int[] petQualityMoodTable;
    public int[] cafeLevelTable;
    public int jukeboxCurrentSong;
    public int jukeboxSongEntities;
    public BuildingInfo[] jukeboxSongTable;
    public StoveStats[] cafeStoveSlotPriceTable;
    public EllaTecShopItem[] ellaTecShopItemTable;
    public ShopItem[] zooShopItemTable;
    public ConcertItem[] popstarsItemTable;
    /**
     * Filled from FloorNrs. Its buildingId is a short, unlike the int building ids in other
     * tables.
     */
    public ExtendedRecord[] floorNrs;
    public ExtraData[] ellaTecSlotTable;
    public ItemInfo[] ellaTecItemTable;
    /**
     * basisNrOfGuests, guestIncrementPerFloor and nrOfDifferentGuests are stored as given. Any
     * guest count derived from them is computed elsewhere.
     */
    public int basisNrOfGuests;
    public int guestIncrementPerFloor;
    public int nrOfDifferentGuests;
    /**
     * Filled from the top-level Guests table. This is separate from the per-floor guest count in
     * floors and from guestsVisiting.
     */
    public Guest[] guests;
    public Consumable[] consumables;
    public TowerRecord[] petEntities;
    public TimedDetails[] cafeFoodEntities;
    public LevelStats[] popstarsSlotTable;
    public TimedEntry[] cafeCookEntities;
    public SlotEntry[] cafeStoveEntities;
    public TimedValue[] guestsVisiting;
    /**
     * Filled from the Items tag. Each entry's type id is read from a tag spelled typeID.
     */
    public CreatureData[] items;
    public StatData[] ellaTecNestTable;
    public BuildingStats[] ellaTecAttractionTable;
    public GameSettings2 popstarsSettings;
    public PopstarsMember[] popstarsMemberTable;
    /**
     * Filled from the Floors tag. Each record carries its own guests and slots counts.
     */
    public IntRecord[] floors;
    /**
     * Filled from the Vendors tag. Each entry keeps its floor, position and vendor type.
     */
    public IntBlock4[] vendors;
    public GameSettings ellaTecSettings;
    public PackedRecord[] floorsConstructed;
    public UserProfile[] friends;
    /**
     * Built by PetListingParser.parsePets from the Pets tag.
     */
    public PetListing[] pets;
    public MiscData[] itemsBuilt;
    public ResultFlag[] minigameUnlocked;
    public int numMinigameWon;
    public EventEntry[] consumablesAcquired;
    public int numMinigameDifficultWon;
    public FeatureUnlock[] popstarsAccTable;
    public BuildingRef[] buildingsConstructed;
    /**
     * Filled from the Buildings tag, although its element type is PetDetails.
     */
    public PetDetails[] buildings;

    /**
     * Reads top-level elements until parseNext returns false, then returns the filled object.
     * Element order does not matter. A tag seen twice overwrites the earlier value, and for tables
     * the whole array is replaced rather than appended to. No NumberFormatException from the
     * numeric conversions is caught here, so one bad number aborts the whole call and no object is
     * returned.
     */
    public static ServerConfig parse(XmlParser parser)
    {
        if(parser == null)
        {
            // A null parser yields null rather than an empty object, so callers have to null-check
            // the result.
            return null;
        }

        // Created before any element is read. Every field starts at 0, false or null and changes
        // only when its tag is met.
        ServerConfig obj = new ServerConfig();
        // Each pass handles one sibling element. Nested content is reached only through getChild,
        // so only top-level tags are compared against this chain.
        while(parser.parseNext())
        {
            // Names are compared with equals, so matching is exact and case-sensitive. A tag that
            // differs only in case falls through every branch and is ignored.
            String name = parser.getName();
            if(name.equals("Servertime"))
            {
                // Long.parseLong throws on surrounding whitespace, decimals or an empty string.
                // Any of these ends the parse.
                obj.serverTime = Long.parseLong(parser.getContent());
            }
            else if(name.equals("StarTable"))
            {
                // The list's own child parser is passed to IntListParser, which decides what an
                // absent or empty list becomes.
                obj.starTable = IntListParser.parseIntArray(parser.getChild());
            }
            else if(name.equals("PriceToSkip24hBuildTimeItems"))
            {
                // Every scalar tag below uses the same pattern: the element text goes straight to
                // Integer.parseInt. That accepts only an optional sign and decimal digits, so "-5"
                // gives -5, while " 5", "5.0" or "3000000000" throws.
                obj.priceToSkip24hBuildTimeItems = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("PriceToSkip24hBuildTimeFloors"))
            {
                obj.priceToSkip24hBuildTimeFloors = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("CrownsSpendToIncrementScore"))
            {
                // The three SpendToIncrementScore values are stored separately per currency.
                // Nothing here combines them or checks that they are positive.
                obj.crownsSpendToIncrementScore = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("RubiesSpendToIncrementScore"))
            {
                obj.rubiesSpendToIncrementScore = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("SapphiresSpendToIncrementScore"))
            {
                obj.sapphiresSpendToIncrementScore = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("MaxSapphiresADay"))
            {
                // The daily maxima are stored as given. They are not compared with the bundle
                // amount lists read further down.
                obj.maxSapphiresADay = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("MaxRubiesADay"))
            {
                obj.maxRubiesADay = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("MaxCrownsADay"))
            {
                obj.maxCrownsADay = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("CrownsPerGiftReceived"))
            {
                // The gift values come in two sets, received and found, with one value per
                // currency in each. Each is read independently.
                obj.crownsPerGiftReceived = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("RubiesPerGiftReceived"))
            {
                obj.rubiesPerGiftReceived = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("SapphiresPerGiftReceived"))
            {
                obj.sapphiresPerGiftReceived = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("CrownsPerGiftFound"))
            {
                obj.crownsPerGiftFound = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("RubiesPerGiftFound"))
            {
                obj.rubiesPerGiftFound = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("SapphiresPerGiftFound"))
            {
                obj.sapphiresPerGiftFound = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("UserDefaultsInitialCrowns"))
            {
                // The initial currency defaults are plain ints taken from the UserDefaultsInitial
                // tags.
                obj.userDefaultsInitialCrowns = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("UserDefaultsInitialRubies"))
            {
                obj.userDefaultsInitialRubies = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("UserDefaultsInitialSapphires"))
            {
                obj.userDefaultsInitialSapphires = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("MinigamesTable"))
            {
                // A MinigamesTable with no child parser still gets an empty array, so the field is
                // non-null. continue then ends this pass and moves on to the next top-level
                // element.
                XmlParser child = parser.getChild();
                if(child == null)
                {
                    obj.minigames = new ScoreData[0];
                    continue;
                }
                // Capacity starts at 10 and doubles when full. For example, 23 entries grow it
                // from 10 to 20 to 40, and the final trim cuts it to 23.
                app.game.soap.ScoreData[] array = new app.game.soap.ScoreData[10];
                int i = 0;
                // Each child element is treated as one minigame entry; its tag name is never
                // checked.
                while(child.parseNext()) 
                {
                    app.game.soap.ScoreData[] array1;
                    // When the count reaches capacity, a copy of twice the size is made before
                    // storing. Otherwise array1 is the same array, and the store writes in place.
                    if(i == array.length)
                    {
                        array1 = new app.game.soap.ScoreData[array.length * 2];
                        for(int k = 0; k < array.length; k++)
                        {
                            array1[k] = array[k];
                        }

                    } else
                    {
                        array1 = array;
                    }
                    // The index is claimed before the entry is read, so every entry counts toward
                    // the final length even if it turns out empty.
                    int l = i++;
                    XmlParser xmlparser3 = child.getChild();
                    // An entry element without a child parser is stored as a null element, so code
                    // reading minigames has to allow for null slots.
                    app.game.soap.ScoreData scoreData = xmlparser3 != null ? new app.game.soap.ScoreData() : null;
                    // The null check in the loop condition skips field reading for a missing child
                    // parser instead of throwing.
                    while(xmlparser3 != null && xmlparser3.parseNext()) 
                    {
                        String name2 = xmlparser3.getName();
                        // Fields inside an entry may come in any order. Unmatched tags are
                        // ignored, and fields that never appear stay 0.
                        if(name2.equals("CrownPrice"))
                        {
                            scoreData.crownPrice = Integer.parseInt(xmlparser3.getContent());
                        } else
                        if(name2.equals("RubyPrice"))
                        {
                            scoreData.rubyPrice = Integer.parseInt(xmlparser3.getContent());
                        } else
                        if(name2.equals("SapphirePrice"))
                        {
                            scoreData.sapphirePrice = Integer.parseInt(xmlparser3.getContent());
                        } else
                        if(name2.equals("MinigameId"))
                        {
                            scoreData.minigameId = Integer.parseInt(xmlparser3.getContent());
                        } else
                        if(name2.equals("UnlockLevel"))
                        {
                            scoreData.unlockLevel = Integer.parseInt(xmlparser3.getContent());
                        } else
                        if(name2.equals("ServerVersion"))
                        {
                            // This ServerVersion is read through the entry's own child parser. It
                            // fills serverVersion on one minigame and never touches the top-level
                            // serverVersion field.
                            scoreData.serverVersion = Integer.parseInt(xmlparser3.getContent());
                        }
                    }
                    // array1 is either the original buffer or the enlarged copy, so assigning it
                    // back keeps the next pass working on the current buffer.
                    array1[l] = scoreData;
                    array = array1;
                }
                // Trimming runs only when fewer entries were read than the capacity. With exactly
                // 10 or 20 entries the buffer already has the right length and is kept as is.
                if(i < array.length)
                {
                    app.game.soap.ScoreData[] array2 = new app.game.soap.ScoreData[i];
                    for(int i1 = 0; i1 < i; i1++)
                    {
                        array2[i1] = array[i1];
                    }

                    array = array2;
                }
                // An element that has a child parser but no entries also ends up as a length-0
                // array, since the trim copies zero elements.
                obj.minigames = array;
            }
            else if(name.equals("MaxNrOfFloors"))
            {
                obj.maxNrOfFloors = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("TypesOfFloors"))
            {
                obj.typesOfFloors = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("Buildings"))
            {
                // The Buildings table is built with the same grow-and-trim steps as
                // MinigamesTable, but it stores PetDetails records.
                XmlParser child = parser.getChild();
                if(child == null)
                {
                    obj.buildings = new PetDetails[0];
                    continue;
                }
                app.game.soap.PetDetails[] array = new app.game.soap.PetDetails[10];
                int i = 0;
                while(child.parseNext()) 
                {
                    app.game.soap.PetDetails[] array1;
                    if(i == array.length)
                    {
                        array1 = new app.game.soap.PetDetails[array.length * 2];
                        for(int k = 0; k < array.length; k++)
                        {
                            array1[k] = array[k];
                        }

                    } else
                    {
                        array1 = array;
                    }
                    int l = i++;
                    XmlParser xmlparser4 = child.getChild();
                    // As in every inline table, an entry without a child parser becomes a null
                    // element in the result.
                    app.game.soap.PetDetails pet = xmlparser4 != null ? new app.game.soap.PetDetails() : null;
                    while(xmlparser4 != null && xmlparser4.parseNext()) 
                    {
                        String name3 = xmlparser4.getName();
                        // BuildingId is a full int here, unlike the short buildingId in FloorNrs
                        // entries.
                        if(name3.equals("BuildingId"))
                        {
                            pet.buildingId = Integer.parseInt(xmlparser4.getContent());
                        } else
                        if(name3.equals("CostCrown"))
                        {
                            pet.costCrown = Integer.parseInt(xmlparser4.getContent());
                        } else
                        if(name3.equals("CostRuby"))
                        {
                            pet.costRuby = Integer.parseInt(xmlparser4.getContent());
                        } else
                        if(name3.equals("CostSapphire"))
                        {
                            pet.costSapphire = Integer.parseInt(xmlparser4.getContent());
                        } else
                        if(name3.equals("isNew"))
                        {
                            // The flag is true only when the text lowercases to exactly "true". So
                            // "TRUE" and "True" count, while "1", "yes" or " true" with a space
                            // give false.
                            pet.isNew = "true".equals(xmlparser4.getContent().toLowerCase());
                        } else
                        if(name3.equals("ReplaceCostCrown"))
                        {
                            // The replace costs are stored separately from the build costs above.
                            // Both sets default to 0 when absent.
                            pet.replaceCostCrown = Integer.parseInt(xmlparser4.getContent());
                        } else
                        if(name3.equals("ReplaceCostRuby"))
                        {
                            pet.replaceCostRuby = Integer.parseInt(xmlparser4.getContent());
                        } else
                        if(name3.equals("ReplaceCostSapphire"))
                        {
                            pet.replaceCostSapphire = Integer.parseInt(xmlparser4.getContent());
                        }
                    }
                    array1[l] = pet;
                    array = array1;
                }
                // The trim gives the array exactly as many elements as entries were read, null
                // elements included.
                if(i < array.length)
                {
                    app.game.soap.PetDetails[] array3 = new app.game.soap.PetDetails[i];
                    for(int j1 = 0; j1 < i; j1++)
                    {
                        array3[j1] = array[j1];
                    }

                    array = array3;
                }
                obj.buildings = array;
            }
            else if(name.equals("Floors"))
            {
                // The Floors table holds IntRecord entries, built with the same grow-and-trim
                // steps.
                XmlParser child = parser.getChild();
                if(child == null)
                {
                    obj.floors = new IntRecord[0];
                    continue;
                }
                app.game.soap.IntRecord[] array = new app.game.soap.IntRecord[10];
                int i = 0;
                while(child.parseNext()) 
                {
                    app.game.soap.IntRecord[] array1;
                    if(i == array.length)
                    {
                        array1 = new app.game.soap.IntRecord[array.length * 2];
                        for(int k = 0; k < array.length; k++)
                        {
                            array1[k] = array[k];
                        }

                    } else
                    {
                        array1 = array;
                    }
                    int l = i++;
                    XmlParser xmlparser5 = child.getChild();
                    app.game.soap.IntRecord intRecord = xmlparser5 != null ? new app.game.soap.IntRecord() : null;
                    while(xmlparser5 != null && xmlparser5.parseNext()) 
                    {
                        String name4 = xmlparser5.getName();
                        if(name4.equals("TypeId"))
                        {
                            intRecord.typeId = Integer.parseInt(xmlparser5.getContent());
                        } else
                        if(name4.equals("Guests"))
                        {
                            intRecord.guests = Integer.parseInt(xmlparser5.getContent());
                        } else
                        if(name4.equals("Slots"))
                        {
                            intRecord.slots = Integer.parseInt(xmlparser5.getContent());
                        } else
                        if(name4.equals("Type"))
                        {
                            // Type and TypeId are read into separate fields, and the code does not
                            // relate one to the other.
                            intRecord.type = Integer.parseInt(xmlparser5.getContent());
                        } else
                        if(name4.equals("FreeFloors"))
                        {
                            intRecord.freeFloors = Integer.parseInt(xmlparser5.getContent());
                        }
                    }
                    array1[l] = intRecord;
                    array = array1;
                }
                if(i < array.length)
                {
                    app.game.soap.IntRecord[] array4 = new app.game.soap.IntRecord[i];
                    for(int k1 = 0; k1 < i; k1++)
                    {
                        array4[k1] = array[k1];
                    }

                    array = array4;
                }
                // The floors array is positional: an element's index is its order in the XML, not
                // any id read from the entry.
                obj.floors = array;
            }
            else if(name.equals("FloorNrs"))
            {
                // FloorNrs builds ExtendedRecord entries. It is the only inline table that parses
                // a short.
                XmlParser child = parser.getChild();
                if(child == null)
                {
                    obj.floorNrs = new ExtendedRecord[0];
                    continue;
                }
                app.game.soap.ExtendedRecord[] array = new app.game.soap.ExtendedRecord[10];
                int i = 0;
                while(child.parseNext()) 
                {
                    app.game.soap.ExtendedRecord[] array1;
                    if(i == array.length)
                    {
                        array1 = new app.game.soap.ExtendedRecord[array.length * 2];
                        for(int k = 0; k < array.length; k++)
                        {
                            array1[k] = array[k];
                        }

                    } else
                    {
                        array1 = array;
                    }
                    int l = i++;
                    XmlParser xmlparser6 = child.getChild();
                    app.game.soap.ExtendedRecord extendedRecord = xmlparser6 != null ? new app.game.soap.ExtendedRecord() : null;
                    while(xmlparser6 != null && xmlparser6.parseNext()) 
                    {
                        String name5 = xmlparser6.getName();
                        // Nr is stored as read. Nothing here checks that the numbers are unique or
                        // in sequence.
                        if(name5.equals("Nr"))
                        {
                            extendedRecord.nr = Integer.parseInt(xmlparser6.getContent());
                        } else
                        if(name5.equals("CrownesCost"))
                        {
                            extendedRecord.crownCost = Integer.parseInt(xmlparser6.getContent());
                        } else
                        if(name5.equals("RubyCost"))
                        {
                            extendedRecord.rubyCost = Integer.parseInt(xmlparser6.getContent());
                        } else
                        if(name5.equals("SapphireCost"))
                        {
                            extendedRecord.sapphireCost = Integer.parseInt(xmlparser6.getContent());
                        } else
                        if(name5.equals("BuildTime"))
                        {
                            // BuildTime is parsed as a long, so it may exceed the int range
                            // allowed for the cost fields.
                            extendedRecord.buildTime = Long.parseLong(xmlparser6.getContent());
                        } else
                        if(name5.equals("BuildingId"))
                        {
                            // The field is a short, so BuildingId must lie in -32768..32767. A larger
                            // value throws NumberFormatException, which aborts the whole parse,
                            // not just this entry.
                            extendedRecord.buildingId = Short.parseShort(xmlparser6.getContent());
                        }
                    }
                    array1[l] = extendedRecord;
                    array = array1;
                }
                if(i < array.length)
                {
                    app.game.soap.ExtendedRecord[] array5 = new app.game.soap.ExtendedRecord[i];
                    for(int l1 = 0; l1 < i; l1++)
                    {
                        array5[l1] = array[l1];
                    }

                    array = array5;
                }
                // Replaces any floorNrs array from an earlier FloorNrs tag in the same reply.
                obj.floorNrs = array;
            }
            else if(name.equals("Slots"))
            {
                // In the top-level Slots table, entry tags map onto Slot fields with different
                // names, as noted at each branch.
                XmlParser child = parser.getChild();
                if(child == null)
                {
                    obj.slots = new Slot[0];
                    continue;
                }
                app.game.soap.Slot[] array = new app.game.soap.Slot[10];
                int i = 0;
                while(child.parseNext()) 
                {
                    app.game.soap.Slot[] array1;
                    if(i == array.length)
                    {
                        array1 = new app.game.soap.Slot[array.length * 2];
                        for(int k = 0; k < array.length; k++)
                        {
                            array1[k] = array[k];
                        }

                    } else
                    {
                        array1 = array;
                    }
                    int l = i++;
                    XmlParser xmlparser7 = child.getChild();
                    app.game.soap.Slot slot = xmlparser7 != null ? new app.game.soap.Slot() : null;
                    while(xmlparser7 != null && xmlparser7.parseNext()) 
                    {
                        String name6 = xmlparser7.getName();
                        // SlotId is stored in id.
                        if(name6.equals("SlotId"))
                        {
                            slot.id = Integer.parseInt(xmlparser7.getContent());
                        } else
                        if(name6.equals("SlotType"))
                        {
                            slot.count = Integer.parseInt(xmlparser7.getContent());
                        } else
                        if(name6.equals("FloorId"))
                        {
                            slot.value = Integer.parseInt(xmlparser7.getContent());
                        } else
                        if(name6.equals("PosX"))
                        {
                            slot.duration = Integer.parseInt(xmlparser7.getContent());
                        } else
                        if(name6.equals("PosY"))
                        {
                            slot.level = Integer.parseInt(xmlparser7.getContent());
                        } else
                        if(name6.equals("DefaultTypeId"))
                        {
                            slot.progress = Integer.parseInt(xmlparser7.getContent());
                        } else
                        if(name6.equals("DefaultFeatureId"))
                        {
                            slot.multiplier = Integer.parseInt(xmlparser7.getContent());
                        } else
                        if(name6.equals("AvailableItemTypes"))
                        {
                            slot.levels = IntListParser.parseIntArray(xmlparser7.getChild());
                        }
                    }
                    array1[l] = slot;
                    array = array1;
                }
                if(i < array.length)
                {
                    app.game.soap.Slot[] array6 = new app.game.soap.Slot[i];
                    for(int i2 = 0; i2 < i; i2++)
                    {
                        array6[i2] = array[i2];
                    }

                    array = array6;
                }
                // Code that reads slots has to use the field names above, not the XML tag names,
                // to find the position and ids.
                obj.slots = array;
            }
            else if(name.equals("Items"))
            {
                // The Items table builds CreatureData entries with the same grow-and-trim steps.
                XmlParser child = parser.getChild();
                if(child == null)
                {
                    obj.items = new CreatureData[0];
                    continue;
                }
                app.game.soap.CreatureData[] array = new app.game.soap.CreatureData[10];
                int i = 0;
                while(child.parseNext()) 
                {
                    app.game.soap.CreatureData[] array1;
                    if(i == array.length)
                    {
                        array1 = new app.game.soap.CreatureData[array.length * 2];
                        for(int k = 0; k < array.length; k++)
                        {
                            array1[k] = array[k];
                        }

                    } else
                    {
                        array1 = array;
                    }
                    int l = i++;
                    XmlParser xmlparser8 = child.getChild();
                    app.game.soap.CreatureData creature = xmlparser8 != null ? new app.game.soap.CreatureData() : null;
                    while(xmlparser8 != null && xmlparser8.parseNext()) 
                    {
                        String name7 = xmlparser8.getName();
                        // This tag is typeID with a capital D; TypeId would not match and would
                        // leave typeId at 0.
                        if(name7.equals("typeID"))
                        {
                            creature.typeId = Integer.parseInt(xmlparser8.getContent());
                        } else
                        if(name7.equals("BuildTime"))
                        {
                            creature.buildTime = Long.parseLong(xmlparser8.getContent());
                        } else
                        if(name7.equals("CostCrown"))
                        {
                            creature.costCrown = Integer.parseInt(xmlparser8.getContent());
                        } else
                        if(name7.equals("CostRuby"))
                        {
                            creature.costRuby = Integer.parseInt(xmlparser8.getContent());
                        } else
                        if(name7.equals("CostSapphire"))
                        {
                            creature.costSapphire = Integer.parseInt(xmlparser8.getContent());
                        } else
                        if(name7.equals("FeatureId"))
                        {
                            creature.featureId = Integer.parseInt(xmlparser8.getContent());
                        } else
                        if(name7.equals("StarLevel"))
                        {
                            creature.starLevel = Integer.parseInt(xmlparser8.getContent());
                        } else
                        if(name7.equals("AvailableActions"))
                        {
                            creature.availableActions = IntListParser.parseIntArray(xmlparser8.getChild());
                        } else
                        if(name7.equals("ItemIdRef"))
                        {
                            creature.itemIdRef = Integer.parseInt(xmlparser8.getContent());
                        } else
                        if(name7.equals("RewardIdToUnlock"))
                        {
                            creature.rewardIdToUnlock = Integer.parseInt(xmlparser8.getContent());
                        } else
                        if(name7.equals("isNew"))
                        {
                            creature.isNew = "true".equals(xmlparser8.getContent().toLowerCase());
                        } else
                        if(name7.equals("isHidden"))
                        {
                            creature.isHidden = "true".equals(xmlparser8.getContent().toLowerCase());
                        } else
                        if(name7.equals("BannerId"))
                        {
                            creature.bannerId = Integer.parseInt(xmlparser8.getContent());
                        }
                    }
                    array1[l] = creature;
                    array = array1;
                }
                if(i < array.length)
                {
                    app.game.soap.CreatureData[] array7 = new app.game.soap.CreatureData[i];
                    for(int j2 = 0; j2 < i; j2++)
                    {
                        array7[j2] = array[j2];
                    }

                    array = array7;
                }
                // Replaces any items array from an earlier Items tag.
                obj.items = array;
            }
            else if(name.equals("BasisNrOfGuests"))
            {
                obj.basisNrOfGuests = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("GuestIncrementPerFloor"))
            {
                obj.guestIncrementPerFloor = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("NrOfDifferentGuests"))
            {
                obj.nrOfDifferentGuests = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("Guests"))
            {
               // The top-level Guests table is distinct from the Guests count inside Floors
               // entries and from GuestsVisiting.
               XmlParser child = parser.getChild();
               if(child == null)
               {
                   obj.guests = new Guest[0];
                   continue;
               }
               app.game.soap.Guest[] array = new app.game.soap.Guest[10];
               int i = 0;
               while(child.parseNext()) 
               {
                   app.game.soap.Guest[] array1;
                   if(i == array.length)
                   {
                       array1 = new app.game.soap.Guest[array.length * 2];
                       for(int k = 0; k < array.length; k++)
                       {
                           array1[k] = array[k];
                       }

                   } else
                   {
                       array1 = array;
                   }
                   int l = i++;
                   XmlParser xmlparser9 = child.getChild();
                   app.game.soap.Guest guest = xmlparser9 != null ? new app.game.soap.Guest() : null;
                   while(xmlparser9 != null && xmlparser9.parseNext()) 
                   {
                       String name8 = xmlparser9.getName();
                       if(name8.equals("TypeId"))
                       {
                           guest.typeId = Integer.parseInt(xmlparser9.getContent());
                       } else
                       if(name8.equals("CrownPayment"))
                       {
                           guest.crownPayment = Integer.parseInt(xmlparser9.getContent());
                       } else
                       if(name8.equals("RubyPayment"))
                       {
                           guest.rubyPayment = Integer.parseInt(xmlparser9.getContent());
                       } else
                       if(name8.equals("SapphirePayment"))
                       {
                           guest.sapphirePayment = Integer.parseInt(xmlparser9.getContent());
                       } else
                       if(name8.equals("VisitLength"))
                       {
                           guest.visitLength = Long.parseLong(xmlparser9.getContent());
                       } else
                       if(name8.equals("IsVIP"))
                       {
                           guest.isVip = "true".equals(xmlparser9.getContent().toLowerCase());
                       } else
                       if(name8.equals("CostCrown"))
                       {
                           guest.costCrown = Integer.parseInt(xmlparser9.getContent());
                       } else
                       if(name8.equals("CostRuby"))
                       {
                           guest.costRuby = Integer.parseInt(xmlparser9.getContent());
                       } else
                       if(name8.equals("CostSapphire"))
                       {
                           guest.costSapphire = Integer.parseInt(xmlparser9.getContent());
                       } else
                       if(name8.equals("ModelNr"))
                       {
                           guest.modelNr = Integer.parseInt(xmlparser9.getContent());
                       } else
                       if(name8.equals("SeasonValue"))
                       {
                           guest.seasonValue = Integer.parseInt(xmlparser9.getContent());
                       } else
                       if(name8.equals("isNew"))
                       {
                           guest.isNew = "true".equals(xmlparser9.getContent().toLowerCase());
                       } else
                       if(name8.equals("StarLevel"))
                       {
                           guest.starLevel = Integer.parseInt(xmlparser9.getContent());
                       }
                   }
                   array1[l] = guest;
                   array = array1;
               }
               if(i < array.length)
               {
                   app.game.soap.Guest[] array8 = new app.game.soap.Guest[i];
                   for(int k2 = 0; k2 < i; k2++)
                   {
                       array8[k2] = array[k2];
                   }

                   array = array8;
               }
               // Replaces any guests array from an earlier top-level Guests tag.
               obj.guests = array;
            }
            else if(name.equals("InviteTableRewards"))
            {
                // InviteTableRewards and LikeRewards both go through RewardArrayReader, so both
                // arrays use the same Reward layout.
                app.game.soap.Reward[] array = RewardArrayReader.read(parser.getChild());
                obj.inviteTableRewards = array;
            }
            else if(name.equals("LikeRewards"))
            {
                app.game.soap.Reward[] array = RewardArrayReader.read(parser.getChild());
                obj.likeRewards = array;
            }
            else if(name.equals("CrownMinigamePrice"))
            {
                // The three minigame price lists are separate int arrays. They are independent of
                // the CrownPrice, RubyPrice and SapphirePrice fields inside MinigamesTable
                // entries.
                obj.crownMinigamePrice = IntListParser.parseIntArray(parser.getChild());
            }
            else if(name.equals("RubyMinigamePrice"))
            {
                obj.rubyMinigamePrice = IntListParser.parseIntArray(parser.getChild());
            }
            else if(name.equals("SapphireMinigamePrice"))
            {
                obj.sapphireMinigamePrice = IntListParser.parseIntArray(parser.getChild());
            }
            else if(name.equals("ItemRewardReasonIds"))
            {
                // Filled from the ItemRewardReasonIds list by IntListParser.
                obj.itemRewardReasonIds = IntListParser.parseIntArray(parser.getChild());
            }
            else if(name.equals("EventRewards"))
            {
                // EventRewards builds EventReward entries inline with the same grow-and-trim
                // steps.
                XmlParser child = parser.getChild();
                if(child == null)
                {
                    obj.eventRewards = new EventReward[0];
                    continue;
                }
                app.game.soap.EventReward[] array = new app.game.soap.EventReward[10];
                int i = 0;
                while(child.parseNext()) 
                {
                    app.game.soap.EventReward[] array1;
                    if(i == array.length)
                    {
                        array1 = new app.game.soap.EventReward[array.length * 2];
                        for(int k = 0; k < array.length; k++)
                        {
                            array1[k] = array[k];
                        }

                    } else
                    {
                        array1 = array;
                    }
                    int l = i++;
                    XmlParser xmlparser11 = child.getChild();
                    app.game.soap.EventReward eventReward = xmlparser11 != null ? new app.game.soap.EventReward() : null;
                    while(xmlparser11 != null && xmlparser11.parseNext()) 
                    {
                        String name10 = xmlparser11.getName();
                        // Id is an int, and duplicate ids across entries are kept as they are.
                        if(name10.equals("Id"))
                        {
                            eventReward.id = Integer.parseInt(xmlparser11.getContent());
                        } else
                        if(name10.equals("EventType"))
                        {
                            eventReward.eventType = Integer.parseInt(xmlparser11.getContent());
                        } else
                        if(name10.equals("EventTriggerValue"))
                        {
                            eventReward.eventTriggerValue = Integer.parseInt(xmlparser11.getContent());
                        } else
                        if(name10.equals("RewardCrown"))
                        {
                            eventReward.rewardCrown = Integer.parseInt(xmlparser11.getContent());
                        } else
                        if(name10.equals("RewardRuby"))
                        {
                            eventReward.rewardRuby = Integer.parseInt(xmlparser11.getContent());
                        } else
                        if(name10.equals("RewardSapphire"))
                        {
                            eventReward.rewardSapphire = Integer.parseInt(xmlparser11.getContent());
                        } else
                        if(name10.equals("Message"))
                        {
                            eventReward.message = xmlparser11.getContent();
                        } else
                        if(name10.equals("Movie"))
                        {
                            eventReward.movie = Integer.parseInt(xmlparser11.getContent());
                        } else
                        if(name10.equals("ScriptVar"))
                        {
                            eventReward.scriptVar = Integer.parseInt(xmlparser11.getContent());
                        } else
                        if(name10.equals("LanguageId"))
                        {
                            eventReward.languageId = Integer.parseInt(xmlparser11.getContent());
                        }
                    }
                    // Entries are stored in XML order, so an entry's index has no fixed link to
                    // its Id.
                    array1[l] = eventReward;
                    array = array1;
                }
                if(i < array.length)
                {
                    app.game.soap.EventReward[] array9 = new app.game.soap.EventReward[i];
                    for(int l2 = 0; l2 < i; l2++)
                    {
                        array9[l2] = array[l2];
                    }

                    array = array9;
                }
                obj.eventRewards = array;
            }
            else if(name.equals("CrownBundleAmount"))
            {
                // The three bundle amount lists are read independently and may have different
                // lengths.
                obj.crownBundleAmount = IntListParser.parseIntArray(parser.getChild());
            }
            else if(name.equals("RubyBundleAmount"))
            {
                obj.rubyBundleAmount = IntListParser.parseIntArray(parser.getChild());
            }
            else if(name.equals("SapphireBundleAmount"))
            {
                obj.sapphireBundleAmount = IntListParser.parseIntArray(parser.getChild());
            }
            else if(name.equals("Vendors"))
            {
                // Vendors builds IntBlock4 entries inline.
                XmlParser child = parser.getChild();
                if(child == null)
                {
                    obj.vendors = new IntBlock4[0];
                    continue;
                }
                app.game.soap.IntBlock4[] array = new app.game.soap.IntBlock4[10];
                int i = 0;
                while(child.parseNext())
                {
                    app.game.soap.IntBlock4[] array1;
                    if(i == array.length)
                    {
                        array1 = new app.game.soap.IntBlock4[array.length * 2];
                        for(int k = 0; k < array.length; k++)
                        {
                            array1[k] = array[k];
                        }

                    } else
                    {
                        array1 = array;
                    }
                    int l = i++;
                    XmlParser xmlparser12 = child.getChild();
                    app.game.soap.IntBlock4 intBlock = xmlparser12 != null ? new app.game.soap.IntBlock4() : null;
                    while(xmlparser12 != null && xmlparser12.parseNext()) 
                    {
                        String name11 = xmlparser12.getName();
                        // Here FloorId, PosX and PosY go to floorId, posX and posY by name, unlike
                        // the mapping used for the Slots table.
                        if(name11.equals("FloorId"))
                        {
                            intBlock.floorId = Integer.parseInt(xmlparser12.getContent());
                        } else
                        if(name11.equals("PosX"))
                        {
                            intBlock.posX = Integer.parseInt(xmlparser12.getContent());
                        } else
                        if(name11.equals("PosY"))
                        {
                            intBlock.posY = Integer.parseInt(xmlparser12.getContent());
                        } else
                        if(name11.equals("VendorType"))
                        {
                            intBlock.vendorType = Integer.parseInt(xmlparser12.getContent());
                        }
                    }
                    array1[l] = intBlock;
                    array = array1;
                }
                if(i < array.length)
                {
                    app.game.soap.IntBlock4[] array10 = new app.game.soap.IntBlock4[i];
                    for(int i3 = 0; i3 < i; i3++)
                    {
                        array10[i3] = array[i3];
                    }

                    array = array10;
                }
                // Replaces any vendors array from an earlier Vendors tag.
                obj.vendors = array;
            }
            else if(name.equals("Consumables"))
            {
                // Consumables builds Consumable entries inline with the same grow-and-trim steps.
                XmlParser child = parser.getChild();
                if(child == null)
                {
                    obj.consumables = new Consumable[0];
                    continue;
                }
                app.game.soap.Consumable[] array = new app.game.soap.Consumable[10];
                int i = 0;
                while(child.parseNext())
                {
                    app.game.soap.Consumable[] array1;
                    if(i == array.length)
                    {
                        array1 = new app.game.soap.Consumable[array.length * 2];
                        for(int k = 0; k < array.length; k++)
                        {
                            array1[k] = array[k];
                        }

                    } else
                    {
                        array1 = array;
                    }
                    int l = i++;
                    XmlParser xmlparser13 = child.getChild();
                    app.game.soap.Consumable consumable = xmlparser13 != null ? new app.game.soap.Consumable() : null;
                    while(xmlparser13 != null && xmlparser13.parseNext()) 
                    {
                        String name12 = xmlparser13.getName();
                        // ConsumableId and TypeId are separate tags stored in separate fields.
                        if(name12.equals("ConsumableId"))
                        {
                            consumable.consumableId = Integer.parseInt(xmlparser13.getContent());
                        } else
                        if(name12.equals("VendorType"))
                        {
                            consumable.vendorType = Integer.parseInt(xmlparser13.getContent());
                        } else
                        if(name12.equals("CostCrown"))
                        {
                            consumable.costCrown = Integer.parseInt(xmlparser13.getContent());
                        } else
                        if(name12.equals("CostRuby"))
                        {
                            consumable.costRuby = Integer.parseInt(xmlparser13.getContent());
                        } else
                        if(name12.equals("CostSapphire"))
                        {
                            consumable.costSapphire = Integer.parseInt(xmlparser13.getContent());
                        } else
                        if(name12.equals("TypeId"))
                        {
                            consumable.typeId = Integer.parseInt(xmlparser13.getContent());
                        } else
                        if(name12.equals("Quality"))
                        {
                            consumable.quality = Integer.parseInt(xmlparser13.getContent());
                        } else
                        if(name12.equals("LifeTime"))
                        {
                            consumable.lifeTime = Long.parseLong(xmlparser13.getContent());
                        } else
                        if(name12.equals("FeatureId"))
                        {
                            consumable.featureId = Integer.parseInt(xmlparser13.getContent());
                        } else
                        if(name12.equals("Starlevel"))
                        {
                            consumable.starLevel = Integer.parseInt(xmlparser13.getContent());
                        } else
                        if(name12.equals("PetGroup"))
                        {
                            consumable.petGroup = Integer.parseInt(xmlparser13.getContent());
                        } else
                        if(name12.equals("isNew"))
                        {
                            consumable.isNew = "true".equals(xmlparser13.getContent().toLowerCase());
                        }
                    }
                    array1[l] = consumable;
                    array = array1;
                }
                if(i < array.length)
                {
                    app.game.soap.Consumable[] array11 = new app.game.soap.Consumable[i];
                    for(int j3 = 0; j3 < i; j3++)
                    {
                        array11[j3] = array[j3];
                    }

                    array = array11;
                }
                // Replaces any consumables array from an earlier Consumables tag.
                obj.consumables = array;
            }
            else if(name.equals("PetRewardTable"))
            {
                XmlParser child = parser.getChild();
                if(child == null)
                {
                    // With no child parser, the table becomes an outer array of length 0 rather
                    // than null.
                    obj.petRewardTable = new int[0][];
                    continue;
                }
                // The outer array grows and trims like the object tables. The rows themselves are
                // never copied; only their references move.
                int[][] matrix = new int[10][];
                int i = 0;
                while(child.parseNext()) 
                {
                    int[][] matrix1;
                    if(i == matrix.length)
                    {
                        matrix1 = new int[matrix.length * 2][];
                        for(int k = 0; k < matrix.length; k++)
                        {
                            matrix1[k] = matrix[k];
                        }

                    } else
                    {
                        matrix1 = matrix;
                    }
                    int l = i++;
                    // Each row is the list under one entry element, read by IntListParser from
                    // that entry's child parser. What an entry without a child becomes is left to
                    // IntListParser.
                    matrix1[l] = IntListParser.parseIntArray(child.getChild());
                    matrix = matrix1;
                }
                // For example, 3 rows leave a buffer of 10, which is copied into an outer array of
                // length 3.
                if(i < matrix.length)
                {
                    int[][] matrix2 = new int[i][];
                    for(int k1 = 0; k1 < i; k1++)
                    {
                        matrix2[k1] = matrix[k1];
                    }

                    matrix = matrix2;
                }
                obj.petRewardTable = matrix;
            }
            else if(name.equals("Pets"))
            {
                // Built by PetListingParser.parsePets from the Pets element's child parser.
                app.game.soap.PetListing[] array = PetListingParser.parsePets(parser.getChild());
                obj.pets = array;
            }
            else if(name.equals("PetFloors"))
            {
                // PetFloors builds IntPair entries inline. It has the same empty-array result for
                // a missing child parser.
                XmlParser child = parser.getChild();
                if(child == null)
                {
                    obj.petFloors = new IntPair[0];
                    continue;
                }
                app.game.soap.IntPair[] array = new app.game.soap.IntPair[10];
                int i = 0;
                while(child.parseNext()) 
                {
                    app.game.soap.IntPair[] array1;
                    if(i == array.length)
                    {
                        array1 = new app.game.soap.IntPair[array.length * 2];
                        for(int k = 0; k < array.length; k++)
                        {
                            array1[k] = array[k];
                        }

                    } else
                    {
                        array1 = array;
                    }
                    int l = i++;
                    XmlParser xmlparser15 = child.getChild();
                    // An entry without children becomes a null element, as in the other inline
                    // tables.
                    app.game.soap.IntPair intPair = xmlparser15 != null ? new app.game.soap.IntPair() : null;
                    while(xmlparser15 != null && xmlparser15.parseNext()) 
                    {
                        String name14 = xmlparser15.getName();
                        // Any other element inside a pet floor entry is ignored.
                        if(name14.equals("FloorId"))
                        {
                            intPair.floorId = Integer.parseInt(xmlparser15.getContent());
                        } else
                        if(name14.equals("PetType"))
                        {
                            intPair.petType = Integer.parseInt(xmlparser15.getContent());
                        }
                    }
                    // The pair is stored even when neither FloorId nor PetType appeared, leaving
                    // both at 0.
                    array1[l] = intPair;
                    array = array1;
                }
                if(i < array.length)
                {
                    app.game.soap.IntPair[] array12 = new app.game.soap.IntPair[i];
                    for(int k2 = 0; k2 < i; k2++)
                    {
                        array12[k2] = array[k2];
                    }

                    array = array12;
                }
                obj.petFloors = array;
            }
            else if(name.equals("PetTrophyLevel"))
            {
                // The tag is PetTrophyLevel, while the field is named petTrophyLevelValues.
                obj.petTrophyLevelValues = IntListParser.parseIntArray(parser.getChild());
            }
            else if(name.equals("PetQualityMoodTable"))
            {
                obj.petQualityMoodTable = IntListParser.parseIntArray(parser.getChild());
            }
            else if(name.equals("CafeFoodTable"))
            {
                // The cafe tables are each read by their own parser class and stored unchanged.
                app.game.soap.FoodInfo[] array = FoodArrayParser.parseFoods(parser.getChild());
                obj.cafeFoodTable = array;
            }
            else if(name.equals("CafeStoveTable"))
            {
                app.game.soap.FloorStats[] array = StoveCostsParser.parseStoveCosts(parser.getChild());
                obj.cafeStoveTable = array;
            }
            else if(name.equals("CafeCookTable"))
            {
                app.game.soap.Cook[] array = CookParser.parseCooks(parser.getChild());
                obj.cafeCookTable = array;
            }
            else if(name.equals("CafeBuffetTable"))
            {
                app.game.soap.BuffetItem[] array = BuffetListParser.parseBuffets(parser.getChild());
                obj.cafeBuffetTable = array;
            }
            else if(name.equals("CafeStoveSlotPriceTable"))
            {
                // The stove slot price table comes from a tag separate from CafeStoveTable and has
                // its own element type.
                app.game.soap.StoveStats[] array = SlotListParser.parseSlots(parser.getChild());
                obj.cafeStoveSlotPriceTable = array;
            }
            else if(name.equals("CafeLevelTable"))
            {
                obj.cafeLevelTable = IntListParser.parseIntArray(parser.getChild());
            }
            else if(name.equals("ZooAnimalTable"))
            {
                // The zoo tables are read by their own parser classes from each element's child
                // parser.
                app.game.soap.AnimalType[] array = AttractionArrayReader.read(parser.getChild());
                obj.zooAnimalTable = array;
            }
            else if(name.equals("ZooAttractionTable"))
            {
                app.game.soap.IntBlock7[] array = PayoutArrayReader.read(parser.getChild());
                obj.zooAttractionTable = array;
            }
            else if(name.equals("ZooItemTable"))
            {
                app.game.soap.ZooTally[] array = FeatureArrayReader.read(parser.getChild());
                obj.zooItemTable = array;
            }
            else if(name.equals("ZooLotTable"))
            {
                app.game.soap.AttractionData[] array = LotArrayReader.read(parser.getChild());
                obj.zooLotTable = array;
            }
            else if(name.equals("ZooNestTable"))
            {
                app.game.soap.ItemCosts[] array = SlotCostArrayReader.read(parser.getChild());
                obj.zooNestTable = array;
            }
            else if(name.equals("ZooSettings"))
            {
                // ZooSettings is a single object, not an array. It is built by
                // ZooSettings.parseZooSettings from the element's children.
                obj.zooSettings = ZooSettings.parseZooSettings(parser.getChild());
            }
            else if(name.equals("ZooSlotTable"))
            {
                app.game.soap.LotCosts[] array = AttractionParser.parseAttractions(parser.getChild());
                obj.zooSlotTable = array;
            }
            else if(name.equals("ZooShopTable"))
            {
                app.game.soap.ShopCosts[] array = BuildingParser.parseBuildings(parser.getChild());
                obj.zooShopTable = array;
            }
            else if(name.equals("ZooShopItemTable"))
            {
                app.game.soap.ShopItem[] array = ShopItemParser.parseShopItems(parser.getChild());
                obj.zooShopItemTable = array;
            }
            else if(name.equals("ZooLevelTable"))
            {
                // Filled from the ZooLevelTable list by IntListParser.
                obj.zooLevelTable = IntListParser.parseIntArray(parser.getChild());
            }
            else if(name.equals("PopstarsAccTable"))
            {
                app.game.soap.FeatureUnlock[] array = FeatureUnlockParser.parseFeatures(parser.getChild());
                obj.popstarsAccTable = array;
            }
            else if(name.equals("PopstarsMemberTable"))
            {
                app.game.soap.PopstarsMember[] array = RoomObjectArrayReader.read(parser.getChild());
                obj.popstarsMemberTable = array;
            }
            else if(name.equals("PopstarsSongTable"))
            {
                // PopstarsSongTable and JukeboxSongTable both go through UnlockArrayReader and
                // produce BuildingInfo arrays with the same layout.
                app.game.soap.BuildingInfo[] array = UnlockArrayReader.read(parser.getChild());
                obj.popstarsSongTable = array;
            }
            else if(name.equals("PopstarsItemTable"))
            {
                app.game.soap.ConcertItem[] array = ItemArrayReader.read(parser.getChild());
                obj.popstarsItemTable = array;
            }
            else if(name.equals("PopstarsSlotTable"))
            {
                app.game.soap.LevelStats[] array = SlotArrayReader.read(parser.getChild());
                obj.popstarsSlotTable = array;
            }
            else if(name.equals("PopstarsSettings"))
            {
                // A single settings object, built by GameSettings2.parseSettings from the
                // element's children.
                app.game.soap.GameSettings2 gameSettings2 = GameSettings2.parseSettings(parser.getChild());
                obj.popstarsSettings = gameSettings2;
            }
            else if(name.equals("PopstarsLevelTable"))
            {
                // Filled from the PopstarsLevelTable list by IntListParser.
                int[] gameLevels = IntListParser.parseIntArray(parser.getChild());
                obj.popstarsLevelTable = gameLevels;
            }
            else if(name.equals("MessageTable"))
            {
                // The message table is read by MessageListParser and stored unchanged.
                app.game.soap.Message2[] message2s = MessageListParser.parseMessages(parser.getChild());
                obj.messageTable = message2s;
            }
            else if(name.equals("EllaTecAnimalTable"))
            {
                // The EllaTec tables are each read by their own parser class from the element's
                // child parser.
                app.game.soap.Animal[] animals = AttractionListParser.parseAttractions(parser.getChild());
                obj.ellaTecAnimalTable = animals;
            }
            else if(name.equals("EllaTecAttractionTable"))
            {
                app.game.soap.BuildingStats[] buildingStats = GeneratorListParser.parseGenerators(parser.getChild());
                obj.ellaTecAttractionTable = buildingStats;
            }
            else if(name.equals("EllaTecItemTable"))
            {
                app.game.soap.ItemInfo[] itemInfos = UnlockableListParser.parseUnlockables(parser.getChild());
                obj.ellaTecItemTable = itemInfos;
            }
            else if(name.equals("EllaTecLotTable"))
            {
                app.game.soap.CountData[] countDatas = LotListParser.parseLots(parser.getChild());
                obj.ellaTecLotTable = countDatas;
            }
            else if(name.equals("EllaTecNestTable"))
            {
                app.game.soap.StatData[] statDatas = SlotListParser2.parseSlots(parser.getChild());
                obj.ellaTecNestTable = statDatas;
            }
            else if(name.equals("EllaTecSettings"))
            {
                // A single settings object, built by GameSettings.parseSettings. It is separate
                // from the Popstars settings type.
                app.game.soap.GameSettings gameSettings = GameSettings.parseSettings(parser.getChild());
                obj.ellaTecSettings = gameSettings;
            }
            else if(name.equals("EllaTecSlotTable"))
            {
                app.game.soap.ExtraData[] extraDatas = PlacementListParser.parsePlacements(parser.getChild());
                obj.ellaTecSlotTable = extraDatas;
            }
            else if(name.equals("EllaTecShopTable"))
            {
                app.game.soap.CostData[] costDatas = UpgradeListParser.parseUpgrades(parser.getChild());
                obj.ellaTecShopTable = costDatas;
            }
            else if(name.equals("EllaTecShopItemTable"))
            {
                app.game.soap.EllaTecShopItem[] shopItems = ShopItemListParser.parseShopItems(parser.getChild());
                obj.ellaTecShopItemTable = shopItems;
            }
            else if(name.equals("EllaTecLevelTable"))
            {
               // Filled from the EllaTecLevelTable list by IntListParser.
               obj.ellaTecLevelTable = IntListParser.parseIntArray(parser.getChild());
            }
            else if(name.equals("JukeboxSongTable"))
            {
                app.game.soap.BuildingInfo[] buildingInfos = UnlockArrayReader.read(parser.getChild());
                obj.jukeboxSongTable = buildingInfos;
            }
            else if(name.equals("Status"))
            {
                // Status is read as an int. Nothing here acts on its value, so parsing continues
                // whatever it holds.
                obj.status = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("ServerVersion"))
            {
                obj.serverVersion = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("sessionId"))
            {
                // Matched on the lowercase tag sessionId; a SessionId tag would be ignored.
                obj.sessionId = parser.getContent();
            }
            else if(name.equals("User"))
            {
                // Delegates to UserProfile.parse with the User element's child parser.
                obj.user = UserProfile.parse(parser.getChild());
            }
            else if(name.equals("CrownsSpent"))
            {
                // The spent counters are stored as given, with no check that they are
                // non-negative.
                obj.crownsSpent = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("RubysSpent"))
            {
                obj.rubysSpent = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("SapphiresSpent"))
            {
                obj.sapphiresSpent = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("CurrentCrowns"))
            {
                // The current balances are independent of the spent counters and the initial
                // defaults; nothing here derives one from another.
                obj.currentCrowns = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("CurrentRubies"))
            {
                obj.currentRubies = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("CurrentSapphires"))
            {
                obj.currentSapphires = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("NumLikes"))
            {
                // NumLikes is a count stored as an int. It is not checked against the length of
                // the likees array.
                obj.numLikes = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("TimesPurchasedRubies"))
            {
                obj.timesPurchasedRubies = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("TimesPurchasedSapphires"))
            {
                obj.timesPurchasedSapphires = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("PlayerScore"))
            {
                obj.playerScore = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("UserId"))
            {
                // userId is read from its own tag. It is not taken from or checked against the
                // user profile.
                obj.userId = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("UserName"))
            {
                // UserName, UserPhone and UserEmail are stored as raw element text.
                obj.userName = parser.getContent();
            }
            else if(name.equals("UserPhone"))
            {
                obj.userPhone = parser.getContent();
            }
            else if(name.equals("UserEmail"))
            {
                obj.userEmail = parser.getContent();
            }
            else if(name.equals("BuildingsConstructed"))
            {
                // The player state tables are each read by their own parser class and stored
                // unchanged.
                app.game.soap.BuildingRef[] buildingRefs = BuildingRefParser.parseBuildingRefs(parser.getChild());
                obj.buildingsConstructed = buildingRefs;
            }
            else if(name.equals("FloorsConstructed"))
            {
                app.game.soap.PackedRecord[] packedRecords = FloorListParser.parseFloors(parser.getChild());
                obj.floorsConstructed = packedRecords;
            }
            else if(name.equals("GuestsVisiting"))
            {
                app.game.soap.TimedValue[] timedValues = GuestListParser.parseGuests(parser.getChild());
                obj.guestsVisiting = timedValues;
            }
            else if(name.equals("ItemsBuilt"))
            {
                app.game.soap.MiscData[] miscDatas = FloorSlotListParser.parseFloorSlots(parser.getChild());
                obj.itemsBuilt = miscDatas;
            }
            else if(name.equals("MinigameUnlocked"))
            {
                // MinigameUnlocked is read by UnlockedItemParser into ResultFlag entries.
                app.game.soap.ResultFlag[] resultFlags = UnlockedItemParser.parseUnlockedItems(parser.getChild());
                obj.minigameUnlocked = resultFlags;
            }
            else if(name.equals("NumMinigameWon"))
            {
                // NumMinigameWon and NumMinigameDifficultWon are separate counters, and the code
                // does not relate them.
                obj.numMinigameWon = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("NumMinigameDifficultWon"))
            {
                obj.numMinigameDifficultWon = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("RewardedItemIds"))
            {
                // Filled from the RewardedItemIds list by IntListParser.
                obj.rewardedItemIds = IntListParser.parseIntArray(parser.getChild());
            }
            else if(name.equals("Friends"))
            {
                // Friends, Likees and FriendRequests all go through ObjectArrayReader.read and
                // yield UserProfile arrays.
                app.game.soap.UserProfile[] userProfiles = ObjectArrayReader.read(parser.getChild());
                obj.friends = userProfiles;
            }
            else if(name.equals("Likees"))
            {
                obj.likees = ObjectArrayReader.read(parser.getChild());
            }
            else if(name.equals("FriendRequests"))
            {
                obj.friendRequests = ObjectArrayReader.read(parser.getChild());
            }
            else if(name.equals("InvitesGiven"))
            {
                // InvitesGiven is a plain int. It is not checked against the length of
                // inviteTableRewards.
                obj.invitesGiven = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("ConsumablesAcquired"))
            {
                // ConsumablesAcquired is read by ConsumableListParser into EventEntry records.
                app.game.soap.EventEntry[] eventEntries = ConsumableListParser.parseConsumables(parser.getChild());
                obj.consumablesAcquired = eventEntries;
            }
            else if(name.equals("PetEntities"))
            {
                // PetEntities is read by TowerRecordParser.
                app.game.soap.TowerRecord[] towerRecords = TowerRecordParser.parseTowerRecords(parser.getChild());
                obj.petEntities = towerRecords;
            }
            else if(name.equals("CafeCookEntities"))
            {
                // The cafe entity lists use parser classes separate from the cafe table parsers
                // above.
                app.game.soap.TimedEntry[] timedEntries = CookListParser.parseCooks(parser.getChild());
                obj.cafeCookEntities = timedEntries;
            }
            else if(name.equals("CafeFoodEntities"))
            {
                app.game.soap.TimedDetails[] timedDetails = PlacedFoodParser.parse(parser.getChild());
                obj.cafeFoodEntities = timedDetails;
            }
            else if(name.equals("CafeStoveEntities"))
            {
                app.game.soap.SlotEntry[] slotEntries = StoveParser.parseStoves(parser.getChild());
                obj.cafeStoveEntities = slotEntries;
            }
            else if(name.equals("CafeBuffetEntities"))
            {
                // The buffet entities use BuffetListParser2, not the BuffetListParser used for
                // CafeBuffetTable.
                app.game.soap.RewardEntry[] rewardEntries = BuffetListParser2.parseBuffets(parser.getChild());
                obj.cafeBuffetEntities = rewardEntries;
            }
            else if(name.equals("JukeboxCurrentSong"))
            {
                // JukeboxCurrentSong and JukeboxSongEntities are single ints, not tables, even
                // though the second name is plural.
                obj.jukeboxCurrentSong = Integer.parseInt(parser.getContent());
            }
            else if(name.equals("JukeboxSongEntities"))
            {
                obj.jukeboxSongEntities = Integer.parseInt(parser.getContent());
            }
        }
        // Returned even when no tag matched; in that case every field holds its default.
        return obj;
    }
}
