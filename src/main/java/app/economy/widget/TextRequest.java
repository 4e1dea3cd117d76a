/*
 * Holds one queued text draw for TextQueue: position, string, fixed-point scale, colour, style and
 * whether drawAll has already rendered it.
 */
package app.economy.widget;

public final class TextRequest {
    public int originX;
    public int originY;
    public String text;
    public int scale;
    public int colour;
    public int style;
    public boolean drawn;

    public TextRequest(int i, int y, String string, int scale, int colour, int style) {
        this.originX = i;
        this.originY = y;
        this.text = string;
        this.scale = scale;
        this.colour = colour;
        this.style = style;
        this.drawn = false;
    }
}
