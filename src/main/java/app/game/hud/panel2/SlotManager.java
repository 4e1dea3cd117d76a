package app.game.hud.panel2;

import ItemList.ObjectList;
import app.cooking.view.StatusIndicator;
import app.core.state.ServerConfig;
import app.game.soap.SlotEntry;
import app.geom2.Vector2i;

/** Manages panel-2 bag slots. */
public final class SlotManager {
    /**
     * initSlots derives x positions from this order: (order + 1) * slotStep gives {190, 285, 95,
     * 380}, or half that once the tutorial halving has run.
     */
    private static int[] slotOrder = new int[] {1, 2, 0, 3};
    private static int[] slotX = new int[] {200, 300, 100, 400};
    private static int slotStep = 95, slotRise = 129;
    private static int slotY = 307, slotCount = 4;
    private static boolean initialized = false;
    private static ObjectList slots;

    /** Finds the slot matching kind, code and points; null if none. */
    public static StatusIndicator findSlot(int quantity, short slotType, int id) {
        StatusIndicator slot;
        for (int i = 0; i < slots.getSize(); i++) {
            slot = (StatusIndicator) slots.get(i);
            if (slot.getKind() == quantity && slot.getCode() == slotType
                    && slot.getPoints() == id) {
                return slot;
            }
        }
        return null;
    }

    /** Finds a slot by its on-screen position. */
    public static StatusIndicator findSlotAt(Vector2i position) {
        int size;
        StatusIndicator slot;
        size = slots.getSize();
        for (int slotIndex = 0; slotIndex < size; slotIndex++) {
            slot = (StatusIndicator) slots.get(slotIndex);
            if (slot != null && slot.containsPoint(position)) {
                return slot;
            }
        }
        return null;
    }

    /** Returns the screen position for a slot index. */
    public static Vector2i slotPosition(int id) {
        // The result is shifted up by slotRise: with slotY 307, y becomes 178; with halved slotY
        // 153 and slotRise 64, it becomes 89.
        Vector2i position = new Vector2i(slotX[id], slotY);
        position.y -= slotRise;
        return position;
    }

    /** Initializes the slot list and the slot x positions. */
    public static void initSlots() {
        // The tutorial halving runs only on the first call, so slotY, slotStep and slotRise stay
        // halved across later calls.
        if (!initialized) {
            initialized = true;
            if (ServerConfig.tutorialDone) {
                for (int i = 0; i < slotX.length; i++) {
                    slotX[i] /= 2;
                }
                slotStep /= 2;
                slotRise /= 2;
                slotY /= 2;
            }
        }
        slots = new ObjectList();
        // Rebuilt on every call from slotOrder and slotStep.
        slotX = new int[slotOrder.length];
        for (int i = 0; i < slotX.length; i++) {
            slotX[i] = (slotOrder[i] + 1) * slotStep;
        }
    }

    /** Applies delta to all slot instances. */
    public static void updateSlots(int delta) {
        StatusIndicator slot;
        int size = slots.getSize();
        for (int slotIndex = 0; slotIndex < size; slotIndex++) {
            slot = (StatusIndicator) slots.get(slotIndex);
            if (slot != null) {
                slot.update(delta);
            }
        }
    }

    /** Removes all slots matching kind and code. */
    public static void removeSlots(int quantity, short slotType) {
        StatusIndicator slot;
        int size = slots.getSize();
        for (int i = 0; i < size; i++) {
            slot = (StatusIndicator) slots.get(i);
            if (slot.getCode() == slotType
                    && slot.getKind() == quantity) {
                slots.removeAt(i);
                // Steps back so the element shifted into index i is checked next.
                i--;
                size--;
            }
        }
    }

    /** Marks the slot matching slotType as selected. */
    public static void markSlot(int quantity, short slotType, int id) {
        StatusIndicator slot;
        for (int i = 0; i < slots.getSize(); i++) {
            slot = (StatusIndicator) slots.get(i);
            if (slot.getKind() == quantity && slot.getCode() == slotType
                    && slot.getPoints() == id) {
                slot.setSelected(true);
                break;
            }
        }
    }

    /** Draws slots around origin. */
    public static void moveSlots(Vector2i pos) {
        StatusIndicator slot;
        for (int i = 0; i < slots.getSize(); i++) {
            slot = (StatusIndicator) slots.get(i);
            if (slot != null) {
                slot.render(pos);
            }
        }
    }

    /** Places a new slot for slot entry. */
    public static void placeSlot(SlotEntry entry) {
        int belongs = 0;
        int temp, slot = entry.floorNr;
        short slotType = entry.buildingId;
        for (int slotIndex = 0; slotIndex < slots.getSize(); slotIndex++) {
            StatusIndicator slotInstance= (StatusIndicator) slots
                    .get(slotIndex);
            if (slotInstance.getKind() == slot
                    && slotInstance.getCode() == slotType) {
                belongs++;
            }
        }
        StatusIndicator[] arrangement = new StatusIndicator[belongs];
        temp = 0;
        for (int slotIndex = 0; slotIndex < slots.getSize(); slotIndex++) {
            StatusIndicator slotInstance = (StatusIndicator) slots
                    .get(slotIndex);
            if (slotInstance.getKind() == slot
                    && slotInstance.getCode() == slotType) {
                arrangement[temp] = slotInstance;
                temp++;
            }
        }
        // When no slot exists yet for this kind and code, slotCount placeholders with points 0 to
        // 3 are created first.
        if (arrangement.length == 0) {
            for (int index = 0; index < slotCount; index++) {
                SlotEntry newEntry = new SlotEntry();
                newEntry.stoveId = 0;
                newEntry.stoveNr = index;
                newEntry.floorNr = entry.floorNr;
                newEntry.buildingId = entry.buildingId;
                slots.add(new StatusIndicator(newEntry, slotX[index],
                        slotY, index));
            }
        }
        // The placeholder whose points equal entry.stoveNr is replaced; stoveNr must be 0 to 3
        // because it indexes slotX.
        for (int i = 0; i < slots.getSize(); i++) {
            StatusIndicator slotInstance = (StatusIndicator) slots.get(i);
            if (slotInstance.getKind() == entry.floorNr
                    && slotInstance.getCode() == entry.buildingId
                    && slotInstance.getPoints() == entry.stoveNr) {
                slots.set(i, new StatusIndicator(entry, slotX[entry.stoveNr], slotY,
                        entry.stoveNr));
                break;
            }
        }
        // Sorts by anchor x: after each swap the scan restarts from index 0.
        for (int slotIndex = 0; slotIndex < slots.getSize() - 1; slotIndex++) {
            StatusIndicator currentItem = (StatusIndicator) slots
                    .get(slotIndex);
            StatusIndicator nextItem = (StatusIndicator) slots
                    .get(slotIndex + 1);
            if (currentItem.getAnchor().x > nextItem.getAnchor().x) {
                slots.swap(slotIndex, slotIndex + 1);
                slotIndex = -1;
            }
        }
    }

    /**
     * initSlots must run again before any other slot method is used.
     */
    public static void clear() { slots = null; }
}
