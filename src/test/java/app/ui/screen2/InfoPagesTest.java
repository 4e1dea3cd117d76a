/*
 * Reaches two text pages through the menus and checks the Intent that the game hands to the host
 * when a link is tapped. The legal page is reached through settings, CreateAccountScreen and its
 * MenuScreen. The cross-promotion page needs ServiceConfig.paused set before the menu opens, and
 * its list is read from ServerListScreen2's fields by reflection. A static flag that a test sets
 * is reset in finally, because ServiceConfig's statics outlive a run.
 */
package app.ui.screen2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import app.ui.widget.ScrollPanel;
import host.Host;
import host.ShadowGLES10;

/**
 * The text pages: the e-mail opt-in's legal text links to the legal page in the browser; the main
 * menu's cross-promotion page lists the games the server promotes and a tap opens a game's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class InfoPagesTest {
    @AfterClass
    public static void stopServer() {
        ScreenRun.stopServer();
    }

    @Test
    public void theLegalTextLinksToTheLegalPage() throws Exception {
        // The route to the account screen is spelled out here, without AccountTest's helper, so
        // the player's name is left as earlier tests left it.
        ScreenRun run = new ScreenRun();
        try {
            // As in AccountTest's opt-in test, this flag is cleared before the menu opens, so the
            // account screen's tap leads to a MenuScreen.
            ServiceConfig.dataSet.user.wasEmailEverAllowed = false;
            run.openMenu();
            run.tapButton(106);
            run.waitFor(SettingsScreen.class);
            run.tapButton(102);
            run.waitFor(CreateAccountScreen.class);
            run.tapButton(103);
            run.waitFor(MenuScreen.class);
            run.tapButton(100);
            // nextIntent gives the next Intent the Activity started; null would mean the tap
            // started nothing.
            Intent page = run.host.nextIntent();
            assertNotNull(page);
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            // Only the start of the address is checked, and the full data string is the failure
            // message.
            assertTrue(page.getDataString(), page.getDataString().startsWith("http://www.example.org/"));
        } finally {
            run.stop();
        }
    }

    @Test
    public void theCrossPromotionPageListsThePromotedGames() throws Exception {
        ScreenRun run = new ScreenRun();
        try {
            // the menu offers the page only with this flag, which no code of the game sets
            ServiceConfig.paused = true;
            run.openMenu();
            run.tapButton(108);
            run.waitFor(ServerListScreen2.class);
            // itemGroup stays null until the list has arrived, so the test waits for it and then
            // expects exactly one request for the list.
            run.until(() -> ScreenRun.get(ServerListScreen2.class, ScreenManager.peek(), "itemGroup") != null, 300);
            assertEquals(1, ScreenRun.log.of("getCrossPromotionList").size());
            ScrollPanel list = (ScrollPanel) ScreenRun.get(ServerListScreen2.class, ScreenManager.peek(), "itemGroup");
            assertNotNull(list);
            Object loading = ScreenRun.get(ServerListScreen2.class, ScreenManager.peek(), "titleLabel");
            // titleLabel is hidden once the list is shown.
            assertFalse((Boolean) ScreenRun.get(app.ui.widget.Widget.class, loading, "visible"));
            app.ui.draw.ObjectList children = (app.ui.draw.ObjectList) ScreenRun.get(app.ui.widget.Widget.class, list, "children");
            int rows = 0;
            // The panel's children are filtered to PromoRow, so its other widgets do not count
            // toward the two rows.
            for (int i = 0; i < children.size(); i++)
                if (children.get(i) instanceof PromoRow)
                    rows++;
            assertEquals(2, rows);

            // a tap on a game's picture opens its page in the browser
            run.tapButton(255);
            Intent page = run.host.nextIntent();
            assertNotNull(page);
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertTrue(page.getDataString(), page.getDataString().startsWith("http://www.example.org/star-"));
        } finally {
            // paused is a static of ServiceConfig, so it is cleared here even when an assertion
            // failed; otherwise later tests would open the menu with the page on offer.
            ServiceConfig.paused = false;
            run.stop();
        }
    }
}
