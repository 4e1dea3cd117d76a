/*
 * Buffers play, stop, page-stop, volume, load and unload commands in a fixed array of CommandSlot
 * records and carries them out against ServiceBridge, in order, from tick. Each enqueue method
 * bumps sequence, writes the command into slots[tailIndex] with that number as its slotId, and
 * calls advance. compact drops slots that are neither active nor holding a handle and sets
 * tailIndex to the first free slot. reset must run first, since slots and reservedIds start null,
 * and tick must then be called repeatedly.
 */
package app.economy;

public final class CommandQueue {
   /**
    * Command types used here: 1 play, 2 stop a handle, 3 stop everything, 4 stop a page, 5 set
    * volume, 6 load, 7 unload; type -1 marks an empty slot.
    */
   private static CommandSlot[] slots;
   /**
    * Index where the next command is written; advance never moves it past capacity - 1, so once
    * the array is full each new command overwrites the last slot.
    */
   private static int tailIndex;
   private static int capacity = 64;
   public static int defaultLevel = 128;
   public static int maxLevel = 255;
   public static int baseLevel = 128;
   /**
    * Incremented for every command and stored as its slotId; callers get it back as the id to pass
    * to stopSlot, isSlotActive or enqueueTimed.
    */
   private static int sequence;
   private static int activeId;
   private static boolean suspended;
   private static boolean waiting;
   private static int deferredId;
   private static int lastLevel;
   private static int pendingSource;
   private static int pendingTarget;
   private static int pendingLevel;
   public static int maxFailures = 8;
   /**
    * Consecutive failed play attempts counted across all commands; any successful start sets it
    * back to 0.
    */
   private static int failCount;
   /**
    * Ids already loaded by reserveSlot, with -1 marking free entries; the table grows by capacity
    * when no entry is free.
    */
   private static int[] reservedIds;

   public static int enqueueDefault(int id) {
      return enqueueCommand(id, defaultLevel, maxLevel);
   }

   /**
    * Queues a volume change only when some slot's slotId equals pageId; that id goes into channel,
    * and tick applies argument once the target has run. Returns -1 when no slot matches.
    */
   public static int enqueueTimed(int pageId, int argument) {
      int result = -1;

      for(int i = 0; i < slots.length; ++i) {
         if (slots[i].slotId == pageId) {
            ++sequence;
            slots[tailIndex].initialize(5, sequence, -1, pageId, argument, 0, false);
            advance();
            result = sequence;
            break;
         }
      }

      return result;
   }

   /**
    * The third parameter becomes the slot's argument, which tick later passes as flags to
    * playWithFlags; the returned number identifies the command.
    */
   public static int enqueueCommand(int id, int level, int pageId) {
      ++sequence;
      slots[tailIndex].initialize(1, sequence, id, -1, pageId, 0, false);
      advance();
      return sequence;
   }

   public static void reset() {
      tailIndex = 0;
      sequence = 0;
      activeId = -1;
      suspended = false;
      waiting = false;
      lastLevel = ServiceConfig.levelHigh;
      slots = new CommandSlot[capacity];

      int i;
      for(i = 0; i < slots.length; ++i) {
         slots[i] = new CommandSlot();
         slots[i].reset();
      }

      // reservedIds is rebuilt with every entry free, so reserveSlot loads each id again after a
      // reset.
      reservedIds = new int[capacity];

      for(i = 0; i < reservedIds.length; ++i) {
         reservedIds[i] = -1;
      }

   }

   /**
    * If the matching slot already got a handle, a type 2 command carrying that handle is queued
    * and the original slot freed; a slot that never started is just freed. compact then removes
    * the freed slots.
    */
   public static void stopSlot(int pageId) {
      int slotIndex = -1;

      int i;
      for(i = 0; i < slots.length; ++i) {
         if (slots[i].slotId == pageId) {
            slotIndex = i;
            break;
         }
      }

      if (slotIndex >= 0) {
         int cmdId;
         if (slots[slotIndex].hasHandle) {
            ++sequence;
            cmdId = slots[slotIndex].pageId;
            slots[tailIndex].initialize(2, sequence, cmdId, -1, 0, 0, false);
            slots[tailIndex].setHandle(slots[slotIndex].handle);
            slots[slotIndex].reset();
            advance();
            // When the stopped command is activeId, its page is also queued for unload after the
            // stop.
            if (pageId == activeId) {
               enqueueRemove(cmdId);
            }
         } else {
            slots[slotIndex].reset();
         }
      }

      compact();
   }

   /**
    * Records slotId once in reservedIds and calls load only the first time it is seen. The
    * playWithFlags call is issued on every call.
    */
   public static void reserveSlot(int slotId, int level) {
      int idx = -1;

      int i;
      for(i = 0; i < reservedIds.length; ++i) {
         if (reservedIds[i] == slotId) {
            idx = i;
            break;
         }
      }

      if (idx < 0) {
         idx = -1;

         for(i = 0; i < reservedIds.length; ++i) {
            if (reservedIds[i] == -1) {
               idx = i;
               break;
            }
         }

         // no free entry left: grow the table by one capacity step
         if (idx < 0) {
            // Example: with 64 entries all used, the new table has 128, the old ids are copied and
            // the new id lands at index 64.
            int[] newArr = new int[reservedIds.length + capacity];

            for(i = 0; i < newArr.length; ++i) {
               newArr[i] = i < reservedIds.length ? reservedIds[i] : -1;
            }

            idx = reservedIds.length;
            reservedIds = newArr;
         }

         reservedIds[idx] = slotId;
         ServiceBridge.load(slotId);
      }

      ServiceBridge.playWithFlags(slotId, level);
   }

