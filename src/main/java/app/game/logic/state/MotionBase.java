/*
 * Default motion: stays at (0, 0), ignores step and setup, and always reports done.
 */
package app.game.logic.state;

public class MotionBase {
    public int getX() {
        return 0;
    }

    public void step(int dt) {
    }

    public void setup(int x0, int y0, int x1, int y1) {
    }

    public boolean isDone() {
        return true;
    }

    public int getY() {
        return 0;
    }
}
