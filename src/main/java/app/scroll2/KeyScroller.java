/*
 * Moves the scroll targets from held keys once per frame, at 0.6 units per millisecond of active
 * time since the previous call; for example, 16 ms gives 9 units. The gap is capped at 1000 ms.
 * While CommandQueue is suspended nothing moves, but the timestamp still advances.
 */
package app.scroll2;

import app.economy.CommandQueue;
import app.zenrivel.FrameTimer;
import c.a.a.a.d.KeyInput;

public final class KeyScroller {
    private static long lastTime = 0L;

    public static void update() {
        long now = FrameTimer.getActiveTime();
        int elapsed = (int)(now - lastTime);

        if(elapsed > 1000) {
            elapsed = 1000;
        }

        if(!CommandQueue.isSuspended()) {
            int velocity = (int)(elapsed * 0.6F);

            if(KeyInput.isHeld(32)) {
                ScrollCursor.scrollUp(velocity);
            }
			
            if(KeyInput.isHeld(64)) {
                ScrollCursor.scrollDown(velocity);
            }
			
            if(KeyInput.isHeld(8)) {
                ScrollCursor.scrollLeft(velocity);
            }
			
            if(KeyInput.isHeld(16)) {
                ScrollCursor.scrollRight(velocity);
            }
        }

        lastTime = FrameTimer.getActiveTime();
    }
}
