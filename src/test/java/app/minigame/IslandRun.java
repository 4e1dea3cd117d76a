package app.minigame;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import app.display.handlers.IslandScene;
import app.frame.StateController;
import app.game.view.GameState;
import app.game.view.TileBoard;
import app.geom.Rect2;
import app.geometry.Point;
import app.render.TextureManager;
import app.render.cache.SpriteCache;
import app.sprite.AnimatedActor;
import app.ui.draw.ObjectList;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Widget;
import app.view.camera.Viewport;
import host.Host;
import stub.server.GameServer;
import stub.server.ServerLog;

/**
 * For the minigame tests: the server stand-in in this process (every game unlocked, each call
 * logged), the game under Host signed in, through the own hotel out to the island (state 1), where
 * a game starts as a player starts it: a tap on its tile, then a tap on a difficulty. Taps are
 * given in screen pixels (the game's coordinates less SpriteCache.offsetX and offsetY).
 */
public final class IslandRun {
    public final GameServer server = new GameServer();
    public final ServerLog log = new ServerLog(server, true);
    public final Host host;
    public int frame;

    public IslandRun() throws Exception {
        this(false);
    }

    /** As IslandRun(), but with storyOpen the island's first-visit story page is left open. */
    public IslandRun(boolean storyOpen) throws Exception {
        server.start(0);
        System.setProperty("game.server", "http://127.0.0.1:" + server.port() + "/");
        host = new Host(System.out);
        // the server stand-in's banner at the start: its close button
        until(() -> Host.bannerClose() != null || StateController.state == StateController.STATE_GAME, 1500);
        if (Host.bannerClose() != null)
            tap(Host.bannerClose()[0], Host.bannerClose()[1]);
        until(() -> StateController.state == StateController.STATE_GAME, 1500);
        // The hotel's story page, then its exit button and the confirmation lead to the island.
        until(() -> !ScreenManager.isEmpty(), 300);
        input("key:BACK");
        until(ScreenManager::isEmpty, 300);
        input("tap:454,3");
        input("tap:300,242");
        until(() -> StateController.state == StateController.STATE_ISLAND, 300);
        until(() -> !ScreenManager.isEmpty(), 300);
        if (storyOpen)
            return;
        input("key:BACK");
        until(ScreenManager::isEmpty, 300);
    }

    /** Drags the island until the game's tile is in view, taps it and waits for the game's scene. */
    public void startGame(int id) {
        tapTile(id);
        until(() -> StateController.state == StateController.STATE_GAME && StateController.level == id, 600);
    }

    /** Drags the island until the game's tile is in view and taps it. */
    public void tapTile(int id) {
        // the island takes taps once it has faded in; a page it opens (news) is closed with BACK
        for (int i = 0; i < 600 && !((Integer) get(IslandScene.class, null, "state") == 2 && ScreenManager.isEmpty()); i++) {
            if (!ScreenManager.isEmpty() && i % 30 == 29)
                input("key:BACK");
            else
                frames(1);
        }
        for (int drag = 0; drag < 10; drag++) {
            // the point of the tile nearest its centre that no tile before it in index order covers
            AnimatedActor tile = ((AnimatedActor[]) get(TileBoard.class, null, "m_tiles"))[id];
            Rect2 b = (Rect2) get(AnimatedActor.class, tile, "bounds");
            Point hit = null;
            for (int r = 0; hit == null && r < Math.max(b.right - b.left, b.bottom - b.top); r += 4)
                for (int a = 0; hit == null && a < 16; a++) {
                    Point p = new Point((b.left + b.right) / 2 + (int) (r * Math.cos(a * Math.PI / 8)), (b.top + b.bottom) / 2 + (int) (r * Math.sin(a * Math.PI / 8)));
                    if (TileBoard.tileAt(p) == id)
                        hit = p;
                }
            int x = hit.x - GameState.cursor.x - SpriteCache.offsetX;
            int y = hit.y - GameState.cursor.y - SpriteCache.offsetY;
            if (x > 40 && x < 440 && y > 60 && y < 280) {
                input("tap:" + x + "," + y);
                break;
            }
            int dx = Math.max(-150, Math.min(150, x - 240));
            int dy = Math.max(-100, Math.min(100, y - 170));
            host.schedule(frame + ":down:240,160 " + (frame + 2) + ":move:" + (240 - dx / 2) + "," + (160 - dy / 2) + " "
                    + (frame + 4) + ":move:" + (240 - dx) + "," + (160 - dy) + " " + (frame + 6) + ":up:" + (240 - dx) + "," + (160 - dy));
            frames(60);
        }
    }

    /** Taps difficulty choice 0, 1 or 2 of the pick screen once the choices have come in. */
    public void pick(int choice) {
        until(() -> get(PuzzleMinigame.class, null, "stage").equals(1), 300);
        Viewport viewport = ((Viewport[]) get(PuzzleMinigame.class, null, "animators"))[choice];
        Rect2 b = (Rect2) get(Viewport.class, viewport, "bounds");
        // the choices ease in from below the screen
        for (int last = Integer.MIN_VALUE; last != b.top; frames(5))
            last = b.top;
        input("tap:" + ((b.left + b.right) / 2 - SpriteCache.offsetX) + "," + ((b.top + b.bottom) / 2 - SpriteCache.offsetY));
    }

