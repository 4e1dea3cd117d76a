/*
 * Adds another named player on the server, and a pet for one test, then opens RecordListScreen or
 * PetListScreen from the main menu. The tests read the lists those screens hold through reflection
 * and check their order and content. The highscore test also checks that both values of orderBy
 * were asked for, using the shared call log. Each run is stopped in finally, and the server is
 * stopped once after the class.
 */
package app.ui.screen2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.ReportRecord;
import app.ellatec.soap.UserProfile;
import host.Host;
import host.ShadowGLES10;

/**
 * The rankings from the main menu: the highscore list in its two orders (its tabs ask the server
 * for each), and the pet ranking.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class RankingTest {
    @AfterClass
    public static void stopServer() {
        ScreenRun.stopServer();
    }

    /**
     * A second named player makes sure the list holds at least two entries next to the game's own
     * player, so the order check compares something.
     */
    @Test
    public void theHighscoreListShowsThePlayersInEitherOrder() throws Exception {
        ScreenRun run = new ScreenRun();
        try {
            String other = ScreenRun.player("Gil");
            ScreenRun.await(ServiceConfig.sbvService.setPlayerName(other, "Gil"));
            ScreenRun.completeProfile();
            run.openMenu();
            run.tapButton(100);
            run.waitFor(RecordListScreen.class);
            // levels is a static field, read with no instance, that stays null until the first
            // list arrives.
            run.until(() -> ScreenRun.get(RecordListScreen.class, null, "levels") != null, 300);
            UserProfile[] shown = (UserProfile[]) ScreenRun.get(RecordListScreen.class, null, "levels");
            assertTrue(shown.length >= 2);
            // The list first shown is ordered by score, highest first, and ties are allowed.
            for (int i = 1; i < shown.length; i++)
                assertTrue(shown[i - 1].score >= shown[i].score);

            // The tab asks the server again with orderBy=1; the first fetch used orderBy=0, so
            // both must appear in the log.
            run.tapButton(13);
            run.until(() -> ScreenRun.log.of("GetHighscoreSorted").stream().anyMatch(c -> c.contains("orderBy=1")), 300);
            List<String> asked = ScreenRun.log.of("GetHighscoreSorted");
            assertTrue(asked.toString(), asked.stream().anyMatch(c -> c.contains("orderBy=0")));
            assertTrue(asked.toString(), asked.stream().anyMatch(c -> c.contains("orderBy=1")));
        } finally {
            run.stop();
        }
    }

    @Test
    public void thePetRankingListsTheServersPets() throws Exception {
        ScreenRun run = new ScreenRun();
        try {
            // another player keeps a pet named Rex on a pet floor (floor type 3, pet 0)
            String other = ScreenRun.player("Ida");
            ScreenRun.await(ServiceConfig.sbvService.setPlayerName(other, "Ida"));
            ScreenRun.await(ServiceConfig.petService.createBuildPetFloorRequest(other, 3, 0, 0, "Rex"));
            ScreenRun.completeProfile();
            run.openMenu();
            run.tapButton(104);
            run.waitFor(PetListScreen.class);
            // The logged call only shows the request was sent; sixty more frames give the answer
            // time to fill currentPets.
            run.until(() -> !ScreenRun.log.of("GetPetHighscore").isEmpty(), 300);
            run.frames(60);
            ReportRecord[] pets = (ReportRecord[]) ScreenRun.get(PetListScreen.class, null, "currentPets");
            assertNotNull(pets);
            // The match needs both the pet's name and its owner's, so an unrelated pet named Rex
            // does not satisfy it.
            assertTrue(java.util.Arrays.stream(pets).anyMatch(p -> "Rex".equals(p.petName) && "Ida".equals(p.userName)));
            // The pets are listed by petScore, highest first.
            for (int i = 1; i < pets.length; i++)
                assertTrue(pets[i - 1].petScore >= pets[i].petScore);
        } finally {
            run.stop();
        }
    }
}
