/*
 * Builds a clickable building card: a tile with the building's HUD frame icon, a name label, price
 * rows, placement markers, and tier or slot badges. Sizes come from statics that initStatics
 * halves once after the tutorial. Prices come either from a matching ExtendedRecord or from
 * itemDefs, and update compares them with the player's balances. A click opens a popup when funds
 * or items are lacking; otherwise, with the ledger queue empty, it pushes FoodPlacement with the
 * owned items found for a placement on this building.
 */
package app.ui.screen4;

import app.core.state.CurrencyLedger;
import app.core.state.GameState;
import app.core.state.ItemList.ObjectList;
import app.evtanex.StringTable;
import app.game.render.util.TextDrawer;
import app.game.soap.ExtendedRecord;
import app.game.soap.IntPair;
import app.graphics.Effects;
import app.graphics.TextLayout;
import app.cooking.view.PlayerHud;
import app.media.Sprite;
import app.screen.Popup;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.ImageButton;
import app.ui.widget2.LabelButton;
import app.ui.widget2.ModelWidget;
import app.screen.ScreenManager;
import app.ui.widget2.SimpleButton;
import app.ui.widget2.Widget;

///Card showing a building entry with its price and placement markers.
public final  class UnitCardPanel  extends  Widget {

        private static int cardWidth =110;
        private static int cardHeight=200;

        /**
         * Spacing unit for the card; inset is padding / 5, so 10 normally and 5 once halved.
         */
        private static int padding=50;
        private static boolean initialized=false;
        protected  boolean showBorder=false;
        ExtendedRecord record=null;
        private int  tier;
        private int buildingIndex;
        private int entryId;
        private short variantId;
        private boolean useRecord;
        private boolean hasSlot;
        private   int count;
        private   int level;
        private  int score;
        /**
         * The first entry of placements whose floorId matches this building; when it is null,
         * update gathers no items.
         */
        private  IntPair selectedPair;

    public UnitCardPanel(int left, int top, int building, int entry, short variant, boolean fromRecord) {
        super(left, top);
        initStatics();
        this.setWidth(cardWidth) ;
        this.setHeight(cardHeight);


        tier = GameState.gameData.buildingDefs[building].tier;
        buildingIndex = building;
        entryId =entry;
        variantId =variant;
        useRecord=fromRecord;
        // A free slot hides record prices and skips the balance checks in update.
        hasSlot = CurrencyLedger.hasAvailableSlot(building);
        int x=32;
        int y=32;
        // The tile size is 40% of the HUD frame plus a 32 pixel border, e.g. a 200 by 150 frame
        // gives 112 by 92.
        int width=(int) (Effects.frameWidth(PlayerHud.frameAt(buildingIndex))*0.4f)+x;
        int height=(int) (Effects.frameHeight(PlayerHud.frameAt(buildingIndex))*0.4f)+y;

        AlignedTile alignedTile
                = new AlignedTile(1, 0, 0,width,height);
        int tileWidth=alignedTile.getWidth();
        int tileHeight=alignedTile.getHeight();
        setWidth(cardWidth+tileWidth);
        SimpleButton frameButton
                = new SimpleButton(0, 0, tileWidth, tileHeight);
        frameButton.setColor(1, 1);
        alignedTile.addChild(frameButton);
        Widget iconWidget= new ImageButton(PlayerHud.frameAt(building),x/2, (int) (tileHeight*0.075f), false);

        iconWidget.opacity = 26214;
        alignedTile.addChild(iconWidget);

        addChild(alignedTile);

        int inset=padding/5;
        // The loop does not stop at a match, so the last record with this entry id and variant
        // wins; record stays null when nothing matches.
        for (int i=0;i<GameState.gameData.extendedRecords.length;i++)
        {
            if(GameState.gameData.extendedRecords[i].nr==entryId&&GameState.gameData.extendedRecords[i].buildingId==variantId)
            {
                record=GameState.gameData.extendedRecords[i];
            }
        }
        // When fromRecord is true a matching record must exist, because its costs are read without
        // a null check.
        if(useRecord==true)
        {
            count= record.crownCost;
            level=record.rubyCost;
            score=record.sapphireCost;
        }
        else {
            // Otherwise the prices are the count, level and score of itemDefs[variantId], which
            // update treats as the coin, gem and star prices.
            count = GameState.gameData.itemDefs[variantId].count;
            level= GameState.gameData.itemDefs[variantId].level;
            score = GameState.gameData.itemDefs[variantId].score;
        }

        // Prices are hidden only for a record-based entry that already has a free slot.
        if(!(hasSlot&&useRecord))
        {

            int rowY = inset;
            if(count>0) {
                TextDrawer.drawLabel(this, inset + tileWidth, inset, 4603, "" + count);
                // Each row steps down by inset + 50, e.g. inset 10 gives rows at 10, 70 and 130.
                // The build time row only appears under a coin price.
                rowY=rowY+inset+50;
                if(record!=null&&record.buildTime>0)
                {
                    TextDrawer.drawLabel(this, inset+tileWidth, rowY, 4606, ""+record.buildTime);
                    rowY=rowY+inset+50;
                }
            }
            if(level>0){
                TextDrawer.drawLabel(this, inset+tileWidth, rowY, 4602,""+level);
                rowY=rowY+inset+50;
            }
            if(score>0){TextDrawer.drawLabel(this, inset+tileWidth, rowY, 4601,""+score);}
        }

        // The label box is the tile width minus both insets, and three character widths tall.
        int labelWidth = tileWidth - inset * 2;
        int labelHeight = TextDrawer.getCharWidth(1) * 3;
        int labelX = inset + 32;
        String label = PlayerHud.labelAt(this.buildingIndex);
        int offsetX = Effects.offsetX(-1);
        int offsetY = Effects.offsetY(-1);
        // fall back to the measured text size when the tile is too small
        if (labelWidth < 0 || labelHeight < 0) {
            labelWidth = TextLayout.measureText(label, 1);
            labelHeight = TextDrawer.getCharWidth(1);
        }

        this.addChild(new ImageButton(-1, labelX, inset));
        LabelButton labelButton = new LabelButton(labelX + offsetX, inset + offsetY, labelWidth, labelHeight, 0, label, 1);
        labelButton.filled = false;
        labelButton.bordered = false;
        this.addChild(labelButton);

        if(showBorder)
        {
            addChild(new AlignedTile(1, 0, 0,tileWidth,tileHeight));
        }




        this.selectedPair = null;

        // Only the first placement on this building adds markers, placing three at 1/5, 2/5 and
        // 3/5 of the card width, two thirds of the way down.
        for(int i = 0; i < GameState.gameData.placements.length; ++i) {
            IntPair placement = GameState.gameData.placements[i];
            if (placement.floorId == this.buildingIndex) {
                ModelWidget firstMarker = new ModelWidget(new Sprite((short)14796), this.getWidth() / 5, this.getHeight() * 2 / 3);
                this.addChild(firstMarker);
                ModelWidget secondMarker = new ModelWidget(new Sprite((short)14876), this.getWidth() * 2 / 5, this.getHeight() * 2 / 3);
                this.addChild(secondMarker);
                ModelWidget thirdMarker = new ModelWidget(new Sprite((short)14756), this.getWidth() * 3 / 5, this.getHeight() * 2 / 3);
                this.addChild(thirdMarker);
                this.selectedPair = placement;
                break;
            }
        }


        // Tier 2 buildings add three decorations at 20%, 40% and 65% of the width, with the right
        // one slightly lower.
        if (tier == 2) {
            int panelWidth = this.getWidth();
            int panelHeight = this.getHeight();
            int firstX = (int)(0.2F * (float)panelWidth);
            int secondX = (int)(0.4F * (float)panelWidth);
            int thirdX = (int)(0.65F * (float)panelWidth);
            int decorY = (int)(0.66F * (float)panelHeight);
            int lowDecorY = (int)(0.72F * (float)panelHeight);
            Widget leftDecor = new ModelWidget(new Sprite((short) 15479), firstX, decorY);
            Widget middleDecor = new ModelWidget(new Sprite((short)15481), secondX, decorY);
            ModelWidget rightDecor = new ModelWidget(new Sprite((short)15598), thirdX, lowDecorY);
            leftDecor.opacity = 49152;
            middleDecor.opacity = 49152;
            addChild(leftDecor);
            addChild(middleDecor);
            addChild(rightDecor);
        }

        // The slot badge sits near the bottom right, at about 79% of the width and height.
        if (hasSlot) {
           addChild (new ModelWidget(new Sprite((short)14567), (int)((float)this.getWidth() * 0.787F), (int)((float)this.getHeight() * 0.785F)));
        }
    }

