/*
 * Paints a bordered panel inset two pixels from each screen edge, with a yellow outlined title
 * centred at the top and the key guide below it in white, one entry per line.
 */
package unnamed;

/**
 * The game's help: what the keys do. B closes it.
 */
public final class HelpScreen extends Screen {
   private static final String[] lines = {"方向键：行走、选择", "5键/确定键：对话、确认", "左软键：队伍菜单",
         "右软键：快捷菜单、返回", "1键：剧情提示", "3键：文献", "7键：地图", "*键：避怪"};

   public HelpScreen() {
      this.setBounds(2, 2, GameState2.screenWidth - 4, GameState2.screenHeight - 4);
   }

   protected final void onPaint(Painter painter) {
      PanelDrawer.drawPanel(painter, this.posX, this.posY, this.width, this.height, false);
      painter.drawOutlinedString("游戏帮助", GameState2.centerX, this.posY + 4, 17, 16776960, true, 0);
      painter.setColor(16777215);
      for (int i = 0; i < lines.length; i++) {
         // Rows start one line height below posY + 10, so the first line height is left to the
         // title.
         painter.drawString(lines[i], this.posX + 8, this.posY + 10 + (i + 1) * Utils.lineHeight, 0);
      }
   }
}
