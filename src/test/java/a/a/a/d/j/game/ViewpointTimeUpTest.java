package a.a.a.d.j.game;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import a.a.a.d.j.game.hud.GameState;
import a.a.a.d.j.game.hud.Spawner;
import a.a.a.d.j.game.level.LevelScreen;
import app.collections.ObjectList;
import app.currency.tracking.HudCounters;
import app.geometry.Point;
import app.minigame.IslandRun;
import app.sprite.AnimatedActor;
import host.Host;
import host.ShadowGLES10;

/**
 * The viewpoint search's timed level (ViewpointTest plays the untimed one) as its time runs out. In
 * a class of its own: a second IslandRun in one process does not start from a new game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class ViewpointTimeUpTest {
    private IslandRun run;

    @After
    public void stop() {
        if (run != null)
            run.stop();
    }

    private static void set(String name, Object value) throws Exception {
        Field f = LevelScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Test
    public void theLastThingFoundAsTheTimeRunsOutWinsOnce() throws Exception {
        run = new IslandRun();
        run.startGame(1);
        run.pick(2);
        run.until(() -> (Integer) IslandRun.get(LevelScreen.class, null, "state") == 1, 1500);
        run.frames(40);
        int hidden = (Integer) IslandRun.get(LevelScreen.class, null, "targetCount");
        AnimatedActor[] things = (AnimatedActor[]) IslandRun.get(Spawner.class, null, "spawnSprites");
        // all but the last found; the last one under the middle of the view as the time runs out
        boolean[] revealed = (boolean[]) IslandRun.get(LevelScreen.class, null, "revealed");
        for (int i = 0; i < hidden - 1; i++)
            revealed[i] = true;
        set("foundCount", hidden - 1);
        things[hidden - 1].setWorldPos(320 + GameState.cursor.x, 192 + GameState.cursor.y);
        assertEquals(hidden - 1, Spawner.findHit(new Point(320 + GameState.cursor.x, 192 + GameState.cursor.y)));
        set("timeLeft", 1);
        ObjectList labels = (ObjectList) IslandRun.get(HudCounters.class, null, "widgets");
        int before = labels.getSize();
        run.until(() -> (Integer) IslandRun.get(LevelScreen.class, null, "state") != 1, 5);
        assertEquals(hidden, (int) (Integer) IslandRun.get(LevelScreen.class, null, "foundCount"));
        // one +200 label
        assertEquals(before + 1, labels.getSize());
    }
}
