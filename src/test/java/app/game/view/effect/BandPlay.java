package app.game.view.effect;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.ServerResponse;
import app.ellatec.soap.GameState;
import app.minigame.IslandRun;
import app.render.TextureManager;
import app.render.cache.SpriteCache;
import app.tasks.QueuedObjectTask;
import app.ui.draw.ObjectList;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.TowerSprite;
import app.ui.widget.Widget;

/** The band as a player plays it: entered from the island's tile 12, then taps on its stage. */
final class BandPlay {
    final IslandRun run;

    BandPlay() throws Exception {
        run = new IslandRun();
        run.startGame(12);
        // the band loads, then shows its first-visit page
        run.until(() -> BridalixGame.boardActive && !ScreenManager.isEmpty(), 600);
        run.tapButton(99);
        run.until(ScreenManager::isEmpty, 100);
    }

    /**
     * Taps the first screen point whose scene point (screen + SpriteCache offset) passes the test,
     * dragging the view along the stage (sweeps right and left, a step up or down between them) until there is one.
     */
    void tap(BiPredicate<Integer, Integer> hit) {
        for (int move = 0; move < 16; move++) {
            for (int wait = 0; wait < 5; wait++, run.frames(10))
                for (int y = 4; y < 316; y += 4)
                    for (int x = 4; x < 476; x += 4)
                        if (hit.test(x + SpriteCache.offsetX, y + SpriteCache.offsetY)) {
                            run.input("tap:" + (x + 4) + "," + (y + 4));
                            return;
                        }
            // sweeps along the stage, first a step up, then steps down between them
            int toX = move % 4 == 3 ? 250 : move / 4 % 2 == 0 ? 100 : 400;
            int toY = move == 3 ? 280 : move % 4 == 3 ? 40 : 160;
            run.host.schedule(run.frame + ":down:250,160");
            for (int i = 1; i <= 10; i++)
                run.host.schedule((run.frame + i) + ":move:" + (250 + (toX - 250) * i / 10) + "," + (160 + (toY - 160) * i / 10));
            run.host.schedule((run.frame + 11) + ":up:" + toX + "," + toY);
            run.frames(40);
        }
        throw new AssertionError("nothing to tap");
    }

    /** Taps the middle of the leftmost widget of this kind on the top screen (a card, a slot). */
    void tapLeftmost(Class<?> kind) {
        tapLeftmost(kind, w -> true);
    }

    /** The same, among the widgets of this kind that pass the test. */
    void tapLeftmost(Class<?> kind, java.util.function.Predicate<Widget> test) {
        Widget found = null;
        for (Widget w : widgets((Widget) IslandRun.get(Screen.class, ScreenManager.peek(), "layout"), new ArrayList<Widget>()))
            if (kind.isInstance(w) && test.test(w) && (found == null || w.getAbsoluteX() < found.getAbsoluteX()))
                found = w;
        assertTrue("no " + kind.getSimpleName(), found != null);
        run.input("tap:" + (found.getAbsoluteX() + found.getWidth() / 2) + "," + (found.getAbsoluteY() + found.getHeight() / 2));
    }

    /** Taps the widget of this kind on the top screen that passes the test, at fx of its width. */
    void tapWidget(Class<?> kind, java.util.function.Predicate<Widget> test, float fx) {
        for (Widget w : widgets((Widget) IslandRun.get(Screen.class, ScreenManager.peek(), "layout"), new ArrayList<Widget>()))
            if (kind.isInstance(w) && test.test(w)) {
                run.input("tap:" + (w.getAbsoluteX() + (int) (w.getWidth() * fx)) + "," + (w.getAbsoluteY() + w.getHeight() / 2));
                return;
            }
        throw new AssertionError("no " + kind.getSimpleName());
    }

    /** Taps the button giving this result inside the widget of this kind (on the top screen) that passes the test. */
    void tapIn(Class<?> kind, java.util.function.Predicate<Widget> test, int result) {
        for (Widget w : widgets((Widget) IslandRun.get(Screen.class, ScreenManager.peek(), "layout"), new ArrayList<Widget>()))
            if (kind.isInstance(w) && test.test(w))
                for (Widget b : widgets(w, new ArrayList<Widget>())) {
                    int[] colors = (int[]) IslandRun.get(Widget.class, b, "colors");
                    if (colors != null && colors.length > 1 && colors[1] == result) {
                        // a sprite button is drawn around its position by the sprite's offset
                        int sprite = b instanceof TowerSprite ? (Integer) IslandRun.get(TowerSprite.class, b, "mainImage") : -1;
                        int x = b.getAbsoluteX() - (sprite < 0 ? 0 : TextureManager.getOffsetX(sprite)) + b.getWidth() / 2;
                        int y = b.getAbsoluteY() - (sprite < 0 ? 0 : TextureManager.getOffsetY(sprite)) + b.getHeight() / 2;
                        run.input("tap:" + x + "," + y);
                        return;
                    }
                }
        throw new AssertionError("no button " + result + " in a " + kind.getSimpleName());
    }

    /** The controller's state (BridalixGame.state). */
    static int state() {
        return (Integer) IslandRun.get(BridalixGame.class, null, "state");
    }

    private static List<Widget> widgets(Widget w, List<Widget> out) {
        out.add(w);
        ObjectList children = (ObjectList) IslandRun.get(Widget.class, w, "children");
        for (int i = 0; children != null && i < children.size(); i++)
            widgets((Widget) children.get(i), out);
        return out;
    }

    /** Runs frames until the requests the taps queued have been answered. */
    void settle() {
        run.until(CurrencyTracker::isQueueEmpty, 300);
    }

    private static Object await(QueuedObjectTask task) throws InterruptedException {
        task.start();
        for (int i = 0; i < 500 && !task.isFinished(); i++)
            Thread.sleep(10);
        return task.value;
    }

    /** The band as the server keeps it. */
    static GameState serverBand() throws Exception {
        return (GameState) await(ServiceConfig.popstarsService.createLoadEntitiesRequest(ServiceConfig.dataSet.sessionId));
    }

    /** The player's balances as the server keeps them. */
    static ServerResponse serverPlayer() throws Exception {
        return (ServerResponse) await(ServiceConfig.sbvService.loadWorld(ServiceConfig.dataSet.sessionId, 30));
    }
}
