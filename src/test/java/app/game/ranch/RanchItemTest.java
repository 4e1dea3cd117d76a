/*
 * Builds and finishes attraction 0 so that its item slots show. It then buys an item for one slot
 * through the screens, finishes it for rubies, and finally moves items between two slots by
 * calling GameData.moveItem directly. The static slot, set by the item predicate on its first
 * match, ties every later tap and check to the same slot. After each step, local results in
 * GameData and ServiceConfig.dataSet are compared with the server's ranch read through RanchPlay.
 */
package app.game.ranch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.ItemData;
import app.ellatec.soap.ItemInfo;
import app.game.hud.panel.Scene;
import app.minigame.IslandRun;
import app.ui.ellatec.LotPurchaseScreen;
import app.ui.ellatec.PurchaseScreen;
import app.ui.ellatec.RankingScreen;
import app.ui.screen.ScreenManager;
import app.ui.widget.SimpleButton;
import game.ui.cards.RecruitCardPanel;
import host.Host;
import host.ShadowGLES10;

/**
 * Items of the ranch's attraction slots: another item is bought for a slot, the one it replaces
 * goes to the store, and the new one's build time is finished early for rubies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class RanchItemTest {
    /** The slot of attraction 0 whose item the test buys; the first one in view. */
    private static int slot = -1;

    /**
     * Tap predicate: true only over an item of attraction 0 in the chosen slot, or in any slot
     * while slot is still -1. It also requires that no sprite, overlay, walkable ground, wall or
     * shop would take the tap first. The first true result fixes slot.
     */
    private static boolean item(int x, int y) {
        RanchTimedItem item = Scene.findEntityAt(x, y);
        // what the scene tests before its items must not be there
        boolean free = item != null && item.getInfo().attractionNr == 0 && (slot < 0 || item.getInfo().slotId == slot) && Scene.findSpriteAt(x, y) == null
                && !Scene.isOverlayHit(x, y) && !Scene.isWalkable(x, y) && Scene.findWallAltAt(x, y) == null && Scene.findItemAt(x, y) == null;
        if (free)
            slot = item.getInfo().slotId;
        return free;
    }

    @Test
    public void buysAnItemForASlotAndFinishesIt() throws Exception {
        RanchPlay ranch = new RanchPlay();
        try {
            ranch.tap((x, y) -> Scene.findWallAt(x, y) != null && Scene.findWallAt(x, y).getIndex() == 0);
            ranch.tapLeftmost(SimpleButton.class);
            ranch.run.tapButton(10);
            // its items show once it is finished
            ranch.tap((x, y) -> Scene.findWallAt(x, y) != null && Scene.findWallAt(x, y).getIndex() == 0);
            ranch.run.tapButton(10);
            ranch.settle();

            int crowns = ServiceConfig.dataSet.currentCrowns;
            int serverCrowns = RanchPlay.serverPlayer().currentCrowns;
            ranch.tap(RanchItemTest::item);
            assertTrue(ScreenManager.peek() instanceof RankingScreen);
            // Picks the leftmost card whose item has featureId 1, the item kind the server check
            // below expects.
            ranch.tapLeftmost(RecruitCardPanel.class, w -> ((ItemInfo) IslandRun.get(RecruitCardPanel.class, w, "cardData")).featureId == 1);
            assertTrue(ScreenManager.peek() instanceof LotPurchaseScreen);
            ranch.run.tapButton(10);
            ranch.settle();
            // The item's price is not looked up, so the spend is taken from the local drop and
            // must be positive.
            int spent = crowns - ServiceConfig.dataSet.currentCrowns;
            assertTrue(spent > 0);
            assertEquals(serverCrowns - spent, RanchPlay.serverPlayer().currentCrowns);
            // Counts server items with a negative attractionNr, those in the store; exactly one is
            // expected, the item the purchase replaced.
            int stored = 0;
            for (ItemData item : RanchPlay.serverRanch().items) {
                if (item.attractionNr == 0 && item.slotId == slot)
                    assertEquals(1, item.itemId);
                stored += item.attractionNr < 0 ? 1 : 0;
            }
            assertEquals(1, stored);

            // the new item is being built: a tap offers to finish it for rubies
            int rubies = ServiceConfig.dataSet.currentRubies;
            int serverRubies = RanchPlay.serverPlayer().currentRubies;
            ranch.tap(RanchItemTest::item);
            assertTrue(ScreenManager.peek() instanceof PurchaseScreen);
            ranch.run.tapButton(10);
            ranch.settle();
            assertTrue(ServiceConfig.dataSet.currentRubies < rubies);
            assertEquals(serverRubies - (rubies - ServiceConfig.dataSet.currentRubies), RanchPlay.serverPlayer().currentRubies);
            for (ItemData item : RanchPlay.serverRanch().items)
                if (item.attractionNr == 0 && item.slotId == slot)
                    assertTrue(item.timestamp <= CurrencyTracker.getElapsedSeconds() + 1);

            // a stored item put back takes the slot it is placed in, as on the server
            ItemData other = null;
            // Another placed item of attraction 0, in a slot other than the bought one.
            for (ItemData item : GameData.ranch.items)
                if (other == null && item.attractionNr == 0 && item.slotId != slot)
                    other = item;
            ItemInfo kind = null, old = null;
            // kind is the featureId 1 variant of that item's type, and old is the variant the item
            // holds now.
            for (ItemInfo info : GameData.template.items) {
                if (info.type == other.itemType && info.featureId == 1)
                    kind = info;
                if (info.type == other.itemType && info.featureId == other.itemId)
                    old = info;
            }
            int otherSlot = other.slotId;
            // Placing kind into the other slot sends that slot's old item to the store, where the
            // loop below finds it.
            GameData.moveItem(0, otherSlot, kind.type, kind.featureId, kind.rubyCost, kind.sapphireCost);
            ItemData back = null;
            for (ItemData item : GameData.ranch.items)
                if (back == null && item.attractionNr < 0 && item.itemType == old.type && item.itemId == old.featureId)
                    back = item;
            // The stored copy goes to whichever of the two slots is not the one recorded on it, so
            // it really changes slots.
            GameData.moveItem(0, back.slotId == slot ? otherSlot : slot, old.type, old.featureId, old.rubyCost, old.sapphireCost);
            ranch.settle();
            for (int s : new int[] {slot, otherSlot}) {
                // kindHere and serverKind start at different values, so a slot that is empty on
                // both sides still fails the comparison.
                int placed = 0, kindHere = -1, serverKind = -2;
                for (ItemData item : GameData.ranch.items) {
                    if (item.attractionNr == 0 && item.slotId == s) {
                        placed++;
                        kindHere = item.itemId;
                    }
                }
                for (ItemData item : RanchPlay.serverRanch().items)
                    if (item.attractionNr == 0 && item.slotId == s)
                        serverKind = item.itemId;
                assertEquals(1, placed);
                assertEquals(serverKind, kindHere);
            }
        } finally {
            ranch.run.stop();
        }
    }
}
