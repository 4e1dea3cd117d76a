package app.ui.screen2;

import java.lang.reflect.Field;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.ServerResponse;
import app.tasks.QueuedObjectTask;
import app.frame.StateController;
import app.game.battle.EventLog;
import app.game.world.view.HudPanel;
import app.game.world.view.WorldMap;
import app.render.TextureManager;
import app.render.cache.SpriteCache;
import app.ui.draw.ObjectList;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Widget;
import host.Host;
import stub.server.GameServer;
import stub.server.ServerLog;

/**
 * The own hotel for the menu and social screen tests (after app.game.battle.HotelRun): the server
 * stand-in in this process with each call logged (one server for the test class, as the game
 * builds its endpoints once per process), the game under Host, signed in and played into the
 * hotel until it is in play (EventLog state 28) with no screen open. Taps go through the Activity
 * as a player's do.
 */
final class ScreenRun {
    private static GameServer server;
    static ServerLog log;
    final Host host;
    private int frame;

    ScreenRun() throws Exception {
        if (server == null) {
            server = new GameServer();
            log = new ServerLog(server, false);
            server.start(0);
            System.setProperty("game.server", "http://127.0.0.1:" + server.port() + "/");
        }
        host = new Host(System.out);
        until(() -> StateController.state == StateController.STATE_GAME && state() >= 2, 3000);
        toPlay();
    }

