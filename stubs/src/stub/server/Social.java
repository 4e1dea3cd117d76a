// Stand-in for the game server: friends, likes, highscores, mail (message.asmx), gifts and
// rewards, minigames, invites and the safe.
package stub.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import stub.server.GameServer.Call;

final class Social {
    /** The one safe code and the crowns it holds; each player can open it once. */
    static final String SAFE_CODE = "1234";
    static final int SAFE_CROWNS = 100;
    static final int REWARD_GIFT = 1;
    /** Promoted games (getCrossPromotionList): placeholders, not the maker's list. */
    static final List<Row> PROMOTED_GAMES = List.of(
            Row.of("GameId", 1, "Region", 0, "Platform", 0, "PriceTier", 0, "Title", "Star Island",
                    "Desc", "Build your own island", "Url", "http://www.example.org/star-island", "Icon", "none",
                    "Active", true, "Placement", 1),
            Row.of("GameId", 2, "Region", 0, "Platform", 0, "PriceTier", 1, "Title", "Star Stables",
                    "Desc", "Look after the horses", "Url", "http://www.example.org/star-stables", "Icon", "none",
                    "Active", true, "Placement", 2));

    static void register(GameServer server) {
        World world = server.world;

        // lists of players
        server.ops.put("GetFriendsListSorted", c -> c.player == null ? ""
                : sorted(ids(world, c.player.friends), c.i("orderBy"), Integer.MAX_VALUE, c.player));
        server.ops.put("GetLikees", c -> c.player == null ? "" : sorted(ids(world, c.player.liked), 0, Integer.MAX_VALUE, c.player));
        server.ops.put("GetFriendRequests", c -> c.player == null ? ""
                : sorted(ids(world, c.player.friendRequests), 0, Integer.MAX_VALUE, c.player));
        server.ops.put("GetHighscoreSorted", c -> sorted(world.all(), c.i("orderBy"), c.i("maxNr"), c.player));
        server.ops.put("SearchUserSorted", c -> {
            List<Player> found = new ArrayList<>();
            for (Player p : world.all()) {
                if (matches(p.name, c.s("userName")) && matches(p.phone, c.s("phone")) && matches(p.email, c.s("email"))) {
                    found.add(p);
                }
            }
            return sorted(found, c.i("orderBy"), c.i("maxNr"), c.player);
        });
        server.ops.put("GetPetHighscore", c -> {
            List<Row> rows = new ArrayList<>();
            for (Player p : c.i("lookIn") == 1 && c.player != null ? ids(world, c.player.friends) : world.all()) {
                for (Row pet : p.pets) {
                    rows.add(Row.of("UserId", p.id, "UserName", p.name, "PetId", pet.n("PetId"), "PetName", pet.get("Name"),
                            "PetScore", pet.n("Score")));
                }
            }
            rows.sort(Comparator.comparingLong((Row r) -> -r.n("PetScore")));
            // the entries stand right inside the result (LeaderboardParser reads its children as pets)
            StringBuilder sb = new StringBuilder();
            for (Row r : rows.subList(0, Math.min(rows.size(), Math.max(0, c.i("maxNr"))))) {
                sb.append("<PetHighscore>").append(r.xml()).append("</PetHighscore>");
            }
            return sb.toString();
        });

        // friendship: 0 done, -2 no session, -3 unknown player or not possible
        server.ops.put("RequestFriend", c -> code(c, world, (me, other) -> {
            if (me == other || me.friends.contains(other.id)) {
                return World.BAD_ARGS;
            }
            if (me.friendRequests.remove(other.id)) {
                befriend(me, other);
            } else {
                other.friendRequests.add(me.id);
            }
            return 0;
        }));
        server.ops.put("FriendResponse", c -> code(c, world, (me, other) -> {
            if (!me.friendRequests.remove(other.id)) {
                return World.BAD_ARGS;
            }
            if (c.b("accept")) {
                befriend(me, other);
            }
            return 0;
        }));
        server.ops.put("DeleteFriend", c -> code(c, world, (me, other) -> {
            boolean was = me.friends.remove(other.id);
            other.friends.remove(me.id);
            return was ? 0 : World.BAD_ARGS;
        }));
        // answers the liked player's new number of likes
        server.ops.put("LikeUser", c -> code(c, world, (me, other) -> {
            if (me == other || !me.liked.add(other.id)) {
                return World.BAD_ARGS;
            }
            return ++other.likes;
        }));

        // mail between players
        Hotel.op(server, "sendMsg", c -> {
            Player to = world.byId(c.i("toUserID"));
            Row kind = Catalog.find(Catalog.MESSAGES, "MsgId", c.i("messageId"));
            if (to == null || kind == null) {
                return World.status(c, World.BAD_ARGS);
            }
            if (!Hotel.payRow(c.player, kind, "CrownCost", "RubyCost", "SapphireCost")) {
                return World.status(c, World.NO_FUNDS);
            }
            to.mail.add(Row.of("UserIdFrom", c.player.id, "MessageId", c.i("messageId"), "TextId", c.i("textId"),
                    "IsDelivered", false, "UserName", c.player.name));
            return World.status(c, 0);
        });
        server.ops.put("isUnreadMessage", c -> String.valueOf(c.player != null
                && Row.first(c.player.mail, r -> Boolean.FALSE.equals(r.get("IsDelivered"))) != null));
        // the list pays out the messages delivered now
        server.ops.put("getMsgList", c -> {
            if (c.player == null) {
                return "";
            }
            List<Row> shown = new ArrayList<>();
            long[] paid = new long[3];
            for (Row m : c.player.mail) {
                boolean fresh = Boolean.FALSE.equals(m.get("IsDelivered"));
                if (fresh || !c.b("onlyNewMessages")) {
                    shown.add(Row.of("UserIdFrom", m.n("UserIdFrom"), "MessageId", m.n("MessageId"), "TextId", m.n("TextId"),
                            "IsDelivered", !fresh, "UserName", m.get("UserName")));
                }
                Row kind = Catalog.find(Catalog.MESSAGES, "MsgId", m.n("MessageId"));
                if (fresh && kind != null) {
                    paid[0] += kind.n("CrownPayout");
                    paid[1] += kind.n("RubyPayout");
                    paid[2] += kind.n("SapphirePayout");
                }
                m.set("IsDelivered", true);
            }
            c.player.earn(paid[0], paid[1], paid[2]);
            return Row.list("MessageList", "Message", shown) + Row.el("CrownPayout", paid[0])
                    + Row.el("RubyPayout", paid[1]) + Row.el("SapphirePayout", paid[2]);
        });
        // news from the game: the pages the player has not been sent yet
        server.ops.put("GetMessageList", c -> {
            StringBuilder subject = new StringBuilder("<Subject>");
            StringBuilder content = new StringBuilder("<Content>");
            StringBuilder image = new StringBuilder("<ImageId>");
            for (int i = c.player == null ? world.news.size() : c.player.newsSeen; i < world.news.size(); i++) {
                subject.append(Row.el("string", world.news.get(i).get("Subject")));
                content.append(Row.el("string", world.news.get(i).get("Content")));
                image.append(Row.el("int", world.news.get(i).get("ImageId")));
            }
            if (c.player != null) {
                c.player.newsSeen = world.news.size();
            }
            return subject.append("</Subject>") + content.append("</Content>").toString() + image.append("</ImageId>");
        });
        // the games the server promotes (placeholder titles and links); a short Icon means no
        // picture of its own
        server.ops.put("getCrossPromotionList", c -> {
            StringBuilder sb = new StringBuilder();
            for (Row game : PROMOTED_GAMES) {
                if (game.is("Active", 1)) {
                    sb.append("<GameInfo>").append(game.xml()).append("</GameInfo>");
                }
            }
            return sb.toString();
        });
        server.ops.put("inviteEmailSend", c -> {
            String to = c.s("emailAddress");
            if (c.player == null) {
                return String.valueOf(World.NO_SESSION);
            }
            if (to == null || !to.contains("@")) {
                return String.valueOf(World.BAD_ARGS);
            }
            c.player.invitesGiven++;
            return "0";
        });

        // gifts found in a friend's hotel: the finder is paid now, the friend when accepting
        Hotel.op(server, "BundleFoundGift", c -> {
            Player to = world.byId(c.i("toUserId"));
            int amount = c.i("amount");
            if (to == null || amount <= 0) {
                return World.status(c, World.BAD_ARGS);
            }
            c.player.earn(10L * amount, 0, 0);
            // in the own hotel the walkers' tips are the player's alone
            if (to != c.player) {
                to.rewards.add(Row.of("Type", REWARD_GIFT, "From", c.player.id, "Crowns", 10L * amount, "Time", c.now));
            }
            return World.status(c, 0);
        });
        server.ops.put("GetRewardList", c -> {
            if (c.player == null) {
                return "";
            }
            long crowns = 0;
            List<Player> givers = new ArrayList<>();
            List<Row> rewards = new ArrayList<>();
            for (Row r : c.player.rewards) {
                if (r.is("Type", c.i("rewardType"))) {
                    crowns += r.n("Crowns");
                    Player from = world.byId(r.i("From"));
                    if (from != null && !givers.contains(from)) {
                        givers.add(from);
                    }
                    rewards.add(Row.of("NrOfRewardedActions", 1, "RewardCrowns", r.n("Crowns"), "RewardRubies", 0,
                            "RewardSapphires", 0, "RewardItemTypeId", 0, "RewardItemFeatureId", 0, "RewardReasonId", r.n("Type")));
                }
            }
            return Row.el("TotalRewardCrowns", crowns) + Row.el("TotalRewardRubys", 0) + Row.el("TotalRewardSapphires", 0)
                    + profiles("RewardGivers", givers, c.player) + Row.list("Rewards", "Reward", rewards);
        });
        // takes the rewards of a type given up to the timestamp
        Hotel.op(server, "AcceptReward", c -> {
            long until = c.op.text("timestamp") == null ? c.now : parseLong(c.op.text("timestamp"), c.now);
            for (Row r : new ArrayList<>(c.player.rewards)) {
                if (r.is("Type", c.i("rewardType")) && r.n("Time") <= until) {
                    c.player.earn(r.n("Crowns"), 0, 0);
                    c.player.rewards.remove(r);
                }
            }
            return World.status(c, 0);
        });
        server.ops.put("OpenSafe", c -> {
            boolean open = c.player != null && SAFE_CODE.equals(c.s("key"))
                    && Row.first(c.player.rewards, r -> r.is("Type", -1)) == null;
            if (open) {
                c.player.earn(SAFE_CROWNS, 0, 0);
                c.player.rewards.add(Row.of("Type", -1, "From", 0, "Crowns", 0L, "Time", c.now));
            }
            return "<ResponseData>" + World.status(c, open ? 0 : World.BAD_ARGS) + "</ResponseData>"
                    + Row.el("SupplierName", "") + Row.el("ItemSegment", 0) + Row.el("ItemType", 0) + Row.el("ItemId", 0)
                    + Row.el("RewardCrowns", open ? SAFE_CROWNS : 0) + Row.el("RewardRubies", 0) + Row.el("RewardSapphires", 0);
        });

        // minigames
        Hotel.op(server, "UnlockMinigame", c -> {
            int minigameId = c.i("minigameId");
            Row kind = Catalog.find(Catalog.MINIGAMES_TABLE, "MinigameId", minigameId);
            if (kind == null || c.player.minigamesUnlocked.contains(minigameId)) {
                return World.status(c, World.BAD_ARGS);
            }
            // a game the player's level has reached is his for nothing (unlocked at the level-up)
            if (c.player.level() < kind.n("UnlockLevel") && !Hotel.payRow(c.player, kind, "CrownPrice", "RubyPrice", "SapphirePrice")) {
                return World.status(c, World.NO_FUNDS);
            }
            c.player.minigamesUnlocked.add(minigameId);
            return World.status(c, 0);
        });
        server.ops.put("getMinigamesUnlocked", c -> {
            StringBuilder sb = new StringBuilder();
            for (int m = 0; m < Catalog.MINIGAMES; m++) {
                sb.append("<Minigame>").append(Row.el("Id", m))
                        .append(Row.el("Unlocked", c.player != null && c.player.minigamesUnlocked.contains(m))).append("</Minigame>");
            }
            return sb.toString();
        });
        // a won game pays the crowns won (capped) and adds them to the score
        server.ops.put("PlayedMinigame2", c -> {
            long crowns = 0;
            if (c.player != null && c.b("gameWon") && c.player.minigamesUnlocked.contains(c.i("minigameId"))) {
                crowns = Math.max(0, Math.min(c.i("wonAmount"), 1000));
                c.player.earn(crowns, 0, 0);
                c.player.playScore += crowns;
                c.player.minigamesWon++;
                if (c.b("maxDifficult")) {
                    c.player.minigamesHardWon++;
                }
            }
            return Row.el("RewardCrowns", crowns) + Row.el("RewardRubies", 0) + Row.el("RewardSapphire", 0)
                    + Row.el("RewardItemSegment", 0) + Row.el("RewardItemTypeId", 0) + Row.el("RewardItemId", 0);
        });
    }