    public static int getCardWidth() {
        initStatics();
        return cardWidth;
    }

    public static int getCardHeight() {
        initStatics();
        return cardHeight;
    }

    /**
     * The body runs once, so the halving applies to every later card and to both getters.
     */
    private static void initStatics() {
        if (!initialized) {
            initialized = true;
            if (GameState.tutorialDone) {
                cardWidth /= 2;
                cardHeight /= 2;
                padding /= 2;
            }

        }
    }

    @Override
    public final int update() {
        int ret;
        ret = super.update();

        if (ret == 1) {
            // Balance checks apply only when there is no free slot: a coin or gem shortfall shows
            // one popup, and a star shortfall shows another.
            if (!hasSlot && (count > GameState.gameData.coinBalance || level > GameState.gameData. gemBalance)) {
                ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(1376257), -1, 4662));
            } else if (!hasSlot && score > GameState.gameData.starBalance) {
                ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604491), -1, 4662));
            } else if (CurrencyLedger.isQueueEmpty()) {
                ObjectList items = new ObjectList();
                int i;
                // Owned items are offered only when a placement was found for this building.
                if (selectedPair != null) {
                    for(i = 0; i < GameState.gameData.ownedItems.length; ++i) {
                        items.add(GameState.gameData.ownedItems[i]);
                    }
                }

                // With no items, a three-button popup opens with buildingIndex as its choice.
                // Otherwise FoodPlacement receives the items along with this card's ids.
                if (items.getSize() == 0) {
                    Popup popup = new Popup(null, StringTable.getString(3342337));
                    popup.addButton(1, 4678, 10);
                    popup.addButton(2, 4677, 3);
                    popup.addButton(3, 4662, 3);
                    popup.setChoice(buildingIndex);
                    ScreenManager.peek().showPopup(popup);
                } else {

                    ScreenManager.push(new FoodPlacement(items, buildingIndex, entryId, variantId, useRecord));

                }
            }
        }
        return ret;

    }
}
