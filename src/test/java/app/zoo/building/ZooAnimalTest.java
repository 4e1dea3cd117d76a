package app.zoo.building;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.AnimalData;
import app.ellatec.soap.ZooCache;
import app.game.scene.layers.GameScene;
import app.minigame.IslandRun;
import app.ui.draw.ObjectList;
import app.ui.inventory.slot.InventorySlot;
import app.ui.inventory.slot.ItemCardLarge;
import app.ui.inventory.slot.ItemCardMedium;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.TextButton;
import app.ui.widget.Widget;
import app.zoo.build.NestPurchaseScreen;
import app.zoo.build.ZooAnimalScreen;
import app.zoo.build.ZooScreen;
import app.zoo.build.ZooSellScreen;
import host.Host;
import host.ShadowGLES10;

/**
 * Nests and animals: the next animal of an attraction grows in a nest, which the player buys
 * first; the animal costs crowns, and finishing its growth for rubies (from the nests of the
 * attraction's animal screen) frees the nest again.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class ZooAnimalTest {
    @Test
    public void buysANestAndAnAnimalAndFinishesItsGrowth() throws Exception {
        ZooPlay zoo = new ZooPlay();
        try {
            // an animal that pays sapphires shows them with the sapphire icon on its cards
            for (AnimalData a : Config.zooTemplate.animals)
                a.sapphirePayout = 777;
            zoo.tap((x, y) -> GameScene.layerTwoAt(x, y) != null && GameScene.layerTwoAt(x, y).getZooIndex() == 0);
            assertEquals(4601, iconBeside(ItemCardMedium.class, "777"));
            zoo.tapLeftmost(ItemCardMedium.class);
            zoo.run.tapButton(10);
            zoo.settle();

            // the attraction's animal area offers its next animal, which needs a nest
            int crowns = ServiceConfig.dataSet.currentCrowns;
            int serverCrowns = ZooPlay.serverPlayer().currentCrowns;
            zoo.tap((x, y) -> GameScene.layerTwoCAt(x, y) != null);
            AnimalData next = Config.findNextUnlock(0);
            zoo.run.tapButton(99);
            assertTrue(ScreenManager.peek() instanceof ZooScreen);
            zoo.tapLeftmost(InventorySlot.class);
            assertTrue(ScreenManager.peek() instanceof NestPurchaseScreen);
            // the nest's own slot on the buy screen takes no tap: a second buy screen would buy it twice
            Object nest = ScreenManager.peek();
            zoo.tapLeftmost(InventorySlot.class);
            assertSame(nest, ScreenManager.peek());
            zoo.run.tapButton(10);
            zoo.tapLeftmost(InventorySlot.class);
            assertTrue(ScreenManager.peek() instanceof ZooAnimalScreen);
            assertEquals(4601, iconBeside(ItemCardLarge.class, "777"));
            zoo.run.tapButton(10);
            zoo.settle();
            assertTrue(ScreenManager.isEmpty());
            int spent = Config.zooTemplate.nests[0].crownCost + next.crownCost;
            assertEquals(crowns - spent, ServiceConfig.dataSet.currentCrowns);
            assertEquals(serverCrowns - spent, ZooPlay.serverPlayer().currentCrowns);
            ZooCache server = ZooPlay.serverZoo();
            assertEquals(1, server.nests.length);
            assertEquals(0, server.nests[0].attractionNr);
            assertEquals(next.type, server.nests[0].animalType);
            assertEquals(next.type, server.animals[1].animalType);

            // the growing animal finishes for rubies and leaves its nest
            int rubies = ServiceConfig.dataSet.currentRubies;
            int serverRubies = ZooPlay.serverPlayer().currentRubies;
            zoo.tap((x, y) -> GameScene.layerTwoCAt(x, y) != null);
            zoo.tapLeftmost(InventorySlot.class);
            assertTrue(ScreenManager.peek() instanceof ZooSellScreen);
            zoo.run.tapButton(10);
            zoo.settle();
            assertTrue(ScreenManager.peek() instanceof ZooScreen);
            assertTrue(ServiceConfig.dataSet.currentRubies < rubies);
            assertEquals(-1, Config.zoo.nests[0].attractionNr);
            server = ZooPlay.serverZoo();
            assertEquals(-1, server.nests[0].attractionNr);
            assertTrue(server.animals[1].isDelivered);
            assertEquals(serverRubies - (rubies - ServiceConfig.dataSet.currentRubies), ZooPlay.serverPlayer().currentRubies);
        } finally {
            zoo.run.stop();
        }
    }

    /** The icon drawn before the label that reads text, on a card of this kind on the top screen. */
    private static int iconBeside(Class<?> kind, String text) {
        return iconBeside((Widget) IslandRun.get(Screen.class, ScreenManager.peek(), "layout"), kind, text);
    }

    private static int iconBeside(Widget w, Class<?> kind, String text) {
        ObjectList children = (ObjectList) IslandRun.get(Widget.class, w, "children");
        for (int i = 0; children != null && i < children.size(); i++) {
            if (kind.isInstance(w) && i > 0 && children.get(i) instanceof TextButton && text.equals(((TextButton) children.get(i)).label))
                return (Integer) IslandRun.get(Icon.class, children.get(i - 1), "iconId");
            int id = iconBeside((Widget) children.get(i), kind, text);
            if (id != -1)
                return id;
        }
        return -1;
    }
}