   public static boolean isSuspended() {
      return suspended;
   }

   public static boolean isSlotActive(int pageId) {
      boolean result = false;

      for(int i = 0; i < slots.length; ++i) {
         if (slots[i].slotId == pageId) {
            result = slots[i].hasHandle;
            break;
         }
      }

      return result;
   }

   /**
    * While not suspended, queues a volume change of newLevel / 3 for activeId (255 gives 85).
    * While suspended, it only stores the level, and tick reapplies it when the suspension ends.
    * Returns the command number or -1.
    */
   public static int adjustLevel(int newLevel) {
      int result = -1;
      if (!suspended) {
         lastLevel = newLevel;
         if (activeId >= 0) {
            result = enqueueTimed(activeId, newLevel / 3);
         }
      } else {
         pendingLevel = newLevel;
      }

      return result;
   }

   /**
    * Frees every entry, so the next reserveSlot for any id loads it again.
    */
   public static void clearIds() {
      for(int i = 0; i < reservedIds.length; ++i) {
         if (reservedIds[i] != -1) {
            reservedIds[i] = -1;
         }
      }

   }

   public static void releaseSlot(int pageId) {
      reserveSlot(pageId, ServiceConfig.levelLow);
   }

   /**
    * True for a play command on pageId in any state, queued or already started, as long as its
    * slot is still held.
    */
   public static boolean isPlayingPage(int pageId) {
      boolean result = false;

      for(int i = 0; i < slots.length; ++i) {
         if (slots[i].pageId == pageId && slots[i].type == 1) {
            result = true;
            break;
         }
      }

      return result;
   }

   public static void tick() {
      int i;
      // A suspension ends once the engine reports state 1 for pendingSource; pendingTarget is then
      // unloaded and the stored level applied.
      if (suspended) {
         i = ServiceBridge.getSlotState(pendingSource);
         if (i == 1) {
            ServiceBridge.unload(pendingTarget);
            suspended = false;
            adjustLevel(pendingLevel);
         }
      }

      // retry finished commands of type 1 that still have retries left
      CommandSlot slot;
      for(i = 0; i < capacity; ++i) {
         slot = slots[i];
         if (!slot.active && slot.type == 1) {
            int id = slot.pageId;
            int state = ServiceBridge.getSlotState(slot.handle);
            // Idle means state 1, or state 0 while isPlayingAnyOf is false for the page.
            boolean idle = state == 1 || state == 0 && !ServiceBridge.isPlayingAnyOf(id);
            if (idle) {
               // An idle play command with retries left is replayed with the same argument; a -1
               // handle keeps the old handle, so the slot is checked again next tick.
               if (slot.retries > 0) {
                  if (slot.retries > 0) {
                     --slot.retries;
                  }

                  int handle = ServiceBridge.playWithFlags(id, slot.argument);
                  if (handle != -1) {
                     slot.setHandle(handle);
                  }
               } else {
                  slot.reset();
                  // With no retries left the slot is freed and the loop ends, so at most one slot
                  // is freed this way per tick.
                  i = capacity;
               }
            }
         }
      }

      compact();

      // run queued commands in order; stop at the first one that cannot complete yet
      for(i = 0; i <= tailIndex; ++i) {
         slot = slots[i];
         if (slot.active) {
            boolean done = false;
            CommandSlot target;
            switch(slot.type) {
            case 1:
               // delay counts down; at 1 the page is loaded, and the command stays pending until
               // delay reaches 0.
               if (slot.delay > 0) {
                  if (slot.delay > 0) {
                     --slot.delay;
                  }

                  if (slot.delay == 1) {
                     ServiceBridge.load(slot.pageId);
                     done = false;
                  }
               } else if (slot.handle == -1) {
                  int pending = ServiceBridge.playWithFlags(slot.pageId, slot.argument);
                  slot.setHandle(pending);
                  if (pending != -1) {
                     done = true;
                     failCount = 0;
                  } else {
                     ++failCount;
                  }

                  // Because failCount is shared, the ninth consecutive failed play (maxFailures 8)
                  // frees the slot that failed last and lets the queue move on.
                  if (failCount > maxFailures) {
                     slot.reset();
                     failCount = 0;
                     done = true;
                  }
               } else if (!suspended && waiting) {
                  int pending = ServiceBridge.playWithFlags(deferredId, slot.argument);
                  slot.setHandle(pending);
                  if (pending != -1) {
                     done = true;
                     waiting = false;
                  }
               }
               break;
            case 2:
               // A negative handle needs no stop. A stop that returns false leaves the command
               // pending and blocks the commands behind it.
               boolean stopped = slot.handle >= 0 ? ServiceBridge.stop(slot.handle) : true;
               done = stopped;
               if (stopped) {
                  slot.reset();
               }
               break;
            case 3:
               ServiceBridge.stopAll();

               // Every command ahead of the stop-all is cleared; if one has activeId as its
               // slotId, its page is unloaded and activeId cleared.
               for(int j = 0; j < i; ++j) {
                  if (activeId != -1 && slots[j].slotId == activeId) {
                     ServiceBridge.unload(slots[j].pageId);
                     activeId = -1;
                  }

                  slots[j].reset();
               }

               done = true;
               break;
            case 4:
               done = true;

               // Stops every earlier slot for the same page; any stop that fails keeps this
               // command pending until a later tick.
               for(int j = 0; j < i; ++j) {
                  if (slots[j].pageId == slot.pageId) {
                     if (ServiceBridge.stop(slots[j].handle)) {
                        slots[j].reset();
                     } else {
                        done = false;
                     }
                  }
               }

               if (done) {
                  slot.reset();
               }
               break;
            case 5:
               int foundIdx = -1;

               for(int j = 0; j < slots.length; ++j) {
                  if (slots[j].slotId == slot.channel) {
                     foundIdx = j;
                     break;
                  }
               }

               // A missing target drops the volume command. A target that is still active has not
               // run yet, so the volume change waits for it.
               if (foundIdx < 0) {
                  done = true;
               } else {
                  target = slots[foundIdx];
                  if (!target.active) {
                     ServiceBridge.setVolume(target.handle, slot.argument);
                     done = true;
                  }
               }
               break;
            case 6:
               ServiceBridge.load(slot.pageId);
               slot.reset();
               done = true;
               break;
            case 7:
               ServiceBridge.unload(slot.pageId);
               slot.reset();
               done = true;
            }

            // A finished command becomes inactive; compact then removes it unless it holds a
            // handle, which keeps started plays in place for the retry loop.
            if (done) {
               slot.active = false;
            }

            compact();
            // compact may shift the next command below index i, so the pass restarts from index 0
            // to recheck. A command that is not done ends the pass, so later commands never
            // overtake it.
            if (done) {
               i = -1;
            } else {
               i = capacity;
            }
         }
      }

   }

