package app.currency.tracking;

/**
 * One queued command. id -1 marks a free slot, pending means not yet carried out, and hasTarget
 * means a handle from the audio engine is held in waitId.
 */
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

    public final void setTarget(int id) {
        this.hasTarget = true;
        this.waitId = id;
    }

    /**
     * repeatCount is stored in amount and priority in repeats. update() counts repeats down, once
     * per restart.
     */
    public final void init(int type, int slotId, int target, int linkedId, int repeatCount, int priority, boolean active) {
        this.kind = type;
        this.id = slotId;
        this.target = target;
        this.linkId = linkedId;
        this.waitId = -1;
        this.repeats = priority;
        this.locked = active;
        this.amount = repeatCount;
        this.pending = true;
        this.countdown = 0;
    }
}
