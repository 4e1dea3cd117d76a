/*
 * Keeps a static list of TeamMarker buttons placed in fixed x slots along one row, grouped by team
 * id and sprite type and told apart by lane index. init must run first to create the list and the
 * slot positions. applySlotUpdate then fills a group from a RoomStatsRecord, adds placeholders for
 * every slot the first time a group appears, and keeps the list sorted by x. Lookups, per-frame
 * advancing and drawing all walk the same list, and release drops it.
 */
package app.game.world.view;

import app.collections.ObjectList;
import app.currency.tracking.ServiceConfig;
import app.game.battle.TeamMarker;
import app.geometry.Point;
import app.ellatec.soap.RoomStatsRecord;

public final class ButtonManager {
    private static ObjectList buttons;
    private static boolean initialized = false;
    /**
     * init replaces these values with ones derived from slotOrder, which gives {96, 144, 48, 192}.
     */
    private static int[] slotX = new int[]{200, 300, 100, 400};
    private static int slotY = 307;
    /**
     * Slot i gets x = (slotOrder[i] + 1) * 48, so slot 2 (order 0) sits leftmost at 48.
     */
    private static int[] slotOrder = new int[]{1, 2, 0, 3};
    /**
     * Number of placeholders applySlotUpdate creates for a new group; it indexes slotX, so it must
     * not exceed slotX.length.
     */
    private static int slotCount = 4;

    /**
     * Compares lane with the team id, mode with the sprite type and teamId with the lane index,
     * and returns the first match in list order, or null.
     */
    public static TeamMarker findButton(int lane, short mode, int teamId) {
        for (int i = 0; i < buttons.getSize(); i++) {
            TeamMarker btn = (TeamMarker) buttons.get(i);
            if (btn.getTeamId() == lane && btn.getSpriteType() == mode && btn.getLaneIndex() == teamId) {
                return btn;
            }
        }
        return null;
    }

    /**
     * Returns the first non-null button whose area contains p. The list is kept sorted by x, so
     * the leftmost button wins where areas overlap.
     */
    public static TeamMarker findButtonAt(Point p) {
        TeamMarker btn = null;
        for (int i = 0, max = buttons.getSize(); i < max; i++) {
            btn = (TeamMarker) buttons.get(i);
            if (btn != null) {
                if (btn.containsPoint(p)) {
                    return btn;
                }
            }
        }
        return null;
    }

    /**
     * With slotY at 307, slot 0 after init gives (96, 242): the point sits 65 above the button
     * row.
     */
    public static Point getSlotPosition(int slot) {
        Point p = new Point(slotX[slot], slotY);
        p.y -= 65;
        return p;
    }

    public static void init() {
        // The pendingSync halving runs only on the first init, so later calls do not shrink slotY
        // again; 307 becomes 153.
        if (!initialized) {
            initialized = true;
            if (ServiceConfig.pendingSync) {
                for (int i = 0; i < slotX.length; i++) {
                    slotX[i] /= 2;
                }
                slotY /= 2;
            }
        }
        // Each init drops the old buttons and rebuilds slotX from slotOrder.
        buttons = new ObjectList();
        slotX = new int[slotOrder.length];
        for (int i = 0; i < slotX.length; i++) {
            slotX[i] = (slotOrder[i] + 1) * 48;
        }
    }

    public static void updateButtons(int delta) {
        for (int i = 0, max = buttons.getSize(); i < max; i++) {
            TeamMarker btn = (TeamMarker) buttons.get(i);
            if (btn != null) {
                btn.advance(delta);
            }
        }
    }

    /**
     * Removes every button whose sprite type equals type and whose team id equals count.
     */
    public static void removeButtons(int count, short type) {
        int max = buttons.getSize();
        for (int i = 0; i < max; i++) {
            TeamMarker btn = (TeamMarker) buttons.get(i);
            if (btn.getSpriteType() == type && btn.getTeamId() == count) {
                // Moving i and max back after removeAt rechecks the element that shifted into
                // position i and keeps the loop inside the shorter list.
                buttons.removeAt(i);
                max--;
                i--;
            }
        }
    }

    /**
     * Selects only the first button matched the same way as findButton.
     */
    public static void setButtonPressed(int lane, short mode, int teamId) {
        for (int i = 0; i < buttons.getSize(); i++) {
            TeamMarker btn = (TeamMarker) buttons.get(i);
            if (btn.getTeamId() == lane && btn.getSpriteType() == mode && btn.getLaneIndex() == teamId) {
                btn.setSelected(true);
                break;
            }
        }
    }

    /**
     * Draws each non-null button shifted by the camera offset.
     */
    public static void moveButtons(Point offset) {
        for (int i = 0; i < buttons.getSize(); i++) {
            TeamMarker btn = (TeamMarker) buttons.get(i);
            if (btn != null) {
                btn.draw(offset);
            }
        }
    }

    /**
     * floorNr is compared with the team id and buildingId with the sprite type to form the group.
     * stoveNr picks the slot and indexes slotX, so it must be below slotX.length.
     */
    public static void applySlotUpdate(RoomStatsRecord other) {
        int lane = other.floorNr;
        short mode = other.buildingId;
        int teamId = 0;
        // The first pass counts the group so the second pass can fill an exact-size array; only
        // the array's length is used below.
        for (int j = 0; j < buttons.getSize(); j++) {
            TeamMarker btn = (TeamMarker) buttons.get(j);
            if (btn.getTeamId() == lane && btn.getSpriteType() == mode) {
                teamId++;
            }
        }
        TeamMarker[] btnMatch = new TeamMarker[teamId];
        int btnMatchIdx = 0;
        for (int j = 0; j < buttons.getSize(); j++) {
            TeamMarker btn = (TeamMarker) buttons.get(j);
            if (btn.getTeamId() == lane && btn.getSpriteType() == mode) {
                btnMatch[btnMatchIdx++] = btn;
            }
        }

        // No buttons for this lane yet: create an empty one for every slot.
        if (btnMatch.length == 0) {
            for (int j = 0; j < slotCount; j++) {
                RoomStatsRecord tmp = new RoomStatsRecord();
                tmp.stoveId = 0;
                tmp.stoveNr = j;
                tmp.floorNr = other.floorNr;
                tmp.buildingId = other.buildingId;
                buttons.add(new TeamMarker(tmp, slotX[j], slotY, j));
            }
        }

        // Replaces only the first entry with the same lane index. If no entry matches, other is
        // not added.
        for (int j = 0; j < buttons.getSize(); j++) {
            TeamMarker btn = (TeamMarker) buttons.get(j);
            if (btn.getTeamId() == other.floorNr && btn.getSpriteType() == other.buildingId && btn.getLaneIndex() == other.stoveNr) {
                buttons.set(j, new TeamMarker(other, slotX[other.stoveNr], slotY, other.stoveNr));
                break;
            }
        }
        // Sort by x position, restarting the pass after every swap.
        for (int j = 0; j < buttons.getSize() - 1; j++) {
            TeamMarker a = (TeamMarker) buttons.get(j);
            TeamMarker b = (TeamMarker) buttons.get(j + 1);
            if (a.getOrigin().x > b.getOrigin().x) {
                buttons.swap(j, j + 1);
                // Setting j to -1 lets the loop increment restart the scan at 0, so the sort ends
                // only after a pass with no swap. Buttons with equal x keep their order.
                j = -1;
            }
        }
    }

    /**
     * Until init runs again, every other method here would hit a null list.
     */
    public static void release() {
        buttons = null;
    }
}
