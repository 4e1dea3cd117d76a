package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.tasks.QueuedTask;
import dk.torlatro.android.PMActivity;

/**
 * Local achievements: the device provider signs in with the device id, finished achievements and
 * the highscore go to the file pmprofiles.bin, and a later start reads them back.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {
    private static Profile storedProfile() {
        Profile[] stored = new ProfileStore().load();
        assertEquals(1, stored.length);
        return stored[0];
    }

    private static void run(QueuedTask task) {
        task.start();
        task.awaitReady();
        assertTrue(task.isReady());
    }

    @Test
    public void achievementsAndHighscoreAreKeptOnTheDevice() {
        Robolectric.buildActivity(PMActivity.class).create();
        run(PurchaseManager.start());
        assertTrue(PurchaseManager.isReady());

        Product first = PurchaseManager.getSessions()[0];
        assertFalse(first.isComplete());
        PurchaseManager.finishPurchase(first.title);
        assertTrue(PurchaseManager.findSession(first.title).isComplete());
        assertTrue(storedProfile().findItem(first.title).isComplete());
        assertFalse(storedProfile().findItem(PurchaseManager.getSessions()[1].title).isComplete());

        String highscore = HighscoreCatalog.names[0];
        run(PurchaseManager.grantItem(highscore, 500));
        Highscore kept = storedProfile().findScore(highscore);
        assertTrue(kept.submitted);
        assertEquals(500, kept.time);

        // The highscore entry is flagged (rank 1): only a lower value replaces the stored one.
        run(PurchaseManager.grantItem(highscore, 800));
        assertEquals(500, storedProfile().findScore(highscore).time);
        run(PurchaseManager.grantItem(highscore, 300));
        assertEquals(300, storedProfile().findScore(highscore).time);
    }
}
