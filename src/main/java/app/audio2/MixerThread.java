/*
 * Runs the audio mixing loop on its own thread and lets other threads pause, resume or stop it
 * through a shared state code guarded by this object's monitor. run() calls
 * AudioManager.mixBuffer() until a stop is requested, parking in awaitResponse() when it sees a
 * pause request. Each request method sets a requested code, then waits until the loop reports the
 * matching state.
 */
package app.audio2;

public final class MixerThread extends Thread {
   // 0 running, 1 stop requested, 2 stopped, 3 paused, 4 pause requested, 5 resume requested
   private volatile int state;

   public MixerThread() {
      this.state = 2;
   }

   private synchronized void setIdle() {
      this.state = 0;
   }

   private synchronized void awaitResponse() {
      this.state = 3;
      this.notifyAll();

      try {
         while(true) {
            // A pause ends on a resume (5), which returns to running and wakes resumeMixer, or on
            // a stop (1), which is left set so that run() exits its loop.
            if(this.state != 5 && this.state != 1) {
               this.wait();
               continue;
            }

            if(this.state == 5) {
               this.state = 0;
               this.notifyAll();
            }
            break;
         }
      } catch (Exception e) {
         ;
      }

   }

   private synchronized void setReady() {
      this.state = 2;
      this.notifyAll();
   }

   public final synchronized void pauseMixer() {
      // Only a running mixer can be paused; the caller blocks until awaitResponse() has set 3.
      if(this.state == 0) {
         this.state = 4;

         try {
            while(this.state != 3) {
               this.wait();
            }
         } catch (Exception e) {
            ;
         }

      }
   }

   public final synchronized void resumeMixer() {
      if(this.state == 3) {
         this.state = 5;
         this.notifyAll();

         try {
            while(true) {
               if(this.state == 0 || this.state == 2) {
                  return;
               }

               this.wait();
            }
         } catch (Exception e) {
            ;
         }
      }

   }

   public final synchronized void requestStop() {
      // An already stopped mixer (2) returns at once; otherwise the caller waits until setReady()
      // runs after the loop ends.
      if(this.state != 2) {
         this.state = 1;
         this.notifyAll();

         try {
            while(this.state != 2) {
               this.wait();
            }
         } catch (Exception e) {
            ;
         }

      }
   }

   @Override
   public final void run() {
      this.setIdle();

      while(this.state != 1) {
         AudioManager.mixBuffer();
         if(this.state == 4) {
            this.awaitResponse();
         }
      }

      this.setReady();
   }
}
