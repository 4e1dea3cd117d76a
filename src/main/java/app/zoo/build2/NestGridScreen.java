/*
 * Shows the player's nest slots as six tiles in a horizontal scroll area, with a back card.
 * buildLayout starts from six placeholder slots, replaces each one with the stored slot whose
 * slotIndex matches, and places the tiles two per column. A static rebuildPending flag, set
 * through requestRebuild, makes the next handleInput call discard the grid, icon and back card and
 * lay them out again instead of reading input. The constructor clears this flag. Code 99 or a
 * release of key 4 pops the screen.
 */
package app.zoo.build2;

import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.soap.AnimalType;
import app.game.soap.StoveSlotData;
import app.game.stage.tile.LevelTile;
import app.geom2.Vector2i;
import app.input3.KeyState;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.screen4.ShopScreen;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.ScrollBar;
import app.zoo.lot.Game;

public final class NestGridScreen extends Screen {
    private static boolean rebuildPending = false;

    public static void requestRebuild() {
        rebuildPending = true;
    }

    private static int[] coinCosts = {
        50000, 50000, 50000, 50000,
        50000, 50000, 50000, 50000,
        50000, 50000, 50000, 50000,
        50000, 50000, 50000, 50000,
        50000, 50000, 50000, 50000
    };

    private static int[] buildTimes = {
        350, 350, 350, 350,
        350, 350, 350, 350,
        350, 350, 350, 350,
        350, 350, 350, 350,
        350, 350, 350, 350
    };

    private static int[] woodCosts = {
        230, 230, 230, 230,
        230, 230, 230, 230,
        230, 230, 230, 230,
        230, 230, 230, 230,
        230, 230, 230, 230
    };

    private static int[] spawnIntervals = {
        40, 40, 40, 40,
        40, 40, 40, 40,
        40, 40, 60, 60,
        60, 40, 40, 60,
        60, 40, 40, 40
    };

    private static int[] eggTimers = {
        90,
        90, 90, 90,
        90, 90, 90, 90,
        90, 90, 90, 90,
        90, 90, 90, 90,
        90, 90, 90, 90
    };

    public NestGridScreen(int zooId, AnimalType zooOwner) {
        this.zooOwner = zooOwner;
        this.zooId = zooId;
        rebuildPending = false;
        initLayoutWithTitle(
                StringTable.getString(2883586));
        buildLayout();
    }

    protected int zooId;
    protected AnimalType zooOwner;
    ScrollBar nestGrid;
    private ImageButton icon;
    private AnimatedCard Back;


    private void buildLayout() {
        // H is the scroll area height below the 48 top offset, with 8 kept free at the bottom. S
        // splits what two tile rows leave into three equal gaps: above, between and below.
        int H = designHeight - 48 - 8;
        int S = (H - LevelTile.getBaseHeight() * 2) / 3;
        int W = LevelTile.getBaseWidth();
        int D = W / 6;

        int slotCount = 6;
        StoveSlotData[] mySlots = new StoveSlotData[slotCount];
        for( int s = 0; s < mySlots.length; s++ ) {
            mySlots[s] = new StoveSlotData();
            mySlots[s].animalId = -1;
            mySlots[s].areaId = -1;
            mySlots[s].slotIndex = (short)s;
            mySlots[s].placeholder = true;
        }
        // Each stored slot overwrites the placeholder at its own slotIndex, so every slotIndex
        // must be below 6 or this throws. A later entry with the same index replaces an earlier
        // one.
        for( int g = 0; g < Game.GameData.slots.length; g++ ) {
            mySlots[Game.GameData.slots[g].slotIndex] = Game.GameData.slots[g];
        }

        // The content width leaves room for four columns of tile width plus gap D.
        nestGrid = new ScrollBar(
                8, 48, designWidth - 16, H, (W + D) * 4, false);

        for( int i = 0; i < slotCount; i++ ) {
            // Tile i goes to column i / 2 and row i & 1. For i = 3 that gives x = (W + D) + D and
            // y = tile height + 2S.
            Vector2i pos = new Vector2i(
                    (i / 2) * (W + D) + D,
                    (i & 1) * (LevelTile.getBaseHeight() + S) + S);

            LevelTile nest = new LevelTile(pos.x, pos.y, zooId, mySlots[i], zooOwner, false);
            nestGrid.addChild(nest);
        }
        // A single scroll stop at offset 0.
        float[] fa = new float[1];
        fa[0] = 0;
        nestGrid.setStops(fa);
        addElement(nestGrid);

        icon = new ImageButton(
                4857,
                designWidth + (designWidth / 16),
                designHeight / 2,
                false);
        addElement(icon);

        Back = new AnimatedCard(false, 4662, designWidth, 0);
        Back.setAction(1, 99);//go back
        addElement(Back);
    }

    @Override
    public final int handleInput() {
        int result = 0;

        // The rebuild frame skips super.handleInput and returns 0, so input is read again only on
        // the following call.
        if( rebuildPending ) {
            removeElement(nestGrid);
            removeElement(icon);
            removeElement(Back);
            buildLayout();
            // The flag is cleared only after buildLayout has added the new elements.
            rebuildPending = false;
        } else {
            result = super.handleInput();

            if (result == 99 || KeyState.wasJustReleased(4)) {
                ScreenManager.pop();
            }

            onResult(result);
        }
        return result;
    }

    @Override
    protected final void onResult(int result) {
        switch (result) {
        case 100:
            ScreenManager.pop();
            break;

        case 101://shop
            // Same vibrationOn branch as in NestBuildScreen: push the shop when false, otherwise
            // pop.
            if (!ServerConfig.vibrationOn) {
                ScreenManager.push(new ShopScreen());
            } else {
                ScreenManager.pop();
            }
            break;

        default:
            break;
        }
    }

}
