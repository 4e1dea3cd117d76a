package app.core.state;

/**
 * Static pool of capacity slots, packed from index 0 by compaction, with lastIndex at the first
 * free one. Slot types are 1 action, 2 clear, 3 reset all, 4 clear target, 5 update, 6 stop and 7
 * remove. initialize must run before any other method.
 */
public final class ActionQueue {

    /** Consecutive failed send attempts */
    private static int failCount;

    /** Whether the queue is currently paused */
    private static boolean paused;

    /** Insertion point for the next scheduled slot */
    private static int lastIndex;

    /** Monotonic ID counter */
    private static int nextId;

    /** Slot id whose release also schedules a delete */
    private static int pendingTarget;

    /** Last value passed to updateValue */
    private static int lastValue;

    /** Value queued while the queue was paused */
    private static int pendingValue;

    /** Whether a send to fallbackId is pending */
    private static boolean retryPending;

    /** Target used when retryPending is set */
    private static int fallbackId;

    /** Action removed when the pause ends */
    private static int cancelId;

    /** Action whose status ends the pause */
    private static int checkId;

    /** Action slot pool */
    private static ActionSlot[] slots;

    /** Maximum consecutive failures before a slot is dropped */
    private static int maxFailures = 8;

    /** Tracked ids, grown by capacity when full */
    private static int[] slotIds;

    /** Action slot pool size */
    private static int capacity = 64;

    public static int defaultLow = 128;

    public static int defaultMid = 128;

    /**
     * scheduleAction sends this as the value.
     */
    public static int defaultHigh = 255;

    // ── Init ──
    public static void initialize() {
        lastIndex = 0;
        nextId = 0;
        pendingTarget = -1;
        paused = false;
        retryPending = false;
        // Only updateValue changes this afterwards.
        lastValue = ServerConfig.thumbWidth;

        // Every slot starts reset, so its id is -1 and it counts as free.
        slots = new ActionSlot[capacity];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new ActionSlot();
            slots[i].reset();
        }