    /**
     * The distinct PlayedMinigame2 calls, once the first has reached the stand-in (reports go out
     * on a thread of their own). A finished game sends its end event again on each tick that
     * MinigameManager advances it while sequenced requests are pending, so one game may report
     * the same result more than once.
     */
    public List<String> reportList() {
        until(() -> !log.of("PlayedMinigame2").isEmpty(), 300);
        return new ArrayList<String>(new LinkedHashSet<String>(log.of("PlayedMinigame2")));
    }

    public String reports() {
        return reportList().toString();
    }

    /** The game that MinigameManager runs. */
    public static Object game() {
        return get(MinigameManager.class, null, "game");
    }

    public static Object get(Class<?> type, Object owner, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++, frame++)
            host.frame();
    }

    /** Runs the frames that move the game's clock (and, as frames are paced, the server's) on by millis. */
    public void pass(long millis) {
        frames((int) (millis / Host.FRAME_MS) + 1);
    }

    /** Runs frames until the condition holds, at most max; fails if it does not. */
    public void until(BooleanSupplier done, int max) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++)
            frames(1);
        assertTrue(done.getAsBoolean());
    }

    /** Gives the scene time to settle, then delivers the input (see Host.schedule) and runs 10 frames. */
    public void input(String item) {
        frames(20);
        host.schedule(frame + ":" + item);
        frames(10);
    }

    /** Holds the key (KeyEvent.KEYCODE_NAME) down for the given frames, then lets it go. */
    public void hold(String name, int frames) {
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
        long now = SystemClock.uptimeMillis();
        host.activity().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        frames(frames);
        now = SystemClock.uptimeMillis();
        host.activity().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
        frames(2);
    }

    public void tap(int x, int y) {
        host.schedule(frame + ":tap:" + x + "," + y);
        frames(6);
    }

    /** Taps the middle of the screen points whose game points (screen + SpriteCache's offset) pass hit. */
    public void tapWhere(Predicate<Point> hit) {
        int[] at = pointWhere(hit);
        tap(at[0], at[1]);
    }

    /** The middle {x, y} of the screen points whose game points pass hit. */
    public static int[] pointWhere(Predicate<Point> hit) {
        int left = 480, top = 320, right = -1, bottom = -1;
        for (int y = 2; y < 320; y += 2)
            for (int x = 2; x < 480; x += 2)
                if (hit.test(new Point(x + SpriteCache.offsetX, y + SpriteCache.offsetY))) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
        if (right < 0)
            throw new AssertionError("nothing to tap");
        return new int[] {(left + right) / 2, (top + bottom) / 2};
    }

    /** Taps the widget of the top screen (or its dialog) whose release gives the result code. */
    public void tapButton(int result) {
        // a new screen takes input once it has slid in
        until(() -> get(ScreenManager.class, null, "topScreen") == null, 100);
        Screen top = ScreenManager.peek();
        Object dialog = get(Screen.class, top, "dialog");
        Widget w = find((Widget) (dialog != null ? get(dialog.getClass(), dialog, "axis") : get(Screen.class, top, "layout")), result);
        if (w == null)
            throw new AssertionError("no button " + result + " on " + top.getClass().getSimpleName());
        int sprite = spriteOf(w);
        int x = w.getAbsoluteX() - (sprite < 0 ? w.getOffsetWidth() : TextureManager.getOffsetX(sprite)) + w.getWidth() / 2;
        int y = w.getAbsoluteY() - (sprite < 0 ? w.getOffsetHeight() : TextureManager.getOffsetY(sprite)) + w.getHeight() / 2;
        tap(x, y);
        frames(10);
    }

    private static int spriteOf(Widget w) {
        for (Class<?> c = w.getClass(); c != Widget.class; c = c.getSuperclass())
            for (String name : new String[] {"mainImage", "idleImageB", "iconId"})
                try {
                    return ((Integer) get(c, w, name)).intValue();
                } catch (IllegalStateException e) {
                    // not this one
                }
        return -1;
    }

    private static Widget find(Widget w, int result) {
        if (w == null)
            return null;
        int[] colors = (int[]) get(Widget.class, w, "colors");
        if (colors != null && colors.length > 1 && colors[1] == result && (Boolean) get(Widget.class, w, "visible"))
            return w;
        ObjectList children = (ObjectList) get(Widget.class, w, "children");
        for (int i = children == null ? -1 : children.size() - 1; i >= 0; i--) {
            Widget found = find((Widget) children.get(i), result);
            if (found != null)
                return found;
        }
        return null;
    }

    public void stop() {
        host.finish();
        System.clearProperty("game.server");
        server.stop();
    }
}