   /**
    * Queues a type 4 command for the page and frees its play commands that have no handle yet, so
    * they never start.
    */
   public static void cancelPage(int pageId) {
      ++sequence;
      slots[tailIndex].initialize(4, sequence, pageId, -1, 0, 0, false);
      advance();

      for(int i = 0; i < slots.length; ++i) {
         if (slots[i].type == 1 && slots[i].pageId == pageId && !slots[i].hasHandle) {
            slots[i].reset();
         }
      }

   }

   public static void stopCurrent() {
      if (activeId >= 0) {
         stopSlot(activeId);
      }

      activeId = -1;
   }

   public static void enqueueRelease(int pageId) {
      ++sequence;
      slots[tailIndex].initialize(6, sequence, pageId, -1, -1, -1, false);
      advance();
   }

   /**
    * Same pattern for all pages: queues a stop-all and frees each play command that has not
    * started.
    */
   public static void enqueueStopAll() {
      ++sequence;
      slots[tailIndex].initialize(3, sequence, -1, -1, 0, 0, false);
      advance();

      for(int i = 0; i < slots.length; ++i) {
         if (slots[i].type == 1 && !slots[i].hasHandle) {
            slots[i].reset();
         }
      }

   }

   public static void enqueueRemove(int pageId) {
      ++sequence;
      slots[tailIndex].initialize(7, sequence, pageId, -1, -1, -1, false);
      advance();
   }

   private static void advance() {
      if (tailIndex < capacity - 1) {
         ++tailIndex;
      }

   }

   /**
    * Shifts all later slots down by one and puts a fresh empty record at the end, keeping queue
    * order.
    */
   private static void removeSlot(int index) {
      slots[index].reset();

      while(index < capacity - 1) {
         slots[index] = slots[index + 1];
         ++index;
      }

      slots[capacity - 1] = new CommandSlot();
      slots[capacity - 1].reset();
   }

   // drops unused slots and moves the tail to the end of the used range
   private static void compact() {
      int active;
      // active ends as one past the highest slot that is active or holds a handle.
      for(active = capacity; active > 0 && !slots[active - 1].active && !slots[active - 1].hasHandle; --active) {
      }

      int i;
      if (active > 1) {
         // Walks downward, so a removal only shifts slots that were already checked.
         for(i = active - 1; i >= 0; --i) {
            CommandSlot slot = slots[i];
            if (!slot.active && !slot.hasHandle) {
               removeSlot(i);
               --active;
            }
         }
      } else if (active == 1) {
         CommandSlot slot = slots[0];
         if (!slot.active && !slot.hasHandle) {
            removeSlot(0);
            --active;
         }
      }

      // Example: slots 0 and 2 in use and slot 1 empty give active 3; slot 1 is removed, active
      // becomes 2 and tailIndex 2, the first free slot.
      tailIndex = Math.min(capacity - 1, active);
   }
}
