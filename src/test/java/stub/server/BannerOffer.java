package stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * For tests: the stand-in's items list holds one banner (image, link) for the item and locale the
 * game asks SelectItemInstances for; its picture is served from RFLive/IMAGE.png.
 */
public final class BannerOffer {
    private BannerOffer() {
    }

    public static void offer(GameServer server, String image, String url) {
        Function<GameServer.Call, String> handler = server.ops.get("SelectItemInstances");
        server.ops.put("SelectItemInstances", c -> {
            String locale = null;
            GameServer.Xml conditions = c.op.child("propertyConditions");
            for (GameServer.Xml cond : conditions == null ? List.<GameServer.Xml>of() : conditions.kids)
                if ("Locale".equals(cond.text("PropertyName")))
                    locale = cond.text("PropertyValue");
            List<Row> rows = Account.ITEM_INSTANCES.computeIfAbsent(c.s("itemName"), k -> new ArrayList<Row>());
            if (rows.isEmpty())
                rows.add(Row.of("BannerImage", image, "BannerName", "Banner", "URL", url, "Locale", locale,
                        "RecordId", 1, "CreatorId", 0));
            return handler.apply(c);
        });
    }
}
