/*
 * Shows the pets of a given ObjectList as a horizontally scrolling two-row grid of PetCells and
 * turns a chosen pet into an ItemRecord sent through NetworkUtils. The constructor switches the
 * music track, sorts the list in place, takes the scene on top of the stack as its room screen,
 * and then lays out cells and snap points. submitPet is called from this screen's own onStep with
 * result 10, and also from PetDetailScreen2 after a purchase; useMode decides whether the record
 * is added or inserted.
 */
package app.ui.hotel;

import app.collections2.ObjectList;
import app.cooking.NetworkUtils;
import app.economy.CurrencyTracker;
import app.economy.MersenneTwister;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.webservice.ItemRecord;
import app.webservice.LevelInfo;

public final class PetGridScreen extends Screen2 {

    /**
     * Both tables are indexed by petType; submitPet adds a random offset from 0 to nameVariants -
     * 1, here 0 to 30, to the base key.
     */
    private int[] nameKeys = {
            1638400, 1703936, 1769472, 1835008, 1966080,
            2031616, 2097152, 2162688, 2293760, 2228224, 1900544
    };

    private int[] nameVariants = {
             31, 31, 31, 31, 31,
             31, 31, 31, 31, 31, 31
    };

    private int targetId;
    private int category;
    private short iconType;
    private HotelRoomScreen itemPool;
    protected ObjectList pets;
    private boolean useMode;
    ScrollBar grid;

    public PetGridScreen(ObjectList pets, int targetId, int category, short iconType, boolean useMode) {
        MusicPlayer.switchTrack(16, 0, true, true);
        MusicPlayer.rewind();
        initTitledPanel(StringTable.getString(2490368));

        CurrencyTracker.levelForExperience(ServiceConfig.serviceTable.progress.experience);

        // Bubble sort: locked pets first, then by ascending sapphire price, then by ascending ruby price
        int size = pets.getSize();
        // After each pass the range shrinks to the last swap position, and the loop ends when a
        // pass swaps nothing. Prices are compared only between pets of the same lock state; if
        // either has sapphires, only sapphires decide, so a pet with sapphires 0 and rubies 50
        // stays ahead of one with sapphires 3.
        while (true) {
            int lastSwap = 0;
            for (int index = 1; index < size; index++) {
                LevelInfo previous = (LevelInfo) pets.get(index - 1);
                LevelInfo current = (LevelInfo) pets.get(index);
                boolean swap;
                if (current.locked && !previous.locked)
                    swap = true;
                else if (!previous.locked || current.locked) {
                    if (previous.sapphires > 0 || current.sapphires > 0)
                        swap = previous.sapphires > current.sapphires;
                    else if (previous.rubies != current.rubies)
                        swap = previous.rubies > current.rubies;
                    else
                        swap = false;
                } else
                    swap = false;
                if (swap) {
                    pets.set(index - 1, current);
                    pets.set(index, previous);
                    lastSwap = index;
                }
            }
            if (lastSwap <= 0) break;
            size = lastSwap;
        }

        this.targetId = targetId;
        this.category = category;
        this.iconType = iconType;
        // The cast needs a HotelRoomScreen on top of the stack while this constructor runs, that
        // is, before this screen itself is pushed.
        itemPool = (HotelRoomScreen) SceneManager.peek();
        this.pets = pets;
        this.useMode = useMode;

        int count = pets.getSize();
        // Columns round up for an odd count: 5 pets give 2 + 1 = 3.
        int columns = count / 2 + (count & 1);
        int gridHeight = screenHeight - 48 - 8;
        // The height left after two rows of cells is split into three equal gaps, above, between
        // and below the rows; on a short screen the result can be negative.
        int rowGap = (gridHeight - PetCell.getBaseHeight() * 2) / (2 + 1);
        int columnGap = PetCell.getBaseWidth() / 5;
        int columnWidth = PetCell.getBaseWidth();

        for (int i = 0; i < count; i++) {
            LevelInfo pet = (LevelInfo) pets.get(i);
            // Every column takes the widest cell, base width plus rounded sprite width, e.g. 110 +
            // 128 = 238.
            int cellWidth = PetCell.getWidth(pet.petType) + PetCell.getBaseWidth();
            columnWidth = Math.max(columnWidth, cellWidth);
        }

        // The scroll content spans one column more than the cells fill: 3 columns give 4 * (gap +
        // width).
        grid = new ScrollBar(8, 48, screenWidth - 16, gridHeight, (columns + 1) * (columnGap + columnWidth), false);

        // Two rows of cells, filled column by column
        for (int i = 0; i < count; i++) {
            LevelInfo pet = (LevelInfo) pets.get(i);
            // Cell i goes in column i / 2 and row i & 1, so i = 3 lands in column 1, row 1.
            PetCell cell = new PetCell(
                    i / 2 * (columnGap + columnWidth) + columnGap,
                    (i & 1) * (PetCell.getBaseHeight() + rowGap) + rowGap,
                    pet, itemPool, this.targetId, i, false, useMode
            );
            grid.addChild(cell);
        }

        // There is one snap point at the start of each column but the last, with at least one, so
        // one or two pets give a single point at 0.
        float[] snapPoints = new float[Math.max(1, columns - 1)];
        for (int index = 0; index < snapPoints.length; index++) {
            snapPoints[index] = (columnGap + columnWidth) * index;
        }
        grid.setSnapPoints(snapPoints);

        addElement(grid);
        SpriteButton arrow = new SpriteButton(4857, screenWidth + screenWidth / 16, screenHeight / 2, false);
        addElement(arrow);
        StateButton back = new StateButton(false, 4662, screenWidth, 0);
        back.setPressedColor(1, 'c');
        addElement(back);
    }

    @Override
    public final int pollResult() {
        int result = super.pollResult();
        // Unlike the detail screen, a released key 4 pops here without checking which screen is on
        // top.
        if (result == 'c' || KeyInput.isReleased(4))
            SceneManager.pop();
        return result;
    }

    @Override
    protected final void onStep(int action) {
        switch (action) {
            default:
                break;
            case 10: {
                // The dialog's mode is used directly as an index into the sorted pet list.
                int selected = dialog.getMode();
                LevelInfo pet = (LevelInfo) pets.get(selected);
                submitPet(pet);
                SceneManager.pop();
                break;
            }
        }
    }

    public final void submitPet(LevelInfo pet) {
        ItemRecord record = new ItemRecord();
        // The record's time is the current play time in seconds plus the pet's own offset.
        record.timeStamp = CurrencyTracker.playTimeSeconds() + pet.timeOffset;
        record.idB = category;
        record.kind = iconType;
        record.nameText = StringTable.getString(nameKeys[pet.petType] + MersenneTwister.nextIntInRange(0, nameVariants[pet.petType] - 1));
        record.idA = pet.id;
        record.idC = 0;
        // useMode is also what each PetCell receives as isOwned, so it decides both the detail
        // screen's pricing and which NetworkUtils call stores the record.
        if (useMode)
            NetworkUtils.addRecord(record, targetId);
        else
            NetworkUtils.insertRecord(record, targetId);
    }
}
