package app.game.stage2;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.game.stage.flow.StageFlow;
import app.game.stage.scene.Board;
import app.game.stage.scene.TowerPanel;
import app.minigame.IslandRun;
import host.Host;
import host.ShadowGLES10;

/**
 * The volcano towers' first game of the process: a tap that skips the intro, held until play has
 * begun and let go over a tower, holds no stone, so it neither scores nor drains the bar. (A class
 * of its own: the fault needs the first press of the process.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class VolcanoIntroTapTest {
    private IslandRun run;

    @After
    public void stop() {
        if (run != null)
            run.stop();
    }

    private static int phase() {
        return (Integer) IslandRun.get(StageFlow.class, null, "phase");
    }

    @Test
    public void aTapHeldFromTheIntroOntoATowerHoldsNoStone() throws Exception {
        run = new IslandRun();
        run.startGame(2);
        run.pick(0);
        run.until(() -> phase() == 1, 1500);
        int[] at = IslandRun.pointWhere(p -> TowerPanel.towerAt(p.x, p.y - Board.hitOffset(0, 0)) == 0);
        run.host.schedule(run.frame + ":down:" + at[0] + "," + at[1]);
        run.until(() -> phase() == 2, 1500);
        int start = (Integer) IslandRun.get(StageFlow.class, null, "budget");
        run.host.schedule(run.frame + ":up:" + at[0] + "," + at[1]);
        run.frames(10);
        assertEquals(start, IslandRun.get(StageFlow.class, null, "budget"));
        assertEquals(2, phase());
    }
}
