/*
 * Holds one queued command: its kind, id and target, the playback handle in waitId, and the
 * counters update() works through. reset() marks the slot empty with kind and id -1, and init()
 * fills it as a fresh pending command.
 */
package app.currency.tracking;

public final class ActionSlot {

    int kind;
    int id;
    int target;
    int linkId;
    private boolean locked;
    boolean pending;
    boolean hasTarget;
    int waitId;
    int amount;
    int repeats;
    int countdown;

    public final void reset() {
        this.kind = -1;
        this.id = -1;
        this.target = -1;
        this.waitId = -1;
        this.amount = 0;
        this.repeats = 0;
        this.locked = false;
        this.hasTarget = false;
        this.pending = false;
        this.countdown = 0;
    }

    /**
     * hasTarget becomes true even when id is -1, so a failed start still counts as holding a
     * handle for compaction.
     */
    public final void setTarget(int id) {
        this.hasTarget = true;
        this.waitId = id;
    }

    /**
     * update() counts repeats down, once per restart.
     */
    public final void init(int kind, int id, int target, int linkId, int amount, int repeats, boolean locked) {
        this.kind = kind;
        this.id = id;
        this.target = target;
        this.linkId = linkId;
        this.waitId = -1;
        this.repeats = repeats;
        this.locked = locked;
        this.amount = amount;
        this.pending = true;
        this.countdown = 0;
    }
}
