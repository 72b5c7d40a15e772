/*
 * Slides a narrow four-entry quick menu in from the right screen edge and opens the screen behind
 * the chosen entry on the parent view. setVisible starts a three-step slide that onPaint advances
 * by one step per frame, hiding the menu when a close reaches step 0. onUpdate moves the selection
 * and, on confirm, opens the literature, map or hint screen, or for the second entry toggles mute
 * or opens a submit screen. onPaint dims entries whose config key, map type or hint id is unset.
 */
package unnamed;

import com.GameCanvas;
import com.GameManager;
import com.GameView;
import javax.microedition.lcdui.Image;

/**
 * 游戏菜单
 */
public final class GameMenu extends GameView {

	private final GameView parentScreen;
	
	private boolean opening;
	
	private boolean animating;
	
	private int step;
	
	private int selected;
	
	private final int stepWidth;
	
	private final Image iconImage;
	
	private final Image fastKeyImage;
	
	private final int closedX;
	
	private final String[] labels = {"文献文档","避怪功能","查看地图","剧情提示"};
	
	public GameMenu(GameView parent, Image mapIcon) {
		super();
		this.parentScreen = parent;
		this.height = 170;
		this.visible = false;
		this.width = 30;
		// A third of the width, so the slide takes three frames.
		this.stepWidth = this.width / 3;
		this.closedX = GameState2.screenWidth - width + 1; 
		this.posX = closedX;
		this.posY = (GameState2.screenHeight - height) / 2;
		this.iconImage = mapIcon;
		this.fastKeyImage = Utils.loadImage(Utils.buildPath((byte) 1, "fastKey", (byte) 0));
	}

	/**
	 * 画面更新
	 */
	protected final void onUpdate() {
		// One move per update; the confirm key is read only when neither move key fired.
		if(GameCanvas.consumeKey(1280)){
			selected = Utils.cycle(selected, 4, 0);
			return;
		}
		if(GameCanvas.consumeKey(2560)){
			selected = Utils.cycle(selected, 4, 1);
			return;
		}
		if(GameCanvas.consumeKey(16384)){
			switch(selected){
			case 0:
				LiteratureScreen lit = new LiteratureScreen();
				lit.open(parentScreen);
				break;
			case 1:
				// With the openDuck config key set this entry toggles mute; without it, it opens
				// SubmitScreen(3).
				if(GameState2.hasConfigKey("openDuck")){
					GameManager.muted = !GameManager.muted;
					break;
				}
				SubmitScreen ss = new SubmitScreen(3);
				ss.open(parentScreen);
				break;
			case 2:
				// The map opens only when the UI listener's mapType is above 0; otherwise
				// confirming does nothing.
				if(this.manager.uiListener.mapType > 0){
					MapScreen ms = new MapScreen();
					ms.open(parentScreen);
					break;
				}
				break;
			case 3:
				if(GameState2.hintId > 0){
					HintDialog d = new HintDialog(GameState2.textName(GameState2.hintId));
					d.open(parentScreen);
				}
				break;
			}
		}
	}

	/**
	 * 画面绘制
	 */
	protected final void onPaint(Painter g) {
		if (animating) {
			// Offset by width - step * stepWidth: with width 30 and stepWidth 10, step 0 draws 30
			// pixels right of posX and step 3 at posX.
			PanelDrawer.drawBox(g, posX + width - step * stepWidth, posY, width, height);
			if (opening) {
				if(++step > 3){
					this.animating = false;
					this.posX = closedX;
				}
			} else {
				// A close counts 3 down to 0, then clears visible so the menu stops showing.
				if(--step <= 0){
					this.visible = false;
					this.animating = false;
					this.posX = closedX;
				}
			}
		} else {
			PanelDrawer.drawBox(g, posX, posY, width, height);
			int y = this.posY + 8;
			int x = this.posX + (width - Icon.notchWidth) / 2;
			int i=0;
			while(i<4){
				// Icon and key caption both use frame i of their images, so entry order must match
				// those images and labels.
				g.drawImageFrame(iconImage, x + Icon.notchWidth / 2, y + Icon.notchWidth / 2, 21, 20, 0, i, 3);
				g.drawImageAt(Icon.notchImage, x, y, 0);
				g.drawImageFrame(fastKeyImage, x + Icon.notchWidth / 2, y + Icon.notchWidth, 20, 13, 0, i, 17);
				switch(i){
				case 0:
					if(GameManager.hasPendingDocument()){
						ChestItem.seeButton.setPosition(x+Icon.notchWidth/2, y+Icon.notchWidth/2);
						ChestItem.seeButton.draw(g);
					}
					break;
				case 1:
					if(!GameState2.hasConfigKey("openDuck")){
						g.drawRgbImage(PanelDrawer.dimPixels,GameState2.centerX,x+1,y+1,20,35);
					}
					break;
				case 2:
					if(this.manager.uiListener.mapType <= 0){
						g.drawRgbImage(PanelDrawer.dimPixels,GameState2.centerX,x+1,y+1,20,35);
					}
					break;
				case 3:
					if(GameState2.hintId <= 0){
						g.drawRgbImage(PanelDrawer.dimPixels,GameState2.centerX,x+1,y+1,20,35);
					}
					break;
				}

				if(i == selected){
					GridSelector.cursor.setPosition(x+Icon.notchWidth/2,y+Icon.notchWidth/2);
					GridSelector.cursor.draw(g);
					// The selected entry's label is boxed just left of the menu.
					int left = posX - (Utils.textWidth(labels[i]) + 4);
					PanelDrawer.drawBox(g, left, y, Utils.textWidth(labels[i]) + 4, Utils.lineHeight);
					g.drawStringAligned(labels[i], left, y, 0, 0xf9f282); 
				}
				// Each entry takes one notch height plus 18 pixels.
				y += Icon.notchWidth;
				y += 18;
				i++;
			}
		}
	}
	
	/**
	 * @return 动画中
	 */
	public final boolean isAnimating() {
		return this.animating;
	}

	/**
	 * @param visible 可视化
	 */
	public final void setVisible(boolean visible) {
		this.animating = true;
		// Every open or close resets the highlight to the first entry.
		this.selected = 0;
		if (visible) {
			this.visible = visible;
			this.opening = true;
			this.step = 0;
		} else {
			this.opening = false;
			this.step = 3;
		}
	}
}
