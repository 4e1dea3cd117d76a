/*
 * Holds shared integer layout values as public static fields, each assigned once in the static
 * initializer when the class first loads. The fields are not final, so any code can reassign them,
 * and every reader then sees the changed value. No value here is derived from another.
 */
package app.game.play;

public final class Layout {
	public static int hudMarginX;
	public static int hudMarginY;
	public static int coinIconW;
	public static int coinIconH;
	public static int pauseBtnW;
	public static int pauseBtnH;
	public static int menuW;
	public static int menuH;
	public static int panelX;
	public static int panelY;
	public static int panelPad;
	public static int scoreX;
	public static int scoreY;
	public static int labelW;
	public static int labelH;
	public static int labelPad;
	public static int boardX;
	public static int boardY;
	public static int boardPadY;
	public static int boardH;
	public static int boardInset;
	public static int originX;
	static {
		Layout.hudMarginX = 24;
		Layout.hudMarginY = 24;
		Layout.coinIconW = 20;
		Layout.coinIconH = 19;
		Layout.pauseBtnW = 50;
		Layout.pauseBtnH = 19;
		Layout.menuW = 80;
		Layout.menuH = 19;
		Layout.panelX = 350;
		Layout.panelY = 283;
		Layout.panelPad = 21;
		Layout.scoreX = 260;
		Layout.scoreY = 311;
		Layout.labelW = 27;
		Layout.labelH = 185;
		Layout.labelPad = 27;
		Layout.boardX = 368;
		Layout.boardY = 420;
		Layout.boardPadY = 283;
		Layout.boardH = 440;
		Layout.boardInset = 32;
		Layout.originX = 0;
	}
}
