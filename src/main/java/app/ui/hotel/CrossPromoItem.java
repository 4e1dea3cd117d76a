/*
 * Builds one fixed-size card for the cross-promotion list from a PlayerRecord: a background
 * button, an icon that is either a stock sprite or an image decoded from the record's title, two
 * text lines and a rank sprite. The card sizes are static and shared by every card. applyScale
 * halves them once when ServiceConfig.paused is set, so getCardHeight returns the same row pitch
 * that CrossPromoScreen uses to stack the cards. Pressing the background or the icon opens the
 * record's email field as a URL and logs the event.
 */
package app.ui.hotel;

import app.economy.Base64Decoder;
import app.economy.CurrencyTracker;
import app.economy.ServiceConfig;
import app.font.Effects;
import app.font.FontCache;
import c.a.a.a.http.UiHelper;
import app.ui.widget3.Panel;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;
import app.ui.widget3.Widget;
import app.webservice.PlayerRecord;

public final class CrossPromoItem extends Widget {

   /**
    * These are unscaled sizes. applyScale may halve cardWidth, cardHeight and rowGap once, while
    * margin keeps its value.
    */
   private static int cardWidth = 640;
   private static int cardHeight = 96;
   public static int rowGap = 16;
   public static int margin = 15;
   private static boolean scaleApplied = false;
   public int slot = 0;
   private PlayerRecord promo;
   public boolean isActive;
   private PinEntryScreen pendingDialog;


   public CrossPromoItem(int x, int y, PlayerRecord promo, int index) {
      super(0, y);
      this.promo = promo;
      this.isActive = false;
      this.pendingDialog = null;
      applyScale();
      this.setWidth(cardWidth);
      this.setHeight(cardHeight);
      Panel rowPanel = new Panel(1, 0, 0, cardWidth, cardHeight);
      // Horizontal positions are chained from the card height. Unscaled, buttonX is 48, the icon
      // is centred at 159, and the text starts at 203 with a width of 640 - 314 = 326.
      int buttonX = cardHeight / 2;
      StateButton backgroundButton = new StateButton(false, 9375, -1, 9375, -1, buttonX, cardHeight / 2);
      backgroundButton.setPressedColor(1, 255);
      rowPanel.addChild(backgroundButton);
      int iconX = buttonX + 111;
      int iconId = 9374;
      // A title longer than four characters is treated as Base64 image data. It is decoded and
      // cached under its own id, index + 9382, so each card's icon id is distinct.
      if(this.promo.title.length() > 4) {
         iconId = index + 9382;
         Effects.load(iconId);
         FontCache.put(iconId, Base64Decoder.decode(this.promo.title));
      }

      int iconWidth = Effects.getWidth(iconId);
      int iconHeight = Effects.getHeight(iconId);
      // Centring uses the measured icon size, so when paused that size is halved to go with the
      // scale set on the button below.
      if(ServiceConfig.paused) {
         iconWidth /= 2;
         iconHeight /= 2;
      }

      StateButton iconButton = new StateButton(false, iconId, -1, iconId, -1, iconX - iconWidth / 2, cardHeight / 2 - iconHeight / 2);
      if(ServiceConfig.paused) {
         iconButton.scale = 32768;
      }

      iconButton.setPressedColor(1, 255);
      rowPanel.addChild(iconButton);
      int textX = iconX + 44;
      int textWidth = cardWidth - (textX + 111);
      TextButton nameLabel = new TextButton(textX, 0, textWidth, cardHeight, 0, this.promo.nameText, 2);
      nameLabel.centered = false;
      nameLabel.shadow = false;
      rowPanel.addChild(nameLabel);
      TextButton subLabel = new TextButton(textX, cardHeight / 3, textWidth, cardHeight, 0, this.promo.label, 2);
      subLabel.centered = false;
      subLabel.shadow = false;
      rowPanel.addChild(subLabel);
      // The rank selects a sprite id as an offset from 9376.
      int rankIcon = this.promo.rank + 9376;
      rowPanel.addChild(new StateButton(false, rankIcon, -1, rankIcon, -1, cardWidth - 55, cardHeight / 2));
      this.addChild(rowPanel);
   }

   public static int getCardHeight() {
      applyScale();
      return cardHeight;
   }

   /**
    * The scaleApplied flag limits the halving to one time, even though every constructor and every
    * getCardHeight call runs this method. A later change to ServiceConfig.paused is not picked up.
    */
   private static void applyScale() {
      if(!scaleApplied) {
         scaleApplied = true;
         if(ServiceConfig.paused) {
            cardWidth /= 2;
            cardHeight /= 2;
            rowGap /= 2;
         }
      }

   }

   @Override
   public final int update() {
      int result = super.update();
      // 255 is the code given to both the background and icon buttons through setPressedColor. Any
      // other result is passed up unchanged.
      switch(result) {
      case 255:
         this.isActive = false;
         UiHelper.openUrlOnUiThread(this.promo.email);
         CurrencyTracker.logEventWithParam("Crosspromotion success", "Title", this.promo.nameText);
      default:
         return result;
      }
   }
}
