/*
 * Tests the resource download that PMActivity starts when its data is missing. Before each test a
 * temporary folder is served by DownloadServer, and game.download points at it. Each test starts
 * PMActivity, which finishes and starts PMDownloadActivity. nextDialog then steps the main looper
 * until a new dialog shows or the screen finishes, and the test answers the dialogs by button. The
 * tests cover a full download followed by later starts, a bar filled by a small download, quitting
 * at the question, and a failure followed by a retry.
 */
package dk.torlatro.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Host;
import host.ShadowGLES10;
import stub.download.DownloadServer;

/** The resource download that PMActivity runs before the game (PMDownloadActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class DownloadTest {
    /**
     * A fresh folder for each test, removed by JUnit afterwards, so downloads from one test never
     * satisfy another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DownloadServer server;
    private File served;

    @Before
    public void serve() throws Exception {
        served = tmp.newFolder("served");
        Files.write(new File(served, "head_normal.bfc").toPath(), new byte[] {1, 2, 3});
        Files.write(new File(served, "0.bfc").toPath(), new byte[70000]);
        // The server is told PMActivity.DATA_VERSION, the version the game checks.
        server = new DownloadServer(served, PMActivity.DATA_VERSION);
        // The value start(0) returns is the port in the URL that the download screen reads.
        System.setProperty("game.download", "http://127.0.0.1:" + server.start(0) + "/config");
    }

    @After
    public void stop() {
        // Cleared so tests that run later in this JVM do not reach the stopped server.
        System.clearProperty("game.download");
        server.stop();
    }

    /** Starts the game; with the resources missing, the download screen takes its place. */
    private PMDownloadActivity startGameWithoutResources() {
        PMActivity game = Robolectric.buildActivity(PMActivity.class).setup().get();
        // Finishing at once is how PMActivity hands over when its resources are missing.
        assertTrue(game.isFinishing());
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(PMDownloadActivity.class.getName(), next.getComponent().getClassName());
        // The download screen is built from the intent PMActivity sent, so it gets whatever that
        // intent carries.
        return Robolectric.buildActivity(PMDownloadActivity.class, next).setup().get();
    }

    /** Runs the UI thread until the download screen shows a dialog other than previous, or finishes. */
    private static AlertDialog nextDialog(PMDownloadActivity download, AlertDialog previous) throws InterruptedException {
        // At most 1000 rounds with 10 ms sleeps, so a hung download fails the test instead of
        // blocking it.
        for (int i = 0; i < 1000; i++) {
            // Runs the UI tasks posted so far, including dialogs shown and results handed back by
            // the download work.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            // previous is skipped because the latest dialog stays the same object until another
            // one is created.
            if (dialog != null && dialog != previous && dialog.isShowing())
                return dialog;
            // null tells the caller the screen ended without showing another dialog.
            if (download.isFinishing())
                return null;
            // Gives background download work time to progress between idles.
            Thread.sleep(10);
        }
        throw new AssertionError("the download screen is stuck");
    }

    private static byte[] read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            // try-with-resources closes the asset stream even when the read fails.
            return stream.readAllBytes();
        }
    }

    @Test
    public void firstStartAsksAndDownloadsThenTheGameRunsOnTheDownloadSecondStartGoesStraightToTheGame() throws Exception {
        PMDownloadActivity download = startGameWithoutResources();
        AlertDialog question = nextDialog(download, null);
        // The served files total 70003 bytes, which the question must state as "0 MB".
        assertEquals(String.format(PMDownloadActivity.STRING_DOWNLOAD_CONFIRMATION, "0 MB"), shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // null here means the download ended without a failure dialog.
        assertNull(nextDialog(download, question));

        Intent again = shadowOf(download).getNextStartedActivity();
        assertEquals(PMActivity.class.getName(), again.getComponent().getClassName());
        PMActivity game = Robolectric.buildActivity(PMActivity.class, again).setup().get();
        // With the downloaded data in place, the relaunched game stays and starts nothing else.
        assertFalse(game.isFinishing());
        assertNull(shadowOf(game).getNextStartedActivity());
        // the downloaded files take the place of the APK's assets
        assertArrayEquals(new byte[] {1, 2, 3}, read(game.openReadAsset("head_normal.bfc")));
        assertArrayEquals(new byte[70000], read(game.openReadAsset("0.bfc")));

        // A plain start without the download's intent also goes straight in, because the data
        // folder keeps the download.
        PMActivity second = Robolectric.buildActivity(PMActivity.class).setup().get();
        assertFalse(second.isFinishing());
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void aDownloadSmallerThanTheBarStillFillsIt() throws Exception {
        // Replaces the 70000-byte file, so the whole download is only 5003 bytes.
        Files.write(new File(served, "0.bfc").toPath(), new byte[5000]);
        PMDownloadActivity download = startGameWithoutResources();
        AlertDialog question = nextDialog(download, null);
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(nextDialog(download, question));
        // 10000 is the full bar, reached even for a download this small.
        assertEquals(10000, download.progressBar.getProgress());
    }

    @Test
    public void quitAtTheQuestionDownloadsNothing() throws Exception {
        PMDownloadActivity download = startGameWithoutResources();
        nextDialog(download, null).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the quit click's posted work run before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(download.isFinishing());
        assertNull(shadowOf(download).getNextStartedActivity());
        // .downloadConfig is the marker that Downloads.markPresent also writes for a finished
        // download; its absence means nothing was recorded.
        assertFalse(new File(PMActivity.dataFolder(download), ".downloadConfig").exists());
    }

    @Test
    public void failedDownloadOffersRetryAndQuitAndRetryFinishesIt() throws Exception {
        // Written before the start so that the config served for the download lists it.
        Files.write(new File(served, "late.bfc").toPath(), new byte[] {7});
        PMDownloadActivity download = startGameWithoutResources();
        AlertDialog question = nextDialog(download, null);
        // named in the config, gone when it is fetched
        File late = new File(served, "late.bfc");
        late.delete();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog failed = nextDialog(download, question);
        assertEquals(PMDownloadActivity.STRING_STOPPED, shadowOf(failed).getTitle().toString());
        assertEquals(PMDownloadActivity.STRING_RETRY, failed.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(PMDownloadActivity.STRING_QUIT, failed.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // A failed download leaves no marker, so the next start still asks to download.
        assertFalse(new File(PMActivity.dataFolder(download), ".downloadConfig").exists());

        // Restored before Retry, so the second attempt can fetch every file.
        Files.write(late.toPath(), new byte[] {7});
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(nextDialog(download, failed));
        // A successful retry hands back to PMActivity, as a first-time success does.
        assertEquals(PMActivity.class.getName(), shadowOf(download).getNextStartedActivity().getComponent().getClassName());
    }
}
