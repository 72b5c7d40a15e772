/*
 * In-game system menu with seven entries and a settings submenu, shown inside a parent Screen. The
 * inSubMenu flag splits both input handling and painting into two modes, and each update handles
 * at most one consumed key before returning. The main list opens the reputation, gold purchase,
 * save, load and help screens, the settings submenu, or a confirmation dialog whose answer comes
 * back through onEvent to restart the game. Settings either toggles sound or sets
 * GameManager.saveState to a difficulty from 0 to 2.
 */
package unnamed;

import com.GameCanvas;
import com.GameManager;
import com.GameView;

public final class MainMenu extends GameView {
   /**
    * Order matters: the switch in onUpdate and the special colour for index 1 in onPaint both go
    * by position.
    */
   private final String[] labels = new String[]{"查看声望", "购买金币", "存储档案", "读取档案", "游戏帮助", "游戏设置", "返回主菜单"};
   private int selected;
   private Screen parent;
   private boolean inSubMenu;
   /**
    * Entry 0 is rewritten at every paint to show the current sound state; entries 1 to 3 map to
    * saveState 0 to 2.
    */
   private final String[] soundOptions = new String[]{"声音：", "简单模式", "普通模式", "地狱模式"};
   private int subSelected;

   public MainMenu(Screen parent) {
      this.parent = parent;
   }

   protected final void onUpdate() {
      if(!this.inSubMenu) {
         // The back key resets the selection to the top and unfocuses the parent instead of
         // closing anything here.
         if(GameCanvas.consumeKey('\u2000')) {
            this.selected = 0;
            this.parent.setFocused(false);
            return;
         }

         if(GameCanvas.consumeKey('\u0500')) {
            this.selected = Utils.cycle(this.selected, this.labels.length, 0);
            return;
         }

         if(GameCanvas.consumeKey('\u0a00')) {
            this.selected = Utils.cycle(this.selected, this.labels.length, 1);
            return;
         }

         // The main list confirms with this key mask; the submenu below uses a different one.
         if(GameCanvas.consumeKey('\u5000')) {
            switch(this.selected) {
            case 0:
               ReputationListScreen reputation = new ReputationListScreen();
               // Screens opened on the parent deactivate it; the gold purchase and help screens
               // open on this menu instead.
               reputation.open(this.parent);
               break;
            case 1:
               SubmitScreen submit = new SubmitScreen(1);
               submit.open(this);
               break;
            case 2:
               (new ArchiveScreen(false)).open(this.parent);
               break;
            case 3:
               (new ArchiveScreen(true)).open(this.parent);
               break;
            case 4:
               HelpScreen help = new HelpScreen();
               help.open(this);
               break;
            case 5:
               // No screen opens; the next update and paint use the submenu.
               this.inSubMenu = true;
               break;
            case 6:
               DialogBox dialog = new DialogBox(this, "是否返回菜单？", new String[]{"确定", "取消"});
               dialog.show(this.parent);
            }

            return;
         }
      } else {
         // Back leaves the submenu without changing any setting and resets its cursor.
         if(GameCanvas.consumeKey('\u2000')) {
            this.inSubMenu = false;
            this.subSelected = 0;
            return;
         }

         if(GameCanvas.consumeKey('\u4000')) {
            switch(this.subSelected) {
            case 0:
               // The sound toggle stays in the submenu. Turning it off calls hideText, and turning
               // it on calls showText with a path from Utils.buildPath.
               GameCanvas.soundOn = !GameCanvas.soundOn;
               if(!GameCanvas.soundOn) {
                  GameCanvas.hideText();
               } else {
                  GameCanvas.showText(Utils.buildPath((byte)0, "map", (byte)3));
               }

               return;
            case 1:
               // Each difficulty entry stores its position minus one, then falls through to
               // leaving the submenu.
               GameManager.saveState = 0;
               break;
            case 2:
               GameManager.saveState = 1;
               break;
            case 3:
               GameManager.saveState = 2;
            }

            this.inSubMenu = false;
            this.subSelected = 0;
            return;
         }

         if(GameCanvas.consumeKey('\u0500')) {
            this.subSelected = Utils.cycle(this.subSelected, this.soundOptions.length, 0);
            return;
         }

         if(GameCanvas.consumeKey('\u0a00')) {
            this.subSelected = Utils.cycle(this.subSelected, this.soundOptions.length, 1);
         }
      }

   }

   protected final void onPaint(Painter g) {
      assets.setFrame(10);
      assets.setPosition(GameState2.centerX, GameState2.centerY);
      int textX = assets.getRectX(0);
      int textY = assets.getRectY(0);
      int titleY;
      int optionY;
      if(this.inSubMenu) {
         g.drawOutlinedString("游戏设置", textX, textY - 3, 17, 16776960, true, 0);
         // Centres the options vertically: a height of 120 with 4 options of line height 20 puts
         // the first one at posY + 20.
         titleY = this.posY + (this.height - this.soundOptions.length * Utils.lineHeight) / 2;
         // Shaded bar behind the selected row, at the same spacing as the text.
         g.drawRgbImage(PanelDrawer.shadePixels, this.width, this.posX, titleY + this.subSelected * Utils.lineHeight, this.width, Utils.lineHeight);

         for(optionY = 0; optionY < this.soundOptions.length; ++optionY) {
            if(optionY == 0) {
               this.soundOptions[optionY] = new StringBuffer().append("声音：").append(GameCanvas.soundOn?"开":"关").toString();
            }

            int i = this.posX + (this.width - Utils.textWidth(this.soundOptions[optionY])) / 2;
            // Highlights the difficulty whose saveState equals its index minus one; the sound row
            // never gets this colour.
            g.drawOutlinedString(this.soundOptions[optionY], i, titleY + optionY * Utils.lineHeight, 0, optionY > 0 && optionY - 1 == GameManager.saveState?16711680:1048575, true, 0);
         }

      } else {
         g.drawOutlinedString("系统", textX, textY - 3, 17, 16776960, true, 0);
         titleY = this.posY + (this.height - this.labels.length * Utils.lineHeight) / 2;
         // The main list shows its bar only while focused, so an unfocused menu shows no
         // selection.
         if(this.isFocused()) {
            g.drawRgbImage(PanelDrawer.shadePixels, this.width, this.posX, titleY + this.selected * Utils.lineHeight, this.width, Utils.lineHeight);
         }

         for(optionY = 0; optionY < this.labels.length; ++optionY) {
            int x = this.posX + (this.width - Utils.textWidth(this.labels[optionY])) / 2;
            // Entry 1, gold purchase, always uses its own colour.
            if(optionY == 1) {
               g.drawOutlinedString(this.labels[optionY], x, titleY + optionY * Utils.lineHeight, 0, 16711680, true, 0);
            } else {
               g.drawOutlinedString(this.labels[optionY], x, titleY + optionY * Utils.lineHeight, 0, 1048575, true, 0);
            }
         }

      }
   }

   public final void onEvent(byte eventType, int arg) {
      // Only this event and argument restart the game; anything else is ignored.
      if(eventType == 6 && arg == 0) {
         this.parent.close();
         this.manager.startGame();
      }

   }
}
