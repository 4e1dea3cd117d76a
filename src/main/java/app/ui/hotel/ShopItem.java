/*
 * One tile of the shop's scrolling grid: a panel holding a hover zone and the icon for its product
 * slot. Sizes are static and shared by all tiles. They are halved once, on first use, if
 * ServiceConfig.paused is set then. update passes a press to ShopScreen only after the shop has
 * flagged that slot.
 */
package app.ui.hotel;

import app.economy.ServiceConfig;
import app.ui.widget3.HoverZone;
import app.ui.widget3.Panel;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.Widget;

public final class ShopItem extends Widget {
  private static int itemWidth = 200;
  
  private static int itemHeight = 200;
  
  private static int thumbWidth = 128;
  
  private static int thumbHeight = 192;
  
  /**
   * Indexed by product slot; its 17 entries match ShopScreen.productIds.
   */
  public static int[] iconIds = new int[] { 
      4608, 4609, 4610, 4611, 4612, 4613, 4614, 4615, 4616, 4617, 
      4618, 4619, 4620, 4621, 4622, 4623, 4624 };
  
  private static boolean sizesInitialized = false;
  
  protected boolean showFrame = false;
  
  protected int productIndex;
  
  private ShopScreen shop;
  
  public ShopItem(int x, int y, int productIndex, ShopScreen shop) {
    super(x, 0);
    initSizes();
    setWidth(itemWidth);
    setHeight(itemHeight);
    this.shop = shop;
    this.productIndex = productIndex;
    Panel panel = new Panel(1, 0, 0, thumbWidth, thumbHeight);
    HoverZone hoverZone = new HoverZone(0, 0, thumbWidth, thumbHeight);
    hoverZone.setPressedColor(1, 1);
    panel.addChild(hoverZone);
    panel.addChild(new SpriteButton(iconIds[productIndex], thumbWidth * 5 / 10, thumbHeight * 4 / 10, false));
    addChild(panel);
    if (this.showFrame)
      addChild(new Panel(1, 0, 0, thumbWidth, thumbHeight)); 
  }
  
  public static int getItemWidth() {
    initSizes();
    return itemWidth;
  }
  
  public static int getItemHeight() {
    initSizes();
    return itemHeight;
  }
  
  /**
   * Only the first call checks the flag, so later changes to paused have no effect. Example:
   * 200x200 tiles with 128x192 thumbs become 100x100 and 64x96.
   */
  private static void initSizes() {
    if (!sizesInitialized) {
      sizesInitialized = true;
      if (ServiceConfig.paused) {
        itemWidth /= 2;
        itemHeight /= 2;
        thumbWidth /= 2;
        thumbHeight /= 2;
      } 
    } 
  }
  
  public static void reset() {}
  
  @Override
  public final int update() {
    int result = super.update();
    // A result of 1 selects this slot only when no catalog or purchase task is outstanding and
    // pollResult has set itemFlashed for it.
    if (!ShopScreen.busy2 && result == 1 && this.shop.itemFlashed[this.productIndex])
      ShopScreen.setSelectedItem(this.productIndex); 
    return result;
  }
}
