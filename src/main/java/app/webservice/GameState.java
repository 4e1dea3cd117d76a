/*
 * Reads one server response through a MarkupParser and turns it into a single GameState whose
 * public fields hold every table and value the response carries, from shared tables to the current
 * user's currencies, friends and entities. The static parse method walks the top-level elements
 * once, in document order, and matches each element name exactly against a fixed chain of names.
 * Scalar elements are converted from their text content with Integer.parseInt, Long.parseLong or a
 * case-insensitive "true" test. List elements either go through an inline grow-and-trim loop that
 * builds entry objects key by key, or have their child parser handed to a separate array parser
 * class. Fields whose element never appears keep Java defaults (0, false or null), and nothing
 * else reads or writes the object during parsing.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

/**
 * Data class for all kinds of state that can be retrieved from the server.
 */
public final class GameState {

    /**
     * Set only from the element named Servertime, with a lowercase t; any other casing falls
     * through the case-sensitive match and leaves this at 0.
     */
    public long serverTime;
    /**
     * Holds whatever IntArrayParser.parseInts returns for the StarTable element's child parser;
     * stays null if no StarTable element arrives.
     */
    public int[] starTable;
    /**
     * This and the next field come from PriceToSkip24hBuildTimeItems and
     * PriceToSkip24hBuildTimeFloors; like every int field here, an absent element leaves 0, so a
     * real 0 cannot be told apart from a missing value.
     */
    public int priceToSkip24hBuildTimeItems;
    public int priceToSkip24hBuildTimeFloors;
    /**
     * This field and the next two are read from the elements named like the field with a capital
     * first letter, e.g. RubiesSpendToIncrementScore, each through Integer.parseInt.
     */
    public int crownsSpendToIncrementScore;
    public int rubiesSpendToIncrementScore;
    public int sapphiresSpendToIncrementScore;
    /**
     * The three daily limits are matched in the order sapphires, rubies, crowns in the field list,
     * but parse accepts their elements in any order, because each branch of the name chain is
     * independent.
     */
    public int maxSapphiresADay;
    public int maxRubiesADay;
    public int maxCrownsADay;
    /**
     * The six per-gift fields starting here are filled from elements of the same name with a
     * capital first letter, e.g. CrownsPerGiftFound; none depends on another being present.
     */
    public int crownsPerGiftReceived;
    public int rubiesPerGiftReceived;
    public int sapphiresPerGiftReceived;
    public int crownsPerGiftFound;
    public int rubiesPerGiftFound;
    public int sapphiresPerGiftFound;
    /**
     * The three initial-amount fields come from UserDefaultsInitialCrowns,
     * UserDefaultsInitialRubies and UserDefaultsInitialSapphires.
     */
    public int userDefaultsInitialCrowns;
    public int userDefaultsInitialRubies;
    public int userDefaultsInitialSapphires;
    /**
     * Built inline from MinigamesTable: a zero-length array if that element has no child, null if
     * the element never appears, and otherwise one slot per child element, where a slot is null
     * when that child has no children of its own.
     */
    public MinigameStats[] minigames;
    /**
     * Both counts here are plain integers from MaxNrOfFloors and TypesOfFloors; parse never checks
     * them against the lengths of the floors or floorNrs arrays.
     */
    public int maxNrOfFloors;
    public int typesOfFloors;
    /**
     * Filled from the Buildings element with StoveInfo entries; the separate BuildingsConstructed
     * element fills buildingsConstructed instead.
     */
    public StoveInfo[] buildings;
    /**
     * FloorType entries from the Floors element only; FloorsConstructed goes to floorsConstructed
     * through its own parser.
     */
    public FloorType[] floors;
    /**
     * MixedRecordExt entries from FloorNrs; each entry's buildingId is parsed as a short, so its
     * range is narrower than the other numeric keys.
     */
    public MixedRecordExt[] floorNrs;
    /**
     * Filled from the top-level Slots element; a Slots key inside a Floors entry sets that
     * FloorType's slots count instead and never touches this array.
     */
    public PetSlot[] slots;
    /**
     * CropData entries from the Items element; ItemsBuilt is a different element that fills
     * itemsBuilt through BuildingParser.
     */
    public CropData[] items;
    /**
     * BasisNrOfGuests, GuestIncrementPerFloor and NrOfDifferentGuests are read as independent
     * integers; parse does not relate them to the guests array.
     */
    public int basisNrOfGuests;
    public int guestIncrementPerFloor;
    public int nrOfDifferentGuests;
    /**
     * Guest entries from the top-level Guests element; GuestsVisiting fills guestsVisiting, and a
     * Guests key inside a Floors entry is a single integer.
     */
    public Guest[] guests;
    /**
     * Both reward arrays are produced by RewardDefParser.parseRewardDefs, one from
     * InviteTableRewards and one from LikeRewards, so they share one entry format.
     */
    public RewardItem2[] inviteTableRewards;
    public RewardItem2[] likeRewards;
    /**
     * The three minigame price arrays and itemRewardReasonIds below are flat int lists taken from
     * each element's child parser via IntArrayParser.
     */
    public int[] crownMinigamePrice;
    public int[] rubyMinigamePrice;
    public int[] sapphireMinigamePrice;
    public int[] itemRewardReasonIds;
    /**
     * EventReward entries from EventRewards; each entry mixes integer keys with one raw string,
     * Message.
     */
    public EventReward[] eventRewards;
    /**
     * Flat int lists from CrownBundleAmount, RubyBundleAmount and SapphireBundleAmount
     * respectively.
     */
    public int[] crownBundleAmount;
    public int[] rubyBundleAmount;
    public int[] sapphireBundleAmount;
    /**
     * Placement entries built inline from the Vendors element, each with a floor, a position and a
     * vendor type.
     */
    public Placement[] vendors;
    /**
     * Consumable entries from the Consumables element; consumablesAcquired is filled from a
     * different element by a different parser.
     */
    public Consumable[] consumables;
    /**
     * A ragged two-dimensional table from PetRewardTable: one row per child element, each row
     * being whatever parseInts returns for that child's own child parser, so row lengths can
     * differ.
     */
    public int[][] petRewardTable;
    /**
     * Filled by PetListParser.parsePetList from the Pets element's child parser.
     */
    public PetLevelData[] pets;
    /**
     * PetTableFloors entries from PetFloors, each carrying only FloorId and PetType.
     */
    public PetTableFloors[] petFloors;
    /**
     * Flat int lists from PetTrophyLevel and PetQualityMoodTable.
     */
    public int[] petTrophyLevel;
    public int[] petQualityMoodTable;
    /**
     * The cafe tables from here to cafeLevelTable are each filled by a dedicated parser from the
     * element named Cafe...Table, for example CafeStoveSlotPriceTable into BakerSlot entries.
     */
    public CafeFoodType[] cafeFoodTable;
    public CafeStoveSetup[] cafeStoveTable;
    public CafeBakerType[] cafeCookTable;
    public BuffetSetup[] cafeBuffetTable;
    public BakerSlot[] cafeStoveSlotPriceTable;
    public int[] cafeLevelTable;
    /**
     * The zoo fields are filled from ZooAnimalTable through ZooLevelTable; zooSettings is a single
     * object while the rest are arrays or an int list.
     */
    public ZooAnimal[] zooAnimals;
    public ZooAttraction[] zooAttractions;
    public ZooItem[] zooItems;
    public ZooLot[] zooLots;
    public ZooNest[] zooNests;
    public ZooSettings zooSettings;
    public ZooSlot[] zooSlots;
    public ZooShop[] zooShops;
    public ZooShopItem[] zooShopItems;
    public int[] zooLevelTable;
    /**
     * The popstars fields come from the Popstars...Table elements plus the single PopstarsSettings
     * object; popstarsSongs uses the same parser as jukeboxSongs.
     */
    public PopstarsServerAcc[] popstarsAccs;
    public PopstarsServerMember[] popstarsMembers;
    public PopstarsServerSong[] popstarsSongs;
    public PopstarsItem[] popstarsItems;
    public PopstarsSlot[] popstarsSlots;
    public PopstarsSetting popstarsSettings;
    public int[] popstarsLevelTable;
    /**
     * PetMessage entries from the MessageTable element via MessageArrayParser.parseMessages2.
     */
    public PetMessage[] messages;
    /**
     * The EllaTec fields come from EllaTec...Table elements and the single EllaTecSettings object,
     * each through its own parser class.
     */
    public EllaTecAnimal[] ellaTecAnimals;
    public EllaTecAttraction[] ellaTecAttractions;
    public EllaTecItem[] ellaTecItems;
    public EllaTecLot[] ellaTecLots;
    public EllaTecNest[] ellaTecNests;
    public EllaTecSettings ellaTecSettings;
    public EllaTecSlot[] ellaTecSlots;
    public EllaTecShop[] ellaTecShops;
    public EllaTecShopItem[] ellaTecShopItems;
    public int[] ellaTecLevelTable;
    /**
     * Same element type and same ServerSongArrayParser call as popstarsSongs, but read from
     * JukeboxSongTable, so the two arrays are filled independently.
     */
    public PopstarsServerSong[] jukeboxSongs;
    /**
     * Filled from the Status element; parse stores it without checking its value or changing how
     * later elements are handled.
     */
    public int status;
    /**
     * Set only by a top-level ServerVersion element; the ServerVersion key inside MinigamesTable
     * entries goes to each MinigameStats entry instead.
     */
    public int serverVersion;
    /**
     * Matched by the lowercase name sessionId, unlike the capitalised names around it, and stored
     * as the raw content string with no conversion.
     */
    public String sessionId;
    /**
     * A single UserProfile from UserProfile.parse on the User element's child parser, separate
     * from the profile arrays below.
     */
    public UserProfile user;
    /**
     * rubiesSpent is filled from the element named RubysSpent, not RubiesSpent; the crowns and
     * sapphires fields use CrownsSpent and SapphiresSpent.
     */
    public int crownsSpent;
    public int rubiesSpent;
    public int sapphiresSpent;
    /**
     * Current balances from CurrentCrowns, CurrentRubies and CurrentSapphires, read as ints with
     * no bounds checks.
     */
    public int currentCrowns;
    public int currentRubies;
    public int currentSapphires;
    public int numLikes;
    public int timesPurchasedRubies;
    public int timesPurchasedSapphires;
    public int playerScore;
    /**
     * userId is parsed as an int, while the three user strings below keep the element content
     * exactly as the parser returns it.
     */
    public int userId;
    public String userName;
    public String userPhone;
    public String userEmail;
    /**
     * The built-entity arrays from here to minigameUnlocked are each filled by a separate parser
     * class from the matching element: BuildingsConstructed, FloorsConstructed, GuestsVisiting,
     * ItemsBuilt and MinigameUnlocked.
     */
    public Building[] buildingsConstructed;
    public Floor[] floorsConstructed;
    public IntLongRecord[] guestsVisiting;
    public BuildingEntry[] itemsBuilt;
    public PetStatus[] minigameUnlocked;
    public int numMinigameWon;
    public int numMinigameDifficultWon;
    /**
     * Flat int list from RewardedItemIds.
     */
    public int[] rewardedItemIds;
    /**
     * friends, likees and friendRequests are all produced by FriendsArrayParser.parseFriends, so
     * they share one entry format and differ only in the element they come from.
     */
    public UserProfile[] friends;
    public UserProfile[] likees;
    public UserProfile[] friendRequests;
    public int invitesGiven;
    /**
     * Token entries from ConsumablesAcquired via ConsumablesAcqiredsArrayParser.parseArrays.
     */
    public Token[] consumablesAcquired;
    /**
     * ItemRecord entries from the PetEntities element, produced by
     * TowerEntitiesArrayParser.parseTowerEntities.
     */
    public ItemRecord[] petEntities;
    /**
     * The four cafe entity arrays come from CafeCookEntities, CafeFoodEntities, CafeStoveEntities
     * and CafeBuffetEntities, each through its own parser.
     */
    public CafeBaker[] cafeCookEntities;
    public CafeFoodEntity[] cafeFoodEntities;
    public CafeStove[] cafeStoveEntities;
    public StoveBuffet[] cafeBuffetEntities;
    /**
     * Both jukebox fields are single ints from JukeboxCurrentSong and JukeboxSongEntities; the
     * song list itself is jukeboxSongs.
     */
    public int jukeboxCurrentSong;
    public int jukeboxSongEntities;

