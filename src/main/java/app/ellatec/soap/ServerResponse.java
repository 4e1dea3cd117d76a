/*
 * Turns one server reply, read as XML, into a single record of public fields covering session
 * data, account and currency counters, game configuration tables and the player's built and owned
 * entities. The static parse walks the top-level elements once, in reader order, and picks the
 * target field by exact tag name. Plain values are converted from the element text. Some lists
 * (minigames, buildings, floors, floor numbers, slots, items, guests, event rewards, vendors,
 * consumables, pet floors, the pet reward table) are built inline in growing arrays, and the
 * remaining tables and entity lists are handed to one helper parser each through the element's
 * child reader. Unmatched tags are skipped, a repeated tag replaces the earlier value, and absent
 * tags leave Java defaults of 0, false or null.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

/**
 * Holds data only and has no behaviour of its own besides parse. Within this file every field is
 * written only by parse, so a new instance starts with zero counters, false flags and null
 * references, and each field changes only when its tag is read.
 */
public final class ServerResponse {
  /**
   * Set from the top-level UserId tag. It is separate from whatever id the nested User object
   * holds, which UserProfile.parse fills from the User element.
   */
  public int userId;
  public int serverVersion;
  /**
   * Integer from the Status tag. It stays 0 when no Status element arrives, so a status of 0 and a
   * missing tag cannot be told apart here.
   */
  public int status;
  /**
   * Filled from a tag spelled sessionId with a lowercase first letter. An element named SessionId
   * does not match the case-sensitive comparison and leaves this null.
   */
  public String sessionId;
  public String userName;
  public String userPhone;
  public String userEmail;
  /**
   * Parsed as a long from the tag spelled Servertime, with a lowercase t. The number is stored as
   * sent, with no unit conversion.
   */
  public long serverTime;
  public int maxNrOfFloors;
  public int typesOfFloors;
  public int crownsSpent;
  public int currentCrowns;
  /**
   * Filled from the tag RubysSpent, spelled with ys, while the current balance comes from
   * CurrentRubies.
   */
  public int rubysSpent;
  public int currentRubies;
  public int sapphiresSpent;
  public int currentSapphires;
  public int playerScore;
  public int numLikes;
  public int timesPurchasedRubies;
  public int timesPurchasedSapphires;
  public int crownsPerGiftReceived;
  public int rubiesPerGiftReceived;
  public int sapphiresPerGiftReceived;
  public int crownsPerGiftFound;
  public int rubiesPerGiftFound;
  /**
   * Jagged table with one int row per child of PetRewardTable. Each row comes from IntArrayParser
   * on its own, so rows may differ in length.
   */
  public int[][] petRewardTable;
  public int sapphiresPerGiftFound;
  public int userDefaultsInitialCrowns;
  public int userDefaultsInitialRubies;
  public int userDefaultsInitialSapphires;
  public int priceToSkip24hBuildTimeItems;
  public int priceToSkip24hBuildTimeFloors;
  public int basisNrOfGuests;
  public int guestIncrementPerFloor;
  public int nrOfDifferentGuests;
  public int crownsSpendToIncrementScore;
  public int rubiesSpendToIncrementScore;
  public int sapphiresSpendToIncrementScore;
  public int maxSapphiresADay;
  public int maxRubiesADay;
  public int maxCrownsADay;
  /**
   * Built by the same UnlockOfferParser call as jukeboxSongTable, which is why both song tables
   * share the FloorInfo element type.
   */
  public FloorInfo[] popstarsSongTable;
  public FloorStatsRecord[] cafeStoveTable;
  public int[] cafeLevelTable;
  public ItemInfo[] ellaTecItemTable;
  public FloorInfo[] jukeboxSongTable;
  public int[] zooLevelTable;
  public int[] popstarsLevelTable;
  public int[] ellaTecLevelTable;
  public MessageConfig[] messageTable;
  public CookInfo[] cafeCookTable;
  public AnimalInfo[] ellaTecAnimalTable;
  public EllaTecStats[] ellaTecAttractionTable;
  public CountsInfo[] ellaTecLotTable;
  public NestInfo[] ellaTecNestTable;
  public GameSettings ellaTecSettings;
  public SlotInfo[] ellaTecSlotTable;
  public LotInfo[] ellaTecShopTable;
  public ShopData[] ellaTecShopItemTable;
  public BuffetInfo[] cafeBuffetTable;
  public ScoreRecord[] cafeStoveSlotPriceTable;
  public FoodInfo[] cafeFoodTable;
  public ActorType[] pets;
  public int[] starTable;
  public int[] petTrophyLevel;
  public int[] petQualityMoodTable;
  public AnimalData[] zooAnimalTable;
  public ZooDecorParams[] zooAttractionTable;
  public ZooCounters[] zooItemTable;
  public AttractionStats[] zooLotTable;
  public ResourceCosts[] zooNestTable;
  public LevelStats[] zooSlotTable;
  public AnimalStats[] zooShopTable;
  public ShopItem[] zooShopItemTable;
  public ZooSettings zooSettings;
  public ScoreStats[] minigames;
  public ConcertData[] popstarsItemTable;
  public MinigameResult[] popstarsAccTable;
  public AvatarTemplate[] popstarsMemberTable;
  public CostInfo[] popstarsSlotTable;
  public GameSettings2 popstarsSettings;
  public int[] crownMinigamePrice;
  public int[] rubyMinigamePrice;
  public int[] sapphireMinigamePrice;
  public int[] itemRewardReasonIds;
  public EventReward[] eventRewards;
  public int[] crownBundleAmount;
  public int[] rubyBundleAmount;
  public int[] sapphireBundleAmount;
  /**
   * Filled from the Vendors tag.
   */
  public ZooGridCell[] vendors;
  /**
   * Filled from the Consumables tag. Each entry's ConsumableId tag is stored in the id field of
   * ActorDef.
   */
  public ActorDef[] consumables;
  /**
   * Filled from the PetFloors tag.
   */
  public PairRecord[] petFloors;
  /**
   * Single profile from the User tag, built by UserProfile.parse. The friends, likees and
   * friendRequests arrays use the same type but go through NestedRecordParser.
   */
  public UserProfile user;
  /**
   * Built inline from the Floors tag. A floor child for which getChild yields null leaves a null
   * element at its position.
   */
  public ValueBlockFive[] floors;
  public TimedItemDetailRecord[] floorNrs;
  public FoodStock[] slots;
  public Item[] items;
  public Guest[] guests;
  /**
   * Flat int list from the RewardedItemIds tag, read by IntArrayParser.
   */
  public int[] rewardedItemIds;
  public UserProfile[] friends;
  public UserProfile[] likees;
  public UserProfile[] friendRequests;
  /**
   * Count from the InvitesGiven tag. It is a single number, kept apart from the inviteTableRewards
   * list.
   */
  public int invitesGiven;
  public Reward[] inviteTableRewards;
  public Reward[] likeRewards;
  public TimedRecord[] consumablesAcquired;
  public TimedRecord2[] petEntities;
  public TimedItemRecord[] cafeCookEntities;
  public TimedStatRecord[] cafeFoodEntities;
  public RoomStatsRecord[] cafeStoveEntities;
  public ItemRecord[] cafeBuffetEntities;
  public PetStatsRecord[] buildings;
  public IdHolder[] buildingsConstructed;
  public TimedItemRecord2[] floorsConstructed;
  public ScoreRecord2[] guestsVisiting;
  public AnimalEntry[] itemsBuilt;
  public FlagRecord[] minigameUnlocked;
  /**
   * Read from the NumMinigameWon tag, not from a tag named after this field.
   */
  public int minigamesWon;
  /**
   * Read from the NumMinigameDifficultWon tag.
   */
  public int minigamesHard;
  public int jukeboxCurrentSong;
  /**
   * A single int from the JukeboxSongEntities tag, not an array like the other fields that end in
   * Entities.
   */
  public int jukeboxSongEntities;

