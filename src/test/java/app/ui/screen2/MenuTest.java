package app.ui.screen2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.currency.tracking.ServiceConfig;
import app.ui.screen.ScreenManager;
import app.ui.widget.Slider;
import host.Host;
import host.ShadowGLES10;

/**
 * The hotel's main menu and the settings it leads to: the account info, the support mail, the
 * three volume sliders and the restart; and the menu's ranking button, which first asks for the
 * profile while it is incomplete.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class MenuTest {
    @AfterClass
    public static void stopServer() {
        ScreenRun.stopServer();
    }

    @Test
    public void settingsShowTheAccountMailSupportSetTheVolumesAndRestart() throws Exception {
        ScreenRun run = new ScreenRun();
        try {
            // the support mail is offered only with this flag, which no code of the game sets
            ServiceConfig.signedIn = true;
            run.openMenu();
            run.tapButton(106);
            run.waitFor(SettingsScreen.class);

            run.tapButton(101);
            run.waitFor(MessageScreen.class);
            run.key("BACK");
            run.waitFor(SettingsScreen.class);

            run.tapButton(104);
            Intent mail = run.host.nextIntent();
            assertNotNull(mail);
            assertEquals(Intent.ACTION_VIEW, mail.getAction());
            assertTrue(mail.getDataString(), mail.getDataString().startsWith("mailto:support@studio.example"));
            assertTrue(mail.getDataString(), mail.getDataString().contains("UserId: " + ServiceConfig.dataSet.userId));

            int[] before = {ServiceConfig.defaultLimit, ServiceConfig.defaultCap, ServiceConfig.defaultDelay};
            SettingsScreen settings = (SettingsScreen) ScreenManager.peek();
            for (String name : new String[] {"soundSlider", "musicSlider", "effectsSlider"}) {
                Slider slider = (Slider) ScreenRun.get(SettingsScreen.class, settings, name);
                // the thumb is dragged from where it stands to the low end
                int thumb = slider.getAbsoluteX() + (int) (float) (Float) ScreenRun.get(Slider.class, slider, "thumbOffset");
                int y = slider.getAbsoluteY() + 8;
                run.swipe(thumb, y, slider.getAbsoluteX() - 20, y);
            }
            assertTrue(before[0] > 0 && before[1] > 0 && before[2] > 0);
            assertEquals(0, ServiceConfig.defaultLimit);
            assertEquals(0, ServiceConfig.defaultCap);
            assertEquals(0, ServiceConfig.defaultDelay);

            // the restart takes the support button's place in offline mode (nothing in the game
            // sets that flag, in any copy of it)
            run.key("BACK");
            run.waitFor(MainMenuScreen.class);
            ServiceConfig.signedIn = false;
            ServiceConfig.offlineMode = true;
            run.tapButton(106);
            run.waitFor(SettingsScreen.class);
            run.tapButton(103);
            run.waitFor(StartScreen.class);
        } finally {
            ServiceConfig.offlineMode = false;
            run.stop();
        }
    }

    @Test
    public void rankingsAskForTheProfileFirst() throws Exception {
        ScreenRun run = new ScreenRun();
        try {
            ServiceConfig.dataSet.user.userName = "";
            run.openMenu();
            run.tapButton(100);
            run.waitFor(CreateAccountScreen.class);
            run.key("BACK");
            run.waitFor(MainMenuScreen.class);

            ServiceConfig.dataSet.user.userName = "Anna";
            ServiceConfig.dataSet.user.email = "anna@mail.example";
            ServiceConfig.dataSet.user.phone = "1234";
            run.tapButton(100);
            run.waitFor(RecordListScreen.class);
            run.until(() -> !ScreenRun.log.of("GetHighscoreSorted").isEmpty(), 300);
            assertTrue(ScreenRun.log.of("GetHighscoreSorted").size() > 0);
        } finally {
            run.stop();
        }
    }
}
