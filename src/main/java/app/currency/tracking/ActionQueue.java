/*
 * Keeps a fixed table of command slots. The enqueue and cancel methods write slots at the cursor,
 * and each slot gets a kind number and a fresh id from nextId. update() first restarts or clears
 * finished kind 1 playback slots. It then runs pending slots from index 0 through QueueBridge and
 * stops at the first one that cannot complete on this call. compactSlots removes slots that are
 * neither pending nor holding a handle and resets the cursor. slots and slotIds stay null until
 * initialize() runs, so it must come before the methods that index them.
 */
package app.currency.tracking;

// Queued sound commands, carried out in order by update()
public final class ActionQueue {

    /**
     * Index order is execution order; the cursor marks where the next command is written.
     */
    private static ActionSlot[] slots;
    /**
     * Length of slots, and also the step by which slotIds grows.
     */
    private static int capacity = 64;
    /**
     * Each enqueue pre-increments this, so ids start at 1 after initialize().
     */
    private static int nextId;
    private static int cursor;
    private static int activeId;
    /**
     * While true, update() polls pausedWaitId, and updateValue only stores its value in
     * pausedValue.
     */
    private static boolean paused;
    private static int lastValue;
    /**
     * update() replays a started kind 1 slot from retryId only while this is set, and clears it
     * after a successful replay.
     */
    private static boolean retried;
    private static int pausedId;
    private static int failCount;
    /**
     * Ids already loaded by scheduleSlot, with -1 marking a free entry.
     */
    private static int[] slotIds;
    private static int pausedWaitId;
    private static int pausedValue;
    private static int retryId;
    public static int defaultLow = 128;
    public static int defaultHigh = 255;
    public static int initialLevel = 128;
    /**
     * update() drops a kind 1 slot once failCount, which counts failed starts in a row across all
     * slots, exceeds this; with 8, the ninth failure in a row drops the slot.
     */
    public static int maxRetries = 8;

    public static int enqueueDefault(int target) {
        return enqueueRange(target,defaultLow,defaultHigh);
    }

    /**
     * Queues a kind 5 command that update() turns into QueueBridge.setVolume on the handle of the
     * slot with anchorId, using duration as the volume. Returns -1 and queues nothing when no slot
     * has that id.
     */
    public static int enqueueTimed(int anchorId, int duration) {
        for(int i=0;i<slots.length;i=i+1) {
            if(slots[i].id==anchorId) {
                nextId=nextId+1;
                slots[cursor].init(5,nextId,-1,anchorId,duration,0,false);
                advanceCursor();
                return nextId;
            } //end of if
        } //end of for loop
        return -1;
    } //end of method

    /**
     * high becomes the amount that update() passes to QueueBridge.playWithFlags when this kind 1
     * command starts.
     */
    public static int enqueueRange(int target, int low, int high) {
        // The slot is written with no repeats, and update() fills in its handle when playback
        // starts.
        nextId=nextId+1;
        slots[cursor].init(1,nextId,target,-1,high,0,false);
        advanceCursor();
        return nextId;
    } //end of method

    /**
     * Existing slots and scheduled ids are discarded without any QueueBridge call, so nothing
     * playing is stopped here.
     */
    public static void initialize() {
        cursor=0;
        nextId=0;
        activeId=-1;
        paused=false;
        retried=false;
        lastValue=ServiceConfig.defaultLimit;
        slots=new ActionSlot[capacity];
        for(int i=0;i<slots.length;i=i+1) {
            slots[i]=new ActionSlot();
            slots[i].reset();
        } //end of loop
        slotIds=new int[capacity];
        for(int i=0;i<slotIds.length;i=i+1) {
            slotIds[i]=-1;
        } //end of for loop
    } //end of method

    /**
     * A slot holding a playback handle is replaced by a kind 2 stop command that carries the
     * handle; for the active slot, a kind 7 unload of its target is also queued. A slot without a
     * handle is just cleared. Only the first matching slot is touched, and compaction runs even
     * when nothing matches.
     */
    public static void cancelSlot(int id) {
        for(int i=0;i<slots.length;i=i+1) {
            if(slots[i].id!=id) continue;
            if(slots[i].hasTarget) {
                int target;
                nextId=nextId+1;
                target=slots[i].target;
                slots[cursor].init(2,nextId,target,-1,0,0,false);
                // The stop slot takes the handle before the old slot is reset, so the handle is
                // not lost.
                slots[cursor].setTarget(slots[i].waitId);
                slots[i].reset();
                advanceCursor();
                if(id==activeId)
                    enqueueDelete(target);
            } else {
                slots[i].reset();
            } //end of if
            break;
        } //end of loop
        compactSlots();
    } //end of method

