/*
 * Lets the player pick an accessory of one category for one band member, preview it on the
 * member's animated sprite, and equip or buy it. The constructor fills the static state that the
 * static methods rely on: sortMembers writes order, layoutSlots turns order into cards in
 * slotGrid, and deck with accessoryView shows the frames held in members. selectMember swaps a
 * chosen accessory into the preview only. Step 10 from the buy button checks balances and then
 * either pushes a confirm screen or calls buyAccessory, which updates ownership, re-sorts,
 * rebuilds the cards and submits an equip request.
 */
package app.game.screen.band;

import app.animation.SpritePlayer;
import app.collections2.ObjectList;
import app.economy.CurrencyTracker;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.geometry2.Point2D;
import app.hud.AnimatedSprite;
import app.hud.BridalixGame;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.hotel.ShopScreen;
import app.ui.hotel.UnitCard;
import app.ui.widget3.Panel;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.TargetMarker;
import app.webservice.AccEntry;
import app.webservice.MemberFlags;

public final class BridalixAccessoryScreen extends Screen2 {
    /**
     * Preview sprite built from members; selectMember reapplies frames to it.
     */
    private static AnimatedSprite deck;
    private static TargetMarker accessoryView;
    private static ScrollBar slotGrid;
    /**
     * Frames worn in the preview, one per accessory; selectMember replaces or appends entries
     * here.
     */
    private static MemberFlags[] members;
    /**
     * True when the current selection costs nothing; step 10 and buyAccessory then treat all three
     * costs as zero.
     */
    private static boolean free;
    /**
     * Accessory ids shown as cards, in the order sortMembers leaves them; layoutSlots places card
     * i at grid position i.
     */
    private static int[] order;
    /**
     * Stays -1 until an accessory is chosen; while it is negative, step 10 closes the screen
     * instead of buying.
     */
    private static int selectedIndex;
    /**
     * Accessory category shown here, also the index into columnCounts, slotWidths and slotHeights,
     * so it must be below 12.
     */
    private static int layout;
    private static int bandIndex;
    public static int cardHeight = 110;
    public static int cardWidth = 128;
    /**
     * Grid columns and card frame size per category, indexed by layout; all three tables have 12
     * entries.
     */
    private static int[] columnCounts = {1, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1};
    public static int[] slotWidths = {128, 128, 128, 128, 128, 128, 128, 256, 200, 256, 256, 200};
    public static int[] slotHeights = {128, 128, 128, 128, 196, 196, 128, 128, 200, 128, 200, 200};
    /**
     * Guards the halving in the constructor so the shared static tables are scaled once; without
     * it each new screen would halve them again.
     */
    private static boolean resourcesScaled = false;


