package app.ui.screen2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.currency.tracking.ServiceConfig;
import app.game.world.view.HudPanel;
import app.ui.screen.Screen;
import app.ui.draw.ObjectList;
import app.ui.screen.ScreenManager;
import app.ui.widget.Widget;
import host.Host;
import host.ShadowGLES10;

/**
 * The shop from the hotel's shop button: a ruby, coin or sapphire pack chosen goes to the app store,
 * whose stand-in answers unpaid, so nothing is credited; a pack past the day's limit the server gave is
 * refused with a message before the store is asked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class ShopTest {
    @AfterClass
    public static void stopServer() {
        ScreenRun.stopServer();
    }

    private static ScreenRun openShop() throws Exception {
        ScreenRun run = new ScreenRun();
        run.tapHud(HudPanel::hitTestLeft);
        run.waitFor(ShopScreen.class);
        run.until(() -> ScreenRun.get(ShopScreen.class, null, "products") != null, 300);
        run.frames(30);
        return run;
    }

    /** Drags the pack list until the pack at this index of ShopScreen.productIds is in view, then taps its button. */
    private static void tapPack(ScreenRun run, int index) {
        Widget pack = ((ShopItemButton[]) ScreenRun.get(ShopScreen.class, ScreenManager.peek(), "productButtons"))[index];
        Widget button = (Widget) ((ObjectList) ScreenRun.get(Widget.class,
                ((ObjectList) ScreenRun.get(Widget.class, pack, "children")).get(0), "children")).get(0);
        int y = button.getAbsoluteY() - button.getOffsetHeight() + button.getHeight() / 2;
        for (int i = 0; i < 20 && button.getAbsoluteX() - button.getOffsetWidth() + button.getWidth() > 440; i++) {
            run.swipe(300, y, 200, y);
            run.frames(30);
        }
        run.tap(button.getAbsoluteX() - button.getOffsetWidth() + button.getWidth() / 2, y);
    }

    @Test
    public void aRubyACoinAndASapphirePackBoughtEndUnpaid() throws Exception {
        ScreenRun run = openShop();
        try {
            int[] held = {ServiceConfig.dataSet.currentRubies, ServiceConfig.dataSet.currentCrowns, ServiceConfig.dataSet.currentSapphires};
            // the first ruby pack, the first coin pack and the first sapphire pack (ShopScreen.productIds)
            for (int pack : new int[] {6, 12, 14}) {
                tapPack(run, pack);
                run.until(() -> ScreenRun.get(Screen.class, ScreenManager.peek(), "dialog") != null, 300);
                assertNotNull(ScreenRun.get(Screen.class, ScreenManager.peek(), "dialog"));
                assertTrue(ScreenManager.peek() instanceof ShopScreen);
                assertEquals(-1, ScreenRun.get(ShopScreen.class, null, "selectedItem"));
                assertEquals(false, ScreenRun.get(ShopScreen.class, null, "purchaseSucceeded"));
                assertEquals(held[0], ServiceConfig.dataSet.currentRubies);
                assertEquals(held[1], ServiceConfig.dataSet.currentCrowns);
                assertEquals(held[2], ServiceConfig.dataSet.currentSapphires);
                // the dialog's OK
                run.tapButton(1);
                run.until(() -> ScreenRun.get(Screen.class, ScreenManager.peek(), "dialog") == null, 100);
            }
        } finally {
            run.stop();
        }
    }

    @Test
    public void aPackPastTheDaysLimitIsRefused() throws Exception {
        ScreenRun run = openShop();
        int[] max = {ServiceConfig.dataSet.maxRubiesADay, ServiceConfig.dataSet.maxSapphiresADay, ServiceConfig.dataSet.maxCrownsADay};
        try {
            // the day's limits the server gave are used up
            ServiceConfig.dataSet.maxRubiesADay = 0;
            ServiceConfig.dataSet.maxSapphiresADay = 0;
            ServiceConfig.dataSet.maxCrownsADay = 0;
            run.tapButton(1);
            run.waitFor(MessageScreen.class);
            assertEquals(-1, ScreenRun.get(ShopScreen.class, null, "selectedItem"));
            assertTrue(ScreenRun.log.of("CheckIfUserIsAllowedToBuy").size() > 0);
        } finally {
            ServiceConfig.dataSet.maxRubiesADay = max[0];
            ServiceConfig.dataSet.maxSapphiresADay = max[1];
            ServiceConfig.dataSet.maxCrownsADay = max[2];
            run.stop();
        }
    }
}