    /**
     * Runs at once and bypasses the slot table. It loads id through QueueBridge only the first
     * time the id is seen, then plays it with duration on every call.
     */
    public static void scheduleSlot(int id, int duration) {
        boolean found=false;
        for(int i=0;i<slotIds.length;i=i+1) {
            if(slotIds[i]==id) {
                found=true;
                break;
            } //end of if
        } //end of for loop
        if(!found) {
            int freeIdx=-1;
            for(int i=0;i<slotIds.length;i=i+1) {
                if(slotIds[i]!=-1) continue;
                freeIdx=i;
                break;
            } //end of for loop
            // When no entry is free, the list grows by capacity and the first new entry is used; a
            // full 64-entry list becomes 128 entries and id goes to index 64.
            if(freeIdx<0) {
                freeIdx=slotIds.length;
                int[] newArr=new int[slotIds.length+capacity];
                for(int i=0;i<slotIds.length;i=i+1) {
                    newArr[i]=slotIds[i];
                } //end of for loop
                for(int i=slotIds.length;i<newArr.length;i=i+1) {
                    newArr[i]=-1;
                } //end of for loop
                slotIds=newArr;
            } //end of if
            slotIds[freeIdx]=id;
            QueueBridge.load(id);
        } //end of if
        QueueBridge.playWithFlags(id,duration);
    } //end of method

    public static boolean isPaused() {
        return paused;
    }

    public static boolean isSlotActive(int slotId) {
        for(int i=0;i<slots.length;i++) {
            if(slots[i].id == slotId) {
                return slots[i].hasTarget;
            }
        }
        return false;
    }

    /**
     * When not paused and a slot is active, queues a volume change of a third of the value
     * (integer division, so 128 gives 42) and returns that command id. Otherwise it returns -1.
     * update() applies a value held during a pause once the pause ends.
     */
    public static int updateValue(int newValue) {
        if(!paused) {
            lastValue=newValue;
            if(activeId>=0)
                return enqueueTimed(activeId,lastValue/3);
        } else {
            pausedValue=newValue;
        } //end of if
        return -1;
    } //end of method

    /**
     * The list keeps its grown length, and the next scheduleSlot for any id loads it again.
     */
    public static void clearSlotIds() {
        for(int i=0;i<slotIds.length;i=i+1) {
            if(slotIds[i]==-1) continue;
            slotIds[i]=-1;
        } // end of for loop
    } //end of method

    public static void scheduleWithDefault(int id) {
        scheduleSlot(id,ServiceConfig.defaultDelay);
    }

    /**
     * Matches kind 1 slots whether pending or already playing; reset slots have kind -1 and never
     * match.
     */
    public static boolean isWaitingFor(int targetValue) {
        boolean found=false;
        for(int i=0;i<slots.length;i=i+1) {
            if(slots[i].target!=targetValue) continue;
            if(slots[i].kind!=1) continue;
            found=true;
            break;
        } // end of for loop
        return found;
    } // end of method

