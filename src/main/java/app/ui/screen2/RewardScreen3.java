/*
 * Shows the event reward that matches a player's reward reason, taken from the first
 * ServiceConfig.dataSet.eventRewards entry whose eventTriggerValue equals rewardReasonId. With no
 * match, only the title, portrait and close button appear. Otherwise it draws the event message,
 * an animation picked by event.movie and the currency amounts, and sets a track using the event's
 * scriptVar. Closing through command 99 or key 4 logs the event amounts through
 * CurrencyTracker.logSpend before popping. close is overridden to do nothing.
 */
package app.ui.screen2;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.EventReward;
import app.ellatec.soap.Reward;
import app.input.KeyInput;
import app.sprite.AnimatedActor;
import app.ui.draw.TextDraw;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.ObjectSprite;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;

public final class RewardScreen3 extends Screen {
   private static short[] iconIds = new short[]{15607, 15608, 15609};
   Reward player;
   EventReward event;

   public RewardScreen3(String title, Reward player) {
      this.player = player;

      for(int i2 = 0; i2 < ServiceConfig.dataSet.eventRewards.length; ++i2) {
         if (ServiceConfig.dataSet.eventRewards[i2].eventTriggerValue == player.rewardReasonId) {
            this.event = ServiceConfig.dataSet.eventRewards[i2];
            break;
         }
      }

      this.initWithTitle(title);
      // The portrait x is contentWidth + contentWidth / 16, which lies beyond the content width.
      // For 320 that is 340.
      Icon portrait = new Icon(4870, this.contentWidth + this.contentWidth / 16, this.contentHeight / 2, false);
      this.addElement(portrait);
      TowerSprite closeBtn = new TowerSprite(false, 4662, this.contentWidth, 0);
      closeBtn.setColor(1, 99);
      this.addElement(closeBtn);
      if (this.event == null) {
         return;
      }

      this.addElement(new TextButton(0, (int)(this.contentHeight * 0.65F), this.contentWidth, 34, 0, this.event.message, 1));
      // An out-of-range movie index is reset to 0 on the shared dataSet entry itself. This keeps
      // the iconIds lookup within its three entries.
      if (this.event.movie < 0 || this.event.movie >= iconIds.length) {
         this.event.movie = 0;
      }

      this.addElement(new ObjectSprite(new AnimatedActor(iconIds[this.event.movie]), this.contentWidth / 2, this.contentHeight / 3));
      // Amounts sit at 13/16 of the content height, so 390 for a height of 480.
      int textY = this.contentHeight * 13 / 16;
      int crownReward = this.event.rewardCrown;
      int rubyReward = this.event.rewardRuby;
      int sapphireReward = this.event.rewardSapphire;
      // Sapphires and a single other currency use the same centered position at textY.
      if (sapphireReward > 0) {
         TextDraw.addTextToLayout(this.layout, this.contentWidth / 2, textY, 4601, "" + sapphireReward);
      }

      // Only one of crowns or rubies is positive here, so that one is centered.
      if (crownReward > 0 && rubyReward <= 0) {
         TextDraw.addTextToLayout(this.layout, this.contentWidth / 2, textY, 4603, "" + crownReward);
      } else if (rubyReward > 0 && crownReward <= 0) {
         TextDraw.addTextToLayout(this.layout, this.contentWidth / 2, textY, 4602, "" + rubyReward);
      } else if (crownReward > 0 && player.rewardRubies > 0) {
         // In this branch the two amounts are split to 2/6 and 4/6 of the width, which is 106 and
         // 213 for a width of 320.
         TextDraw.addTextToLayout(this.layout, this.contentWidth * 2 / 6, textY, 4603, "" + crownReward);
         TextDraw.addTextToLayout(this.layout, this.contentWidth * 4 / 6, textY, 4602, "" + rubyReward);
      }

      MusicPlayer.switchTrack(39, 0, true, true);
      MusicPlayer.setChannelParam(0, this.event.scriptVar);
      MusicPlayer.stopAll();
   }

   @Override
   public final int handleInput() {
      int cmd = super.handleInput();
      if (cmd == 99 || KeyInput.isKeyReleased(4)) {
         if (this.event != null) {
            // The amounts are logged each time a close arrives while an event exists. With no
            // matching event, the screen pops without logging anything.
            CurrencyTracker.logSpend(this.event.rewardCrown, this.event.rewardRuby, this.event.rewardSapphire, "Event reward: " + this.event.message);
         }

         ScreenManager.pop();
      }

      return cmd;
   }

   @Override
   public final void close() {
   }
}
