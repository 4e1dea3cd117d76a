/*
 * Lists the item slots of the actor's row group, leaving out those whose level equals the actor's
 * group, sorted and shown as cards in a horizontally scrolling two-row grid. The constructor
 * copies the actor's anchor, layout fields and group into static fields; recruitMember hands two
 * of them to BridalixGame.replaceTile, so it uses whatever the most recently constructed screen
 * stored. Only result 99 or key 4 is acted on, by closing the screen, and onStep does nothing.
 */
package app.game.screen.band;

import app.economy.CurrencyTracker;
import app.economy.MusicPlayer;
import app.collections2.ObjectList;
import app.hud.ActorWidget;
import app.hud.BridalixGame;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.scene.stage.StageIntroScene;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.webservice.ItemSlotData;
import app.webservice.ScoreConfig;

public final class BridalixTeamScreen extends Screen2 {
    ScrollBar memberGrid;
    private static int teamId;
    /**
     * Shared with recruitMember and overwritten by each construction.
     */
    private static int slotCount;
    private static int rowGroup;
    private static int memberGroup;
    protected ObjectList sortedMembers;


    public BridalixTeamScreen(ActorWidget actor) {
        MusicPlayer.switchTrack(5, 0, true, true);
        MusicPlayer.rewind();
        ScoreConfig layout = actor.getLayout();
        teamId = actor.getAnchor();
        slotCount = layout.slotCount;
        rowGroup = layout.rowGroup;
        memberGroup = actor.getGroup();
        initTitledPanel(StringTable.getString(2490368));
        ObjectList sorted = new ObjectList();
        ItemSlotData[] slots = BridalixGame.board.itemSlots;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].kind == rowGroup && slots[i].level != memberGroup) {
                sorted.add(slots[i]);
            }
        }

        // Bubble sort: enabled first, then unlocked before locked (locked ones by bonus), then by count, cost and limit.
        boolean swapped;
        int lastSwap;
        // bonus above maxLevel counts as locked; each pass stops at the previous pass's last swap,
        // ending when a pass swaps nothing.
        int maxLevel = CurrencyTracker.levelForDistance(BridalixGame.level.distance);
        lastSwap = sorted.getSize();
        do {
            swapped = false;
            int passLastSwap = 0;
            for (int i = 1; i < lastSwap; i++) {
                ItemSlotData previous = (ItemSlotData) sorted.get(i - 1);
                ItemSlotData current = (ItemSlotData) sorted.get(i);
                boolean itemsSwapped = false;
                if (current.enabled && !previous.enabled) {
                    itemsSwapped = true;
                } else if (!previous.enabled || current.enabled) {
                    if (previous.bonus > maxLevel && current.bonus <= maxLevel) {
                        itemsSwapped = true;
                    } else if (previous.bonus > maxLevel || current.bonus <= maxLevel) {
                        if (previous.bonus > maxLevel && current.bonus > maxLevel && previous.bonus != current.bonus) {
                            itemsSwapped = previous.bonus > current.bonus;
                        } else if (previous.count > 0 || current.count > 0) {
                            itemsSwapped = previous.count > current.count;
                        } else if (previous.cost != current.cost) {
                            itemsSwapped = previous.cost > current.cost;
                        } else if (previous.limit > current.limit) {
                            itemsSwapped = true;
                        }
                    }
                }
                if (itemsSwapped) {
                    sorted.set(i - 1, current);
                    sorted.set(i, previous);
                    swapped = true;
                    passLastSwap = i;
                }
            }
            lastSwap = passLastSwap;
        } while (swapped);
        sortedMembers = sorted;
        int size = sortedMembers.getSize();
        // Two rows, so columns = ceil(size / 2): 5 slots give 2 + 1 = 3.
        int columns = size / 2 + (size & 1);
        // Grid starts 48 below the top with an 8-pixel bottom margin; vGap splits the leftover
        // height into three gaps around two card rows.
        int gridCardHeight = Screen2.screenHeight - 48 - 8;
        int gridVGap = (gridCardHeight - StageIntroScene.getBaseHeight() * 2) / 3;
        int gridHGap = StageIntroScene.getBaseWidth() / 6;
        int gridCardWidth = StageIntroScene.getBaseWidth();
        // Content width leaves room for one column beyond those filled.
        memberGrid = new ScrollBar(8, 48, Screen2.screenWidth - 16, gridCardHeight, (columns + 1) * (gridCardWidth + gridHGap), false);

        for (int i = size - 1; i >= 0; i--) {
            ItemSlotData item = (ItemSlotData) sorted.get(i);
            // Slot i goes to column i / 2 and row i & 1, so slots fill top then bottom before
            // moving right: slot 3 is column 1, bottom row.
            StageIntroScene cell = new StageIntroScene((i / 2) * (gridCardWidth + gridHGap) + gridHGap, (i & 1) * (StageIntroScene.getBaseHeight() + gridVGap) + gridVGap, item, false);
            memberGrid.addChild(cell);
        }

        // One snap point per column except the last, at one pitch apart; 0 or 1 columns still give
        // a single point at 0, and 3 columns give 0 and one pitch.
        float[] snapPoints = new float[Math.max(1, columns - 1)];

        for (int i = 0; i < snapPoints.length; i++) {
            snapPoints[i] = (gridCardWidth + gridHGap) * i;
        }

        memberGrid.setSnapPoints(snapPoints);
        addElement(memberGrid);
        addElement(new SpriteButton(4857, Screen2.screenWidth + Screen2.screenWidth / 16, Screen2.screenHeight / 2, false));
        StateButton exitButton = new StateButton(false, 4662, Screen2.screenWidth, 0);
        exitButton.setAction(1, 99);
        addElement(exitButton);
    }
    /**
     * Uses the slot count and row group saved by the last constructed screen, so a screen must
     * have been built first.
     */
    public static void recruitMember(int team, int slotIndex, int delayTokens) {
        BridalixGame.replaceTile(slotCount, rowGroup, team, slotIndex, delayTokens);
    }
    @Override
    public final int pollResult() {
        // Unlike the other band screens, results are not passed on to onStep here.
        int result = super.pollResult();
        if (result == 99 || KeyInput.isReleased(4)) {
            SceneManager.pop();
        }
        return result;
    }

    @Override
    protected final void onStep(int stepId) {
    }
}