  /**
   * Returns null only for a null reader. Otherwise it always returns a new instance, even when the
   * reader yields no elements at all. Which field a tag fills depends only on its name, so element
   * order matters only when a tag repeats, and then the later value wins. A NumberFormatException
   * from any numeric conversion leaves the method, so the caller gets an exception and no
   * partially filled object.
   */
  public static ServerResponse parse(XmlParser opening_in) {
    if(opening_in == null)
    {
      return null;
    }
    ServerResponse sink = new ServerResponse();

    // Each pass handles one top-level element. When next() returns false, the loop ends and the
    // filled object is returned.
    while(opening_in.next())
    {
      // Tags are compared with String.equals, so matching is exact and case-sensitive. The chain
      // has no final else, so an element with an unrecognised name is passed over with no error
      // and no field change.
      final String tag = opening_in.getTagName();
      if(tag.equals("Servertime"))
      {

        final String itemBuffer = opening_in.getContent();
        // Long.parseLong accepts only an optional sign followed by decimal digits. Text such as "
        // 1700" with a space, or "12.5", throws NumberFormatException and ends the whole parse.
        sink.serverTime = Long.parseLong(itemBuffer);
      }
      else if(tag.equals("StarTable"))
      {
        // The child reader goes straight to IntArrayParser with no local null check. What an
        // element without children yields is decided by that helper, not here.
        sink.starTable = IntArrayParser.parseIntArray(opening_in.getChild());
      }        
      else if(tag.equals("PriceToSkip24hBuildTimeItems"))
      {
        final String itemBuffer = opening_in.getContent();
        // Integer.parseInt reads base-10 text within the int range. For example, 2147483647 is
        // accepted, while 2147483648 throws instead of wrapping. Every Integer.parseInt call in
        // this method behaves this way.
        sink.priceToSkip24hBuildTimeItems = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("PriceToSkip24hBuildTimeFloors"))
      {
        final String itemBuffer = opening_in.getContent();
        sink.priceToSkip24hBuildTimeFloors = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("CrownsSpendToIncrementScore"))
      {
        final String itemBuffer = opening_in.getContent();
        sink.crownsSpendToIncrementScore = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("RubiesSpendToIncrementScore"))
      {
        final String itemBuffer = opening_in.getContent();
        sink.rubiesSpendToIncrementScore = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("SapphiresSpendToIncrementScore"))
      {
        final String itemBuffer = opening_in.getContent();
        sink.sapphiresSpendToIncrementScore = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("MaxSapphiresADay"))
      {
        final String itemBuffer = opening_in.getContent();
        sink.maxSapphiresADay = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("MaxRubiesADay"))
      {
        final String itemBuffer = opening_in.getContent();
        sink.maxRubiesADay = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("MaxCrownsADay"))
      {
        final String itemBuffer = opening_in.getContent();
        sink.maxCrownsADay = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("CrownsPerGiftReceived"))
      {
        final String itemBuffer = opening_in.getContent();
        sink.crownsPerGiftReceived = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("RubiesPerGiftReceived"))
      {
        final String itemBuffer = opening_in.getContent();
        sink.rubiesPerGiftReceived = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("SapphiresPerGiftReceived"))
      {
        final String itemBuffer = opening_in.getContent();
        sink.sapphiresPerGiftReceived = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("CrownsPerGiftFound"))
      {
        final String itemBuffer = opening_in.getContent();
        sink.crownsPerGiftFound = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("RubiesPerGiftFound"))
      {
        final String itemBuffer = opening_in.getContent();
        sink.rubiesPerGiftFound = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("SapphiresPerGiftFound"))
      {
        final String itemBuffer = opening_in.getContent();
        sink.sapphiresPerGiftFound = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("UserDefaultsInitialCrowns"))
      {
        final String itemBuffer = opening_in.getContent();
        sink.userDefaultsInitialCrowns = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("UserDefaultsInitialRubies"))
      {
        final String itemBuffer = opening_in.getContent();
        sink.userDefaultsInitialRubies = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("UserDefaultsInitialSapphires"))
      {
        final String itemBuffer = opening_in.getContent();
        sink.userDefaultsInitialSapphires = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("MinigamesTable"))
      {
        // When the list element yields no child reader, the field gets an empty array rather than
        // null. So a present-but-empty MinigamesTable and an absent one leave different values:
        // length 0 against null.
        XmlParser opening_i = opening_in.getChild();
        if(opening_i == null)
        {
          sink.minigames = new ScoreStats[0];
        }
        else
        {
          int len_i;
          int capacity_i;
          ScoreStats[] array_i;

          len_i = 0;
          // The buffer starts with room for 10 entries, doubles when full and is trimmed at the
          // end. Every inline list in this method uses this same scheme.
          capacity_i = 10;
          array_i = new ScoreStats[capacity_i];

          while(opening_i.next())
          {
            // The check runs before each write. The 11th entry copies the buffer into 20 slots and
            // the 21st into 40, so array_i[len_i] always points at a free slot.
            if(len_i == capacity_i)
            {
              final ScoreStats[] tmp_i;
              tmp_i = array_i;
              capacity_i *= 2;
              array_i = new ScoreStats[capacity_i];
              // Copying the whole old array is exact here, because growth happens only when len_i
              // equals the old length.
              for(int i_i = 0; i_i < tmp_i.length; ++i_i)
              {
                array_i[i_i] = tmp_i[i_i];
              }
            }
            {
              // Each list child is read as a record through its own child reader. If getChild
              // yields null for a child, that child still takes a slot, holding null.
              XmlParser opening = opening_i.getChild();
              if(opening == null)
              {
                // Null elements are kept rather than dropped, so the array positions match the
                // order of children in the XML. Code that reads minigames must allow for null
                // entries.
                array_i[len_i] = null;
              }
              else
              {
                // A fresh entry for each child means a field missing from this child stays at its
                // default, instead of carrying over the previous entry's value.
                final ScoreStats entry = new ScoreStats();

                while(opening.next())
                {
                  final String entryTag = opening.getTagName();
                  // Tags inside an entry are matched in the same exact way. Unknown ones are
                  // ignored, and a repeated tag overwrites the earlier value within that entry.
                  if(entryTag.equals("CrownPrice"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.crownPrice = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("RubyPrice"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.rubyPrice = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("SapphirePrice"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.sapphirePrice = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("MinigameId"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.minigameId = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("UnlockLevel"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.unlockLevel = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("ServerVersion"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.serverVersion = Integer.parseInt(itemBuffer);
                  }
                }

                array_i[len_i] = entry;
              }
              // The count goes up for null and filled entries alike, so len_i ends up equal to the
              // number of children visited.
              ++len_i;
            }
          }

          // The trim copies the buffer down to its used length. For example, 13 entries sit in 20
          // slots and are copied into a length-13 array. With exactly 10, no copy is made, and a
          // list with no children becomes a length-0 array.
          if(len_i < array_i.length)
          {
            final ScoreStats[] tmp_i = array_i;
            array_i = new ScoreStats[len_i];
            for(int i_i = 0; i_i < array_i.length; ++i_i)
            {
              array_i[i_i] = tmp_i[i_i];
            }
          }
          // The field is assigned only after the whole list is read. If a tag appears twice, the
          // second list replaces the first rather than being appended to it.
          sink.minigames = array_i;
        }
      }
      else if(tag.equals("MaxNrOfFloors"))
      {
        final String itemBuffer = opening_in.getContent();
        sink.maxNrOfFloors = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("TypesOfFloors"))
      {
        final String itemBuffer = opening_in.getContent();
        sink.typesOfFloors = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("Buildings"))
      {
        // Same growth-and-trim build as MinigamesTable, here producing PetStatsRecord entries
        // whose costs and replacement costs are each read from their own tag.
        XmlParser opening_i = opening_in.getChild();
        if(opening_i == null)
        {
          sink.buildings = new PetStatsRecord[0];
        }
        else
        {
          int len_i;
          int capacity_i;
          PetStatsRecord[] array_i;

          len_i = 0;
          capacity_i = 10;
          array_i = new PetStatsRecord[capacity_i];

          while(opening_i.next())
          {
            if(len_i == capacity_i)
            {
              final PetStatsRecord[] tmp_i;
              tmp_i = array_i;
              capacity_i *= 2;
              array_i = new PetStatsRecord[capacity_i];
              for(int i_i = 0; i_i < tmp_i.length; ++i_i)
              {
                array_i[i_i] = tmp_i[i_i];
              }
            }
            {
              XmlParser opening = opening_i.getChild();
              if(opening == null)
              {
                array_i[len_i] = null;
              }
              else
              {
                final PetStatsRecord entry = new PetStatsRecord();

                while(opening.next())
                {
                  final String entryTag = opening.getTagName();
                  if(entryTag.equals("BuildingId"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.buildingId = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("CostCrown"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.costCrown = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("CostRuby"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.costRuby = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("CostSapphire"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.costSapphire = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("isNew"))
                  {

                    final String itemBuffer = opening.getContent();
                    // The text is lower-cased before comparing, so TRUE and True give true. Any
                    // other text, such as 1 or yes, gives false rather than an error. Every isNew,
                    // isHidden and IsVIP tag in this method is read this way.
                    entry.isNew = "true".equals(itemBuffer.toLowerCase());
                  }
                  else if(entryTag.equals("ReplaceCostCrown"))
                  {

                    final String itemBuffer = opening.getContent();
                    // The ReplaceCost tags fill fields separate from the plain Cost tags of the
                    // same building. An entry with only CostCrown has replaceCostCrown left at 0.
                    entry.replaceCostCrown = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("ReplaceCostRuby"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.replaceCostRuby = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("ReplaceCostSapphire"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.replaceCostSapphire = Integer.parseInt(itemBuffer);
                  }
                }

                array_i[len_i] = entry;
              }
              ++len_i;
            }
          }

          if(len_i < array_i.length)
          {
            final PetStatsRecord[] tmp_i = array_i;
            array_i = new PetStatsRecord[len_i];
            for(int i_i = 0; i_i < array_i.length; ++i_i)
            {
              array_i[i_i] = tmp_i[i_i];
            }
          }
          sink.buildings = array_i;
        }
      }
      else if(tag.equals("Floors"))
      {
        // Floor list built inline with the same scheme. An empty Floors element gives a length-0
        // array, and a missing one leaves floors null.
        XmlParser opening_i = opening_in.getChild();
        if(opening_i == null)
        {
          sink.floors = new ValueBlockFive[0];
        }
        else
        {
          int len_i;
          int capacity_i;
          ValueBlockFive[] array_i;

          len_i = 0;
          capacity_i = 10;
          array_i = new ValueBlockFive[capacity_i];

          while(opening_i.next())
          {
            if(len_i == capacity_i)
            {
              final ValueBlockFive[] tmp_i;
              tmp_i = array_i;
              capacity_i *= 2;
              array_i = new ValueBlockFive[capacity_i];
              for(int i_i = 0; i_i < tmp_i.length; ++i_i)
              {
                array_i[i_i] = tmp_i[i_i];
              }
            }
            {
              XmlParser opening = opening_i.getChild();
              if(opening == null)
              {
                array_i[len_i] = null;
              }
              else
              {
                final ValueBlockFive entry = new ValueBlockFive();

                while(opening.next())
                {
                  final String entryTag = opening.getTagName();
                  if(entryTag.equals("TypeId"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.typeId = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("Guests"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.guests = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("Slots"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.slots = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("Type"))
                  {

                    final String itemBuffer = opening.getContent();
                    // TypeId and Type are separate tags read into separate fields of the same
                    // entry. Neither one fills the other when it is missing.
                    entry.type = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("FreeFloors"))
                  {

                    final String itemBuffer = opening.getContent();
                    // Integer count read as is. The method does not compare it with maxNrOfFloors
                    // or any other total.
                    entry.freeFloors = Integer.parseInt(itemBuffer);
                  }
                }

                array_i[len_i] = entry;
              }
              ++len_i;
            }
          }

          if(len_i < array_i.length)
          {
            final ValueBlockFive[] tmp_i = array_i;
            array_i = new ValueBlockFive[len_i];
            for(int i_i = 0; i_i < array_i.length; ++i_i)
            {
              array_i[i_i] = tmp_i[i_i];
            }
          }
          sink.floors = array_i;
        }
      }
      else if(tag.equals("FloorNrs"))
      {
        // Per-floor-number build data, read into TimedItemDetailRecord entries with the same
        // growth-and-trim scheme.
        XmlParser opening_i = opening_in.getChild();
        if(opening_i == null)
        {
          sink.floorNrs = new TimedItemDetailRecord[0];
        }
        else
        {
          int len_i;
          int capacity_i;
          TimedItemDetailRecord[] array_i;

          len_i = 0;
          capacity_i = 10;
          array_i = new TimedItemDetailRecord[capacity_i];

          while(opening_i.next())
          {
            if(len_i == capacity_i)
            {
              final TimedItemDetailRecord[] tmp_i;
              tmp_i = array_i;
              capacity_i *= 2;
              array_i = new TimedItemDetailRecord[capacity_i];
              for(int i_i = 0; i_i < tmp_i.length; ++i_i)
              {
                array_i[i_i] = tmp_i[i_i];
              }
            }
            {
              XmlParser opening = opening_i.getChild();
              if(opening == null)
              {
                array_i[len_i] = null;
              }
              else
              {
                final TimedItemDetailRecord entry = new TimedItemDetailRecord();

                while(opening.next())
                {
                  final String entryTag = opening.getTagName();
                  // The tag CrownesCost is spelled that way and goes into crownCost. BuildTime
                  // becomes a long, and BuildingId a short.
                  if(entryTag.equals("Nr"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.nr = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("CrownesCost"))
                  {

                    final String itemBuffer = opening.getContent();
                    // Only the exact spelling CrownesCost is matched here. An element spelled
                    // CrownCost is ignored and leaves crownCost at 0.
                    entry.crownCost = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("RubyCost"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.rubyCost = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("SapphireCost"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.sapphireCost = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("BuildTime"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.buildTime = Long.parseLong(itemBuffer);
                  }
                  else if(entryTag.equals("BuildingId"))
                  {

                    final String itemBuffer = opening.getContent();
                    // Short.parseShort accepts -32768 to 32767. A BuildingId of 40000 throws
                    // NumberFormatException and aborts the parse, whereas the BuildingId under
                    // Buildings is read as an int and would accept it.
                    entry.buildingId = Short.parseShort(itemBuffer);
                  }
                }

                array_i[len_i] = entry;
              }
              ++len_i;
            }
          }

          if(len_i < array_i.length)
          {
            final TimedItemDetailRecord[] tmp_i = array_i;
            array_i = new TimedItemDetailRecord[len_i];
            for(int i_i = 0; i_i < array_i.length; ++i_i)
            {
              array_i[i_i] = tmp_i[i_i];
            }
          }
          sink.floorNrs = array_i;
        }
      }
      else if(tag.equals("Slots"))
      {
        // Slot placements built inline. Each FoodStock entry records a position, a default type
        // and feature, and a nested list of allowed item types.
        XmlParser opening_i = opening_in.getChild();
        if(opening_i == null)
        {
          sink.slots = new FoodStock[0];
        }
        else
        {
          int len_i;
          int capacity_i;
          FoodStock[] array_i;

          len_i = 0;
          capacity_i = 10;
          array_i = new FoodStock[capacity_i];

          while(opening_i.next())
          {
            if(len_i == capacity_i)
            {
              final FoodStock[] tmp_i;
              tmp_i = array_i;
              capacity_i *= 2;
              array_i = new FoodStock[capacity_i];
              for(int i_i = 0; i_i < tmp_i.length; ++i_i)
              {
                array_i[i_i] = tmp_i[i_i];
              }
            }
            {
              XmlParser opening = opening_i.getChild();
              if(opening == null)
              {
                array_i[len_i] = null;
              }
              else
              {
                final FoodStock entry = new FoodStock();

                while(opening.next())
                {
                  final String entryTag = opening.getTagName();
                  if(entryTag.equals("SlotId"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.slotId = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("SlotType"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.slotType = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("FloorId"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.floorId = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("PosX"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.posX = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("PosY"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.posY = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("DefaultTypeId"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.defaultTypeId = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("DefaultFeatureId"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.defaultFeatureId = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("AvailableItemTypes"))
                  {

                    // AvailableItemTypes holds a nested list, so its child reader goes to
                    // IntArrayParser rather than being read as text. A repeated AvailableItemTypes
                    // tag replaces the earlier list.
                    final XmlParser opening2 = opening.getChild();
                    entry.availableItemTypes = IntArrayParser.parseIntArray(opening2);
                  }
                }

                array_i[len_i] = entry;
              }
              ++len_i;
            }
          }

          if(len_i < array_i.length)
          {
            final FoodStock[] tmp_i = array_i;
            array_i = new FoodStock[len_i];
            for(int i_i = 0; i_i < array_i.length; ++i_i)
            {
              array_i[i_i] = tmp_i[i_i];
            }
          }
          sink.slots = array_i;
        }
      }
      else if(tag.equals("Items"))
      {
        // Item definitions built inline with the same scheme. Each entry mixes int costs, a long
        // build time, booleans and a nested action list.
        XmlParser opening_i = opening_in.getChild();
        if(opening_i == null)
        {
          sink.items = new Item[0];
        }
        else
        {
          int len_i;
          int capacity_i;
          Item[] array_i;

          len_i = 0;
          capacity_i = 10;
          array_i = new Item[capacity_i];

          while(opening_i.next())
          {
            if(len_i == capacity_i)
            {
              final Item[] tmp_i;
              tmp_i = array_i;
              capacity_i *= 2;
              array_i = new Item[capacity_i];
              for(int i_i = 0; i_i < tmp_i.length; ++i_i)
              {
                array_i[i_i] = tmp_i[i_i];
              }
            }
            {
              XmlParser opening = opening_i.getChild();
              if(opening == null)
              {
                array_i[len_i] = null;
              }
              else
              {
                final Item entry = new Item();

                while(opening.next())
                {
                  final String entryTag = opening.getTagName();
                  // The tag here is "typeID" with a capital D, unlike the "TypeId" used by Floors
                  // and Guests.
                  if(entryTag.equals("typeID"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.typeId = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("BuildTime"))
                  {

                    final String itemBuffer = opening.getContent();
                    // Parsed as a long, like BuildTime under FloorNrs, while the cost fields
                    // beside it are ints.
                    entry.buildTime = Long.parseLong(itemBuffer);
                  }
                  else if(entryTag.equals("CostCrown"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.costCrown = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("CostRuby"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.costRuby = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("CostSapphire"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.costSapphire = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("FeatureId"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.featureId = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("StarLevel"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.starLevel = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("AvailableActions"))
                  {

                    final XmlParser opening2 = opening.getChild();
                    // AvailableActions is a nested list handed to IntArrayParser, the same helper
                    // the flat int tables use.
                    entry.availableActions = IntArrayParser.parseIntArray(opening2);
                  }
                  else if(entryTag.equals("ItemIdRef"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.itemIdRef = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("RewardIdToUnlock"))
                  {

                    final String itemBuffer = opening.getContent();
                    // Integer read as is. No lookup against the reward tables is made while
                    // parsing.
                    entry.rewardIdToUnlock = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("isNew"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.isNew = "true".equals(itemBuffer.toLowerCase());
                  }
                  else if(entryTag.equals("isHidden"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.isHidden = "true".equals(itemBuffer.toLowerCase());
                  }
                  else if(entryTag.equals("BannerId"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.bannerId = Integer.parseInt(itemBuffer);
                  }
                }

                array_i[len_i] = entry;
              }
              ++len_i;
            }
          }

          if(len_i < array_i.length)
          {
            final Item[] tmp_i = array_i;
            array_i = new Item[len_i];
            for(int i_i = 0; i_i < array_i.length; ++i_i)
            {
              array_i[i_i] = tmp_i[i_i];
            }
          }
          sink.items = array_i;
        }
      }
      else if(tag.equals("BasisNrOfGuests"))
      {
        final String itemBuffer = opening_in.getContent();
        sink.basisNrOfGuests = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("GuestIncrementPerFloor"))
      {
        final String itemBuffer = opening_in.getContent();
        sink.guestIncrementPerFloor = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("NrOfDifferentGuests"))
      {
        final String itemBuffer = opening_in.getContent();
        sink.nrOfDifferentGuests = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("Guests"))
      {
        // This is the list of guest types and prices. The separate GuestsVisiting tag is read
        // later into guestsVisiting by a different helper.
        XmlParser opening_i = opening_in.getChild();
        if(opening_i == null)
        {
          sink.guests = new Guest[0];
        }
        else
        {
          int len_i;
          int capacity_i;
          Guest[] array_i;

          len_i = 0;
          capacity_i = 10;
          array_i = new Guest[capacity_i];

          while(opening_i.next())
          {
            if(len_i == capacity_i)
            {
              final Guest[] tmp_i;
              tmp_i = array_i;
              capacity_i *= 2;
              array_i = new Guest[capacity_i];
              for(int i_i = 0; i_i < tmp_i.length; ++i_i)
              {
                array_i[i_i] = tmp_i[i_i];
              }
            }
            {
              XmlParser opening = opening_i.getChild();
              if(opening == null)
              {
                array_i[len_i] = null;
              }
              else
              {
                final Guest entry = new Guest();

                while(opening.next())
                {
                  final String entryTag = opening.getTagName();
                  if(entryTag.equals("TypeId"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.typeId = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("CrownPayment"))
                  {

                    final String itemBuffer = opening.getContent();
                    // Guest entries carry two money groups. The Payment tags fill the crown, ruby
                    // and sapphire payment fields, and the Cost tags fill separate cost fields.
                    // Each group is read only from its own tags.
                    entry.crownPayment = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("RubyPayment"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.rubyPayment = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("SapphirePayment"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.sapphirePayment = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("VisitLength"))
                  {

                    // VisitLength is read as a long, so it may exceed the int
                    // range, unlike the payment and cost fields beside it.
                    final String itemBuffer = opening.getContent();
                    entry.visitLength = Long.parseLong(itemBuffer);
                  }
                  else if(entryTag.equals("IsVIP"))
                  {

                    final String itemBuffer = opening.getContent();
                    // Matched with a capital I, as IsVIP, whereas isNew in the same entry starts
                    // lowercase.
                    entry.isVIP = "true".equals(itemBuffer.toLowerCase());
                  }
                  else if(entryTag.equals("CostCrown"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.costCrown = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("CostRuby"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.costRuby = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("CostSapphire"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.costSapphire = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("ModelNr"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.modelNr = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("SeasonValue"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.seasonValue = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("isNew"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.isNew = "true".equals(itemBuffer.toLowerCase());
                  }
                  else if(entryTag.equals("StarLevel"))
                  {

                    final String itemBuffer = opening.getContent();
                    // StarLevel here uses a capital L. The Consumables list below matches
                    // Starlevel instead.
                    entry.starLevel = Integer.parseInt(itemBuffer);
                  }
                }

                array_i[len_i] = entry;
              }
              ++len_i;
            }
          }

          if(len_i < array_i.length)
          {
            final Guest[] tmp_i = array_i;
            array_i = new Guest[len_i];
            for(int i_i = 0; i_i < array_i.length; ++i_i)
            {
              array_i[i_i] = tmp_i[i_i];
            }
          }
          sink.guests = array_i;
        }
      }
      else if(tag.equals("InviteTableRewards"))
      {
        final XmlParser opening2 = opening_in.getChild();
        // InviteTableRewards and LikeRewards share RewardParser and the Reward element type, and
        // each fills only its own field.
        sink.inviteTableRewards = RewardParser.parseRewards(opening2);
      }
      else if(tag.equals("LikeRewards"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.likeRewards = RewardParser.parseRewards(opening2);
      }
      else if(tag.equals("CrownMinigamePrice"))
      {
        final XmlParser opening2 = opening_in.getChild();
        // CrownMinigamePrice, RubyMinigamePrice and SapphireMinigamePrice are three separate flat
        // int lists, each read by IntArrayParser. They are independent of the per-minigame prices
        // inside MinigamesTable entries.
        sink.crownMinigamePrice = IntArrayParser.parseIntArray(opening2);
      }
      else if(tag.equals("RubyMinigamePrice"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.rubyMinigamePrice = IntArrayParser.parseIntArray(opening2);
      }
      else if(tag.equals("SapphireMinigamePrice"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.sapphireMinigamePrice = IntArrayParser.parseIntArray(opening2);
      }
      else if(tag.equals("ItemRewardReasonIds"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.itemRewardReasonIds = IntArrayParser.parseIntArray(opening2);
      }
      else if(tag.equals("EventRewards"))
      {
        // Event reward list built inline. Each entry pairs an event type and trigger value with
        // currency rewards and display fields.
        XmlParser opening_i = opening_in.getChild();
        if(opening_i == null)
        {
          sink.eventRewards = new EventReward[0];
        }
        else
        {
          int len_i;
          int capacity_i;
          EventReward[] array_i;

          len_i = 0;
          capacity_i = 10;
          array_i = new EventReward[capacity_i];

          while(opening_i.next())
          {
            if(len_i == capacity_i)
            {
              final EventReward[] tmp_i;
              tmp_i = array_i;
              capacity_i *= 2;
              array_i = new EventReward[capacity_i];
              for(int i_i = 0; i_i < tmp_i.length; ++i_i)
              {
                array_i[i_i] = tmp_i[i_i];
              }
            }
            {
              XmlParser opening = opening_i.getChild();
              if(opening == null)
              {
                array_i[len_i] = null;
              }
              else
              {
                final EventReward entry = new EventReward();

                while(opening.next())
                {
                  final String entryTag = opening.getTagName();
                  if(entryTag.equals("Id"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.id = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("EventType"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.eventType = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("EventTriggerValue"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.eventTriggerValue = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("RewardCrown"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.rewardCrown = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("RewardRuby"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.rewardRuby = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("RewardSapphire"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.rewardSapphire = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("Message"))
                  {

                    final String itemBuffer = opening.getContent();
                    // Message is the only text field in an entry. It is stored as getContent
                    // returns it, with no trimming or conversion here.
                    entry.message = itemBuffer;
                  }
                  else if(entryTag.equals("Movie"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.movie = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("ScriptVar"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.scriptVar = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("LanguageId"))
                  {

                    final String itemBuffer = opening.getContent();
                    // Integer language code stored alongside the message text. The method does no
                    // filtering by language, so every entry is kept regardless of its LanguageId.
                    entry.languageId = Integer.parseInt(itemBuffer);
                  }
                }

                array_i[len_i] = entry;
              }
              ++len_i;
            }
          }

          if(len_i < array_i.length)
          {
            final EventReward[] tmp_i = array_i;
            array_i = new EventReward[len_i];
            for(int i_i = 0; i_i < array_i.length; ++i_i)
            {
              array_i[i_i] = tmp_i[i_i];
            }
          }
          sink.eventRewards = array_i;
        }
      }
      else if(tag.equals("CrownBundleAmount"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.crownBundleAmount = IntArrayParser.parseIntArray(opening2);
      }
      else if(tag.equals("RubyBundleAmount"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.rubyBundleAmount = IntArrayParser.parseIntArray(opening2);
      }
      else if(tag.equals("SapphireBundleAmount"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.sapphireBundleAmount = IntArrayParser.parseIntArray(opening2);
      }
      else if(tag.equals("Vendors"))
      {
        // Vendor placements built inline into ZooGridCell entries, each holding a floor, a grid
        // position and a vendor type.
        XmlParser opening_i = opening_in.getChild();
        if(opening_i == null)
        {
          sink.vendors = new ZooGridCell[0];
        }
        else
        {
          int len_i;
          int capacity_i;
          ZooGridCell[] array_i;

          len_i = 0;
          capacity_i = 10;
          array_i = new ZooGridCell[capacity_i];

          while(opening_i.next())
          {
            if(len_i == capacity_i)
            {
              final ZooGridCell[] tmp_i;
              tmp_i = array_i;
              capacity_i *= 2;
              array_i = new ZooGridCell[capacity_i];
              for(int i_i = 0; i_i < tmp_i.length; ++i_i)
              {
                array_i[i_i] = tmp_i[i_i];
              }
            }
            {
              XmlParser opening = opening_i.getChild();
              if(opening == null)
              {
                array_i[len_i] = null;
              }
              else
              {
                final ZooGridCell entry = new ZooGridCell();

                while(opening.next())
                {
                  final String entryTag = opening.getTagName();
                  if(entryTag.equals("FloorId"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.floorId = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("PosX"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.posX = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("PosY"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.posY = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("VendorType"))
                  {

                    final String itemBuffer = opening.getContent();
                    // VendorType also appears in consumable entries. It is stored here without any
                    // cross-check between the two lists.
                    entry.vendorType = Integer.parseInt(itemBuffer);
                  }
                }

                array_i[len_i] = entry;
              }
              ++len_i;
            }
          }

          if(len_i < array_i.length)
          {
            final ZooGridCell[] tmp_i = array_i;
            array_i = new ZooGridCell[len_i];
            for(int i_i = 0; i_i < array_i.length; ++i_i)
            {
              array_i[i_i] = tmp_i[i_i];
            }
          }
          sink.vendors = array_i;
        }
      }
      else if(tag.equals("Consumables"))
      {
        // Consumable definitions built inline with the same growth-and-trim scheme into ActorDef
        // entries.
        XmlParser opening_i = opening_in.getChild();
        if(opening_i == null)
        {
          sink.consumables = new ActorDef[0];
        }
        else
        {
          int len_i;
          int capacity_i;
          ActorDef[] array_i;

          len_i = 0;
          capacity_i = 10;
          array_i = new ActorDef[capacity_i];

          while(opening_i.next())
          {
            if(len_i == capacity_i)
            {
              final ActorDef[] tmp_i;
              tmp_i = array_i;
              capacity_i *= 2;
              array_i = new ActorDef[capacity_i];
              for(int i_i = 0; i_i < tmp_i.length; ++i_i)
              {
                array_i[i_i] = tmp_i[i_i];
              }
            }
            {
              XmlParser opening = opening_i.getChild();
              if(opening == null)
              {
                array_i[len_i] = null;
              }
              else
              {
                final ActorDef entry = new ActorDef();

                while(opening.next())
                {
                  final String entryTag = opening.getTagName();
                  if(entryTag.equals("ConsumableId"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.id = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("VendorType"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.vendorType = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("CostCrown"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.costCrown = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("CostRuby"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.costRuby = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("CostSapphire"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.costSapphire = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("TypeId"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.typeId = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("Quality"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.quality = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("LifeTime"))
                  {

                    final String itemBuffer = opening.getContent();
                    // LifeTime is read as a long. Values past the int range are
                    // accepted.
                    entry.lifeTime = Long.parseLong(itemBuffer);
                  }
                  else if(entryTag.equals("FeatureId"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.featureId = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("Starlevel"))
                  {

                    final String itemBuffer = opening.getContent();
                    // This tag is spelled Starlevel with a lowercase l, while Items and Guests
                    // match StarLevel. A StarLevel element inside a consumable is ignored and
                    // leaves starLevel at 0.
                    entry.starLevel = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("PetGroup"))
                  {

                    final String itemBuffer = opening.getContent();
                    // Integer group number stored as is, with no check against petFloors or pets.
                    entry.petGroup = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("isNew"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.isNew = "true".equals(itemBuffer.toLowerCase());
                  }
                }

                array_i[len_i] = entry;
              }
              ++len_i;
            }
          }

          if(len_i < array_i.length)
          {
            final ActorDef[] tmp_i = array_i;
            array_i = new ActorDef[len_i];
            for(int i_i = 0; i_i < array_i.length; ++i_i)
            {
              array_i[i_i] = tmp_i[i_i];
            }
          }
          sink.consumables = array_i;
        }
      }
      else if(tag.equals("PetRewardTable"))
      {
        // Built with the same growth and trim as the record lists, but each element is an int row
        // rather than a record.
        XmlParser opening_i = opening_in.getChild();
        if(opening_i == null)
        {
          sink.petRewardTable = new int[0][];
        }
        else
        {
          int len_i;
          int capacity_i;
          int[][] array_i;

          len_i = 0;
          capacity_i = 10;
          array_i = new int[capacity_i][];

          while(opening_i.next())
          {
            if(len_i == capacity_i)
            {
              final int[][] tmp_i;
              tmp_i = array_i;
              capacity_i *= 2;
              // Only the outer array is reallocated. Row arrays are moved across by reference and
              // are not copied.
              array_i = new int[capacity_i][];
              for(int i_i = 0; i_i < tmp_i.length; ++i_i)
              {
                array_i[i_i] = tmp_i[i_i];
              }
            }
            {
              // There is no null branch here. Every child is handed to IntArrayParser, and its row
              // is whatever that helper returns.
              final XmlParser opening = opening_i.getChild();
              array_i[len_i] = IntArrayParser.parseIntArray(opening);
            }
            // The counter increment sits outside the inner block, unlike in the record lists, but
            // the effect is the same: one slot per child.
            ++len_i;
          }

          if(len_i < array_i.length)
          {
            final int[][] tmp_i = array_i;
            array_i = new int[len_i][];
            for(int i_i = 0; i_i < array_i.length; ++i_i)
            {
              array_i[i_i] = tmp_i[i_i];
            }
          }
          // A present-but-empty PetRewardTable gives a zero-length outer array. A missing one
          // leaves petRewardTable null.
          sink.petRewardTable = array_i;
        }
      }
      else if(tag.equals("Pets"))
      {
        final XmlParser opening2 = opening_in.getChild();
        // Pet definitions are read in full by PetItemParser. This method only stores the returned
        // array.
        sink.pets = PetItemParser.parse(opening2);
      }
      else if(tag.equals("PetFloors"))
      {
        // Floor-to-pet-type pairs built inline into PairRecord entries. Each entry holds just a
        // floor and a pet type.
        XmlParser opening_i = opening_in.getChild();
        if(opening_i == null)
        {
          sink.petFloors = new PairRecord[0];
        }
        else
        {
          int len_i;
          int capacity_i;
          PairRecord[] array_i;

          len_i = 0;
          capacity_i = 10;
          array_i = new PairRecord[capacity_i];

          while(opening_i.next())
          {
            if(len_i == capacity_i)
            {
              final PairRecord[] tmp_i;
              tmp_i = array_i;
              capacity_i *= 2;
              array_i = new PairRecord[capacity_i];
              for(int i_i = 0; i_i < tmp_i.length; ++i_i)
              {
                array_i[i_i] = tmp_i[i_i];
              }
            }
            {
              XmlParser opening = opening_i.getChild();
              if(opening == null)
              {
                array_i[len_i] = null;
              }
              else
              {
                final PairRecord entry = new PairRecord();

                while(opening.next())
                {
                  final String entryTag = opening.getTagName();
                  if(entryTag.equals("FloorId"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.floorId = Integer.parseInt(itemBuffer);
                  }
                  else if(entryTag.equals("PetType"))
                  {

                    final String itemBuffer = opening.getContent();
                    entry.petType = Integer.parseInt(itemBuffer);
                  }
                }

                array_i[len_i] = entry;
              }
              ++len_i;
            }
          }

          if(len_i < array_i.length)
          {
            final PairRecord[] tmp_i = array_i;
            array_i = new PairRecord[len_i];
            for(int i_i = 0; i_i < array_i.length; ++i_i)
            {
              array_i[i_i] = tmp_i[i_i];
            }
          }
          sink.petFloors = array_i;
        }
      }
      else if(tag.equals("PetTrophyLevel"))
      {
        final XmlParser opening2 = opening_in.getChild();
        // PetTrophyLevel and PetQualityMoodTable are flat int lists read by IntArrayParser, like
        // the level tables.
        sink.petTrophyLevel = IntArrayParser.parseIntArray(opening2);
      }
      else if(tag.equals("PetQualityMoodTable"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.petQualityMoodTable = IntArrayParser.parseIntArray(opening2);
      }
      else if(tag.equals("CafeFoodTable"))
      {
        final XmlParser opening2 = opening_in.getChild();
        // From here on, most configuration tables go to one helper each. This method only chooses
        // the helper by tag name and stores what it returns in the typed field.
        sink.cafeFoodTable = FoodParser.parseFoods(opening2);
      }
      else if(tag.equals("CafeStoveTable"))
      {
        final XmlParser opening2 = opening_in.getChild();
        // The CafeStoveTable element type is FloorStatsRecord, as set by this field and
        // ItemCostParser. The tag name alone does not decide what callers receive.
        sink.cafeStoveTable = ItemCostParser.parseItemCosts(opening2);
      }
      else if(tag.equals("CafeCookTable"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.cafeCookTable = CookParser.parseCooks(opening2);
      }
      else if(tag.equals("CafeBuffetTable"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.cafeBuffetTable = BuffetInfoParser.parseBuffetInfos(opening2);
      }
      else if(tag.equals("CafeStoveSlotPriceTable"))
      {
        final XmlParser opening2 = opening_in.getChild();
        // CafeStoveSlotPriceTable is read by SlotArrayParser into ScoreRecord entries.
        sink.cafeStoveSlotPriceTable = SlotArrayParser.parseSlots(opening2);
      }
      else if(tag.equals("CafeLevelTable"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.cafeLevelTable = IntArrayParser.parseIntArray(opening2);
      }
      else if(tag.equals("ZooAnimalTable"))
      {
        final XmlParser opening2 = opening_in.getChild();
        // The helper for each zoo table is fixed here. Changing a table's element type means
        // changing both the field declaration and this call.
        sink.zooAnimalTable = AttractionParser.parseAttractions(opening2);
      }
      else if(tag.equals("ZooAttractionTable"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.zooAttractionTable = PayoutParser.parsePayouts(opening2);
      }
      else if(tag.equals("ZooItemTable"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.zooItemTable = UpgradeItemParser.parseUpgradeItems(opening2);
      }
      else if(tag.equals("ZooLotTable"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.zooLotTable = LotParser.parseLots(opening2);
      }
      else if(tag.equals("ZooNestTable"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.zooNestTable = SlotCostParser.parseSlotCosts(opening2);
      }
      else if(tag.equals("ZooSettings"))
      {
        final XmlParser opening2 = opening_in.getChild();
        // ZooSettings, PopstarsSettings and EllaTecSettings each hold a single object built by
        // that type's own parse, not an array.
        sink.zooSettings = ZooSettings.parseSettings(opening2);
      }
      else if(tag.equals("ZooSlotTable"))
      {
        final XmlParser opening2 = opening_in.getChild();
        // ZooSlotTable, ZooShopTable and ZooShopItemTable each have their own helper. None of them
        // shares a parser with the matching EllaTec tables below.
        sink.zooSlotTable = AttractionSlotParser.parse(opening2);
      }
      else if(tag.equals("ZooShopTable"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.zooShopTable = BuildingTypeParser.parse(opening2);
      }
      else if(tag.equals("ZooShopItemTable"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.zooShopItemTable = ShopItemParser2.parse(opening2);
      }
      else if(tag.equals("ZooLevelTable"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.zooLevelTable = IntArrayParser.parseIntArray(opening2);
      }
      else if(tag.equals("PopstarsAccTable"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.popstarsAccTable = FeatureItemParser.parse(opening2);
      }
      else if(tag.equals("PopstarsMemberTable"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.popstarsMemberTable = AvatarTemplateParser.parseAvatarTemplates(opening2);
      }
      else if(tag.equals("PopstarsSongTable"))
      {
        final XmlParser opening2 = opening_in.getChild();
        // This call also serves JukeboxSongTable further down, so a change to UnlockOfferParser
        // affects both song tables.
        sink.popstarsSongTable = UnlockOfferParser.parseUnlockOffers(opening2);
      }
      else if(tag.equals("PopstarsItemTable"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.popstarsItemTable = ShopItemParser.parseShopItems(opening2);
      }
      else if(tag.equals("PopstarsSlotTable"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.popstarsSlotTable = SlotPlacementParser.parseSlotPlacements(opening2);
      }
      else if(tag.equals("PopstarsSettings"))
      {
        final XmlParser opening2 = opening_in.getChild();
        // A single settings object from GameSettings2.parse, which is a different type from the
        // EllaTec GameSettings.
        sink.popstarsSettings = GameSettings2.parse(opening2);
      }
      else if(tag.equals("PopstarsLevelTable"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.popstarsLevelTable = IntArrayParser.parseIntArray(opening2);
      }
      else if(tag.equals("MessageTable"))
      {
        final XmlParser opening2 = opening_in.getChild();
        // Message configuration rows are read by MessageConfigParser and stored as returned.
        sink.messageTable = MessageConfigParser.parseMessageConfigs(opening2);
      }
      else if(tag.equals("EllaTecAnimalTable"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.ellaTecAnimalTable = AttractionConfigParser.parseAttractionConfigs(opening2);
      }
      else if(tag.equals("EllaTecAttractionTable"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.ellaTecAttractionTable = BuildingConfigParser.parseBuildingConfigs(opening2);
      }
      else if(tag.equals("EllaTecItemTable"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.ellaTecItemTable = FeatureConfigParser.parseFeatureConfigs(opening2);
      }
      else if(tag.equals("EllaTecLotTable"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.ellaTecLotTable = LotConfigParser.parseLotConfigs(opening2);
      }
      else if(tag.equals("EllaTecNestTable"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.ellaTecNestTable = SlotConfigParser.parseSlotConfigs(opening2);
      }
      else if(tag.equals("EllaTecSettings"))
      {
        final XmlParser opening2 = opening_in.getChild();
        // The single EllaTec settings object comes from GameSettings.parseSettings.
        sink.ellaTecSettings = GameSettings.parseSettings(opening2);
      }
      else if(tag.equals("EllaTecSlotTable"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.ellaTecSlotTable = AttractionPosConfigParser.parseAttractionPosConfigs(opening2);
      }
      else if(tag.equals("EllaTecShopTable"))
      {
        final XmlParser opening2 = opening_in.getChild();
        // EllaTecShopTable and EllaTecShopItemTable go through different helpers and element
        // types, like their zoo counterparts.
        sink.ellaTecShopTable = ItemConfigParser.parseItemConfigs(opening2);
      }
      else if(tag.equals("EllaTecShopItemTable"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.ellaTecShopItemTable = ShopItemConfigParser.parseShopItemConfigs(opening2);
      }
      else if(tag.equals("EllaTecLevelTable"))
      {
        final XmlParser opening2 = opening_in.getChild();
        // ZooLevelTable, PopstarsLevelTable, EllaTecLevelTable and CafeLevelTable are all flat int
        // lists read by IntArrayParser. They are stored separately and never merged.
        sink.ellaTecLevelTable = IntArrayParser.parseIntArray(opening2);
      }
      else if(tag.equals("JukeboxSongTable"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.jukeboxSongTable = UnlockOfferParser.parseUnlockOffers(opening2);
      }
      else if(tag.equals("Status"))
      {

        final String itemBuffer = opening_in.getContent();
        sink.status = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("ServerVersion"))
      {

        final String itemBuffer = opening_in.getContent();
        // This is the only place this serverVersion is set. ServerVersion inside a MinigamesTable
        // entry goes into that entry's own serverVersion.
        sink.serverVersion = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("sessionId"))
      {

        final String itemBuffer = opening_in.getContent();
        // The session token is kept as getContent returns it. This method does not check its
        // format or length.
        sink.sessionId = itemBuffer;
      }
      else if(tag.equals("User"))
      {
        final XmlParser opening2 = opening_in.getChild();
        // The nested User element is read by UserProfile.parse on its child reader. Top-level
        // UserName, UserPhone and UserEmail fill separate fields of this object instead.
        sink.user = UserProfile.parse(opening2);
      }
      else if(tag.equals("CrownsSpent"))
      {

        final String itemBuffer = opening_in.getContent();
        sink.crownsSpent = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("RubysSpent"))
      {

        final String itemBuffer = opening_in.getContent();
        sink.rubysSpent = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("SapphiresSpent"))
      {

        final String itemBuffer = opening_in.getContent();
        sink.sapphiresSpent = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("CurrentCrowns"))
      {

        final String itemBuffer = opening_in.getContent();
        // The current balances in the CurrentCrowns, CurrentRubies and CurrentSapphires tags are
        // read independently of the spent totals. No relation between the two is checked here.
        sink.currentCrowns = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("CurrentRubies"))
      {

        final String itemBuffer = opening_in.getContent();
        sink.currentRubies = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("CurrentSapphires"))
      {

        final String itemBuffer = opening_in.getContent();
        sink.currentSapphires = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("NumLikes"))
      {

        final String itemBuffer = opening_in.getContent();
        sink.numLikes = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("TimesPurchasedRubies"))
      {

        final String itemBuffer = opening_in.getContent();
        sink.timesPurchasedRubies = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("TimesPurchasedSapphires"))
      {

        final String itemBuffer = opening_in.getContent();
        sink.timesPurchasedSapphires = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("PlayerScore"))
      {

        final String itemBuffer = opening_in.getContent();
        // PlayerScore is stored as sent. The SpendToIncrementScore settings read earlier are not
        // applied to it during parsing.
        sink.playerScore = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("UserId"))
      {

        final String itemBuffer = opening_in.getContent();
        sink.userId = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("UserName"))
      {

        final String itemBuffer = opening_in.getContent();
        // UserName, UserPhone and UserEmail are stored as raw strings from getContent, with no
        // validation or normalisation in this method.
        sink.userName = itemBuffer;
      }
      else if(tag.equals("UserPhone"))
      {

        final String itemBuffer = opening_in.getContent();
        sink.userPhone = itemBuffer;
      }
      else if(tag.equals("UserEmail"))
      {

        final String itemBuffer = opening_in.getContent();
        sink.userEmail = itemBuffer;
      }
      else if(tag.equals("BuildingsConstructed"))
      {

        final XmlParser opening2 = opening_in.getChild();
        // BuildingsConstructed, FloorsConstructed, GuestsVisiting, ItemsBuilt and MinigameUnlocked
        // describe the player's own progress. Each is read by its own helper into a separate
        // array.
        sink.buildingsConstructed = BuildingRefParser.parse(opening2);
      }
      else if(tag.equals("FloorsConstructed"))
      {

        final XmlParser opening2 = opening_in.getChild();
        sink.floorsConstructed = FloorArrayParser.parseFloors(opening2);
      }
      else if(tag.equals("GuestsVisiting"))
      {

        final XmlParser opening2 = opening_in.getChild();
        sink.guestsVisiting = GuestVisitParser.parseGuestVisits(opening2);
      }
      else if(tag.equals("ItemsBuilt"))
      {

        final XmlParser opening2 = opening_in.getChild();
        sink.itemsBuilt = FloorItemConfigParser.parseFloorItemConfigs(opening2);
      }
      else if(tag.equals("MinigameUnlocked"))
      {

        final XmlParser opening2 = opening_in.getChild();
        sink.minigameUnlocked = UnlockedItemArrayParser.parseUnlockedItems(opening2);
      }
      else if(tag.equals("NumMinigameWon"))
      {

        final String itemBuffer = opening_in.getContent();
        // The count of minigames won is stored in minigamesWon, and NumMinigameDifficultWon fills
        // minigamesHard.
        sink.minigamesWon = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("NumMinigameDifficultWon"))
      {

        final String itemBuffer = opening_in.getContent();
        sink.minigamesHard = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("RewardedItemIds"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.rewardedItemIds = IntArrayParser.parseIntArray(opening2);
      }
      else if(tag.equals("Friends"))
      {
        final XmlParser opening2 = opening_in.getChild();
        // Friends, Likees and FriendRequests all use NestedRecordParser. Each produces its own
        // UserProfile array, and one list never affects another.
        sink.friends = NestedRecordParser.parseNestedRecords(opening2);
      }
      else if(tag.equals("Likees"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.likees = NestedRecordParser.parseNestedRecords(opening2);
      }
      else if(tag.equals("FriendRequests"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.friendRequests = NestedRecordParser.parseNestedRecords(opening2);
      }
      else if(tag.equals("InvitesGiven"))
      {

        final String itemBuffer = opening_in.getContent();
        sink.invitesGiven = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("ConsumablesAcquired"))
      {
        final XmlParser opening2 = opening_in.getChild();
        // Owned consumables are read into timed records by ConsumableArrayParser. They are kept
        // separate from the consumables definitions read above.
        sink.consumablesAcquired = ConsumableArrayParser.parseConsumables(opening2);
      }
      else if(tag.equals("PetEntities"))
      {
        final XmlParser opening2 = opening_in.getChild();
        // PetEntities, CafeCookEntities, CafeFoodEntities, CafeStoveEntities and
        // CafeBuffetEntities each use their own helper. None of these five lists is built inline
        // here.
        sink.petEntities = TowerRecordParser.parse(opening2);
      }
      else if(tag.equals("CafeCookEntities"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.cafeCookEntities = UserListParser.parseUsers(opening2);
      }
      else if(tag.equals("CafeFoodEntities"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.cafeFoodEntities = FoodItemListParser.parse(opening2);
      }
      else if(tag.equals("CafeStoveEntities"))
      {
        final XmlParser opening2 = opening_in.getChild();
        sink.cafeStoveEntities = StoveListParser.parseStoves(opening2);
      }
      else if(tag.equals("CafeBuffetEntities"))
      {

        final XmlParser opening2 = opening_in.getChild();
        sink.cafeBuffetEntities = BuildingListParser.parseBuildings(opening2);
      }
      else if(tag.equals("JukeboxCurrentSong"))
      {
        final String itemBuffer = opening_in.getContent();
        // The currently selected song is a plain int. The method does not check it against
        // jukeboxSongTable.
        sink.jukeboxCurrentSong = Integer.parseInt(itemBuffer);
      }
      else if(tag.equals("JukeboxSongEntities"))
      {

        final String itemBuffer = opening_in.getContent();
        // JukeboxSongEntities is read as text into one int, not as a list through a helper.
        sink.jukeboxSongEntities = Integer.parseInt(itemBuffer);
      }
    }

    // Reached once the reader reports no more elements. The returned object holds whatever subset
    // of fields the tags supplied, and everything else keeps its default.
    return sink;
  }
}
