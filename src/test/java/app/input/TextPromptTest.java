/*
 * Checks the text prompt's round trip under Robolectric: showPrompt opens an AlertDialog on a
 * started PMActivity, the test presses its buttons, and the game side reads isPromptAnswered,
 * getPromptResultCode and getPromptText. OK gives code 1 with the typed text, cancel gives 0, and
 * closePrompt(false) clears the answered flag.
 */
package app.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import dk.torlatro.android.PMActivity;

/** Text entry: the game opens a dialog on PMActivity and polls for the answer. */
@RunWith(RobolectricTestRunner.class)
public class TextPromptTest {
    private static AlertDialog open() {
        Robolectric.buildActivity(PMActivity.class).setup();
        TextPrompt.showPrompt("Name", "Your name in the hotel");
        // Idles the main looper so work that showPrompt posted runs before the latest dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void okHandsTheTypedTextToTheGame() {
        AlertDialog dialog = open();
        assertEquals("Your name in the hotel", shadowOf(dialog).getMessage().toString());
        assertFalse(TextPrompt.isPromptAnswered());

        ((EditText) shadowOf(dialog).getView()).setText("Anna");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's answer is checked only after the looper has run the posted work again.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(TextPrompt.isPromptAnswered());
        assertEquals(1, TextPrompt.getPromptResultCode());
        assertEquals("Anna", TextPrompt.getPromptText());
        // Closing resets the answered flag, so a later prompt starts unanswered.
        TextPrompt.closePrompt(false);
        assertFalse(TextPrompt.isPromptAnswered());
    }

    @Test
    public void cancelAnswersZero() {
        AlertDialog dialog = open();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(TextPrompt.isPromptAnswered());
        assertEquals(0, TextPrompt.getPromptResultCode());
        TextPrompt.closePrompt(false);
    }
}
