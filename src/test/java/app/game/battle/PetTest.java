package app.game.battle;

import static app.currency.tracking.ServiceConfig.dataSet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.ellatec.soap.ServerResponse;
import app.game.world.view.HudPanel;
import app.game.world.view.WorldMap;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ItemDetailPanel;
import app.ui.screen2.ItemTypeScreen;
import app.ui.screen2.PetItemCell;
import app.ui.screen2.PetListScreen3;
import app.ui.screen2.PetPurchaseScreen;
import app.ui.screen2.PetRenameScreen;
import app.ui.screen2.PetRenameScreen2;
import app.ui.screen2.PetSelectScreen;
import app.ui.screen2.PetfloorConsumableScreen;
import host.Host;
import host.ShadowGLES10;

/** Pets: a pet floor is built on the site above the top floor with a bought pet, who is renamed, fed and collected. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class PetTest {
    /** Opens the floor list of a floor in edit mode, scrolls to the pet floor and taps it. */
    static void openPetFloor(HotelRun run) {
        // edit mode: the HUD's dock button explains it, OK enters it, a tapped floor lists the types it may become
        run.tapHud(HudPanel::hitTestDock);
        if (!ScreenManager.isEmpty()) // the explanation
            run.tapButton(98);
        run.until(ScreenManager::isEmpty, 100);
        run.tapWorld((x, y) -> WorldMap.screenToTile(x, y) != null && WorldMap.findPlayerAt(x, y) == null);
        tapPetFloorType(run);
    }

    /** In the list of floor types, scrolls to the pet floor and taps it. */
    static void tapPetFloorType(HotelRun run) {
        assertTrue(ScreenManager.peek() instanceof ItemTypeScreen);
        app.ui.widget.ScrollPanel list = (app.ui.widget.ScrollPanel) HotelRun.get(ItemTypeScreen.class, ScreenManager.peek(), "list");
        app.ui.draw.ObjectList panels = (app.ui.draw.ObjectList) HotelRun.get(app.ui.widget.Widget.class, list, "children");
        int nth = 0;
        while ((Integer) HotelRun.get(ItemDetailPanel.class, panels.get(nth), "itemId") != dataSet.petFloors[0].floorId)
            nth++;
        app.ui.widget.Widget panel = (app.ui.widget.Widget) panels.get(nth);
        // a slow drag of the list, held still before the lift, so it does not fling
        for (int i = 0; i < 20 && panel.getAbsoluteY() > 150; i++) {
            int f = run.frame;
            StringBuilder b = new StringBuilder(f + ":down:240,200");
            for (int k = 1; k <= 30; k++)
                b.append(" ").append(f + k).append(":move:240,").append(200 - 2 * k);
            run.host.schedule(b.append(" ").append(f + 45).append(":up:240,140").toString());
            run.frames(80);
        }
        // its image box is the button
        app.ui.widget.Widget box = (app.ui.widget.Widget) ((app.ui.draw.ObjectList) HotelRun.get(app.ui.widget.Widget.class,
                ((app.ui.draw.ObjectList) HotelRun.get(app.ui.widget.Widget.class, panel, "children")).get(0), "children")).get(0);
        run.tap(box.getAbsoluteX() - box.getOffsetWidth() + box.getWidth() / 2, box.getAbsoluteY() - box.getOffsetHeight() + box.getHeight() / 2);
    }

    /** Builds a pet floor with the first pet of the list by the build arrow, on floor 3 of building 0. */
    static void buyPet(HotelRun run) {
        int pets = dataSet.petEntities.length;
        run.tapWorld(HotelBuildTest::site);
        tapPetFloorType(run);
        assertTrue(ScreenManager.peek() instanceof PetListScreen3);
        run.tapButton(1);
        assertTrue(ScreenManager.peek() instanceof PetPurchaseScreen);
        run.tapButton(10);
        run.settle();
        assertTrue(ScreenManager.isEmpty());
        assertEquals(pets + 1, dataSet.petEntities.length);
    }

    private static void rename(HotelRun run, String name) {
        // the pet walks about its floor: taps until one lands on it
        for (int i = 0; i < 5 && !(ScreenManager.peek() instanceof PetRenameScreen2); i++)
            run.tapWorldAny((x, y) -> WorldMap.findTileAt(x, y) != null && !WorldMap.hasLargeObjectNear(x, y) && WorldMap.findPlayerAt(x, y) == null
                    && !HotelRun.walkerAt(x, y));
        assertTrue(ScreenManager.peek() instanceof PetRenameScreen2);
        run.tapButton(100);
        run.type(name);
        run.tapButton(98);
        assertTrue(ScreenManager.peek() instanceof PetRenameScreen);
        run.tapButton(10);
        run.settle();
        run.tapButton(1);
        run.frames(20);
        assertTrue(ScreenManager.isEmpty());
    }

    private static app.ui.draw.ObjectList children(app.ui.widget.Widget w) {
        return (app.ui.draw.ObjectList) HotelRun.get(app.ui.widget.Widget.class, w, "children");
    }

    /** The index of the label with this text among the widget's children, or -1. */
    private static int labelAt(app.ui.widget.Widget w, String text) {
        for (int i = 0; i < children(w).size(); i++)
            if (children(w).get(i) instanceof app.ui.widget.TextButton && text.equals(((app.ui.widget.TextButton) children(w).get(i)).label))
                return i;
        return -1;
    }

    /** The icon id drawn left of the cost label with this text. */
    private static int costIcon(app.ui.widget.Widget cell, String text) {
        return (Integer) HotelRun.get(app.ui.widget.Icon.class, children(cell).get(labelAt(cell, text) - 1), "iconId");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPetIsBoughtRenamedFedAndCollected() throws Exception {
        HotelRun run = new HotelRun();
        try {
            int crowns = dataSet.currentCrowns;
            int pets = dataSet.petEntities.length;
            buyPet(run);
            ServerResponse world = run.serverWorld();
            assertEquals(pets + 1, world.petEntities.length);
            assertEquals(dataSet.currentCrowns, world.currentCrowns);
            assertTrue(world.currentCrowns < crowns);

            // a tap on the pet opens its name page with the text prompt; the new name is paid for,
            // but not when the server fails to answer: then name and crowns stay
            crowns = dataSet.currentCrowns;
            String name = dataSet.petEntities[pets].name;
            java.util.Map<String, Object> ops = (java.util.Map<String, Object>) HotelRun.get(stub.server.GameServer.class, run.server, "ops");
            Object rename = ops.remove("RenamePet"); // answered with a fault
            rename(run, "Rex");
            assertEquals(name, dataSet.petEntities[pets].name);
            assertEquals(run.serverWorld().currentCrowns, dataSet.currentCrowns);
            java.util.List<String> answers = new java.util.ArrayList<>();
            ops.put("RenamePet", (java.util.function.Function<Object, String>) c -> {
                String answer = ((java.util.function.Function<Object, String>) rename).apply(c);
                answers.add(answer);
                return answer;
            });
            crowns = dataSet.currentCrowns;
            rename(run, "Rex");
            int price = dataSet.pets[dataSet.petEntities[pets].petId].renameCrownPrice;
            assertTrue(answers.get(0).contains("<Status>0</Status>"));
            assertEquals("Rex", dataSet.petEntities[pets].name);
            assertEquals(crowns - price, dataSet.currentCrowns);
            world = run.serverWorld();
            assertEquals("Rex", world.petEntities[pets].name);
            assertEquals(crowns - price, world.currentCrowns);
            // left for the island and entered again (its tile 0), the hotel keeps the name
            run.toIsland();
            run.tap(138, 86);
            run.toHotel();
            assertEquals("Rex", dataSet.petEntities[pets].name);

            // the pet's food stand opens the food of its kind; one is bought and put out
            crowns = dataSet.currentCrowns;
            int fed = dataSet.consumablesAcquired.length;
            run.tapWorldAny((x, y) -> WorldMap.findPortalAt(x, y) != null && !WorldMap.hasLargeObjectNear(x, y) && WorldMap.findTileAt(x, y) == null
                    && WorldMap.findPlayerAt(x, y) == null);
            assertTrue(ScreenManager.peek() instanceof PetSelectScreen);
            // a food's ruby and sapphire costs are drawn with the ruby (4602) and sapphire (4601) icons
            app.ellatec.soap.ActorDef food = new app.ellatec.soap.ActorDef();
            food.costRuby = 2;
            food.costSapphire = 3;
            PetItemCell cell = new PetItemCell(0, 0, food, 0, true);
            assertEquals(4602, costIcon(cell, "2"));
            assertEquals(4601, costIcon(cell, "3"));
            run.tapButton(1, 2); // the third food
            assertTrue(ScreenManager.peek() instanceof PetfloorConsumableScreen);
            // short of sapphires only, the sapphire shortfall (3604491) is shown; back leaves it unbought
            app.ellatec.soap.ActorDef third = (app.ellatec.soap.ActorDef) HotelRun.get(PetfloorConsumableScreen.class, ScreenManager.peek(), "pet");
            third.costSapphire = dataSet.currentSapphires + 1;
            run.tapButton(10);
            Object dialog = HotelRun.get(app.ui.screen.Screen.class, ScreenManager.peek(), "dialog");
            assertTrue(labelAt((app.ui.widget.Widget) HotelRun.get(dialog.getClass(), dialog, "axis"), app.util.StringTable.getString(3604491)) >= 0);
            third.costSapphire = 0;
            run.host.schedule((run.frame + 1) + ":key:BACK");
            run.frames(20);
            assertTrue(ScreenManager.peek() instanceof PetSelectScreen);
            run.tapButton(1, 2);
            assertTrue(ScreenManager.peek() instanceof PetfloorConsumableScreen);
            run.tapButton(10);
            run.settle();
            assertTrue(ScreenManager.isEmpty());
            assertEquals(fed + 1, dataSet.consumablesAcquired.length);
            world = run.serverWorld();
            assertEquals(fed + 1, world.consumablesAcquired.length);
            assertTrue(world.currentCrowns < crowns);
            assertEquals(world.currentCrowns, dataSet.currentCrowns);

            // a pet whose hour is not over pays nothing when tapped; an hour on, a tap collects its crowns
            crowns = dataSet.currentCrowns;
            run.tapWorldAny(WorldMap::hasLargeObjectNear);
            run.frames(300);
            run.settle();
            assertEquals(crowns, dataSet.currentCrowns);
            assertEquals(crowns, run.serverWorld().currentCrowns);
            Object server = HotelRun.get(stub.server.GameServer.class, run.server, "world");
            Object player = ((java.util.Map<?, ?>) HotelRun.get(server.getClass(), server, "players")).values().iterator().next();
            for (Object pet : (java.util.List<?>) HotelRun.get(player.getClass(), player, "pets")) {
                java.lang.reflect.Method set = pet.getClass().getDeclaredMethod("set", String.class, Object.class);
                set.setAccessible(true);
                set.invoke(pet, "FinishTime", 0L);
            }
            for (int i = 0; i < app.game.world.view.SpawnManager.spawnList.getSize(); i++) {
                java.lang.reflect.Field f = Creature.class.getDeclaredField("nextAllowedTime");
                f.setAccessible(true);
                f.setLong(app.game.world.view.SpawnManager.spawnList.get(i), 0L);
            }
            run.tapWorldAny(WorldMap::hasLargeObjectNear);
            run.frames(300);
            run.settle();
            world = run.serverWorld();
            assertTrue(world.currentCrowns > crowns);
            assertEquals(world.currentCrowns, dataSet.currentCrowns);

            // a pet dearer than the crowns left is not bought: the shortfall is shown, nothing is sent
            int serverCrowns = run.serverWorld().currentCrowns;
            openPetFloor(run);
            run.tapButton(1, 2);
            assertTrue(ScreenManager.peek() instanceof PetPurchaseScreen);
            dataSet.currentCrowns = ((app.ellatec.soap.ActorType) HotelRun.get(PetPurchaseScreen.class, ScreenManager.peek(), "pet")).crownCost - 1;
            crowns = dataSet.currentCrowns;
            run.tapButton(10);
            run.settle();
            assertTrue(HotelRun.get(app.ui.screen.Screen.class, ScreenManager.peek(), "dialog") != null);
            assertEquals(crowns, dataSet.currentCrowns);
            assertEquals(pets + 1, dataSet.petEntities.length);
            world = run.serverWorld();
            assertEquals(serverCrowns, world.currentCrowns);
            assertEquals(pets + 1, world.petEntities.length);
        } finally {
            run.stop();
        }
    }
}