    interface PairOp {
        int apply(Player me, Player other);
    }

    /** An int answer about the caller and the player named by friendID. */
    private static String code(Call c, World world, PairOp f) {
        if (c.player == null) {
            return String.valueOf(World.NO_SESSION);
        }
        Player other = world.byId(c.i("friendID"));
        return String.valueOf(other == null ? World.BAD_ARGS : f.apply(c.player, other));
    }

    private static void befriend(Player a, Player b) {
        a.friends.add(b.id);
        b.friends.add(a.id);
        a.friendRequests.remove(b.id);
        b.friendRequests.remove(a.id);
    }

    private static boolean matches(String value, String wanted) {
        return wanted == null || wanted.isEmpty() || (value != null && value.toLowerCase().contains(wanted.toLowerCase()));
    }

    private static long parseLong(String s, long dflt) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static List<Player> ids(World world, Collection<Integer> ids) {
        List<Player> l = new ArrayList<>();
        for (int id : ids) {
            if (world.byId(id) != null) {
                l.add(world.byId(id));
            }
        }
        return l;
    }

    /** Players by score (orderBy 0) or name (otherwise), at most max of them, as UserProfiles. */
    private static String sorted(List<Player> players, int orderBy, int max, Player viewer) {
        List<Player> l = new ArrayList<>(players);
        l.sort(orderBy == 0 ? Comparator.comparingLong((Player p) -> -p.score()) : Comparator.comparing((Player p) -> p.name));
        StringBuilder sb = new StringBuilder();
        for (Player p : l.subList(0, Math.min(l.size(), Math.max(0, max)))) {
            sb.append("<UserProfile>").append(p.profile(viewer)).append("</UserProfile>");
        }
        return sb.toString();
    }

    static String profiles(String tag, List<Player> players, Player viewer) {
        StringBuilder sb = new StringBuilder("<").append(tag).append('>');
        for (Player p : players) {
            sb.append("<UserProfile>").append(p.profile(viewer)).append("</UserProfile>");
        }
        return sb.append("</").append(tag).append('>').toString();
    }
}
