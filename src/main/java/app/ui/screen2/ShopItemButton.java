/*
 * Draws one shop product as a tappable panel holding a button and the product's icon, sized from
 * static dimensions shared by every instance. Those dimensions are halved once, on first use, when
 * ServiceConfig.pendingSync is set. During update, a tap reported as command 1 selects the product
 * in ShopScreen, but only when the shop is not busy and the product is marked owned.
 */
package app.ui.screen2;

import app.currency.tracking.ServiceConfig;
import app.ui.widget.Icon;
import app.ui.widget.Panel;
import app.ui.widget.SimpleButton;
import app.ui.widget.Widget;

public final class ShopItemButton extends Widget {

  protected boolean hasOverlay = false;
  private ShopScreen shop;
  protected int productIndex;
  
  private static int itemWidth = 200;
  private static int itemHeight = 200;
  private static int iconWidth = 128;
  private static int iconHeight = 192;
  /**
   * Indexed by product index, with one id for each entry of ShopScreen.productIds.
   */
  public static int[] iconIds = {4608, 4609, 4610, 4611, 4612, 4613, 4614, 4615, 4616, 4617, 4618, 4619, 4620, 4621, 4622, 4623, 4624};
  
  private static boolean sizesScaled = false;


  public ShopItemButton(int x, int y, int productIndex, ShopScreen shop) {
	  super(x, 0);
	  
	  scaleSizesIfNeeded();
	  setWidth(itemWidth);
	  setHeight(itemHeight);
	  this.shop = shop;
	  this.productIndex = productIndex;
	  Panel panel = new Panel(1, 0, 0, iconWidth, iconHeight);
	  
	  SimpleButton button = new SimpleButton(0, 0, iconWidth, iconHeight);
	  button.setColor(1, 1);
	  panel.addChild(button);
	  
	  Icon storeIcon = new Icon(iconIds[productIndex], iconWidth*5/10, iconHeight*4/10, false); 
	  panel.addChild(storeIcon);
	  
	  addChild(panel);
	  
	  if (hasOverlay) {
	      Panel overlay = new Panel(1, 0, 0, iconWidth, iconHeight);
	      addChild(overlay);
	  }
  } 
  
  public static void init() {
  }  

  // Halves all sizes once, on first use
  private static void scaleSizesIfNeeded() {
	  if (sizesScaled) return;
	  // The flag is set before pendingSync is read, so a later change to pendingSync has no
	  // effect; halving turns 200 by 200 items with 128 by 192 icons into 100 by 100 items with 64
	  // by 96 icons.
	  sizesScaled = true;
	  
	  if (ServiceConfig.pendingSync) {
		  itemWidth /= 2;
		  itemHeight /= 2;
		  iconWidth /= 2;
		  iconHeight /= 2;
	  }
  }
  
  public static int getItemWidth() {
	  scaleSizesIfNeeded();
	  return itemWidth;
  }
  
  public static int getItemHeight() {
	  scaleSizesIfNeeded();
	  return itemHeight;
  }
  
  @Override
  public final int update() {
      int cmd = super.update();
    
      if (!ShopScreen.busy) {
	      // ShopScreen marks a product owned once its price text can be built, so taps made before
	      // the product list loads are ignored.
	      if ((cmd == 1) && (shop.productOwned[this.productIndex])) {
	    	shop.setSelectedItem(productIndex);
	      }
      }
      
      return cmd;
    }
}