        slotIds = new int[capacity];
        for (int i = 0; i < slotIds.length; i++) {
            slotIds[i] = -1;
        }
    }

    /**
     * Advance the insertion point, stopping at the last slot.
     */
    private static void advanceTail() {
        // When the pool is full, lastIndex stays at capacity - 1. The next schedule call then
        // reinitializes that slot and replaces what it held.
        if (lastIndex < capacity - 1) {
            lastIndex++;
        }
    }

    /**
     * Remove the slot at index and shift the following slots down.
     */
    private static void removeSlot(int index) {
        // The reset object is shifted out and a fresh one fills the last position, so the
        // remaining slots keep their order.
        slots[index].reset();
        while (index < capacity - 1) {
            slots[index] = slots[index + 1];
            index++;
        }
        slots[capacity - 1] = new ActionSlot();
        slots[capacity - 1].reset();
    }

    /**
     * Drop idle slots and recompute the insertion point.
     */
    private static void compactSlots() {
        // end becomes one past the last slot that is pending or holds a result.
        int end = capacity;
        while (end > 0) {
            ActionSlot slot = slots[end - 1];
            if (slot.pending || slot.hasResult) {
                break;
            }
            end--;
        }
        if (end > 1) {
            // Walks downwards so each removal only shifts indexes already visited. Example: slots
            // 0 and 2 are busy and 1 is idle, so end is 3. Slot 1 is removed, end becomes 2 and
            // lastIndex is 2.
            for (int i = end - 1; i >= 0; i--) {
                ActionSlot slot = slots[i];
                if (!slot.pending && !slot.hasResult) {
                    removeSlot(i);
                    end--;
                }
            }
        } else if (end == 1) {
            ActionSlot slot = slots[0];
            if (!slot.pending && !slot.hasResult) {
                removeSlot(0);
                end--;
            }
        }
        lastIndex = Math.min(capacity - 1, end);
    }

    public static void clearSlotIds() {
        for (int i = 0; i < slotIds.length; i++) {
            if (slotIds[i] != -1) {
                slotIds[i] = -1;
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════════════
    // SCHEDULING
    // Each "schedule" method allocates a slot, configures it, advances
    // the tail pointer, and returns the new slot ID.
    // ═══════════════════════════════════════════════════════════════════════

    /**
     * Schedules a param update for the slot with the given id.
     * Returns the new slot id, or -1 if no slot has that id.
     */
    public static int scheduleUpdate(int targetId, int newParam) {
        // A targetId of -1 matches any free slot, since reset slots carry id -1.
        int newSlotId = -1;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].id == targetId) {
                nextId++;
                slots[lastIndex].initialize(5, nextId, -1, targetId, newParam, 0, false);
                advanceTail();
                newSlotId = nextId;
                break;
            }
        }
        return newSlotId;
    }

    /**
     * Convenience: schedules an action with the default params.
     */
    public static int scheduleAction(int targetId) {
        return scheduleWithParam(targetId, defaultLow, defaultHigh);
    }

    /**
     * ACTION: allocates an action slot that sends value to the target.
     */
    public static int scheduleWithParam(int targetId, int param, int value) {
        nextId++;
        // value becomes the slot's param, the argument sent when the action is processed.
        slots[lastIndex].initialize(1, nextId, targetId, -1, value, 0, false);
        advanceTail();
        return nextId;
    }


    /**
     * Tracks the id (loading it the first time) and sends the value to it.
     */
    public static void registerId(int id, int value) {
        // The id is loaded only the first time it is tracked. The value is
        // sent on every call.
        boolean known = false;
        for (int i = 0; i < slotIds.length; i++) {
            if (slotIds[i] == id) {
                known = true;
                break;
            }
        }
        if (!known) {
            int free = -1;
            for (int i = 0; i < slotIds.length; i++) {
                if (slotIds[i] == -1) {
                    free = i;
                    break;
                }
            }
            // With no free entry, the table grows by capacity and the first new index is used.
            // Example: 64 full entries become 128, and the id goes to index 64.
            if (free < 0) {
                free = slotIds.length;
                int[] grown = new int[slotIds.length + capacity];
                for (int i = 0; i < grown.length; i++) {
                    grown[i] = i < slotIds.length ? slotIds[i] : -1;
                }
                slotIds = grown;
            }
            slotIds[free] = id;
            GameBridge.load(id);
        }
        GameBridge.playWithVolume(id, value);
    }

    /** Pause check */
    public static boolean isPaused() {
        return paused;
    }


    /**
     * Whether the slot with the given id holds a result.
     */
    public static boolean hasResult(int id) {
        // Returns false when no slot has this id. Only the first match is read.
        boolean result = false;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].id == id) {
                result = slots[i].hasResult;
                break;
            }
        }
        return result;
    }


    // ═══════════════════════════════════════════════════════════════════════
    // HIGH-LEVEL FACADE
    // ═══════════════════════════════════════════════════════════════════════

    /**
     * Stores the value and schedules an update of the pending target with a
     * third of it; while paused the value is kept for later.
     */
    public static int updateValue(int value) {
        // While paused, the value goes to pendingValue and lastValue is left alone. processQueue
        // replays it on resume.
        if (!paused) {
            lastValue = value;
            if (pendingTarget >= 0) {
                // Integer division: a value of 128 schedules an update with param 42.
                return scheduleUpdate(pendingTarget, value / 3);
            }
            return -1;
        }
        pendingValue = value;
        return -1;
    }

    /** Register an id with the default duration */
    public static void registerDefault(int handlerId) {
        registerId(handlerId, ServerConfig.defaultDuration);
    }

    // ═══════════════════════════════════════════════════════════════════════
    // MAIN PROCESSING LOOP
    // Order: pause check → handler retry → compaction → process actions
    // ═══════════════════════════════════════════════════════════════════════

    public static void processQueue() {
        /* ── 1. Pause/resume check ────────────────────────────────────── */
        if (paused) {
            // Steps run in a fixed order: resume, retries of sent actions, compaction, then
            // pending slots. Resuming removes cancelId and replays the value held back while
            // paused.
            if (GameBridge.getState(checkId) == 1) {
                GameBridge.unload(cancelId);
                paused = false;
                updateValue(pendingValue);
            }
        }

        /* ── 2. Handler-retry loop ────────────────────────────────────── */
        for (int i = 0; i < capacity; i++) {
            ActionSlot s = slots[i];
            // Only already-sent actions are retried. That happens when their result reports status
            // 1, or status 0 while the target is not locked.
            if (!s.pending && s.type == 1) {
                int st = GameBridge.getState(s.resultId);
                boolean missing = st == 1;
                boolean resumable = st == 0 && !GameBridge.isPlayingAnyOf(s.targetId);
                if (missing || resumable) {
                    int targetId = s.targetId;
                    if (s.retries > 0) {
                        if (s.retries > 0) {
                            s.retries--;
                        }
                        // resultId is replaced only when the resend returns something other than
                        // -1.
                        int newState = GameBridge.playWithVolume(targetId, s.param);
                        if (newState != -1) {
                            s.setResult(newState);
                        }
                    } else {
                        // With no retries left, the slot is freed and the loop stops. At most one
                        // exhausted slot is freed per call.
                        s.reset();
                        i = capacity; /* break */
                    }
                }
            }
        }

        /* ── 3. Compaction ────────────────────────────────────────────── */
        compactSlots();

        /* ── 4. Main processing loop ──────────────────────────────────── */
        for (int i = 0; i <= lastIndex; i++) {
            // Slots are handled strictly in order. The first slot that is not done ends the pass,
            // so later slots wait behind it.
            ActionSlot s = slots[i];
            if (!s.pending) {
                continue;
            }
            boolean done;
            switch (s.type) {
                case 1: // ACTION
                    // While the delay counts down, this slot holds the queue. The target is loaded
                    // when the count reaches 1.
                    if (s.delay > 0) {
                        if (s.delay > 0) s.delay--;
                        if (s.delay == 1) {
                            GameBridge.load(s.targetId);
                        }
                        done = false;
                    } else if (s.resultId == -1) {
                        // setResult also stores -1, so resultId stays -1 and the send is repeated
                        // on the next call.
                        int res = GameBridge.playWithVolume(s.targetId, s.param);
                        s.setResult(res);
                        if (res != -1) {
                            failCount = 0;
                            done = true;
                        } else {
                            failCount++;
                            done = false;
                        }
                        // failCount is shared by all slots and cleared by any success. The ninth
                        // consecutive failure drops this slot.
                        if (failCount > maxFailures) {
                            s.reset();
                            done = true;
                            failCount = 0;
                        }
                    } else {
                        // A slot already holding a result finishes only through a send to
                        // fallbackId while not paused.
                        if (!paused && retryPending) {
                            int res = GameBridge.playWithVolume(fallbackId, s.param);
                            s.setResult(res);
                            if (res != -1) {
                                retryPending = false;
                                done = true;
                            } else {
                                done = false;
                            }
                        } else {
                            done = false;
                        }
                    }
                    break;
                case 2: // CLEAR
                    // With no result to stop, the slot finishes at once. Otherwise it waits until
                    // stopping the result returns true.
                    done = s.resultId < 0
                            ? true
                            : GameBridge.stop(s.resultId);
                    if (done) {
                        s.reset();
                    }
                    break;
                case 3: // REMOVE_BY_HANDLER
                    // Stops everything, then resets every slot queued before this one. If the
                    // pending target's slot is among them, its action is removed.
                    GameBridge.stopAll();
                    for (int j = 0; j < i; j++) {
                        if (pendingTarget != -1 && slots[j].id == pendingTarget) {
                            GameBridge.unload(slots[j].targetId);
                            pendingTarget = -1;
                        }
                        slots[j].reset();
                    }
                    done = true;
                    break;
                case 4: // CLEAR_ALL
                    done = true;
                    // Only earlier slots for the same target are cleared. One whose result cannot
                    // be stopped keeps this slot waiting.
                    for (int j = 0; j < i; j++) {
                        if (slots[j].targetId == s.targetId) {
                            if (GameBridge.stop(slots[j].resultId)) {
                                slots[j].reset();
                            } else {
                                done = false;
                            }
                        }
                    }
                    if (done) {
                        s.reset();
                    }
                    break;
                case 5: // UPDATE — applied once the matching action is no longer pending
                    // Looked up by id each time because compaction moves slots between calls.
                    int targetIndex = -1;
                    for (int j = 0; j < slots.length; j++) {
                        if (slots[j].id == s.key) {
                            targetIndex = j;
                            break;
                        }
                    }
                    // The awaited slot is gone, so the update is dropped.
                    if (targetIndex < 0) {
                        done = true;
                    } else {
                        ActionSlot target = slots[targetIndex];
                        if (!target.pending) {
                            GameBridge.setVolume(target.resultId, s.param);
                            done = true;
                        } else {
                            done = false;
                        }
                    }
                    break;
                case 6: // STOP_ACTION
                    GameBridge.load(s.targetId);
                    s.reset();
                    done = true;
                    break;
                case 7: // REMOVE_ACTION
                    GameBridge.unload(s.targetId);
                    s.reset();
                    done = true;
                    break;
                default:
                    // An unknown type never finishes and holds the queue.
                    done = false;
                    break;
            }
            /* ── Mark finished slots ──────────────────────────────────── */
            if (done) {
                // A finished slot that still holds a result stays in the pool until released.
                s.pending = false;
            }
            /* ── Compact, then re-check this index or stop ────────────── */
            compactSlots();
            // Compaction may move later slots below index i, so the scan restarts from 0.
            if (!done) {
                i = capacity;
            } else {
                i = -1;
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════════════
    // HANDLER QUERIES & CANCELLATION
    // ═══════════════════════════════════════════════════════════════════════

    /**
     * Schedules a clear for the target and drops its unsent actions.
     */
    public static void cancelPending(int targetId) {
        // The clear is queued first. Then unsent actions for the target are dropped, and sent ones
        // are left for the clear to stop.
        nextId++;
        slots[lastIndex].initialize(4, nextId, targetId, -1, 0, 0, false);
        advanceTail();
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].type == 1 && slots[i].targetId == targetId
                    && !slots[i].hasResult) {
                slots[i].reset();
            }
        }
    }

    /** Release the pending target's slot */
    public static void releasePending() {
        // pendingTarget is cleared only afterwards, so releaseSlot still sees the match and queues
        // a delete of the target.
        if (pendingTarget >= 0) {
            releaseSlot(pendingTarget);
        }
        pendingTarget = -1;
    }

    /**
     * Frees the slot with the given id; a held result is handed to a new
     * clear slot.
     */
    public static void releaseSlot(int slotId) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].id != slotId) {
                continue;
            }
            // A held result moves to a new clear slot so processQueue stops it. The original slot
            // is freed at once.
            if (slots[i].hasResult) {
                nextId++;
                int targetId = slots[i].targetId;
                slots[lastIndex].initialize(2, nextId, targetId, -1, 0, 0, false);
                slots[lastIndex].setResult(slots[i].resultId);
                slots[i].reset();
                advanceTail();
                if (slotId == pendingTarget) {
                    scheduleDelete(targetId);
                }
            } else {
                slots[i].reset();
            }
            break;
        }
        // Runs even when no slot matched, keeping lastIndex current.
        compactSlots();
    }

    /** Check if an action for the target is already queued */
    public static boolean hasPendingFor(int targetId) {
        // Counts action slots whether or not they have been sent yet.
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].targetId == targetId && slots[i].type == 1) {
                return true;
            }
        }
        return false;
    }

    /** Schedule teardown step */
    public static void scheduleDispose(int targetId) {
        nextId++;
        // Param and retries of -1 are never read for this type.
        slots[lastIndex].initialize(6, nextId, targetId, -1, -1, -1, false);
        advanceTail();
    }

    /** Create a reset-queue action, then clear all unsent actions */
    public static void scheduleClearAll() {
        // Create reset_queue action
        nextId++;
        // Queued first, so when processed it resets whatever was queued ahead of it.
        slots[lastIndex].initialize(3, nextId, -1, -1, 0, 0, false);
        advanceTail();
        // Clear all non-completed action slots
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].type == 1 && !slots[i].hasResult) {
                slots[i].reset();
            }
        }
    }

    /** Delete cleanup step */
    public static void scheduleDelete(int targetId) {
        nextId++;
        slots[lastIndex].initialize(7, nextId, targetId, -1, -1, -1, false);
        advanceTail();
    }

}
