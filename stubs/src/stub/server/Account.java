// Stand-in for the game server: sign-in (v1 SignIn), check-in (ping), sessions, account data,
// counters, the collector, the banner items list and purchase verification (never verified).
package stub.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

final class Account {
    /** The items list: one banner, a plain picture and a link, for the item the game asks for at its start (BannerScreen). */
    static final List<Row> BANNERS = List.of(Row.of("BannerImage", "banner", "BannerName", "Banner",
            "URL", "http://www.example.org/", "RecordId", 1, "CreatorId", 0));

    /**
     * The picture of a banner the items list holds (BannerImage), as a plain one-colour 432x288
     * PNG; null for an image no banner names.
     */
    static byte[] bannerImage(String name) {
        for (Row r : BANNERS) {
            if (name.equals(r.get("BannerImage"))) {
                return png(432, 288, 0x3060C0);
            }
        }
        return null;
    }

    /** An RGB PNG of one colour: signature, IHDR, one deflated IDAT, IEND. */
    private static byte[] png(int w, int h, int rgb) {
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;   // no filter
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2);
        chunk(out, "IHDR", ihdr.array());
        java.util.zip.Deflater deflater = new java.util.zip.Deflater();
        deflater.setInput(raw);
        deflater.finish();
        java.io.ByteArrayOutputStream z = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(java.io.ByteArrayOutputStream out, String type, byte[] data) {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        byte[] t = type.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        crc.update(t);
        crc.update(data);
        out.writeBytes(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    static void register(GameServer server) {
        World world = server.world;
        // check-in: 0 goes on; a client below the lowest version the operators allow must update
        // (2), one below the newest may (3)
        server.ops.put("ping", c -> {
            int version;
            try {
                version = Integer.parseInt(c.s("version"));
            } catch (RuntimeException e) {
                return "2";
            }
            return version < server.lowestVersion ? "2" : version < server.newestVersion ? "3" : "0";
        });
        // the season of the year, 0 winter to 3 autumn, for the guests' SeasonValue
        server.ops.put("GetSeasonValue", c -> String.valueOf(LocalDate.now().getMonthValue() % 12 / 3));
        server.ops.put("getSessionId2", c -> world.newSession(world.login(c.s("ID1"), c.s("ID2"), c.s("ID3"))));
        server.ops.put("SignIn", c -> {
            Player p = world.login(c.s("identifier"));
            return Row.el("Status", 0) + Row.el("Servertime", c.now) + Row.el("SessionId", world.newSession(p))
                    + Row.el("ServerVersion", Catalog.SERVER_VERSION) + Row.el("GameId", c.i("gameId"))
                    + "<User>" + Row.el("Id", p.id) + Row.el("ClientVersion", c.i("clientVersion")) + "</User>"
                    + Row.el("DatabaseIdentifier", 1);
        });
        server.ops.put("GetCacheHash", c -> String.valueOf(Catalog.cacheHash()));
        server.ops.put("GetNOFLogins", c -> String.valueOf(c.player == null ? World.NO_SESSION : c.player.logins));
        server.ops.put("SetPlayerName", c -> {
            String name = c.s("userName");
            if (c.player == null) {
                return String.valueOf(World.NO_SESSION);
            }
            if (name == null || name.isEmpty() || name.length() > 32) {
                return String.valueOf(World.BAD_ARGS);
            }
            for (Player o : world.all()) {
                if (o != c.player && o.name.equalsIgnoreCase(name)) {
                    return "1";
                }
            }
            c.player.name = name;
            return "0";
        });
        server.ops.put("SetPlayerData", c -> {
            if (c.player == null) {
                return String.valueOf(World.NO_SESSION);
            }
            c.player.email = c.s("email") == null ? "" : c.s("email");
            c.player.phone = c.s("phone") == null ? "" : c.s("phone");
            return "0";
        });
        Hotel.op(server, "setEmailAllowed", c -> {
            c.player.emailAllowed = c.b("isAllowed");
            c.player.wasEmailEverAllowed |= c.player.emailAllowed;
            return World.status(c, 0);
        });
        Hotel.op(server, "SetLanguageId", c -> {
            c.player.languageId = c.i("languageID");
            return World.status(c, 0);
        });
        // nothing can be bought through the stand-ins, so nothing was bought today
        for (String op : new String[] {"RubysBoughtToday", "SapphiresBoughtToday", "CrownsBoughtToday"}) {
            server.ops.put(op, c -> String.valueOf(c.player == null ? World.NO_SESSION : 0));
        }
        server.ops.put("CheckIfUserIsAllowedToBuy", c -> String.valueOf(c.player != null));
        server.ops.put("VerifyPurchase", c -> "false");

        // collector: a payout every COLLECTOR_INTERVAL seconds
        server.ops.put("GetNextTimestamp", c -> String.valueOf(c.player == null ? 0 : c.player.collectorDue));
        server.ops.put("GetCollectorResult", c -> {
            if (c.player == null) {
                return String.valueOf(World.NO_SESSION);
            }
            if (!c.b("winRequest") || c.player.collectorDue > c.now + Hotel.SLACK) {
                return "0";
            }
            c.player.earn(0, Catalog.COLLECTOR_PAYOUT, 0);
            c.player.collectorDue = c.now + Catalog.COLLECTOR_INTERVAL;
            return String.valueOf(Catalog.COLLECTOR_PAYOUT);
        });

        // items list: the instances whose properties meet every Equal condition; a property an
        // instance lacks (the banner's Locale) holds for every value
        server.ops.put("SelectItemInstances", c -> {
            List<Row> found = new ArrayList<>();
            GameServer.Xml conditions = c.op.child("propertyConditions");
            for (Row r : BANNERS) {
                boolean ok = true;
                for (GameServer.Xml cond : conditions == null ? List.<GameServer.Xml>of() : conditions.kids) {
                    Object v = r.get(cond.text("PropertyName"));
                    ok &= "Equal".equals(cond.text("Condition")) && (v == null || String.valueOf(v).equals(cond.text("PropertyValue")));
                }
                if (ok) {
                    found.add(r);
                }
            }
            return Row.list("Banners", "Banner", found);
        });
    }
}