    public static void update() {
        int step;
        boolean complete;
        int newId;
        // When pausedWaitId reports state 1, the pause ends, pausedId is unloaded and the held
        // value is applied.
        if(paused) {
            step=QueueBridge.getState(pausedWaitId);
            if(step==1) {
                QueueBridge.unload(pausedId);
                paused=false;
                updateValue(pausedValue);
            } //end of if
        } //end of if
        // Only started kind 1 slots are checked. State 1 counts as finished, and state 0 counts as
        // finished once nothing is playing for the target; any other state leaves the slot
        // running.
        for(int i=0;i<capacity;i=i+1) {
            if(slots[i].pending) continue;
            if(slots[i].kind!=1) continue;
            step=QueueBridge.getState(slots[i].waitId);
            complete=false;
            if(step==1)
                complete=true;
            else
                if(step==0)
                    complete=!QueueBridge.isAnyPlaying(slots[i].target);
            if(!complete) continue;
            step=slots[i].target;
            // A finished slot with repeats left is started again with the same amount and takes
            // the new handle. If the start returns -1, the slot keeps its old handle and is
            // checked again on the next call.
            if(slots[i].repeats>0) {
                if(slots[i].repeats>0)
                    slots[i].repeats=slots[i].repeats-1;
                newId=QueueBridge.playWithFlags(step,slots[i].amount);
                if(newId!=-1) {
                    slots[i].setTarget(newId);
                    continue;
                } //end of if
            } else {
                // Setting i to capacity ends the loop, so at most one slot is cleared per call.
                slots[i].reset();
                i=capacity;
            } //end of if
        } //end of for loop
        compactSlots();
        // A command that cannot complete ends the scan, so every command after it waits behind it.
        for(int i=0;i<=cursor;i=i+1) {
            if(!slots[i].pending) continue;
            complete=false;
            switch(slots[i].kind) {
                case 1:
                    // Delays the start by one call per unit: with countdown 3, the next call makes
                    // it 2, the one after makes it 1 and loads the target, and the call after that
                    // starts playback.
                    if(slots[i].countdown>0) {
                        if(slots[i].countdown>0)
                            slots[i].countdown=slots[i].countdown-1;
                        if(slots[i].countdown!=1) break;
                        QueueBridge.load(slots[i].target);
                        break;
                    } //end of if
                    // A failed start (-1) leaves the slot pending for another try on the next
                    // call, unless failCount now exceeds maxRetries, in which case the slot is
                    // dropped.
                    if (slots[i].waitId==-1) {
                        step = QueueBridge.playWithFlags(slots[i].target, slots[i].amount);
                        slots[i].setTarget(step);
                        if (step != -1) {
                            failCount = 0;
                            complete = true;
                        } else {
                            failCount = failCount + 1;
                        } //end of if
                        if (failCount<=maxRetries) break;
                        slots[i].reset();
                        failCount = 0;
                        complete = true;
                        break;
                    } else {
                        if(paused) break;
                        if(!retried) break;
                        newId=QueueBridge.playWithFlags(retryId,slots[i].amount);
                        slots[i].setTarget(newId);
                        if(newId==-1) break;
                        retried=false;
                        complete=true;
                        break;
                    } // end of if
                // A negative handle completes at once; otherwise the stop is tried on every call
                // until QueueBridge.stop returns true.
                case 2:
                    if(slots[i].waitId<0)
                        complete=true;
                    else
                        complete=QueueBridge.stop(slots[i].waitId);
                    if(!complete) break;
                    slots[i].reset();
                    break;
                // Stops all sound and clears every slot before this one, unloading the target of
                // the active slot; slots after this one remain.
                case 3:
                    QueueBridge.stopAll();
                    for(int k=0;k<i;k=k+1) {
                        if (activeId!=-1&&slots[k].id == activeId) {
                            QueueBridge.unload(slots[k].target);
                            activeId=-1;
                        } //end of if
                        slots[k].reset();
                    } // end of for loop
                    complete=true;
                    break;
                // Stops every earlier slot with the same target. Slots whose stop succeeds are
                // cleared, and this command stays pending until all of those stops have succeeded.
                case 4:
                    complete=true;
                    for(int j=0;j<i;j=j+1) {
                        if(slots[j].target!=slots[i].target) continue;
                        if(QueueBridge.stop(slots[j].waitId))
                            slots[j].reset();
                        else
                            complete=false;
                    } //end of for loop
                    if(complete) slots[i].reset();
                    break;
                // If the linked slot no longer exists, the command completes without effect. If
                // the linked slot is still pending, this command waits.
                case 5: {
                    step = -1;
                    for (int k = 0; k < slots.length; k = k + 1) {
                        if (slots[k].id == slots[i].linkId) {
                            step = k;
                            break;
                        } //end of if
                    } //end of for loop
                    if (step < 0) {
                        complete = true;
                        break;
                    } //end of if
                    ActionSlot linked = slots[step];
                    if (linked.pending) {
                        complete = false;
                        break;
                    } //end of if
                    QueueBridge.setVolume(linked.waitId, slots[i].amount);
                    complete = true;
                    break;
                } //end of case
                // Load and unload commands always complete on the call that reaches them.
                case 6:
                    QueueBridge.load(slots[i].target);
                    slots[i].reset();
                    complete=true;
                    break;
                case 7:
                    QueueBridge.unload(slots[i].target);
                    slots[i].reset();
                    complete=true;
                    break;
            } //end of switch
            // A completed slot that was not reset, such as a started kind 1 slot, stays in the
            // table only while it holds a handle.
            if(complete)
                slots[i].pending=false;
            compactSlots();
            if(!complete) break;
            // Compaction may have moved later slots below index i, so the scan restarts from 0.
            i=-1;
            continue;
        } //end of outer loop
    } //end of method

