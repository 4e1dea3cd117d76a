/*
 * Builds a screen with two full-panel buttons stacked one above the other, plus a close sprite,
 * each over a shared background icon. The constructor switches the music track and lays out the
 * widgets. handleInput takes the code from the base Screen's input handling: code 99 or releasing
 * key 4 pops this screen and resumes the previous music. Every result is then passed to onChoice,
 * which opens a BandResultScreen for the first actor of kind 2 (top panel) or kind 1 (bottom
 * panel).
 */
package app.bridalix.screen;

import app.currency.tracking.MusicPlayer;
import app.game.view3.ActorList;
import app.input.KeyInput;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.Panel;
import app.ui.widget.SimpleButton;
import app.ui.widget.TowerSprite;
import app.ui.widget.Widget;
import app.util.StringTable;
import app.game.view.effect.EffectSprite;

public final class PartyScreen extends Screen {

   public PartyScreen() {
      MusicPlayer.switchTrack(5, 0, true, true);
      MusicPlayer.stopAll();
      this.initWithTitle(StringTable.getString(0x300002));
      Icon background = new Icon(4857, this.contentWidth + this.contentWidth / 16, this.contentHeight / 2, false);
      this.addElement(background);
      int centerX = this.contentWidth / 2;
      // Both panels are half the content width and 35% of its height, and both are centred
      // horizontally. The top panel starts at 12% and the bottom at 55%, so they are separated by
      // an 8% gap (12 + 35 = 47).
      int panelW = (int)(this.contentWidth * 0.5F);
      int panelH = (int)(this.contentHeight * 0.35F);
      Panel topPanel = new Panel(1, centerX - panelW / 2, (int)(this.contentHeight * 0.12F), panelW, panelH);
      Panel bottomPanel = new Panel(1, centerX - panelW / 2, (int)(this.contentHeight * 0.55F), panelW, panelH);
      int iconX = panelW / 2;
      Widget t1 = new Icon(7866, iconX, (int)(panelH * 0.1F), false);
      Widget t2 = new Icon(7830, iconX, (int)(panelH * 0.8F), false);
      t1.scale = 17039;
      t2.scale = 20971;
      topPanel.addChild(t1);
      bottomPanel.addChild(t2);
      // Each button covers its whole panel from the panel's own origin, so a tap anywhere on the
      // top panel yields code 10 and on the bottom panel code 11.
      SimpleButton topButton = new SimpleButton(0, 0, panelW, panelH);
      topButton.setColor(1, 10);
      topPanel.addChild(topButton);
      SimpleButton bottomButton = new SimpleButton(0, 0, panelW, panelH);
      bottomButton.setColor(1, 11);
      bottomPanel.addChild(bottomButton);
      this.addElement(topPanel);
      this.addElement(bottomPanel);
      // The close sprite reports 99, which handleInput handles the same way as releasing key 4.
      TowerSprite closeButton = new TowerSprite(false, 4662, this.contentWidth, 0);
      closeButton.setColor(1, 99);
      this.addElement(closeButton);
   }

   @Override
   public final int handleInput() {
      int result = super.handleInput();
      if(result == 99 || KeyInput.isKeyReleased(4)) {
         ScreenManager.pop();
         MusicPlayer.playPrevious();
      }

      this.onChoice(result);
      return result;
   }

   @Override
   protected final void onChoice(int choice) {
      switch(choice) {
      case 10: {
         // Only the first matching actor in list order is used. If no actor has kind 2, nothing is
         // pushed and the screen stays as it is.
         EffectSprite[] actors = ActorList.toActorArray();

         for(int i = 0; i < actors.length; ++i) {
            if(actors[i].getKind() == 2) {
               ScreenManager.push(new BandResultScreen(actors[i]));
               break;
            }
         }

         break;
      }
      case 11: {
         // Same search as case 10, but for kind 1.
         EffectSprite[] actors = ActorList.toActorArray();

         for(int i = 0; i < actors.length; ++i) {
            if(actors[i].getKind() == 1) {
               ScreenManager.push(new BandResultScreen(actors[i]));
               break;
            }
         }

         break;
      }
      default:
         break;
      }

   }
}
