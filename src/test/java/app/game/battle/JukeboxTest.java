package app.game.battle;

import static app.currency.tracking.ServiceConfig.dataSet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.ellatec.soap.ServerResponse;
import app.game.world.view.WorldMap;
import app.ui.screen.ScreenManager;
import app.ui.screen2.JukeboxMenuScreen;
import app.ui.screen2.JukeboxSongScreen;
import host.Host;
import host.ShadowGLES10;

/** The jukebox in the lobby: buying a song plays it, picking an owned one too; the server keeps them owned and current. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class JukeboxTest {
    @Test
    public void aBoughtSongIsOwnedAndPlaysAndAnOwnedOneIsPicked() throws Exception {
        HotelRun run = new HotelRun();
        try {
            int crowns = dataSet.currentCrowns;
            int price = dataSet.jukeboxSongTable[1].crownCost;
            run.tapWorld((x, y) -> {
                ItemSprite s = WorldMap.findPlayerAt(x, y);
                return s != null && s.getType() == 23;
            });
            assertTrue(ScreenManager.peek() instanceof JukeboxMenuScreen);
            // a held song that is not owned opens its page, whose buy button buys it
            run.tapButton(256, 1);
            run.frames(30);
            assertTrue(ScreenManager.peek() instanceof JukeboxSongScreen);
            run.tapButton(10);
            run.settle();
            assertEquals(crowns - price, dataSet.currentCrowns);
            assertEquals(1, dataSet.jukeboxCurrentSong);
            ServerResponse world = run.serverWorld();
            assertEquals(crowns - price, world.currentCrowns);
            assertTrue((world.jukeboxSongEntities & 2) != 0);
            assertEquals(1, world.jukeboxCurrentSong);

            // a held owned song is picked: it plays and the server keeps it as current
            assertTrue(ScreenManager.peek() instanceof JukeboxMenuScreen);
            run.tapButton(256, 0);
            run.frames(30);
            run.settle();
            assertEquals(0, dataSet.jukeboxCurrentSong);
            assertEquals(0, run.serverWorld().jukeboxCurrentSong);
        } finally {
            run.stop();
        }
    }
}
