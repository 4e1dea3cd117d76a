// Stand-in for the game server: one player's part of the in-memory world.
package stub.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Player {
    final int id;
    /** Empty until the player names themselves, as the client expects of a new player. */
    String name = "";
    String phone = "";
    String email = "";
    boolean emailAllowed;
    boolean wasEmailEverAllowed;
    int languageId;
    int logins;

    long crowns = Catalog.INITIAL_CROWNS;
    long rubies = Catalog.INITIAL_RUBIES;
    long sapphires = Catalog.INITIAL_SAPPHIRES;
    long crownsSpent;
    long rubiesSpent;
    long sapphiresSpent;
    /** Score from play; the spent part is added in score(). */
    long playScore;
    int minigamesWon;
    int minigamesHardWon;

    // own hotel, in the world's list names
    final List<Row> buildings = new ArrayList<>();
    final List<Row> floors = new ArrayList<>();
    final List<Row> items = new ArrayList<>();
    final List<Row> guests = new ArrayList<>();
    final List<Row> consumables = new ArrayList<>();
    final List<Row> pets = new ArrayList<>();
    final List<Row> cooks = new ArrayList<>();
    final List<Row> foods = new ArrayList<>();
    final List<Row> stoves = new ArrayList<>();
    final List<Row> buffets = new ArrayList<>();
    final Set<Integer> minigamesUnlocked = new LinkedHashSet<>();
    /** Owned songs, one bit each; the first song comes with the hotel. */
    long jukeboxSongs = 1;
    int jukeboxCurrentSong;
    int nextGuestId = 1;

    // friends and mail
    final Set<Integer> friends = new LinkedHashSet<>();
    final Set<Integer> friendRequests = new LinkedHashSet<>();
    final Set<Integer> liked = new LinkedHashSet<>();
    int likes;
    final List<Row> mail = new ArrayList<>();
    /** How many of the world's news pages the player has been sent. */
    int newsSeen;
    /** Gifts and rewards waiting for AcceptReward, by reward type. */
    final List<Row> rewards = new ArrayList<>();
    int invitesGiven;
    long collectorDue;

    /** Zoo and ranch, by operation prefix ("Zoo", "EllaTec"). */
    final Map<String, Park.State> parks = new HashMap<>();
    final Band.State band = new Band.State();

    Player(int id) {
        this.id = id;
        buildings.add(Row.of("BuildingId", Catalog.FIRST_BUILDING));
        floors.add(Row.of("FloorNr", 0, "FloorType", Catalog.LOBBY, "FinishTime", 0L, "BuildingId", Catalog.FIRST_BUILDING));
        for (int s = 0; s < 3; s++) {
            items.add(Row.of("FloorNr", 0, "SlotId", s, "ItemType", Catalog.LOBBY_ITEMS[s], "ItemId", 0, "FinishTime", 0L,
                    "BuildingId", Catalog.FIRST_BUILDING));
        }
        // above the lobby a floor of guest rooms, then the cafe with its free cook, buffet and stove (EventLog.placeRoom
        // gives them to each cafe floor), then the site of the next floor
        floors.add(Row.of("FloorNr", 1, "FloorType", 2, "FinishTime", 0L, "BuildingId", Catalog.FIRST_BUILDING));
        floors.add(Row.of("FloorNr", 2, "FloorType", 4, "FinishTime", 0L, "BuildingId", Catalog.FIRST_BUILDING));
        Hotel.furnishCafe(this, Catalog.FIRST_BUILDING, 2, 0L);
        Hotel.addSite(this, Catalog.FIRST_BUILDING, 3);
        // the second building, not bought yet: its ground floor (StageManager.init shows type 11
        // there) and above it the build arrow, which offers the building for sale
        floors.add(Row.of("FloorNr", 0, "FloorType", 11, "FinishTime", 0L, "BuildingId", Catalog.FIRST_BUILDING + 1));
        Hotel.addSite(this, Catalog.FIRST_BUILDING + 1, 1);
        // the hotel and the home areas (zoo, band, horse ranch) are open from the start, and so is
        // the game of level 1, which a new player has reached (UnlockMinigame charges none for it)
        minigamesUnlocked.addAll(List.of(0, 1, 11, 12, 15));
    }

    long score() {
        return playScore + crownsSpent / Catalog.CROWNS_PER_SCORE + rubiesSpent / Catalog.RUBIES_PER_SCORE
                + sapphiresSpent / Catalog.SAPPHIRES_PER_SCORE;
    }

    /** The level as the client counts it from the score (CurrencyTracker.getLevelForXp). */
    long level() {
        int[] t = Catalog.STAR_TABLE;
        long s = score(), last = t[t.length - 1], level = 0;
        for (int threshold : t) {
            level += s >= threshold ? 1 : 0;
        }
        return s < last ? level : Math.min(99, (s - last) / (last - t[t.length - 2]) + t.length);
    }

    boolean canPay(long c, long r, long s) {
        return c >= 0 && r >= 0 && s >= 0 && crowns >= c && rubies >= r && sapphires >= s;
    }

    /** Takes the amounts if all three can be paid; otherwise changes nothing. */
    boolean pay(long c, long r, long s) {
        if (!canPay(c, r, s)) {
            return false;
        }
        crowns -= c;
        rubies -= r;
        sapphires -= s;
        crownsSpent += c;
        rubiesSpent += r;
        sapphiresSpent += s;
        return true;
    }

    void earn(long c, long r, long s) {
        crowns += Math.max(0, c);
        rubies += Math.max(0, r);
        sapphires += Math.max(0, s);
    }

    Park.State park(String prefix) {
        return parks.computeIfAbsent(prefix, k -> new Park.State());
    }

    /** The player as a UserProfile element's children, seen by the viewer (may be null). */
    String profile(Player viewer) {
        StringBuilder sb = new StringBuilder();
        sb.append(Row.el("Id", id)).append(Row.el("UserName", name)).append(Row.el("Score", score()));
        if (viewer == this) {
            sb.append(Row.el("Phone", phone)).append(Row.el("Email", email))
                    .append(Row.el("IsEmailAllowed", emailAllowed))
                    .append(Row.el("WasEmailEverAllowed", wasEmailEverAllowed));
        }
        int status = viewer == null ? 0 : viewer.friends.contains(id) ? 1
                : friendRequests.contains(viewer.id) ? 2 : viewer.friendRequests.contains(id) ? 3 : 0;
        sb.append("<FriendDataInstance>").append(Row.el("NumLikes", likes))
                .append(Row.el("ILiked", viewer != null && viewer.liked.contains(id)))
                .append(Row.el("FriendStatus", status)).append("</FriendDataInstance>");
        return sb.toString();
    }
}
