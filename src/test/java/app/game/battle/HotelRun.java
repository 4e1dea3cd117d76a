package app.game.battle;

import java.util.function.BiPredicate;

import app.game.world.view.EntryHolder;
import app.game.world.view.WorldMap;
import app.render.cache.SpriteCache;
import stub.server.GameServer;

/**
 * The own hotel for the hotel tests (HotelPlay): the server stand-in in this process, the game
 * under Host, signed in and played into the hotel until it is in play (EventLog state 28) with no
 * screen open. Taps go through the Activity as a player's do.
 */
final class HotelRun extends HotelPlay {
    final GameServer server = new GameServer();

    HotelRun() throws Exception {
        server.start(0);
        System.setProperty("game.server", "http://127.0.0.1:" + server.port() + "/");
        enter();
    }

    void stop() {
        host.finish();
        System.clearProperty("game.server");
        server.stop();
    }

    /**
     * Taps the hotel world where hit(x, y) holds and nothing lies on top (HUD, walker, creature), x
     * and y as EventLog.handleTouchAt gets them (the screen's plus SpriteCache's offset).
     */
    void tapWorld(BiPredicate<Integer, Integer> hit) {
        tapWorld(hit, true);
    }

    private void tapWorld(BiPredicate<Integer, Integer> hit, boolean clear) {
        // looks at the lobby first, then drags the view down floor by floor, as a player looks up
        for (int look = 0; look < 12; look++) {
            for (int y = 40; y < 300; y += 4)
                for (int x = 4; x < 476; x += 4)
                    if (!(clear && onHud(x + SpriteCache.offsetX, y + SpriteCache.offsetY)) && hit.test(x + SpriteCache.offsetX, y + SpriteCache.offsetY)) {
                        tap(x, y);
                        return;
                    }
            look(look);
        }
        throw new AssertionError("nothing to tap in the hotel");
    }

    /** Moves the view after look number n: up the floors, then back down and along them. */
    private void look(int n) {
        if (n < 6)
            swipe(240, 100, 240, 180);
        else if (n < 9)
            swipe(240, 220, 240, 60);
        else
            swipe(120, 160, 360, 160);
        frames(50);
    }

    /**
     * As tapWorld, once the view shows where hit(x, y) holds and a point there has no guest within
     * 40 px: a guest takes a tap before anything behind him, and guests walk.
     */
    void tapWorldClear(BiPredicate<Integer, Integer> hit) {
        BiPredicate<Integer, Integer> clear = (x, y) -> hit.test(x, y) && !WorldMap.hasMonsterAt(x - 40, y) && !WorldMap.hasMonsterAt(x, y)
                && !WorldMap.hasMonsterAt(x + 40, y);
        for (int look = 0; look < 12 && !inView(hit); look++)
            look(look);
        until(() -> inView(clear), 600);
        tapWorld(clear);
    }

    private static boolean inView(BiPredicate<Integer, Integer> hit) {
        for (int y = 40; y < 300; y += 4)
            for (int x = 4; x < 476; x += 4)
                if (!onHud(x + SpriteCache.offsetX, y + SpriteCache.offsetY) && hit.test(x + SpriteCache.offsetX, y + SpriteCache.offsetY))
                    return true;
        return false;
    }

    /** Taps the hotel world where hit(x, y) holds, whatever lies on top. */
    void tapWorldAny(BiPredicate<Integer, Integer> hit) {
        tapWorld(hit, false);
    }

    /** A walker (who tips when tapped) is at (x, y). */
    static boolean walkerAt(int x, int y) {
        app.geometry.Point view = (app.geometry.Point) get(WorldMap.class, null, "viewOffset");
        app.geom.Rect2 box = new app.geom.Rect2(view.x + x - 25, view.y + y - 25, view.x + x + 25, view.y + y + 25);
        for (int i = 0; i < EntryHolder.entries.getSize(); i++)
            if (((ScenePainter) EntryHolder.entries.get(i)).isVisibleIn(box))
                return true;
        return false;
    }

    static boolean onHud(int x, int y) {
        return walkerAt(x, y) || WorldMap.hasLargeObjectNear(x, y) || hud(x, y);
    }
}
