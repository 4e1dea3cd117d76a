package app.ui.screen2;

import java.util.function.BiPredicate;

import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.ServerResponse;
import app.game.battle.HotelPlay;
import app.game.world.view.HudPanel;
import app.render.cache.SpriteCache;
import app.ui.screen.ScreenManager;
import stub.server.GameServer;
import stub.server.ServerLog;

/**
 * The own hotel for the menu and social screen tests (app.game.battle.HotelPlay, as HotelRun): the
 * server stand-in in this process with each call logged (one server for the test class, as the
 * game builds its endpoints once per process), the game under Host, signed in and played into the
 * hotel until it is in play (EventLog state 28) with no screen open. Taps go through the Activity
 * as a player's do.
 */
final class ScreenRun extends HotelPlay {
    private static GameServer server;
    static ServerLog log;

    ScreenRun() throws Exception {
        if (server == null) {
            server = new GameServer();
            log = new ServerLog(server, false);
            server.start(0);
            System.setProperty("game.server", "http://127.0.0.1:" + server.port() + "/");
        }
        enter();
    }

    void stop() {
        while (!ScreenManager.isEmpty())
            ScreenManager.pop();
        host.finish();
    }

    static void stopServer() {
        System.clearProperty("game.server");
        server.stop();
        server = null;
    }

    /** Another player, signed in on the server; returns his session. */
    static String player(String name) throws InterruptedException {
        app.tasks.QueuedStringTask login = ServiceConfig.sbvService.getSessionId(name, "", "");
        await(login);
        return login.value;
    }

    static ServerResponse world(String session) throws InterruptedException {
        return serverWorld(session);
    }

    /**
     * Gives the game's player a name, e-mail and phone, here and on the server, as creating the
     * account does; the menu's social buttons ask for them.
     */
    static void completeProfile() throws InterruptedException {
        ServiceConfig.dataSet.user.userName = "Anna";
        ServiceConfig.dataSet.user.email = "anna@mail.example";
        ServiceConfig.dataSet.user.phone = "1234";
        await(ServiceConfig.sbvService.setPlayerName(ServiceConfig.dataSet.sessionId, "Anna"));
        await(ServiceConfig.sbvService.setPlayerData(ServiceConfig.dataSet.sessionId, "anna@mail.example", "1234"));
    }

    /** The hotel in play, a player (this name) who asks to be the game player's friend, the friends list open. */
    static ScreenRun openWithRequestFrom(String other) throws Exception {
        ScreenRun run = new ScreenRun();
        String session = player(other);
        await(ServiceConfig.sbvService.requestFriend(session, ServiceConfig.dataSet.userId));
        completeProfile();
        run.openMenu();
        run.tapButton(101);
        run.waitFor(LevelSelectScreen.class);
        run.until(() -> ServiceConfig.dataSet.friendRequests.length > 0, 300);
        run.frames(20);
        return run;
    }

    /** Drags the island until the game's tile is in view and taps it (after app.minigame.IslandRun). */
    void tapTile(int id) {
        for (int drag = 0; drag < 10; drag++) {
            app.sprite.AnimatedActor tile = ((app.sprite.AnimatedActor[]) get(app.game.view.TileBoard.class, null, "m_tiles"))[id];
            app.geom.Rect2 b = (app.geom.Rect2) get(app.sprite.AnimatedActor.class, tile, "bounds");
            app.geometry.Point hit = null;
            for (int r = 0; hit == null && r < Math.max(b.right - b.left, b.bottom - b.top); r += 4)
                for (int a = 0; hit == null && a < 16; a++) {
                    app.geometry.Point p = new app.geometry.Point((b.left + b.right) / 2 + (int) (r * Math.cos(a * Math.PI / 8)), (b.top + b.bottom) / 2 + (int) (r * Math.sin(a * Math.PI / 8)));
                    if (app.game.view.TileBoard.tileAt(p) == id)
                        hit = p;
                }
            int x = hit.x - app.game.view.GameState.cursor.x - SpriteCache.offsetX;
            int y = hit.y - app.game.view.GameState.cursor.y - SpriteCache.offsetY;
            if (x > 40 && x < 440 && y > 60 && y < 280) {
                tap(x, y);
                return;
            }
            int dx = Math.max(-150, Math.min(150, x - 240));
            int dy = Math.max(-100, Math.min(100, y - 170));
            host.schedule(frame + ":down:240,160 " + (frame + 2) + ":move:" + (240 - dx / 2) + "," + (160 - dy / 2) + " "
                    + (frame + 4) + ":move:" + (240 - dx) + "," + (160 - dy) + " " + (frame + 6) + ":up:" + (240 - dx) + "," + (160 - dy));
            frames(60);
        }
        throw new AssertionError("tile " + id + " not in view");
    }

    /** Runs frames until the top screen is of this class. */
    void waitFor(Class<?> screen) {
        until(() -> screen.isInstance(ScreenManager.peek()), 600);
        if (!screen.isInstance(ScreenManager.peek()))
            throw new AssertionError("top screen " + ScreenManager.peek() + ", not " + screen.getSimpleName());
        frames(20);
    }

    /** Opens the main menu from the hotel's HUD button. */
    void openMenu() {
        // a notice the hotel shows meanwhile (a new message, a reward) is closed first
        for (int i = 0; i < 3 && !(ScreenManager.peek() instanceof MainMenuScreen); i++) {
            toPlay();
            tapHud(HudPanel::hitTestToggle);
            until(() -> ScreenManager.peek() instanceof MainMenuScreen, 200);
        }
        waitFor(MainMenuScreen.class);
    }

    /** Taps the hotel world where hit(x, y) holds, x and y as EventLog.handleTouchAt gets them (the screen's plus SpriteCache's offset). */
    void tapWorld(BiPredicate<Integer, Integer> hit) {
        // looks at the lobby first, then drags the view down floor by floor, as a player looks up
        for (int look = 0; look < 12; look++) {
            for (int y = 40; y < 300; y += 4)
                for (int x = 4; x < 476; x += 4)
                    if (!hud(x + SpriteCache.offsetX, y + SpriteCache.offsetY) && hit.test(x + SpriteCache.offsetX, y + SpriteCache.offsetY)) {
                        tap(x, y);
                        return;
                    }
            host.schedule(frame + ":down:240,100 " + (frame + 1) + ":move:240,140 " + (frame + 2) + ":move:240,180 "
                    + (frame + 3) + ":up:240,180");
            frames(90);
        }
        throw new AssertionError("nothing to tap in the hotel");
    }
}
