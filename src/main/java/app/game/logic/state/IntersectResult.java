/*
 * Output record for Intersector.intersect, which resets every field to these starting values
 * before each test.
 */
package app.game.logic.state;

public final class IntersectResult {
    public int maxT = 0;
    public Vec2 maxPoint = new Vec2();
    public int minT = 65536;
    public Vec2 minPoint = new Vec2();
    public Vec2 normal = new Vec2();
    public long bestDist = -65536L;
    public boolean hasMax = false;
}