    /** Closes with BACK each screen the hotel shows until it is in play. */
    void toPlay() {
        for (int i = 0; i < 3000 && !(state() == 28 && ScreenManager.isEmpty()); i++) {
            if (!ScreenManager.isEmpty() && i % 10 == 0)
                key("BACK");
            else
                frames(1);
        }
        if (state() != 28 || !ScreenManager.isEmpty())
            throw new IllegalStateException("hotel not in play: state " + state() + " screen " + ScreenManager.peek());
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

    static void await(app.tasks.QueuedTask task) throws InterruptedException {
        task.start();
        for (int i = 0; i < 1000 && !task.isRunning(); i++)
            Thread.sleep(10);
    }

    /** Another player, signed in on the server; returns his session. */
    static String player(String name) throws InterruptedException {
        app.tasks.QueuedStringTask login = ServiceConfig.sbvService.getSessionId(name, "", "");
        await(login);
        return login.value;
    }

    static ServerResponse world(String session) throws InterruptedException {
        QueuedObjectTask world = ServiceConfig.sbvService.loadWorld(session, 30);
        await(world);
        return (ServerResponse) world.value;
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

    /** Leaves the hotel by its exit button and the confirmation, out to the island (state 1). */
    void toIsland() {
        frames(20);
        tap(454, 3);
        frames(20);
        tap(300, 242);
        until(() -> StateController.state == StateController.STATE_ISLAND, 300);
        until(() -> !ScreenManager.isEmpty(), 300);
        // the island's story page on the first visit
        for (int i = 0; i < 5 && !ScreenManager.isEmpty(); i++) {
            frames(20);
            key("BACK");
            until(ScreenManager::isEmpty, 100);
        }
        frames(30);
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

    static int state() {
        return (Integer) get(EventLog.class, null, "state");
    }

    static Object get(Class<?> type, Object owner, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    void frames(int n) {
        for (int i = 0; i < n; i++, frame++)
            host.frame();
    }

    void until(BooleanSupplier done, int max) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++)
            frames(1);
    }

    /** Runs frames until every queued server request has been answered. */
    void settle() {
        frames(4);
        until(() -> CurrencyTracker.getQueueSize() == 0, 600);
        frames(4);
    }

    void tap(int x, int y) {
        host.schedule(frame + ":tap:" + x + "," + y);
        frames(6);
    }

    void key(String name) {
        host.schedule(frame + ":key:" + name);
        frames(4);
    }

    /** Taps the hotel world where hit(x, y) holds, x and y as EventLog.handleTouchAt gets them (the screen's plus SpriteCache's offset). */
    void tapWorld(BiPredicate<Integer, Integer> hit) {
        // looks at the lobby first, then drags the view down floor by floor, as a player looks up
        for (int look = 0; look < 12; look++) {
            for (int y = 40; y < 300; y += 4)
                for (int x = 4; x < 476; x += 4)
                    if (!onHud(x + SpriteCache.offsetX, y + SpriteCache.offsetY) && hit.test(x + SpriteCache.offsetX, y + SpriteCache.offsetY)) {
                        tap(x, y);
                        return;
                    }
            host.schedule(frame + ":down:240,100 " + (frame + 1) + ":move:240,140 " + (frame + 2) + ":move:240,180 "
                    + (frame + 3) + ":up:240,180");
            frames(90);
        }
        throw new AssertionError("nothing to tap in the hotel");
    }

    /** Taps the first point of the HUD where hit(x, y) holds (x, y as for tapWorld). */
    void tapHud(BiPredicate<Integer, Integer> hit) {
        for (int y = 0; y < 320; y += 4)
            for (int x = 0; x < 480; x += 4)
                if (hit.test(x + SpriteCache.offsetX, y + SpriteCache.offsetY)) {
                    tap(x, y);
                    return;
                }
        throw new AssertionError("no such HUD button");
    }

    /** Types text into the open text prompt (the soft keyboard dialog) and presses OK. */
    void type(String text) {
        frames(2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing())
            throw new AssertionError("no text prompt open");
        ((EditText) Shadows.shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames(4);
    }

    /** The player's hotel as the server now holds it (a fresh LoadWorldV6). */
    ServerResponse serverWorld() throws InterruptedException {
        QueuedObjectTask world = ServiceConfig.sbvService.loadWorld(ServiceConfig.dataSet.sessionId, 30);
        world.start();
        for (int i = 0; i < 1000 && !world.isRunning(); i++)
            Thread.sleep(10);
        return (ServerResponse) world.value;
    }

    static boolean onHud(int x, int y) {
        return HudPanel.hitTestDock(x, y) || HudPanel.hitTestCounter(x, y) || HudPanel.hitTestMenu(x, y) || HudPanel.hitTestOptional(x, y)
                || HudPanel.hitTestToggle(x, y) || HudPanel.hitTestLeft(x, y) || HudPanel.hitTestRight(x, y) || WorldMap.isWalkable(x, y);
    }

    /** Taps the widget of the top screen (or its dialog) whose release gives the result code. */
    void tapButton(int code) {
        tapButton(code, 0);
    }

    /** A finger drawn across the screen from (x1, y1) to (x2, y2). */
    void swipe(int x1, int y1, int x2, int y2) {
        StringBuilder b = new StringBuilder(frame + ":down:" + x1 + "," + y1);
        for (int i = 1; i <= 6; i++)
            b.append(" ").append(frame + i).append(":move:").append(x1 + (x2 - x1) * i / 6).append(",").append(y1 + (y2 - y1) * i / 6);
        b.append(" ").append(frame + 7).append(":up:").append(x2).append(",").append(y2);
        host.schedule(b.toString());
        frames(40);
    }

    /** Taps the nth (from 0) such widget. */
    void tapButton(int code, int nth) {
        // a new screen takes input once it has slid in
        until(() -> get(ScreenManager.class, null, "topScreen") == null, 100);
        Screen top = ScreenManager.peek();
        Object dialog = get(Screen.class, top, "dialog");
        java.util.List<Widget> found = new java.util.ArrayList<>();
        find((Widget) (dialog != null ? get(dialog.getClass(), dialog, "axis") : get(Screen.class, top, "layout")), code, found);
        // the ones on the screen, in the order the screen holds them
        for (Widget w : found) {
            int sprite = spriteOf(w);
            int x = w.getAbsoluteX() - (sprite < 0 ? w.getOffsetWidth() : TextureManager.getOffsetX(sprite)) + w.getWidth() / 2;
            int y = w.getAbsoluteY() - (sprite < 0 ? w.getOffsetHeight() : TextureManager.getOffsetY(sprite)) + w.getHeight() / 2;
            if (x < 0 || x >= 480 || y < 0 || y >= 320 || nth-- > 0)
                continue;
            tap(x, y);
            frames(10);
            return;
        }
        throw new AssertionError("no button " + code + " on " + top.getClass().getSimpleName());
    }

    private static int spriteOf(Widget w) {
        for (Class<?> c = w.getClass(); c != Widget.class; c = c.getSuperclass())
            for (String name : new String[] {"mainImage", "idleImageB", "iconId"})
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.getInt(w);
                } catch (ReflectiveOperationException e) {
                    // not this one
                }
        return -1;
    }

    private static void find(Widget w, int code, java.util.List<Widget> found) {
        if (w == null)
            return;
        int[] colors = (int[]) get(Widget.class, w, "colors");
        if (colors != null && colors.length > 1 && colors[1] == code && (Boolean) get(Widget.class, w, "visible"))
            found.add(w);
        Object children = get(Widget.class, w, "children");
        if (children != null) {
            ObjectList list = (ObjectList) children;
            for (int i = 0; i < list.size(); i++)
                find((Widget) list.get(i), code, found);
        }
    }
}
