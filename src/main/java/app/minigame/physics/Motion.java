/*
 * Base motion whose methods do nothing and which reports itself finished at 0,0; LinearMotion and
 * SpringMotion override all five methods.
 */
package app.minigame.physics;

public class Motion {
  public int getX() {
    return 0;
  }

  public void advance(int deltaTime) {
  }

  public void start(int startX, int startY, int endX, int endY) {
  }

  public boolean isFinished() {
    return true;
  }

  public int getY() {
    return 0;
  }
}
