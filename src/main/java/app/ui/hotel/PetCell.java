/*
 * Builds one pressable pet tile: a framed animated sprite sized from per-type tables, an optional
 * lock overlay, and a column of currency price labels to the right of the sprite. The shared base
 * sizes are halved once, on first use, when ServiceConfig.paused is set, and the size getters and
 * the constructor each run that step before reading them. When update sees result 1, it either
 * shows a dialog, if the cell is locked, or pushes a PetDetailScreen2 for this pet, handing it the
 * grid screen found on top of the scene stack.
 */
package app.ui.hotel;

import app.animation.SpritePlayer;
import app.cooking.Character;
import app.economy.ServiceConfig;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.graphics.HudText;
import app.ui.widget3.HoverZone;
import app.ui.widget3.Panel;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.Widget;
import app.webservice.LevelInfo;

public final class PetCell extends Widget {

    /**
     * These three sizes are mutable statics shared by every cell, so reading them before
     * applyScaling has run gives the unhalved values.
     */
    private static int baseWidth = 110;
    private static int baseHeight = 200;
    private static int lineHeight = 50;
    private HotelRoomScreen pool;
    private int tier;
    private boolean noBorder;
    protected LevelInfo pet;
    protected int petType;
    protected int petVariant;
    private boolean isOwned;
    protected int index;
    protected boolean locked;

    /**
     * All per-type tables have 19 entries indexed by petType, so the constructor throws
     * ArrayIndexOutOfBoundsException for a type outside 0 to 18.
     */
    private static int[] scaleFactors = {
            65536, 65536, 65536, 65536, 65536,
            65536, 65536, 65536, 65536, 65536,
            65536, 65536, 65536, 65536, 65536,
            65536, 65536, 65536, 65536
    };

    private static int[] widths = {
            128, 128, 128, 128, 128,
            128, 128, 128, 128, 128,
            128, 128, 128, 128, 128,
            128, 128, 128, 128
    };

    private static int[] heights = {
            192, 192, 192, 192, 192,
            192, 192, 192, 192, 192,
            192, 192, 192, 192, 192,
            192, 192, 192, 192
    };

    private static int[] iconWidthPct = {
            60, 60, 60, 60, 60,
            60, 60, 60, 60, 60,
            60, 60, 60, 60, 60,
            60, 60, 60, 60
    };

    private static int[] iconHeightPct = {
            75, 75, 75, 75, 75,
            75, 75, 75, 75, 75,
            75, 75, 75, 75, 75,
            75, 75, 75, 75
    };

    private static boolean scalesApplied = false;

    public static int getWidth(int i) {
        // Integer division and then multiplication round the width down to a multiple of 32: 128
        // stays 128, while 100 would become 96.
        return widths[i] / 32 * 32;
    }

    public static int getBaseWidth() {
        applyScaling();
        return baseWidth;
    }

    public static int getBaseHeight() {
        applyScaling();
        return baseHeight;
    }

    private static void applyScaling() {
        if (!scalesApplied) {
            // The flag is set before paused is checked, so the decision comes from paused at the
            // first call only; with integer division the sizes become 55, 100 and 25.
            scalesApplied = true;
            if (ServiceConfig.paused) {
                baseWidth /= 2;
                baseHeight /= 2;
                lineHeight /= 2;
            }
        }
    }

    public PetCell(int x, int y, LevelInfo pet, HotelRoomScreen pool, int tier, int index, boolean noBorder, boolean isOwned) {
        super(x, y);
        applyScaling();
        setWidth(baseWidth);
        setHeight(baseHeight);
        this.pool = pool;
        this.tier = tier;
        this.noBorder = noBorder;
        this.pet = pet;
        petType = pet.petType;
        petVariant = pet.petVariant;
        this.isOwned = isOwned;
        this.index = index;
        // Clicks are routed by this field, not by pet.locked, which here only decides whether the
        // lock overlay is drawn.
        locked = false;

        int cellWidth = getWidth(petType);
        int cellHeight = heights[petType] / 32 * 32;
        Panel frame = new Panel(1, 0, 0, cellWidth, cellHeight);
        // The cell is as wide as the sprite plus the base width, so the labels fit beside it, e.g.
        // 128 + 110 = 238.
        setWidth(baseWidth + cellWidth);
        SpritePlayer sprite = new SpritePlayer(Character.frameTable[petType][petVariant]);
        sprite.setTarget(cellWidth, cellHeight);
        sprite.setOrigin(cellWidth / 2, cellHeight);
        // The hover zone carries press value 1, which is the result update reacts to; the detail
        // screen passes noBorder true and gets no zone.
        if (!noBorder) {
            HoverZone zone = new HoverZone(0, 0, cellWidth, cellHeight);
            zone.setPressedColor(1, 1);
            frame.addChild(zone);
        }
        // The icon takes a percentage of the rounded cell size, e.g. 60 * 128 / 100 = 76 wide and
        // 75 * 192 / 100 = 144 tall.
        Widget icon = new TargetMarker(sprite, iconWidthPct[petType] * cellWidth / 100, iconHeightPct[petType] * cellHeight / 100, false);
        icon.scale = scaleFactors[pet.petType];
        frame.addChild(icon);
        if (pet.locked) {
            TargetMarker lockOverlay = new TargetMarker(new SpritePlayer((short) 14568), cellWidth, cellHeight, false);
            frame.addChild(lockOverlay);
        }
        addChild(frame);
        // Price labels are stacked to the right of the sprite
        int padding = lineHeight / 5;
        int labelY = padding;
        if (pet.rubies > 0) {
            HudText.drawLabel(this, cellWidth + padding, labelY, 4603, pet.rubies);
            labelY += lineHeight + padding;
        }
        if (pet.sapphires > 0) {
            HudText.drawLabel(this, cellWidth + padding, labelY, 4602, pet.sapphires);
            labelY += lineHeight + padding;
        }
        if (pet.crowns > 0) {
            HudText.drawLabel(this, cellWidth + padding, labelY, 4601, pet.crowns);
            int nextOffset = lineHeight;
        }
    }

    @Override
    public final int update() {
        int result = super.update();
        if (result == 1) {
            // The cast needs a PetGridScreen on top of the scene stack when the cell is pressed;
            // any other screen there throws ClassCastException.
            PetGridScreen gridScreen = (PetGridScreen) SceneManager.peek();
            if (locked) {
                SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(2490373), 4661, -1));
            } else {
                PetDetailScreen2 detailScreen = new PetDetailScreen2(pet, tier, gridScreen, pool, isOwned);
                SceneManager.push(detailScreen);
            }
        }
        return result;
    }
}
