/*
 * Holds one queued command for CommandQueue. reset marks it empty, initialize fills a new command
 * and marks it active, and setHandle records the engine handle and sets hasHandle.
 */
package app.economy;

public final class CommandSlot {
   int type;
   int slotId;
   int pageId;
   int handle;
   int argument;
   int retries;
   int channel;
   int delay;
   private boolean paused;
   boolean hasHandle;
   boolean active;

   public final void reset() {
      this.type = -1;
      this.slotId = -1;
      this.pageId = -1;
      this.handle = -1;
      this.argument = 0;
      this.retries = 0;
      this.paused = false;
      this.hasHandle = false;
      this.active = false;
      this.delay = 0;
   }

   /**
    * hasHandle is set even when handle is -1, and CommandQueue.compact reads that as a slot to
    * keep.
    */
   public final void setHandle(int handle) {
      this.hasHandle = true;
      this.handle = handle;
   }

   /**
    * Always starts with handle -1 and delay 0, so a new play command waits for tick to start it.
    */
   public final void initialize(int type, int slotId, int pageId, int channel, int argument, int retries, boolean paused) {
      this.type = type;
      this.slotId = slotId;
      this.pageId = pageId;
      this.channel = channel;
      this.handle = -1;
      this.retries = retries;
      this.paused = paused;
      this.argument = argument;
      this.active = true;
      this.delay = 0;
   }
}
