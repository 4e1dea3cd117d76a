package app.minigame;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.ServerResponse;
import app.geom.Rect2;
import app.geometry.Point;
import app.render.cache.SpriteCache;
import app.sprite.AnimatedActor;
import app.tasks.QueuedObjectTask;
import app.ui.draw.ObjectList;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.SimpleButton;
import app.ui.widget.Widget;

/**
 * An area of the island (the zoo, the horse ranch) as a player plays it: entered from its island
 * tile, then taps on its scene. A subclass names the area's view, roamers and HUD.
 */
public abstract class AreaPlay {
    public final IslandRun run;

    /** Enters the area from the island's tile and closes its first-visit page once loaded. */
    protected AreaPlay(int tile, BooleanSupplier loaded) throws Exception {
        run = new IslandRun();
        run.startGame(tile);
        // the area loads, then shows its first-visit page
        run.until(() -> loaded.getAsBoolean() && !ScreenManager.isEmpty(), 600);
        run.tapButton(99);
        run.until(ScreenManager::isEmpty, 100);
    }

    /** Where the view of the scene stands. */
    protected abstract Point view();

    /** What roams the scene and pays crowns when tapped. */
    protected abstract app.collections.ObjectList roamers();

    /** The sprite of one of roamers(). */
    protected abstract AnimatedActor sprite(Object roamer);

    /** The roamer at this scene point, or null. */
    protected abstract Object roamerAt(int x, int y);

    /** HUD buttons take a tap before the scene does. */
    protected abstract boolean hud(int x, int y);

    /**
     * Taps a roamer as a player does: brings one into view, waits until the view stands still,
     * re-reads where the roamer is and taps its middle; again until one is caught (it pays
     * crowns).
     */
    protected void tapRoamer(String what) {
        int crowns = ServiceConfig.dataSet.currentCrowns;
        for (int tries = 0; crowns == ServiceConfig.dataSet.currentCrowns; tries++) {
            assertTrue("no " + what + " caught", tries < 20);
            run.until(() -> roamer() != null, 300);
            // the view glides on after a drag: wait until it has stood still for a few frames
            int[] last = {0, 0, 0};
            run.until(() -> {
                last[2] = last[0] == view().x && last[1] == view().y ? last[2] + 1 : 0;
                last[0] = view().x;
                last[1] = view().y;
                return last[2] >= 3;
            }, 300);
            Point view = view();
            Rect2 b = (Rect2) IslandRun.get(AnimatedActor.class, roamer(), "bounds");
            int x = (b.left + b.right) / 2 - view.x - SpriteCache.offsetX;
            int y = (b.top + b.bottom) / 2 - view.y - SpriteCache.offsetY;
            if (x < 8 || x > 472 || y < 8 || y > 312 || hud(x + SpriteCache.offsetX, y + SpriteCache.offsetY)) {
                drag(Math.max(-150, Math.min(150, 240 - x)), Math.max(-150, Math.min(150, 160 - y)));
                continue;
            }
            run.tap(x, y);
            for (int i = 0; i < 30 && crowns == ServiceConfig.dataSet.currentCrowns; i++)
                run.frames(1);
            // a tap beside it lands on what lies beneath: a page it opens is closed
            for (int i = 0; i < 5 && !ScreenManager.isEmpty(); i++)
                run.input("key:BACK");
        }
    }

    /** The sprite of the first roamer that has not been tapped. */
    private AnimatedActor roamer() {
        app.collections.ObjectList roamers = roamers();
        for (int i = 0; i < roamers.getSize(); i++)
            if (sprite(roamers.get(i)).frameSetIndex == 0)
                return sprite(roamers.get(i));
        return null;
    }

    /**
     * Taps the first screen point whose scene point (screen + SpriteCache offset) passes the test,
     * dragging the view along the area (right, then back left) until there is one.
     */
    public void tap(BiPredicate<Integer, Integer> hit) {
        for (int move = 0; move < 24; move++) {
            for (int wait = 0; wait < 5; wait++, run.frames(10))
                for (int y = 4; y < 316; y += 4)
                    for (int x = 4; x < 476; x += 4)
                        if (hit.test(x + SpriteCache.offsetX, y + SpriteCache.offsetY) && !hud(x + SpriteCache.offsetX, y + SpriteCache.offsetY)
                                && roamerAt(x + SpriteCache.offsetX, y + SpriteCache.offsetY) == null) {
                            run.input("tap:" + (x + 4) + "," + (y + 4));
                            return;
                        }
            drag(move < 10 ? -150 : 150, 0);
        }
        throw new AssertionError("nothing to tap");
    }

    /** A finger drag over the scene by dx, dy screen pixels, which moves the view the other way. */
    public void drag(int dx, int dy) {
        run.host.schedule(run.frame + ":down:240,160");
        for (int i = 1; i <= 10; i++)
            run.host.schedule((run.frame + i) + ":move:" + (240 + dx * i / 10) + "," + (160 + dy * i / 10));
        run.host.schedule((run.frame + 11) + ":up:" + (240 + dx) + "," + (160 + dy));
        run.frames(40);
    }

    /** Taps the middle of the leftmost widget of this kind on the top screen (a card, a slot). */
    public void tapLeftmost(Class<?> kind) {
        tapLeftmost(kind, w -> true);
    }

    /** The same, among the widgets of this kind that pass the test. */
    public void tapLeftmost(Class<?> kind, java.util.function.Predicate<Widget> test) {
        Widget found = null;
        for (Widget w : widgets((Widget) IslandRun.get(Screen.class, ScreenManager.peek(), "layout"), new ArrayList<Widget>()))
            if (kind.isInstance(w) && test.test(w) && (found == null || w.getAbsoluteX() < found.getAbsoluteX()))
                found = w;
        assertTrue("no " + kind.getSimpleName(), found != null);
        // a card answers through its button
        for (Widget w : widgets(found, new ArrayList<Widget>()))
            if (w instanceof SimpleButton) {
                found = w;
                break;
            }
        run.input("tap:" + (found.getAbsoluteX() + found.getWidth() / 2) + "," + (found.getAbsoluteY() + found.getHeight() / 2));
    }

    private static List<Widget> widgets(Widget w, List<Widget> out) {
        out.add(w);
        ObjectList children = (ObjectList) IslandRun.get(Widget.class, w, "children");
        for (int i = 0; children != null && i < children.size(); i++)
            widgets((Widget) children.get(i), out);
        return out;
    }

    /** Runs frames until the requests the taps queued have been answered. */
    public void settle() {
        run.until(CurrencyTracker::isQueueEmpty, 300);
    }

    protected static Object await(QueuedObjectTask task) throws InterruptedException {
        task.start();
        for (int i = 0; i < 500 && !task.isFinished(); i++)
            Thread.sleep(10);
        return task.value;
    }

    /** The player's balances as the server keeps them. */
    public static ServerResponse serverPlayer() throws Exception {
        return (ServerResponse) await(ServiceConfig.sbvService.loadWorld(ServiceConfig.dataSet.sessionId, 30));
    }
}
