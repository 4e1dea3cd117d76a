package app.core.state;

/**
 * One entry of ActionQueue's pool. An id of -1 marks it free. pending means it still waits to be
 * processed, and hasResult means resultId was set.
 */
public final class ActionSlot {
    int type;
    int id;
    int key;
    int resultId;       /* -1 = no result yet */
    int retries;        /* remaining retry count */
    boolean pending;
    boolean hasResult;
    int param;
    int targetId;
    private boolean repeating;
    int delay;

    /**
     * Initialize this slot with new action data.
     */
    public final void initialize(int type, int newId, int targetId, int key,
            int param, int retries, boolean repeating) {
        this.type = type;
        id = newId;
        this.targetId = targetId;
        this.key = key;
        resultId = -1;
        this.retries = retries;
        this.repeating = repeating;
        this.param = param;
        pending = true;  /* new actions start as pending */
        delay = 0;
    }

    /**
     * Store a result id and mark this slot as having a result.
     */
    public final void setResult(int result) {
        // Set even when result is -1, so a failed send still counts as holding a result.
        hasResult = true;
        resultId = result;
    }

    /**
     * Reset this slot to its free state. The key is left untouched.
     */
    public final void reset() {
        // key keeps its old value.
        type = -1;
        id = -1;
        targetId = -1;
        resultId = -1;
        param = 0;
        retries = 0;
        repeating = false;
        hasResult = false;
        pending = false;
        delay = 0;
    }
}
