/*
 * Plays the untimed viewpoint level under Robolectric through IslandRun, reading LevelScreen's,
 * Spawner's and AnimatedActor's private fields by reflection. Screen and world points convert by
 * the SpriteCache offset plus GameState.cursor: screen = world - offset - cursor. One thing is
 * first tapped away from the middle of the view, so that the tap is what finds it; the rest are
 * scrolled into view and tapped unless scrolling already revealed them. The test ends with the
 * island state back and exactly one report.
 */
package a.a.a.d.j.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import a.a.a.d.j.game.hud.GameState;
import a.a.a.d.j.game.hud.Spawner;
import a.a.a.d.j.game.level.LevelScreen;
import app.frame.StateController;
import app.geometry.Point;
import app.minigame.IslandRun;
import app.render.cache.SpriteCache;
import app.sprite.AnimatedActor;
import host.Host;
import host.ShadowGLES10;

/**
 * The viewpoint search (island tile 1, a/a/a/d/j/game/GameView with level/LevelScreen): things are
 * hidden on a scrolling view; each one tapped, or scrolled under the middle of the view, is found
 * once; all found wins 200.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class ViewpointTest {
    private IslandRun run;

    /**
     * Runs whether the test passed or failed; run is null when the test failed before creating it.
     */
    @After
    public void stop() {
        if (run != null)
            run.stop();
    }

    private static int state() {
        return (Integer) IslandRun.get(LevelScreen.class, null, "state");
    }

    private static int found() {
        return (Integer) IslandRun.get(LevelScreen.class, null, "foundCount");
    }

    /** The screen point over hidden thing i, or null when it is out of view. */
    private static Point onScreen(int i) {
        // Scans the 480x320 view on a 4-pixel grid, 8 pixels in from each edge, turning each
        // screen point into a world point for Spawner.findHit; the first hit in row order wins.
        for (int y = 8; y < 312; y += 4)
            for (int x = 8; x < 472; x += 4)
                if (Spawner.findHit(new Point(x + SpriteCache.offsetX + GameState.cursor.x, y + SpriteCache.offsetY + GameState.cursor.y)) == i)
                    return new Point(x, y);
        return null;
    }

    /** Drags the view from its middle by dx, dy in three steps and lets it settle. */
    private void drag(int dx, int dy) {
        // Down at the middle on this frame, halfway at +6, the full offset at +12, up at +18; dx =
        // 120, dy = -80 moves to 300,120, then 360,80.
        run.host.schedule(run.frame + ":down:240,160 " + (run.frame + 6) + ":move:" + (240 + dx / 2) + "," + (160 + dy / 2) + " "
                + (run.frame + 12) + ":move:" + (240 + dx) + "," + (160 + dy) + " " + (run.frame + 18) + ":up:" + (240 + dx) + "," + (160 + dy));
        // 40 frames cover the 18-frame gesture and leave time for the view to settle.
        run.frames(40);
    }

    /** Drags the middle of a thing to 120,100, away from the middle of the view, and taps it there. */
    private void tapOneAtItsMiddle(AnimatedActor[] things) {
        for (int i = 0; i < things.length; i++) {
            Point world = (Point) IslandRun.get(AnimatedActor.class, things[i], "worldPos");
            for (int drag = 0; drag < 20; drag++) {
                // The thing's screen x minus 120, negated and clamped to one drag of 120; at
                // screen x 200, dx = -80, which brings it to 120.
                int dx = Math.max(-120, Math.min(120, 120 - (world.x - SpriteCache.offsetX - GameState.cursor.x)));
                int dy = Math.max(-80, Math.min(80, 100 - (world.y - SpriteCache.offsetY - GameState.cursor.y)));
                if (dx == 0 && dy == 0)
                    break;
                drag(dx, dy);
            }
            int x = world.x - SpriteCache.offsetX - GameState.cursor.x;
            int y = world.y - SpriteCache.offsetY - GameState.cursor.y;
            // Skips a thing that a drag already revealed, or that 20 drags left within 8 pixels of
            // the view's edge.
            if (((boolean[]) IslandRun.get(LevelScreen.class, null, "revealed"))[i] || x < 8 || x >= 472 || y < 8 || y >= 312)
                continue;
            int before = found();
            run.tap(x, y);
            assertEquals(before + 1, found());
            assertTrue(((boolean[]) IslandRun.get(LevelScreen.class, null, "revealed"))[i]);
            return;
        }
        throw new AssertionError("no thing could be brought into view");
    }

    @Test
    public void everyHiddenThingFoundWinsWithTheScoreReportedAndTheIslandShown() throws Exception {
        run = new IslandRun();
        run.startGame(1);
        run.pick(0);
        // IslandRun.until bounds the wait with 1500.
        run.until(() -> state() == 1, 1500);
        int hidden = (Integer) IslandRun.get(LevelScreen.class, null, "targetCount");
        AnimatedActor[] things = (AnimatedActor[]) IslandRun.get(Spawner.class, null, "spawnSprites");
        assertEquals(hidden, things.length);
        // Done first, so that at least one thing is found by a tap rather than by scrolling.
        tapOneAtItsMiddle(things);
        for (int i = 0; i < hidden; i++) {
            if (((boolean[]) IslandRun.get(LevelScreen.class, null, "revealed"))[i])
                continue;
            // drags the view towards the thing until it shows, then taps it
            Point p = onScreen(i);
            for (int drag = 0; p == null && drag < 20; drag++) {
                Point world = (Point) IslandRun.get(AnimatedActor.class, things[i], "worldPos");
                // 320,192 past the cursor is the world point under the middle of the view; a thing
                // at cursor + 500,192 gives dx = 120 and drag(-120, 0).
                int dx = Math.max(-120, Math.min(120, world.x - GameState.cursor.x - 320));
                int dy = Math.max(-80, Math.min(80, world.y - GameState.cursor.y - 192));
                drag(-dx, -dy);
                p = onScreen(i);
            }
            // A drag may have brought the thing under the middle and revealed it; then there is
            // nothing to tap.
            if (!((boolean[]) IslandRun.get(LevelScreen.class, null, "revealed"))[i]) {
                int before = found();
                run.tap(p.x, p.y);
                assertEquals(before + 1, found());
                // a thing counts once
                run.tap(p.x, p.y);
                assertEquals(before + 1, found());
            }
        }
        assertEquals(hidden, found());
        run.until(() -> StateController.state == StateController.STATE_ISLAND, 3000);
        // Exactly one report, so the win is reported only once.
        assertEquals(1, run.reportList().size());
        String report = run.reportList().get(0);
        assertTrue(report, report.contains("minigameId=1"));
        assertTrue(report, report.contains("wonAmount=200"));
    }
}
