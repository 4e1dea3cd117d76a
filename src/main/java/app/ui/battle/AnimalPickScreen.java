/*
 * Builds a horizontally scrolling list of animal cards for one nest and passes the player's pick
 * to GameWorld for that nest. The constructor starts track 14, sorts the catalog's animals (all
 * but entry 0) against the player's play-time level, measures the widest card and lays the cards
 * out in equal cells with snap points at the cell starts. The sorted list, the cell width and the
 * level are kept in static fields, so a later screen reuses the order while the level is
 * unchanged. placeAnimal reads the static nest id set by the latest constructor call.
 */
package app.ui.battle;

import app.collections2.ObjectList;
import app.economy.CurrencyTracker;
import app.economy.MusicPlayer;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Screen2;
import app.ui.SceneManager;
import app.ui.battle.card.BasicHeroCard;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.webservice.LotInfo;
import app.zoo.attraction.GameWorld;

/**
 * Animal selection list for a nest.
 *
 * <p>Animals unlocked at the player's level come first; locked ones follow
 * by unlock level, then by cost. The sorted list is cached until the
 * player's level changes.
 */
public final class AnimalPickScreen extends Screen2 {

    /**
     * Static so that the static placeAnimal can reach the nest of the most recently opened picker.
     */
    private static int nestId;

    /**
     * Shared by every instance; null until the first screen has been built.
     */
    private static ObjectList sortedAnimals = null;
    private static int lastRank = 0;
    /**
     * Used as a horizontal cell width: the base card width plus the largest per-type width.
     */
    private static int maxSlotHeight = 0;

    /** Scroll bar containing the animal cards. */
    ScrollBar grid;

    public AnimalPickScreen(
            int nestId) {
        super();

        MusicPlayer.switchTrack(14, 0, true, true);
        MusicPlayer.rewind();

        this.initTitledPanel(StringTable.getString(2949120));

        AnimalPickScreen.nestId = nestId;

        int level = CurrencyTracker.levelForTime(GameWorld.zooState.profile.playTime);
        // Re-sort only when nothing is cached yet or the level differs from the one the cached
        // order was sorted for.
        if ((sortedAnimals == null) || (level != lastRank)) {
            final LotInfo[] animals = GameWorld.catalog.animalsByLevel;

            ObjectList list = new ObjectList(animals.length);
            // Entry 0 is not listed.
            for (int k = 1; k < animals.length; ++k) {
                list.add(animals[k]);
            }

            // Bubble sort; each pass ends at the last swap of the previous one.
            int end = list.getSize();
            while (true) {
                int lastSwap = 0;

                for (int k = 1; k < end; ++k) {
                    final LotInfo left = (LotInfo) list.get(k - 1);
                    final LotInfo right = (LotInfo) list.get(k);

                    boolean swap;
                    // An unlocked animal goes before a locked one: at level 5, a left entry
                    // needing 8 and a right entry needing 3 are swapped.
                    if (left.requiredLevel > level && right.requiredLevel <= level) {
                        swap = true;
                    } else if (left.requiredLevel > level || right.requiredLevel <= level) {
                        // When both are locked at different levels, unlock level ascends, so a
                        // left 8 and a right 6 swap.
                        if (left.requiredLevel > level && right.requiredLevel > level
                                && left.requiredLevel != right.requiredLevel) {
                            swap = left.requiredLevel > right.requiredLevel;
                        } else if (left.sapphireCost > 0 || right.sapphireCost > 0) {
                            swap = left.sapphireCost > right.sapphireCost;
                        } else if (left.rubyCost != right.rubyCost) {
                            swap = left.rubyCost > right.rubyCost;
                        } else {
                            swap = left.sortOrder > right.sortOrder;
                        }
                    } else {
                        // The left entry is unlocked and the right one is locked, which is already
                        // in order.
                        swap = false;
                    }

                    if (swap) {
                        list.set(k - 1, right);
                        list.set(k, left);
                        lastSwap = k;
                    }
                }

                if (lastSwap <= 0) {
                    break;
                }
                // Entries from the last swap onward are in their final place, so the next pass
                // stops there; a pass with no swap ends the sort.
                end = lastSwap;
            }

            AnimalPickScreen.sortedAnimals = list;
            // Starting from the base width keeps the cell width nonzero even when the list is
            // empty.
            AnimalPickScreen.maxSlotHeight = BasicHeroCard.getBaseWidth();

            for (int k = 0; k < AnimalPickScreen.sortedAnimals.getSize(); ++k) {
                final LotInfo animal = (LotInfo) AnimalPickScreen.sortedAnimals.get(k);
                final int w = BasicHeroCard.getWidth(animal.typeId);
                AnimalPickScreen.maxSlotHeight = Math.max(AnimalPickScreen.maxSlotHeight,
                                                          (w + BasicHeroCard.getBaseWidth()));
            }
        }

        // Stored after every construction, whether or not the list was re-sorted.
        AnimalPickScreen.lastRank = level;

        final int itemCount = AnimalPickScreen.sortedAnimals.getSize();
        final int baseHeight = BasicHeroCard.getBaseHeight();
        // A 480-pixel screen gives 424; with a base card height of 120, spacing is (424 - 240) / 3
        // = 61, and it is used as the y of every card.
        final int listHeight = (screenHeight - 48) - 8;
        int spacing = (listHeight - baseHeight * 2) / 3;
        int gapX = BasicHeroCard.getBaseWidth() / 6;

        // The content width holds one cell more than there are items: 4 items, a cell width of 150
        // and a gap of 20 give 5 * 170 = 850.
        grid = new ScrollBar(8, 48 + 8, screenWidth - 16, listHeight, (itemCount + 1) * (AnimalPickScreen.maxSlotHeight + gapX),
                             false);

        // Cards are added from the last index down to 0.
        for (int k = itemCount - 1; k >= 0; --k) {
            final LotInfo animal = (LotInfo) AnimalPickScreen.sortedAnimals.get(k);

            // Every cell is as wide as the widest card.
            int x = gapX + (AnimalPickScreen.maxSlotHeight + gapX) * k;

            BasicHeroCard card = new BasicHeroCard(x, spacing, animal, k, false);
            grid.addChild(card);
        }

        // One snap point per cell start except the last, but at least one at 0: 4 items give 0,
        // 170 and 340, and 0 or 1 item give only 0.
        float[] snaps = new float[Math.max(1, itemCount - 1)];
        for (int k = 0; k < snaps.length; k++) {
            snaps[k] = ((AnimalPickScreen.maxSlotHeight + gapX) * k);
        }
        grid.setSnapPoints(snaps);

        this.addElement(grid);

        SpriteButton button;
        button = new SpriteButton(4857, this.screenWidth + this.screenWidth / 16, this.screenHeight / 2, false);
        this.addElement(button);

        StateButton stateButton;
        stateButton = new StateButton(false, 4662, this.screenWidth, 0);
        stateButton.setPressedColor(1, 99);
        this.addElement(stateButton);
    }

    /**
     * Uses the nest id stored by the latest constructor, not one tied to a particular screen.
     */
    public static void placeAnimal(final int animal) {
        GameWorld.assignNest(animal, AnimalPickScreen.nestId);
    }

    @Override
    public final int pollResult() {
        final int result;

        result = super.pollResult();
        // 99 is the value the back button is set up with; it or a release of key 4 pops this
        // screen, and the result is returned either way.
        if (result == 99 || KeyInput.isReleased(4)) {
            SceneManager.pop();
        }

        return result;
    }

    @Override
    protected final void onStep(int step) {
    }

}
