package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import dk.torlatro.android.PMActivity;
import dk.torlatro.android.PMDownloadActivity;

/**
 * The resource download before the game (PMDownloadActivity) under Robolectric: either the
 * resources count as downloaded already, or the download screen runs and its questions are
 * answered the way a player would: OK to the size question, Quit to a failure.
 */
public final class Downloads {
    /** Leaves the data folder as a finished download does; the APK's assets then serve. */
    public static void markPresent(Context context) {
        File folder = PMActivity.dataFolder(context);
        folder.mkdirs();
        try {
            Files.write(new File(folder, ".downloadConfig").toPath(), ("version " + PMActivity.DATA_VERSION + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Runs the download screen that intent starts, printing each dialog it shows. Returns the
     * intent with which it starts the game again, or null when it quit.
     */
    public static Intent run(PrintStream out, Intent intent) {
        ActivityController<PMDownloadActivity> controller = Robolectric.buildActivity(PMDownloadActivity.class, intent).setup();
        PMDownloadActivity download = controller.get();
        AlertDialog answered = null;
        for (int i = 0; i < 3000 && !download.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog != answered && dialog.isShowing()) {
                answered = dialog;
                String title = String.valueOf(shadowOf(dialog).getTitle());
                out.println("download: " + title + ": " + shadowOf(dialog).getMessage());
                dialog.getButton(title.equals("Download") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(download).getNextStartedActivity();
        controller.pause().stop().destroy();
        return next;
    }
}
