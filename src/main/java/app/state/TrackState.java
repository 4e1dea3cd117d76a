/*
 * Holds a playback cursor over the samples array. reset() puts the index back to 1 and sets
 * offset, start and end to -1.
 */
package app.state;

public final class TrackState {
   public int offset;
   public int index;
   public int pending;
   public boolean looping;
   public boolean paused;
   public int start;
   public int end;
   public boolean muted;
   public int count;
   public short[] samples;
   public int[] buffer;

   public final void reset() {
      this.index = 1;
      this.pending = 0;
      this.looping = false;
      this.paused = false;
      this.offset = -1;
      this.start = -1;
      this.muted = false;
      this.end = -1;
   }

   public final boolean isFinished() {
      // samples must be set before this is called. The cursor counts as finished only when it has
      // passed the last sample and nothing is paused, pending, looping or holding an offset.
      return this.index >= this.samples.length && !this.hasPending();
   }

   public boolean hasPending() {
      return this.paused || this.pending > 0 || this.looping || this.offset >= 0;
   }
}