    /**
     * band is kept in bandIndex and layoutType selects the category. sortMembers must run before
     * the grid height is computed, and layoutSlots only after slotGrid exists, since both read
     * order and layoutSlots fills slotGrid.
     */
    public BridalixAccessoryScreen(int band, int layoutType) {
        if (!resourcesScaled) {
            resourcesScaled = true;
            // Halve the dimension tables once when ServiceConfig.paused is set.
            if (ServiceConfig.paused) {
                cardHeight /= 2;
                cardWidth /= 2;
                for (int i = 0; i < slotWidths.length; i++) {
                    slotWidths[i] /= 2;
                }
                for (int i = 0; i < slotHeights.length; i++) {
                    slotHeights[i] /= 2;
                }
            }
        }
        initTitledPanel(StringTable.getString(3145728));
        bandIndex = band;
        layout = layoutType;
        selectedIndex = -1;
        free = false;
        sortMembers();
        int arrowY = Screen2.screenHeight / 2;
        // Arrow button placed past the right edge of the screen, at mid height.
        addElement(new SpriteButton(4857, Screen2.screenWidth + Screen2.screenWidth / 16, arrowY, false));
        int gap = Screen2.screenWidth / 50;
        int columns = columnCounts[layout];
        int wi = slotWidths[layout];
        int hi = slotHeights[layout] + gap;
        // Scroll content height is half a row of padding plus one row per card divided by columns,
        // in integer math. With gap 16, category 1 (2 columns, 128 high) and 5 cards: hi = 144, so
        // 72 + 720 / 2 = 432.
        int cols = hi / 2 + hi * order.length / columns;
        // Width fits each column's frame plus six gaps, plus four gaps of margin: 2 * (96 + 128) +
        // 64 = 512 for the example above.
        slotGrid = new ScrollBar(gap, (int) (gap * 3.5F), columns * (gap * 6 + wi) + gap * 4, Screen2.screenHeight - gap * 4, cols, true);
        addElement(slotGrid);
        layoutSlots();
        // members holds the band member's current frames and must be set before deck is built from
        // it.
        members = AnimatedSprite.getFramesOfType(band);
        Panel panel = new Panel((int) (Screen2.screenWidth * 0.66F), gap, (int) (Screen2.screenWidth * 0.33) - gap, Screen2.screenHeight - gap * 2);
        SpritePlayer sprite = (deck = new AnimatedSprite(new Point2D(), AnimatedSprite.STATE_IDLE, members, true)).getMainSprite();
        accessoryView = new TargetMarker(sprite, panel.getWidth() / 3, (int) (panel.getHeight() * 0.85F));
        panel.addChild(accessoryView);
        addElement(panel);
        StateButton buyButton = new StateButton(false, 4728, (int) (Screen2.screenWidth * 0.9F), (int) (Screen2.screenHeight * 0.9F));
        // The buy button reports result 10, handled in onStep; the exit button below reports 99,
        // handled in pollResult.
        buyButton.setAction(1, 10);
        addElement(buyButton);
        StateButton exitButton = new StateButton(false, 4662, Screen2.screenWidth, 0);
        exitButton.setAction(1, 99);
        addElement(exitButton);
    }
    /**
     * Puts accessory index into the preview without buying. An exclusive item replaces the last
     * worn frame that is exclusive; any other item replaces the last worn frame whose category
     * equals layout, not the item's own category. With no match, members grows by one and the item
     * is appended. Needs the constructor to have set members, deck and accessoryView.
     */
    public static void selectMember(int index, boolean isFree) {
        MusicPlayer.switchTrack(11, 0, true, true);
        MusicPlayer.rewind();
        MemberFlags item = BridalixGame.board.accessories[index];
        int matchIndex;
        if (item.exclusive) {
            matchIndex = -1;
            for (int j = 0; j < members.length; j++) {
                if (BridalixGame.board.accessories[members[j].id].exclusive) {
                    matchIndex = j;
                }
            }
        } else {
            matchIndex = -1;
            for (int j = 0; j < members.length; j++) {
                if (BridalixGame.board.accessories[members[j].id].category == layout) {
                    matchIndex = j;
                }
            }
        }
        if (matchIndex >= 0) {
            members[matchIndex] = item;
        } else {
            MemberFlags[] previous = members;
            members = new MemberFlags[previous.length + 1];
            for (int j = 0; j < previous.length; j++) {
                members[j] = previous[j];
            }
            members[previous.length] = BridalixGame.board.accessories[index];
        }
        // Refresh the deck with the new frames without advancing time, then re-point accessoryView
        // at its main sprite.
        deck.applyFrames(members);
        deck.advance(0);
        accessoryView.target = deck.getMainSprite();
        selectedIndex = index;
        free = isFree;
    }
    /**
     * Equips selectedIndex on bandIndex and charges only when no matching owned entry can be
     * reused. Requires selectedIndex >= 0. Costs are read first because the reuse loop may
     * overwrite selectedIndex.
     */
    public static void buyAccessory() {
        MusicPlayer.switchTrack(12, 0, true, true);
        MusicPlayer.rewind();
        int costDreams = free ? 0 : BridalixGame.board.accessories[selectedIndex].dreamsCost;
        int costGigs = free ? 0 : BridalixGame.board.accessories[selectedIndex].gigsCost;
        int costFavor = free ? 0 : BridalixGame.board.accessories[selectedIndex].favorCost;
        int equippedType = BridalixGame.board.accessories[selectedIndex].category;
        int equippedColor = BridalixGame.board.accessories[selectedIndex].variant;
        boolean equippedInGame = BridalixGame.board.accessories[selectedIndex].exclusive;
        // Free every owned entry on this member that fills the same slot: any exclusive one for an
        // exclusive item, otherwise any of the same category. memberId -1 marks an entry as
        // unassigned.
        for (int i = 0; i < BridalixGame.level.ownedAccessories.length; i++) {
            AccEntry entry = BridalixGame.level.ownedAccessories[i];
            if (equippedInGame) {
                if (entry.memberId == bandIndex && BridalixGame.board.accessories[entry.accId].exclusive) {
                    BridalixGame.level.ownedAccessories[i].memberId = -1;
                }
            } else if (entry.memberId == bandIndex && BridalixGame.board.accessories[entry.accId].category == equippedType) {
                BridalixGame.level.ownedAccessories[i].memberId = -1;
            }
        }
        boolean replaced = false;

        // Reuse the first unassigned entry with the same category and variant, which can be one
        // just freed above; selectedIndex switches to that entry's accId so the request below
        // names it.
        for (int i = 0; i < BridalixGame.level.ownedAccessories.length; i++) {
            AccEntry entry = BridalixGame.level.ownedAccessories[i];
            if (entry.memberId < 0 && BridalixGame.board.accessories[entry.accId].category == equippedType && BridalixGame.board.accessories[entry.accId].variant == equippedColor) {
                BridalixGame.level.ownedAccessories[i].memberId = (short) bandIndex;
                selectedIndex = BridalixGame.level.ownedAccessories[i].accId;
                replaced = true;
                break;
            }
        }
        // Only a newly added entry is charged, and only this path pops this scene and the confirm
        // scene, if one was pushed; reusing an owned entry leaves the screen open and relisted.
        if (!replaced) {
            // Grow the owned list by one slot, copying the old references, and fill the last slot
            // with the new entry.
            AccEntry[] previous = BridalixGame.level.ownedAccessories;
            BridalixGame.level.ownedAccessories = new AccEntry[previous.length + 1];
            for (int i = 0; i < previous.length; i++) {
                BridalixGame.level.ownedAccessories[i] = previous[i];
            }
            BridalixGame.level.ownedAccessories[previous.length] = new AccEntry();
            BridalixGame.level.ownedAccessories[previous.length].accId = (short) selectedIndex;
            BridalixGame.level.ownedAccessories[previous.length].memberId = (short) bandIndex;
            BridalixGame.applyCost(costDreams, costGigs, costFavor, "Buy bridalix accessory");
            SceneManager.pop();
            if (costDreams + costGigs + costFavor > 0) {
                SceneManager.pop();
            }
        }
        // Rebuild order and the cards so the variant now worn drops out of the list, since
        // sortMembers leaves out variants the member wears.
        sortMembers();
        layoutSlots();
        // The request carries the player id, member, final accessory id and the free flag.
        CurrencyTracker.submitUrgentRequest(ServiceConfig.popstarsService.buildEquipRequest(ServiceConfig.serviceTable.playerId, bandIndex, selectedIndex, free));
        BridalixBandScreen.refresh();
    }
    /**
     * Replaces every card in slotGrid with one UnitCard per id in order. Cell pitch is frame width
     * plus six gaps across and frame height plus one gap down; with 2 columns, gap 16 and a 128
     * frame, i = 3 lands at (240, 160). Cards are added last to first, but each position depends
     * only on its index.
     */
    private static void layoutSlots() {
        slotGrid.clearChildren();
        int gap = Screen2.screenWidth / 50;
        int columns = columnCounts[layout];
        int frameWidth = slotWidths[layout];
        int frameHeight = slotHeights[layout];
        int x = gap * 6 + frameWidth;
        int y = frameHeight + gap;
        // Local copy shadows the static field of the same name.
        int[] order = BridalixAccessoryScreen.order;
        for (int i = order.length - 1; i >= 0; i--) {
            int offX = (i % columns) * x + gap;
            int offY = (i / columns) * y + gap;
            slotGrid.addChild(new UnitCard(offX, offY, order[i], false));
        }
    }
    /**
     * Rebuilds order for category layout from board.accessories and the member's owned entries.
     */
    private static void sortMembers() {
        // Collect the accessories of this category whose category and variant the member does not already wear.
        ObjectList items = new ObjectList();
        for (int i = 0; i < BridalixGame.board.accessories.length; i++) {
            if (BridalixGame.board.accessories[i].category == layout) {
                int equippedType = layout;
                int equippedColor = BridalixGame.board.accessories[i].variant;
                boolean equipped = false;
                for (int j = 0; j < BridalixGame.level.ownedAccessories.length; j++) {
                    AccEntry entry = BridalixGame.level.ownedAccessories[j];
                    if (entry.memberId == bandIndex) {
                        MemberFlags member = BridalixGame.board.accessories[entry.accId];
                        if (member.category == equippedType && member.variant == equippedColor) {
                            equipped = true;
                        }
                    }
                }
                if (!equipped) {
                    items.add(BridalixGame.board.accessories[i]);
                }
            }
        }

        // Bubble sort: featured first, then unlocked before locked (locked ones by required level), then by cost.
        boolean swapped;
        int lastSwap;
        // requiredLevel above maxLevel, the level derived from BridalixGame.level.distance, counts
        // as locked.
        int maxLevel = CurrencyTracker.levelForDistance(BridalixGame.level.distance);
        // Each pass stops at the last swap of the pass before, since nothing after it moved; an
        // empty list exits after one idle pass.
        lastSwap = items.getSize();
        do {
            swapped = false;
            int passLastSwap = 0;
            for (int i = 1; i < lastSwap; i++) {
                MemberFlags previous = (MemberFlags) items.get(i - 1);
                MemberFlags current = (MemberFlags) items.get(i);
                boolean itemsSwapped = false;
                if (current.featured && !previous.featured) {
                    itemsSwapped = true;
                } else if (!previous.featured || current.featured) {
                    if (previous.requiredLevel > maxLevel && current.requiredLevel <= maxLevel) {
                        itemsSwapped = true;
                    } else if (previous.requiredLevel > maxLevel || current.requiredLevel <= maxLevel) {
                        if (previous.requiredLevel > maxLevel && current.requiredLevel > maxLevel && previous.requiredLevel != current.requiredLevel) {
                            itemsSwapped = previous.requiredLevel > current.requiredLevel;
                        } else if (previous.gigsCost > 0 || current.gigsCost > 0) {
                            itemsSwapped = previous.gigsCost > current.gigsCost;
                        } else if (previous.dreamsCost > current.dreamsCost) {
                            itemsSwapped = true;
                        }
                    }
                }
                if (itemsSwapped) {
                    items.set(i - 1, current);
                    items.set(i, previous);
                    swapped = true;
                    passLastSwap = i;
                }
            }
            lastSwap = passLastSwap;
        } while (swapped);
        // order keeps ids, which selectMember and buyAccessory use as indices into
        // board.accessories.
        order = new int[items.getSize()];

        for (int i = 0; i < order.length; i++) {
            order[i] = ((MemberFlags) items.get(i)).id;
        }
    }
    @Override
    public final int pollResult() {
        int result = super.pollResult();
        if (result == 99 || KeyInput.isReleased(4)) {
            SceneManager.pop();
            MusicPlayer.skipTrack();
        }
        onStep(result);
        return result;
    }
    @Override
    protected final void onStep(int stepId) {
        switch (stepId) {
            case 10:
                // Nothing selected: just close the screen.
                if (selectedIndex < 0) {
                    SceneManager.pop();
                } else {
                    int cosDreams = free ? 0 : BridalixGame.board.accessories[selectedIndex].dreamsCost;
                    int costGigs = free ? 0 : BridalixGame.board.accessories[selectedIndex].gigsCost;
                    int costFavor = free ? 0 : BridalixGame.board.accessories[selectedIndex].favorCost;
                    // On a shortfall, a dialog on the top scene names the first short currency,
                    // checked dreams, then gigs, then favor.
                    if (ServiceConfig.serviceTable.dreams < cosDreams || ServiceConfig.serviceTable.gigs < costGigs || ServiceConfig.serviceTable.favor < costFavor) {
                        if (cosDreams > ServiceConfig.serviceTable.dreams) {
                            SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(3604489), 4661, 101, -1, -1));
                        } else if (costGigs > ServiceConfig.serviceTable.gigs) {
                            SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1));
                        } else {
                            SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(3604491), 4661, 101, -1, -1));
                        }
                    } else if (cosDreams + costGigs + costFavor > 0) {
                        SceneManager.push(new LevelDetailScreen(selectedIndex));
                    } else {
                        buyAccessory();
                    }
                }
                break;
            // Result 101, given to the shortfall dialogs above, and result 100 open the shop for
            // non-guests and close this screen for guests.
            case 101:
            case 100:
                if (!ServiceConfig.guest) {
                    SceneManager.push(new ShopScreen());
                } else {
                    SceneManager.pop();
                }
                break;
        }
    }
}
