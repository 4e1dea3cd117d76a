package app.game.battle;

import java.lang.reflect.Field;

import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.ServerResponse;
import app.frame.StateController;
import app.game.world.view.HudPanel;
import app.game.world.view.WorldMap;
import app.minigame.IslandRun;
import app.render.TextureManager;
import app.render.cache.SpriteCache;
import app.ui.draw.ObjectList;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Widget;
import host.Host;

/**
 * The own hotel as a player plays it, base of HotelRun and ScreenRun: the game under Host, signed
 * in and played into the hotel until it is in play (EventLog state 28) with no screen open. Taps go
 * through the Activity as a player's do. A subclass starts the server stand-in, then enter().
 */
public abstract class HotelPlay {
    public Host host;
    protected int frame;

    /** Starts the game against the running server stand-in and plays it into the hotel. */
    protected void enter() {
        start();
        toHotel();
    }

    /** Starts the game against the running server stand-in and closes the banner it shows first. */
    public void start() {
        host = new Host(System.out);
        // the server stand-in's banner at the start: its close button
        until(() -> Host.bannerClose() != null || StateController.state == StateController.STATE_GAME && state() >= 2, 3000);
        if (Host.bannerClose() != null)
            tap(Host.bannerClose()[0], Host.bannerClose()[1]);
    }

    /** Plays the started game on into the hotel until it is in play. */
    public void toHotel() {
        until(() -> StateController.state == StateController.STATE_GAME && state() >= 2, 3000);
        toPlay();
    }

    /** Closes with BACK each screen the hotel shows until it is in play. */
    public void toPlay() {
        for (int i = 0; i < 3000 && !(state() == 28 && ScreenManager.isEmpty()); i++) {
            if (!ScreenManager.isEmpty() && i % 10 == 0)
                key("BACK");
            else
                frames(1);
        }
        if (state() != 28 || !ScreenManager.isEmpty())
            throw new IllegalStateException("hotel not in play: state " + state() + " screen " + ScreenManager.peek());
    }

    /** Leaves the hotel by its exit button and the confirmation, out to the island (state 1). */
    public void toIsland() {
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

    public static int state() {
        return (Integer) get(EventLog.class, null, "state");
    }

    public static Object get(Class<?> type, Object owner, String name) {
        return IslandRun.get(type, owner, name);
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++, frame++)
            host.frame();
    }

    public void until(BooleanSupplier done, int max) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++)
            frames(1);
    }

    /** Runs frames until every queued server request has been answered. */
    public void settle() {
        frames(4);
        until(() -> CurrencyTracker.getQueueSize() == 0, 600);
        frames(4);
    }

    public void tap(int x, int y) {
        host.schedule(frame + ":tap:" + x + "," + y);
        frames(6);
    }

    public void key(String name) {
        host.schedule(frame + ":key:" + name);
        frames(4);
    }

    /** Taps the first point of the HUD where hit(x, y) holds (x, y as for tapWorld). */
    public void tapHud(BiPredicate<Integer, Integer> hit) {
        for (int y = 0; y < 320; y += 4)
            for (int x = 0; x < 480; x += 4)
                if (hit.test(x + SpriteCache.offsetX, y + SpriteCache.offsetY)) {
                    tap(x, y);
                    return;
                }
        throw new AssertionError("no such HUD button");
    }

    /** Types text (no spaces) into the open text prompt (the soft keyboard dialog) and presses OK, by Host's text item. */
    public void type(String text) {
        frames(2);
        host.schedule(frame + ":text:" + text);
        frames(5);
    }

    /** Presses the open text prompt's cancel, by Host's cancel item. */
    public void cancel() {
        frames(2);
        host.schedule(frame + ":cancel");
        frames(5);
    }

    /** The player's hotel as the server now holds it (a fresh LoadWorldV6). */
    public ServerResponse serverWorld() throws InterruptedException {
        return serverWorld(ServiceConfig.dataSet.sessionId);
    }

    public static ServerResponse serverWorld(String session) throws InterruptedException {
        return (ServerResponse) await(ServiceConfig.sbvService.loadWorld(session, 30)).value;
    }

    /** Runs a server request outside the game's queue and waits for its answer. */
    public static <T extends app.tasks.QueuedTask> T await(T task) throws InterruptedException {
        task.start();
        for (int i = 0; i < 1000 && !task.isFinished(); i++)
            Thread.sleep(10);
        return task;
    }

    /** The HUD's buttons and the walkway (the friends' door) are at (x, y). */
    public static boolean hud(int x, int y) {
        return HudPanel.hitTestDock(x, y) || HudPanel.hitTestCounter(x, y) || HudPanel.hitTestMenu(x, y) || HudPanel.hitTestOptional(x, y)
                || HudPanel.hitTestToggle(x, y) || HudPanel.hitTestLeft(x, y) || HudPanel.hitTestRight(x, y) || WorldMap.isWalkable(x, y);
    }

    /** Taps the widget of the top screen (or its dialog) whose release gives the result code. */
    public void tapButton(int code) {
        tapButton(code, 0);
    }

    /** A finger drawn across the screen from (x1, y1) to (x2, y2). */
    public void swipe(int x1, int y1, int x2, int y2) {
        StringBuilder b = new StringBuilder(frame + ":down:" + x1 + "," + y1);
        for (int i = 1; i <= 6; i++)
            b.append(" ").append(frame + i).append(":move:").append(x1 + (x2 - x1) * i / 6).append(",").append(y1 + (y2 - y1) * i / 6);
        b.append(" ").append(frame + 7).append(":up:").append(x2).append(",").append(y2);
        host.schedule(b.toString());
        frames(40);
    }

    /** Taps the nth (from 0) such widget. */
    public void tapButton(int code, int nth) {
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