    /**
     * Queues a kind 4 stop for slots already playing the target, and at once clears kind 1 slots
     * for that target that have no handle yet, so they never start.
     */
    public static void cancelByTarget(int target) {
        nextId=nextId+1;
        slots[cursor].init(4,nextId,target,-1,0,0,false);
        advanceCursor();
        for(int i=0;i<slots.length;i=i+1) {
            if(slots[i].kind!=1) continue;
            if(slots[i].target!=target) continue;
            if(slots[i].hasTarget) continue;
            slots[i].reset();
        } //end of for loop
    } // end of method

    public static void stopCurrent() {
        if(activeId>=0)
            cancelSlot(activeId);
        activeId=-1;
    }

    /**
     * update() carries out this kind 6 command as QueueBridge.load of slotId.
     */
    public static void enqueueRemove(int slotId) {
        nextId=nextId+1;
        slots[cursor].init(6,nextId,slotId,-1,-1,-1,false);
        advanceCursor();
    }

    /**
     * Kind 1 slots that have not started are cleared at once; slots already playing are stopped
     * when update() reaches the kind 3 command.
     */
    public static void clearAll() {
        nextId=nextId+1;
        slots[cursor].init(3,nextId,-1,-1,0,0,false);
        advanceCursor();
        for(int i=0;i<slots.length;i=i+1) {
            if(slots[i].kind!=1) continue;
            if(slots[i].hasTarget) continue;
            slots[i].reset();
        } // end of for loop
    } // end of method

    /**
     * update() carries out this kind 7 command as QueueBridge.unload of slotId.
     */
    public static void enqueueDelete(int slotId) {
        nextId=nextId+1;
        slots[cursor].init(7,nextId,slotId,-1,-1,-1,false);
        advanceCursor();
    }

    /**
     * Stops at the last index, so once the table is full each new command overwrites slot
     * capacity-1.
     */
    private static void advanceCursor() {
        if(cursor<capacity-1)
            cursor=cursor+1;
    }

    /**
     * Later slots shift down one place and a fresh empty slot fills the end, so the array length
     * stays at capacity.
     */
    private static void removeSlot(int idx) {
        slots[idx].reset();
        for(int i=idx;i<capacity-1;i=i+1) {
            slots[i]=slots[i+1];
        } //end of loop
        slots[capacity-1]=new ActionSlot();
        slots[capacity-1].reset();
    }

    /**
     * First trims empty slots from the end to get count, then removes empty slots inside that
     * range from the back forward, keeping the order of the rest. For example, with [pending,
     * empty, playing, empty...], count is 3, index 1 is removed, and the cursor becomes 2.
     */
    private static void compactSlots() {
        int count=capacity;
        while(count>0) {
            ActionSlot s = slots[count-1];
            if (s.pending) {
                break;
            } else if (s.hasTarget) {
                break;
            } else {
                count=count-1;
            } //end of if
        } //end of while loop
        if(count>1) {
            for(int i=count-1;i>=0;i=i-1) {
                if(slots[i].pending) continue;
                if(slots[i].hasTarget) continue;
                removeSlot(i);
                count=count-1;
            } // end of for loop
        } else if(count==1) {
            ActionSlot s=slots[0];
            if(s.pending) {

            } else if(!s.hasTarget) {
                removeSlot(0);
                count=count-1;
            } //end of if
        } //end of if
        // When every slot is kept, the cursor stays at capacity-1.
        cursor=Math.min(capacity-1,count);
    } //end of method

} //end of class