    /**
     * Parses the state from the given markup.
     *
     * @param parser
     * @return GameState, or null when the parser is null
     */
    public static GameState parse(final MarkupParser parser)
    {
        // Returned as null only when no parser is passed; with a parser, a new object comes back
        // even if the markup holds no elements at all, with every field at its default.
        GameState result = null;
        if (parser != null)
        {
            // Created before any element is read; if a conversion throws partway through, the
            // exception propagates out of parse and this partly filled object is never returned.
            result = new GameState();
            // Each parseNext moves to the next top-level element, and getName, getContent and
            // getChild then read that current element, so they are only called after parseNext
            // returned true. A repeated element name overwrites the field set by its earlier
            // occurrence.
            while (parser.parseNext())
            {
                // The else-if chain below compares this name with equals, so matching is exact and
                // case-sensitive; a name that matches no branch is skipped without calling
                // getContent or getChild.
                String name = parser.getName();
                if (name.equals("Servertime"))
                {
                    // Long.parseLong accepts values past the int limit of 2147483647, e.g.
                    // 1234567890123, but empty or non-numeric content throws
                    // NumberFormatException, which is not caught anywhere in parse.
                    result.serverTime = Long.parseLong(parser.getContent());
                }
                else if (name.equals("StarTable"))
                {
                    // The child parser is passed on unchecked, so what a StarTable element without
                    // children produces is up to IntArrayParser.
                    result.starTable = IntArrayParser.parseInts(parser.getChild());
                }
                else if (name.equals("PriceToSkip24hBuildTimeItems"))
                {
                    // Integer.parseInt takes an optional sign and decimal digits only: "250" gives
                    // 250, while "250 " with a trailing space, "2.5" or "2147483648" throw
                    // NumberFormatException.
                    result.priceToSkip24hBuildTimeItems = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("PriceToSkip24hBuildTimeFloors"))
                {
                    result.priceToSkip24hBuildTimeFloors = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("CrownsSpendToIncrementScore"))
                {
                    // Each scalar branch reads getContent exactly once and converts it in place;
                    // nothing here validates ranges, so a negative value such as "-5" is stored as
                    // -5.
                    result.crownsSpendToIncrementScore = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("RubiesSpendToIncrementScore"))
                {
                    result.rubiesSpendToIncrementScore = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("SapphiresSpendToIncrementScore"))
                {
                    result.sapphiresSpendToIncrementScore = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("MaxSapphiresADay"))
                {
                    result.maxSapphiresADay = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("MaxRubiesADay"))
                {
                    result.maxRubiesADay = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("MaxCrownsADay"))
                {
                    result.maxCrownsADay = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("CrownsPerGiftReceived"))
                {
                    // The per-gift values are stored as given; parse never adds them to or
                    // compares them with the current balances.
                    result.crownsPerGiftReceived = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("RubiesPerGiftReceived"))
                {
                    result.rubiesPerGiftReceived = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("SapphiresPerGiftReceived"))
                {
                    result.sapphiresPerGiftReceived = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("CrownsPerGiftFound"))
                {
                    result.crownsPerGiftFound = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("RubiesPerGiftFound"))
                {
                    result.rubiesPerGiftFound = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("SapphiresPerGiftFound"))
                {
                    result.sapphiresPerGiftFound = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("UserDefaultsInitialCrowns"))
                {
                    result.userDefaultsInitialCrowns = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("UserDefaultsInitialRubies"))
                {
                    result.userDefaultsInitialRubies = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("UserDefaultsInitialSapphires"))
                {
                    result.userDefaultsInitialSapphires = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("MinigamesTable"))
                {
                    // The MinigamesTable child parser walks its entries one by one; a null child,
                    // meaning no children, is turned into a zero-length array so the field is
                    // never left null once this element is seen.
                    MarkupParser child = parser.getChild();
                    MinigameStats [] items;
                    if (child == null)
                    {
                        // The zero-length result is what a table element with no children produces
                        // here; callers can loop over it without a null check.
                        items = new MinigameStats[0];
                    }
                    else
                    {
                        // the array doubles when full and is trimmed to the entry count afterwards
                        items = new MinigameStats[10];
                        // count is both the number of stored entries and the next free index;
                        // count never exceeds items.length when an entry is stored, because the
                        // growth check runs first.
                        int count = 0;
                        // Every child element counts as one entry whatever its name, so an
                        // unexpected element inside the table still takes a slot.
                        while (child.parseNext())
                        {
                            // With the initial 10 slots, the 11th entry finds count == 10 and the
                            // array grows to 20; the 21st entry grows it to 40, and so on.
                            if (count == items.length)
                            {
                                MinigameStats [] grown = new MinigameStats[items.length * 2];
                                System.arraycopy(items, 0, grown, 0, items.length);
                                items = grown;
                            }
                            // An entry element with no children gives a null entryParser; the null
                            // entry is still stored below, so the finished array can contain null
                            // elements.
                            MarkupParser entryParser = child.getChild();
                            MinigameStats entry = null;
                            if (entryParser != null)
                            {
                                // Keys the entry markup leaves out keep their defaults on the new
                                // object, and keys not listed below are ignored.
                                entry = new MinigameStats();
                                while (entryParser.parseNext())
                                {
                                    String key = entryParser.getName();
                                    if (key.equals("CrownPrice"))
                                    {
                                        entry.crownPrice = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("RubyPrice"))
                                    {
                                        entry.rubyPrice = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("SapphirePrice"))
                                    {
                                        entry.sapphirePrice = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("MinigameId"))
                                    {
                                        entry.minigameId = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("UnlockLevel"))
                                    {
                                        entry.unlockLevel = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("ServerVersion"))
                                    {
                                        // This ServerVersion belongs to the entry, because the
                                        // lookup runs on entryParser; the top-level ServerVersion
                                        // branch further down sets GameState.serverVersion
                                        // instead.
                                        entry.serverVersion = Integer.parseInt(entryParser.getContent());
                                    }
                                }
                            }
                            // Stores at the old count and then increments it, so after the loop
                            // count equals the number of entries read.
                            items[count++] = entry;
                        }
                        // Trimming example: 3 entries leave count 3 in a 10-slot array, which is
                        // copied into a 3-slot array; exactly 10 or 20 entries skip the copy and
                        // keep the array as is; 0 entries give a 0-length array.
                        if (count < items.length)
                        {
                            MinigameStats [] trimmed = new MinigameStats[count];
                            System.arraycopy(items, 0, trimmed, 0, count);
                            items = trimmed;
                        }
                    }
                    // Replaces any array stored by an earlier MinigamesTable element, since the
                    // whole table is rebuilt for each occurrence.
                    result.minigames = items;
                }
                else if (name.equals("MaxNrOfFloors"))
                {
                    result.maxNrOfFloors = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("TypesOfFloors"))
                {
                    result.typesOfFloors = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("Buildings"))
                {
                    // Same grow-and-trim steps as MinigamesTable: start at 10 slots, double when
                    // full, trim to the entry count at the end, with null entries for children
                    // that have no children.
                    MarkupParser child = parser.getChild();
                    StoveInfo [] items;
                    if (child == null)
                    {
                        items = new StoveInfo[0];
                    }
                    else
                    {
                        items = new StoveInfo[10];
                        int count = 0;
                        while (child.parseNext())
                        {
                            if (count == items.length)
                            {
                                StoveInfo [] grown = new StoveInfo[items.length * 2];
                                System.arraycopy(items, 0, grown, 0, items.length);
                                items = grown;
                            }
                            MarkupParser entryParser = child.getChild();
                            StoveInfo entry = null;
                            if (entryParser != null)
                            {
                                entry = new StoveInfo();
                                while (entryParser.parseNext())
                                {
                                    String key = entryParser.getName();
                                    // The BuildingId key here sets StoveInfo.buildingId as an int;
                                    // the same key inside FloorNrs entries is parsed as a short.
                                    if (key.equals("BuildingId"))
                                    {
                                        entry.buildingId = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("CostCrown"))
                                    {
                                        entry.costCrown = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("CostRuby"))
                                    {
                                        entry.costRuby = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("CostSapphire"))
                                    {
                                        entry.costSapphire = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("isNew"))
                                    {
                                        // The content is lower-cased and compared with "true", so
                                        // "TRUE" or "True" give true, while "1", "yes" or " true"
                                        // with a leading space give false without any exception.
                                        entry.isNew = "true".equals(entryParser.getContent().toLowerCase());
                                    }
                                    else if (key.equals("ReplaceCostCrown"))
                                    {
                                        // The three replace-cost keys sit beside the build costs
                                        // in the same entry and are parsed independently; none of
                                        // them requires the others.
                                        entry.replaceCostCrown = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("ReplaceCostRuby"))
                                    {
                                        entry.replaceCostRuby = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("ReplaceCostSapphire"))
                                    {
                                        entry.replaceCostSapphire = Integer.parseInt(entryParser.getContent());
                                    }
                                }
                            }
                            items[count++] = entry;
                        }
                        if (count < items.length)
                        {
                            StoveInfo [] trimmed = new StoveInfo[count];
                            System.arraycopy(items, 0, trimmed, 0, count);
                            items = trimmed;
                        }
                    }
                    result.buildings = items;
                }
                else if (name.equals("Floors"))
                {
                    // Floors entries are built the same way as the tables above; only the keys
                    // handled inside each entry differ.
                    MarkupParser child = parser.getChild();
                    FloorType [] items;
                    if (child == null)
                    {
                        items = new FloorType[0];
                    }
                    else
                    {
                        items = new FloorType[10];
                        int count = 0;
                        while (child.parseNext())
                        {
                            if (count == items.length)
                            {
                                FloorType [] grown = new FloorType[items.length * 2];
                                System.arraycopy(items, 0, grown, 0, items.length);
                                items = grown;
                            }
                            MarkupParser entryParser = child.getChild();
                            FloorType entry = null;
                            if (entryParser != null)
                            {
                                entry = new FloorType();
                                while (entryParser.parseNext())
                                {
                                    String key = entryParser.getName();
                                    // TypeId here is the capitalised form; the Items table below
                                    // matches typeID instead, and the two are not interchangeable
                                    // because matching is case-sensitive.
                                    if (key.equals("TypeId"))
                                    {
                                        entry.typeId = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("Guests"))
                                    {
                                        // Inside a Floors entry, Guests is a single integer stored
                                        // in FloorType.guests; the top-level Guests element is a
                                        // table handled in its own branch, because lookups here
                                        // run on entryParser.
                                        entry.guests = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("Slots"))
                                    {
                                        // Likewise, Slots inside a Floors entry is an integer
                                        // count, independent of the top-level Slots table that
                                        // fills the slots array.
                                        entry.slots = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("Type"))
                                    {
                                        entry.type = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("FreeFloors"))
                                    {
                                        entry.freeFloors = Integer.parseInt(entryParser.getContent());
                                    }
                                }
                            }
                            items[count++] = entry;
                        }
                        if (count < items.length)
                        {
                            FloorType [] trimmed = new FloorType[count];
                            System.arraycopy(items, 0, trimmed, 0, count);
                            items = trimmed;
                        }
                    }
                    result.floors = items;
                }
                else if (name.equals("FloorNrs"))
                {
                    // FloorNrs entries follow the same grow-and-trim pattern; each entry mixes
                    // int, long and short conversions.
                    MarkupParser child = parser.getChild();
                    MixedRecordExt [] items;
                    if (child == null)
                    {
                        items = new MixedRecordExt[0];
                    }
                    else
                    {
                        items = new MixedRecordExt[10];
                        int count = 0;
                        while (child.parseNext())
                        {
                            if (count == items.length)
                            {
                                MixedRecordExt [] grown = new MixedRecordExt[items.length * 2];
                                System.arraycopy(items, 0, grown, 0, items.length);
                                items = grown;
                            }
                            MarkupParser entryParser = child.getChild();
                            MixedRecordExt entry = null;
                            if (entryParser != null)
                            {
                                entry = new MixedRecordExt();
                                while (entryParser.parseNext())
                                {
                                    String key = entryParser.getName();
                                    if (key.equals("Nr"))
                                    {
                                        entry.nr = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("CrownesCost"))
                                    {
                                        // Matches the key CrownesCost exactly and stores it in
                                        // crownsCost; an element named CrownsCost would match no
                                        // branch and be skipped.
                                        entry.crownsCost = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("RubyCost"))
                                    {
                                        entry.rubyCost = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("SapphireCost"))
                                    {
                                        entry.sapphireCost = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("BuildTime"))
                                    {
                                        // BuildTime is read as a long, like BuildTime in Items
                                        // entries, so values past 2147483647 are accepted here.
                                        entry.buildTime = Long.parseLong(entryParser.getContent());
                                    }
                                    else if (key.equals("BuildingId"))
                                    {
                                        // Short.parseShort limits this to -32768..32767: "40000"
                                        // throws NumberFormatException even though it would fit in
                                        // an int.
                                        entry.buildingId = Short.parseShort(entryParser.getContent());
                                    }
                                }
                            }
                            items[count++] = entry;
                        }
                        if (count < items.length)
                        {
                            MixedRecordExt [] trimmed = new MixedRecordExt[count];
                            System.arraycopy(items, 0, trimmed, 0, count);
                            items = trimmed;
                        }
                    }
                    result.floorNrs = items;
                }
                else if (name.equals("Slots"))
                {
                    // Slot entries are built with the same growth and trimming; each entry can
                    // also carry a nested int list.
                    MarkupParser child = parser.getChild();
                    PetSlot [] items;
                    if (child == null)
                    {
                        items = new PetSlot[0];
                    }
                    else
                    {
                        items = new PetSlot[10];
                        int count = 0;
                        while (child.parseNext())
                        {
                            if (count == items.length)
                            {
                                PetSlot [] grown = new PetSlot[items.length * 2];
                                System.arraycopy(items, 0, grown, 0, items.length);
                                items = grown;
                            }
                            MarkupParser entryParser = child.getChild();
                            PetSlot entry = null;
                            if (entryParser != null)
                            {
                                entry = new PetSlot();
                                while (entryParser.parseNext())
                                {
                                    String key = entryParser.getName();
                                    if (key.equals("SlotId"))
                                    {
                                        entry.slotId = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("SlotType"))
                                    {
                                        entry.slotType = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("FloorId"))
                                    {
                                        entry.floorId = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("PosX"))
                                    {
                                        entry.posX = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("PosY"))
                                    {
                                        entry.posY = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("DefaultTypeId"))
                                    {
                                        entry.defaultTypeId = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("DefaultFeatureId"))
                                    {
                                        entry.defaultFeatureId = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("AvailableItemTypes"))
                                    {
                                        // AvailableItemTypes is a nested list, so its child parser
                                        // goes to IntArrayParser instead of reading text content.
                                        entry.availableItemTypes = IntArrayParser.parseInts(entryParser.getChild());
                                    }
                                }
                            }
                            items[count++] = entry;
                        }
                        if (count < items.length)
                        {
                            PetSlot [] trimmed = new PetSlot[count];
                            System.arraycopy(items, 0, trimmed, 0, count);
                            items = trimmed;
                        }
                    }
                    result.slots = items;
                }
                else if (name.equals("Items"))
                {
                    // Items entries are the largest inline format, with int, long, boolean and
                    // nested-list keys handled in one loop.
                    MarkupParser child = parser.getChild();
                    CropData [] items;
                    if (child == null)
                    {
                        items = new CropData[0];
                    }
                    else
                    {
                        items = new CropData[10];
                        int count = 0;
                        while (child.parseNext())
                        {
                            if (count == items.length)
                            {
                                CropData [] grown = new CropData[items.length * 2];
                                System.arraycopy(items, 0, grown, 0, items.length);
                                items = grown;
                            }
                            MarkupParser entryParser = child.getChild();
                            CropData entry = null;
                            if (entryParser != null)
                            {
                                entry = new CropData();
                                while (entryParser.parseNext())
                                {
                                    String key = entryParser.getName();
                                    // This table matches typeID with a capital ID, unlike the
                                    // TypeId key in Floors and Guests entries; an Items entry
                                    // keyed TypeId is skipped.
                                    if (key.equals("typeID"))
                                    {
                                        entry.typeId = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("BuildTime"))
                                    {
                                        // Long conversion, so build times above 2147483647 fit; a
                                        // decimal value such as "1.5" throws
                                        // NumberFormatException.
                                        entry.buildTime = Long.parseLong(entryParser.getContent());
                                    }
                                    else if (key.equals("CostCrown"))
                                    {
                                        entry.costCrown = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("CostRuby"))
                                    {
                                        entry.costRuby = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("CostSapphire"))
                                    {
                                        entry.costSapphire = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("FeatureId"))
                                    {
                                        entry.featureId = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("StarLevel"))
                                    {
                                        entry.starLevel = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("AvailableActions"))
                                    {
                                        // AvailableActions, like AvailableItemTypes in Slots,
                                        // reads the entry's child parser, not its text content.
                                        entry.availableActions = IntArrayParser.parseInts(entryParser.getChild());
                                    }
                                    else if (key.equals("ItemIdRef"))
                                    {
                                        entry.itemIdRef = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("RewardIdToUnlock"))
                                    {
                                        entry.rewardIdToUnlock = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("isNew"))
                                    {
                                        // isNew and isHidden use the same lower-case "true"
                                        // comparison, so any other text, including an empty
                                        // string, gives false.
                                        entry.isNew = "true".equals(entryParser.getContent().toLowerCase());
                                    }
                                    else if (key.equals("isHidden"))
                                    {
                                        entry.isHidden = "true".equals(entryParser.getContent().toLowerCase());
                                    }
                                    else if (key.equals("BannerId"))
                                    {
                                        entry.bannerId = Integer.parseInt(entryParser.getContent());
                                    }
                                }
                            }
                            items[count++] = entry;
                        }
                        if (count < items.length)
                        {
                            CropData [] trimmed = new CropData[count];
                            System.arraycopy(items, 0, trimmed, 0, count);
                            items = trimmed;
                        }
                    }
                    result.items = items;
                }
                else if (name.equals("BasisNrOfGuests"))
                {
                    result.basisNrOfGuests = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("GuestIncrementPerFloor"))
                {
                    result.guestIncrementPerFloor = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("NrOfDifferentGuests"))
                {
                    result.nrOfDifferentGuests = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("Guests"))
                {
                    // Guest entries reuse the grow-and-trim loop; this branch fires only for the
                    // top-level Guests name, never for the Guests key inside Floors entries.
                    MarkupParser child = parser.getChild();
                    Guest [] items;
                    if (child == null)
                    {
                        items = new Guest[0];
                    }
                    else
                    {
                        items = new Guest[10];
                        int count = 0;
                        while (child.parseNext())
                        {
                            if (count == items.length)
                            {
                                Guest [] grown = new Guest[items.length * 2];
                                System.arraycopy(items, 0, grown, 0, items.length);
                                items = grown;
                            }
                            MarkupParser entryParser = child.getChild();
                            Guest entry = null;
                            if (entryParser != null)
                            {
                                entry = new Guest();
                                while (entryParser.parseNext())
                                {
                                    String key = entryParser.getName();
                                    if (key.equals("TypeId"))
                                    {
                                        entry.typeId = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("CrownPayment"))
                                    {
                                        entry.crownPayment = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("RubyPayment"))
                                    {
                                        entry.rubyPayment = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("SapphirePayment"))
                                    {
                                        entry.sapphirePayment = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("VisitLength"))
                                    {
                                        // VisitLength is parsed as a long, unlike the int payments
                                        // and costs in the same entry.
                                        entry.visitLength = Long.parseLong(entryParser.getContent());
                                    }
                                    else if (key.equals("IsVIP"))
                                    {
                                        // Matches IsVIP with a capital I, while the other boolean
                                        // keys in this file start with a lowercase is, as in
                                        // isNew.
                                        entry.isVip = "true".equals(entryParser.getContent().toLowerCase());
                                    }
                                    else if (key.equals("CostCrown"))
                                    {
                                        entry.costCrown = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("CostRuby"))
                                    {
                                        entry.costRuby = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("CostSapphire"))
                                    {
                                        entry.costSapphire = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("ModelNr"))
                                    {
                                        entry.modelNr = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("SeasonValue"))
                                    {
                                        entry.seasonValue = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("isNew"))
                                    {
                                        entry.isNew = "true".equals(entryParser.getContent().toLowerCase());
                                    }
                                    else if (key.equals("StarLevel"))
                                    {
                                        entry.starLevel = Integer.parseInt(entryParser.getContent());
                                    }
                                }
                            }
                            items[count++] = entry;
                        }
                        if (count < items.length)
                        {
                            Guest [] trimmed = new Guest[count];
                            System.arraycopy(items, 0, trimmed, 0, count);
                            items = trimmed;
                        }
                    }
                    result.guests = items;
                }
                else if (name.equals("InviteTableRewards"))
                {
                    // Unlike the inline tables, this branch does not turn a missing child into an
                    // empty array; what a null child produces is left to RewardDefParser.
                    MarkupParser child = parser.getChild();
                    result.inviteTableRewards =
                            RewardDefParser.parseRewardDefs(child);
                }
                else if (name.equals("LikeRewards"))
                {
                    // Uses the same RewardDefParser call as InviteTableRewards, so both fields are
                    // filled by one shared entry format.
                    MarkupParser child = parser.getChild();
                    result.likeRewards =
                            RewardDefParser.parseRewardDefs(child);
                }
                else if (name.equals("CrownMinigamePrice"))
                {
                    // The three minigame price lists are separate elements, each parsed through
                    // its own child parser, so their lengths can differ.
                    result.crownMinigamePrice = IntArrayParser.parseInts(parser.getChild());
                }
                else if (name.equals("RubyMinigamePrice"))
                {
                    result.rubyMinigamePrice = IntArrayParser.parseInts(parser.getChild());
                }
                else if (name.equals("SapphireMinigamePrice"))
                {
                    result.sapphireMinigamePrice = IntArrayParser.parseInts(parser.getChild());
                }
                else if (name.equals("ItemRewardReasonIds"))
                {
                    result.itemRewardReasonIds = IntArrayParser.parseInts(parser.getChild());
                }
                else if (name.equals("EventRewards"))
                {
                    // EventRewards entries are built inline with the same array growth; one of
                    // their keys is kept as text rather than parsed.
                    MarkupParser child = parser.getChild();
                    EventReward [] items;
                    if (child == null)
                    {
                        items = new EventReward[0];
                    }
                    else
                    {
                        items = new EventReward[10];
                        int count = 0;
                        while (child.parseNext())
                        {
                            if (count == items.length)
                            {
                                EventReward [] grown = new EventReward[items.length * 2];
                                System.arraycopy(items, 0, grown, 0, items.length);
                                items = grown;
                            }
                            MarkupParser entryParser = child.getChild();
                            EventReward entry = null;
                            if (entryParser != null)
                            {
                                entry = new EventReward();
                                while (entryParser.parseNext())
                                {
                                    String key = entryParser.getName();
                                    if (key.equals("Id"))
                                    {
                                        entry.id = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("EventType"))
                                    {
                                        entry.eventType = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("EventTriggerValue"))
                                    {
                                        entry.eventTriggerValue = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("RewardCrown"))
                                    {
                                        entry.rewardCrown = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("RewardRuby"))
                                    {
                                        entry.rewardRuby = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("RewardSapphire"))
                                    {
                                        entry.rewardSapphire = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("Message"))
                                    {
                                        // Message is stored as the raw content string with no
                                        // conversion, so it is the only EventReward key that
                                        // cannot throw NumberFormatException.
                                        entry.message = entryParser.getContent();
                                    }
                                    else if (key.equals("Movie"))
                                    {
                                        entry.movie = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("ScriptVar"))
                                    {
                                        entry.scriptVar = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("LanguageId"))
                                    {
                                        entry.languageId = Integer.parseInt(entryParser.getContent());
                                    }
                                }
                            }
                            items[count++] = entry;
                        }
                        if (count < items.length)
                        {
                            EventReward [] trimmed = new EventReward[count];
                            System.arraycopy(items, 0, trimmed, 0, count);
                            items = trimmed;
                        }
                    }
                    result.eventRewards = items;
                }
                else if (name.equals("CrownBundleAmount"))
                {
                    // The bundle-amount branches each take a flat int list from the element's
                    // child parser.
                    result.crownBundleAmount = IntArrayParser.parseInts(parser.getChild());
                }
                else if (name.equals("RubyBundleAmount"))
                {
                    result.rubyBundleAmount = IntArrayParser.parseInts(parser.getChild());
                }
                else if (name.equals("SapphireBundleAmount"))
                {
                    result.sapphireBundleAmount = IntArrayParser.parseInts(parser.getChild());
                }
                else if (name.equals("Vendors"))
                {
                    // Vendors entries are built inline like the other tables, holding only integer
                    // keys.
                    MarkupParser child = parser.getChild();
                    Placement [] items;
                    if (child == null)
                    {
                        items = new Placement[0];
                    }
                    else
                    {
                        items = new Placement[10];
                        int count = 0;
                        while (child.parseNext())
                        {
                            if (count == items.length)
                            {
                                Placement [] grown = new Placement[items.length * 2];
                                System.arraycopy(items, 0, grown, 0, items.length);
                                items = grown;
                            }
                            MarkupParser entryParser = child.getChild();
                            Placement entry = null;
                            if (entryParser != null)
                            {
                                entry = new Placement();
                                while (entryParser.parseNext())
                                {
                                    String key = entryParser.getName();
                                    if (key.equals("FloorId"))
                                    {
                                        entry.floorId = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("PosX"))
                                    {
                                        entry.posX = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("PosY"))
                                    {
                                        entry.posY = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("VendorType"))
                                    {
                                        entry.vendorType = Integer.parseInt(entryParser.getContent());
                                    }
                                }
                            }
                            items[count++] = entry;
                        }
                        if (count < items.length)
                        {
                            Placement [] trimmed = new Placement[count];
                            System.arraycopy(items, 0, trimmed, 0, count);
                            items = trimmed;
                        }
                    }
                    result.vendors = items;
                }
                else if (name.equals("Consumables"))
                {
                    // Consumables entries follow the same loop; only the keys and their types
                    // differ from the tables above.
                    MarkupParser child = parser.getChild();
                    Consumable [] items;
                    if (child == null)
                    {
                        items = new Consumable[0];
                    }
                    else
                    {
                        items = new Consumable[10];
                        int count = 0;
                        while (child.parseNext())
                        {
                            if (count == items.length)
                            {
                                Consumable [] grown = new Consumable[items.length * 2];
                                System.arraycopy(items, 0, grown, 0, items.length);
                                items = grown;
                            }
                            MarkupParser entryParser = child.getChild();
                            Consumable entry = null;
                            if (entryParser != null)
                            {
                                entry = new Consumable();
                                while (entryParser.parseNext())
                                {
                                    String key = entryParser.getName();
                                    if (key.equals("ConsumableId"))
                                    {
                                        entry.consumableId = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("VendorType"))
                                    {
                                        entry.vendorType = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("CostCrown"))
                                    {
                                        entry.costCrown = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("CostRuby"))
                                    {
                                        entry.costRuby = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("CostSapphire"))
                                    {
                                        entry.costSapphire = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("TypeId"))
                                    {
                                        entry.typeId = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("Quality"))
                                    {
                                        entry.quality = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("LifeTime"))
                                    {
                                        // LifeTime is the one long key in a Consumable entry;
                                        // every other numeric key here is an int.
                                        entry.lifeTime = Long.parseLong(entryParser.getContent());
                                    }
                                    else if (key.equals("FeatureId"))
                                    {
                                        entry.featureId = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("Starlevel"))
                                    {
                                        // Matches Starlevel with a lowercase l, unlike StarLevel
                                        // in Items and Guests entries; an entry keyed StarLevel
                                        // here is skipped.
                                        entry.starLevel = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("PetGroup"))
                                    {
                                        entry.petGroup = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("isNew"))
                                    {
                                        entry.isNew = "true".equals(entryParser.getContent().toLowerCase());
                                    }
                                }
                            }
                            items[count++] = entry;
                        }
                        if (count < items.length)
                        {
                            Consumable [] trimmed = new Consumable[count];
                            System.arraycopy(items, 0, trimmed, 0, count);
                            items = trimmed;
                        }
                    }
                    result.consumables = items;
                }
                else if (name.equals("PetRewardTable"))
                {
                    // PetRewardTable builds rows instead of objects: each child element becomes
                    // one int array row.
                    MarkupParser child = parser.getChild();
                    int [][] items;
                    if (child == null)
                    {
                        // int[0][] is a table with zero rows, matching the empty-array result the
                        // other inline tables give for a missing child.
                        items = new int[0][];
                    }
                    else
                    {
                        // Only the ten row references are allocated here; each row array itself
                        // comes from parseInts.
                        items = new int[10][];
                        int count = 0;
                        while (child.parseNext())
                        {
                            if (count == items.length)
                            {
                                // System.arraycopy copies the row references, so existing rows are
                                // moved into the larger array, not duplicated.
                                int [][] grown = new int[items.length * 2][];
                                System.arraycopy(items, 0, grown, 0, items.length);
                                items = grown;
                            }
                            // Row lengths are whatever parseInts returns for each child, so rows
                            // can differ in length and nothing checks them.
                            items[count++] = IntArrayParser.parseInts(child.getChild());
                        }
                        if (count < items.length)
                        {
                            // Trimming keeps the first count rows, e.g. 4 rows read into 10 slots
                            // become a 4-row table.
                            int [][] trimmed = new int[count][];
                            System.arraycopy(items, 0, trimmed, 0, count);
                            items = trimmed;
                        }
                    }
                    result.petRewardTable = items;
                }
                else if (name.equals("Pets"))
                {
                    // The pet list is parsed by PetListParser, so its handling of a missing child
                    // is not decided here.
                    MarkupParser child = parser.getChild();
                    result.pets =
                            PetListParser.parsePetList(child);
                }
                else if (name.equals("PetFloors"))
                {
                    // PetFloors entries are built inline, each with just FloorId and PetType.
                    MarkupParser child = parser.getChild();
                    PetTableFloors [] items;
                    if (child == null)
                    {
                        items = new PetTableFloors[0];
                    }
                    else
                    {
                        items = new PetTableFloors[10];
                        int count = 0;
                        while (child.parseNext())
                        {
                            if (count == items.length)
                            {
                                PetTableFloors [] grown = new PetTableFloors[items.length * 2];
                                System.arraycopy(items, 0, grown, 0, items.length);
                                items = grown;
                            }
                            MarkupParser entryParser = child.getChild();
                            PetTableFloors entry = null;
                            if (entryParser != null)
                            {
                                entry = new PetTableFloors();
                                while (entryParser.parseNext())
                                {
                                    String key = entryParser.getName();
                                    if (key.equals("FloorId"))
                                    {
                                        entry.floorId = Integer.parseInt(entryParser.getContent());
                                    }
                                    else if (key.equals("PetType"))
                                    {
                                        entry.petType = Integer.parseInt(entryParser.getContent());
                                    }
                                }
                            }
                            items[count++] = entry;
                        }
                        if (count < items.length)
                        {
                            PetTableFloors [] trimmed = new PetTableFloors[count];
                            System.arraycopy(items, 0, trimmed, 0, count);
                            items = trimmed;
                        }
                    }
                    result.petFloors = items;
                }
                else if (name.equals("PetTrophyLevel"))
                {
                    // Both pet tables below are flat int lists with no length check against the
                    // pets array.
                    result.petTrophyLevel = IntArrayParser.parseInts(parser.getChild());
                }
                else if (name.equals("PetQualityMoodTable"))
                {
                    result.petQualityMoodTable = IntArrayParser.parseInts(parser.getChild());
                }
                else if (name.equals("CafeFoodTable"))
                {
                    // Each cafe table branch hands its child parser to its own array parser and
                    // stores the returned array unchanged.
                    MarkupParser cc = parser.getChild();
                    CafeFoodType [] foods =
                            FoodArrayParser.parseFoods(cc);
                    result.cafeFoodTable = foods;
                }
                else if (name.equals("CafeStoveTable"))
                {
                    MarkupParser cc = parser.getChild();
                    CafeStoveSetup [] ors =
                            ItemCostParser.parseCosts(cc);
                    result.cafeStoveTable = ors;
                }
                else if (name.equals("CafeCookTable"))
                {
                    MarkupParser cookC = parser.getChild();
                    CafeBakerType [] backer =
                            CookArrayParser.parseCookList(cookC);
                    result.cafeCookTable = backer;
                }
                else if (name.equals("CafeBuffetTable"))
                {
                    MarkupParser cc = parser.getChild();
                    BuffetSetup [] buffSet =
                            BuffetParser.parseBuffets(cc);
                    result.cafeBuffetTable = buffSet;
                }
                else if (name.equals("CafeStoveSlotPriceTable"))
                {
                    MarkupParser cc = parser.getChild();
                    BakerSlot [] bakerSlc =
                            SlotParser.parseSlots(cc);
                    result.cafeStoveSlotPriceTable = bakerSlc;
                }
                else if (name.equals("CafeLevelTable"))
                {
                    // CafeLevelTable is a flat int list, read the same way as the other level
                    // tables.
                    int [] levelTable =
                            IntArrayParser.parseInts(parser.getChild());
                    result.cafeLevelTable = levelTable;
                }
                else if (name.equals("ZooAnimalTable"))
                {
                    // Each zoo table branch passes its child parser to a dedicated array parser
                    // and stores the result without further checks.
                    MarkupParser child = parser.getChild();
                    ZooAnimal[] animals =
                        AnimalArrayParser.parseAnimals(child);
                    result.zooAnimals = animals;
                }
                else if (name.equals("ZooAttractionTable"))
                {
                    MarkupParser child = parser.getChild();
                    ZooAttraction[] ztt =
                        ItemArrayParser.parseAttractions(child);
                    result.zooAttractions = ztt;
                }
                else if (name.equals("ZooItemTable"))
                {
                    MarkupParser child = parser.getChild();
                    ZooItem[] ziles =
                            ZooItemsArrayParser.parseItems(child);
                    result.zooItems = ziles;
                }
                else if (name.equals("ZooLotTable"))
                {
                    MarkupParser child = parser.getChild();
                    ZooLot[] zoLots =
                            ZooLotArrayParser.parseLot(child);
                    result.zooLots = zoLots;
                }
                else if (name.equals("ZooNestTable"))
                {
                    MarkupParser child = parser.getChild();
                    ZooNest[] znls =
                            ZooNestArrayParser.parseZooNests(child);
                    result.zooNests = znls;
                }
                else if (name.equals("ZooSettings"))
                {
                    // ZooSettings is a single object built by its own static parseSettings, not an
                    // array; a second ZooSettings element replaces the first.
                    ZooSettings settings = ZooSettings.parseSettings(parser.getChild());
                    result.zooSettings = settings;
                }
                else if (name.equals("ZooSlotTable"))
                {
                    MarkupParser child = parser.getChild();
                    ZooSlot[] zoslotles =
                            ZooSlotArrayParser.parseZooSlots(child);
                    result.zooSlots = zoslotles;
                }
                else if (name.equals("ZooShopTable"))
                {
                    MarkupParser child = parser.getChild();
                    ZooShop[] scoopers =
                            ZooShopArrayParser.parseShops(child);
                    result.zooShops = scoopers;
                }
                else if (name.equals("ZooShopItemTable"))
                {
                    MarkupParser cc = parser.getChild();
                    ZooShopItem [] zod =
                            ZooShopItemsArrayParser.parseShopItems(cc);
                    result.zooShopItems = zod;
                }
                else if (name.equals("ZooLevelTable"))
                {
                    // ZooLevelTable is a flat int list, parsed like CafeLevelTable.
                    int [] zookyLvl =
                            IntArrayParser.parseInts(parser.getChild());
                    result.zooLevelTable = zookyLvl;
                }
                else if (name.equals("PopstarsAccTable"))
                {
                    // The popstars branches each delegate to a dedicated parser; PopstarsAccTable
                    // and PopstarsMemberTable assign the result directly.
                    MarkupParser child = parser.getChild();
                    result.popstarsAccs =
                            ServerAccArrayParser.parsePopstarsAccs(child);
                }
                else if (name.equals("PopstarsMemberTable"))
                {
                    MarkupParser child = parser.getChild();
                    result.popstarsMembers =
                            ServerMemberArrayParser.parsePopMembers(child);
                }
                else if (name.equals("PopstarsSongTable"))
                {
                    // PopstarsSongTable uses ServerSongArrayParser, the same call the
                    // JukeboxSongTable branch makes later.
                    MarkupParser child = parser.getChild();
                    PopstarsServerSong [] pSongOnServer =
                            ServerSongArrayParser.parseServerSongs(child);
                    result.popstarsSongs = pSongOnServer;
                }
                else if (name.equals("PopstarsItemTable"))
                {
                    MarkupParser child = parser.getChild();
                    PopstarsItem [] popItems =
                            ItemsArrayParser.parsePopItems(child);
                    result.popstarsItems = popItems;
                }
                else if (name.equals("PopstarsSlotTable"))
                {
                    MarkupParser child = parser.getChild();
                    PopstarsSlot [] popSlots =
                            SlotArrayParser2.parsePopSlots(child);
                    result.popstarsSlots = popSlots;
                }
                else if (name.equals("PopstarsSettings"))
                {
                    // PopstarsSettings is a single object from PopstarsSetting.parseSettings, like
                    // ZooSettings.
                    PopstarsSetting settings = PopstarsSetting.parseSettings(parser.getChild());
                    result.popstarsSettings = settings;
                }
                else if (name.equals("PopstarsLevelTable"))
                {
                    int [] populatedStuff =
                            IntArrayParser.parseInts(parser.getChild());
                    result.popstarsLevelTable = populatedStuff;
                }
                else if (name.equals("MessageTable"))
                {
                    // MessageTable is parsed by MessageArrayParser.parseMessages2 into the
                    // messages field.
                    MarkupParser child = parser.getChild();
                    result.messages =
                            MessageArrayParser.parseMessages2(child);
                }
                else if (name.equals("EllaTecAnimalTable"))
                {
                    // Each EllaTec table branch passes its child parser to a dedicated parser
                    // class and assigns the result straight to its field.
                    MarkupParser child = parser.getChild();
                    result.ellaTecAnimals =
                            HorseAnimalParser.parseHorseAnimals(child);
                }
                else if (name.equals("EllaTecAttractionTable"))
                {
                    MarkupParser child = parser.getChild();
                    result.ellaTecAttractions =
                            AttractionArrayParser.parseHorseAttractions(child);
                }
                else if (name.equals("EllaTecItemTable"))
                {
                    MarkupParser child = parser.getChild();
                    result.ellaTecItems =
                            EllaTecItemsArrayParser.parseHorseItems(child);
                }
                else if (name.equals("EllaTecLotTable"))
                {
                    MarkupParser child = parser.getChild();
                    result.ellaTecLots =
                            HorseLotArrayParser.parseHorseLots(child);
                }
                else if (name.equals("EllaTecNestTable"))
                {
                    MarkupParser child = parser.getChild();
                    result.ellaTecNests =
                            HorseNestArrayParser.parseHorseNests(child);
                }
                else if (name.equals("EllaTecSettings"))
                {
                    // EllaTecSettings is a single object, parsed from the child element like
                    // the other settings keys.
                    EllaTecSettings settings
                        = EllaTecSettings.parseSettings(parser.getChild());
                    result.ellaTecSettings = settings;
                }
                else if (name.equals("EllaTecSlotTable"))
                {
                    MarkupParser child = parser.getChild();
                    result.ellaTecSlots =
                            HorseSlotArrayParser.parseHorseSlots(child);
                }
                else if (name.equals("EllaTecShopTable"))
                {
                    MarkupParser child = parser.getChild();
                    result.ellaTecShops =
                            HorseShopArrayParser.parseHorseShops(child);
                }
                else if (name.equals("EllaTecShopItemTable"))
                {
                    MarkupParser child = parser.getChild();
                    result.ellaTecShopItems =
                            HorseShopItemParser.parseHorseEntries(child);
                }
                else if (name.equals("EllaTecLevelTable"))
                {
                    // EllaTecLevelTable is a flat int list, like the other level tables.
                    int [] horsieLvl =
                            IntArrayParser.parseInts(parser.getChild());
                    result.ellaTecLevelTable = horsieLvl;
                }
                else if (name.equals("JukeboxSongTable"))
                {
                    // Same parser as PopstarsSongTable, but the result goes to jukeboxSongs, so
                    // the two lists never overwrite each other.
                    MarkupParser cc = parser.getChild();
                    PopstarsServerSong [] jukies =
                            ServerSongArrayParser.parseServerSongs(cc);
                    result.jukeboxSongs = jukies;
                }
                /**
                 * System Information
                 */
                else if (name.equals("Status"))
                {
                    // Status is stored like any other int; the loop keeps reading later elements
                    // whatever value it holds.
                    result.status = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("ServerVersion"))
                {
                    // Only the top-level ServerVersion reaches this branch; entry-level
                    // ServerVersion keys are handled inside the MinigamesTable loop.
                    result.serverVersion = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("sessionId"))
                {
                    // Key matched is sessionId with a lowercase s; content is stored as-is, and a
                    // second sessionId element would replace it.
                    result.sessionId = parser.getContent();
                }
                else if (name.equals("User"))
                {
                    // The User element produces one UserProfile through UserProfile.parse,
                    // separate from the profile arrays built by FriendsArrayParser.
                    MarkupParser child = parser.getChild();
                    result.user =
                            UserProfile.parse(child);
                }
                else if (name.equals("CrownsSpent"))
                {
                    result.crownsSpent = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("RubysSpent"))
                {
                    // The element name matched is RubysSpent; the field it fills is rubiesSpent.
                    result.rubiesSpent = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("SapphiresSpent"))
                {
                    result.sapphiresSpent = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("CurrentCrowns"))
                {
                    result.currentCrowns = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("CurrentRubies"))
                {
                    result.currentRubies = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("CurrentSapphires"))
                {
                    result.currentSapphires = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("NumLikes"))
                {
                    result.numLikes = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("TimesPurchasedRubies"))
                {
                    result.timesPurchasedRubies = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("TimesPurchasedSapphires"))
                {
                    result.timesPurchasedSapphires = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("PlayerScore"))
                {
                    result.playerScore = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("UserId"))
                {
                    // UserId is converted to an int, while UserName, UserPhone and UserEmail below
                    // keep their raw strings.
                    result.userId = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("UserName"))
                {
                    // The three user strings are taken from getContent without trimming or
                    // conversion.
                    result.userName = parser.getContent();
                }
                else if (name.equals("UserPhone"))
                {
                    result.userPhone = parser.getContent();
                }
                else if (name.equals("UserEmail"))
                {
                    result.userEmail = parser.getContent();
                }
                else if (name.equals("BuildingsConstructed"))
                {
                    // The constructed and built branches from here to MinigameUnlocked each
                    // delegate to their own parser class; none is built inline.
                    MarkupParser child = parser.getChild();
                    result.buildingsConstructed =
                            BuildingsConstructedsArrayParser.parseBuildingIds(child);
                }
                else if (name.equals("FloorsConstructed"))
                {
                    MarkupParser child = parser.getChild();
                    result.floorsConstructed =
                            FloorsConstructedArrayParser.parseFloors(child);
                }
                else if (name.equals("GuestsVisiting"))
                {
                    MarkupParser child = parser.getChild();
                    result.guestsVisiting =
                            GuestsVisitingArrayParser.parseGuests(child);
                }
                else if (name.equals("ItemsBuilt"))
                {
                    MarkupParser child = parser.getChild();
                    result.itemsBuilt =
                            BuildingParser.parseBuildings(child);
                }
                else if (name.equals("MinigameUnlocked"))
                {
                    MarkupParser child = parser.getChild();
                    result.minigameUnlocked =
                            MinigameUnlockedArrayParser.parseMini(child);
                }
                else if (name.equals("NumMinigameWon"))
                {
                    // The extra parentheses have no effect; this is the same int conversion as the
                    // other scalar branches.
                    result.numMinigameWon = (Integer.parseInt(parser.getContent()));
                }
                else if (name.equals("NumMinigameDifficultWon"))
                {
                    result.numMinigameDifficultWon = (Integer.parseInt(parser.getContent()));
                }
                else if (name.equals("RewardedItemIds"))
                {
                    // RewardedItemIds is a flat int list from the element's child parser.
                    result.rewardedItemIds = IntArrayParser.parseInts(parser.getChild());
                }
                else if (name.equals("Friends"))
                {
                    // Friends, Likees and FriendRequests all call FriendsArrayParser.parseFriends,
                    // each on its own element's child parser.
                    MarkupParser child = parser.getChild();
                    result.friends =
                            FriendsArrayParser.parseFriends(child);
                }
                else if (name.equals("Likees"))
                {
                    MarkupParser child = parser.getChild();
                    result.likees =
                            FriendsArrayParser.parseFriends(child);
                }
                else if (name.equals("FriendRequests"))
                {
                    MarkupParser child = parser.getChild();
                    result.friendRequests =
                            FriendsArrayParser.parseFriends(child);
                }
                else if (name.equals("InvitesGiven"))
                {
                    // InvitesGiven is a single int, independent of the invite reward table parsed
                    // earlier.
                    result.invitesGiven = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("ConsumablesAcquired"))
                {
                    // ConsumablesAcquired is parsed by ConsumablesAcqiredsArrayParser.parseArrays
                    // into Token entries.
                    MarkupParser child = parser.getChild();
                    result.consumablesAcquired =
                            ConsumablesAcqiredsArrayParser.parseArrays(child);
                }
                else if (name.equals("PetEntities"))
                {
                    // PetEntities is parsed by TowerEntitiesArrayParser into ItemRecord entries.
                    MarkupParser child = parser.getChild();
                    result.petEntities =
                            TowerEntitiesArrayParser.parseTowerEntities(child);
                }
                else if (name.equals("CafeCookEntities"))
                {
                    // The four cafe entity branches each use their own parser and assign the
                    // returned array unchanged.
                    MarkupParser child = parser.getChild();
                    CafeBaker[] towers =
                        BakerEntitiesArrayParser.parsePrizes(child);
                    result.cafeCookEntities = towers;
                }
                else if (name.equals("CafeFoodEntities"))
                {
                    MarkupParser child = parser.getChild();
                    CafeFoodEntity[] eboods =
                            CafeEntitiesArrayParser.parseCafeEntities(child);
                    result.cafeFoodEntities = eboods;
                }
                else if (name.equals("CafeStoveEntities"))
                {
                    MarkupParser child = parser.getChild();
                    CafeStove[] cafeTank =
                            CafeStoveEntitiesArrayParser.parseCafeStove(child);
                    result.cafeStoveEntities = cafeTank;
                }
                else if (name.equals("CafeBuffetEntities"))
                {
                    MarkupParser child = parser.getChild();
                    StoveBuffet[] bufTable =
                            CafeBuffetEntitiesArrayParser.parseBuffetEntities(child);
                    result.cafeBuffetEntities = bufTable;
                }
                else if (name.equals("JukeboxCurrentSong"))
                {
                    // Both jukebox scalars are plain ints; JukeboxSongEntities is read from text
                    // content, not from a child list.
                    result.jukeboxCurrentSong = Integer.parseInt(parser.getContent());
                }
                else if (name.equals("JukeboxSongEntities"))
                {
                    result.jukeboxSongEntities = Integer.parseInt(parser.getContent());
                }
            }
        }
        // Reached once parseNext reports no more top-level elements; unknown elements along the
        // way have been skipped without effect.
        return result;
    }
}
