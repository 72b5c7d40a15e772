/*
 * Builds and runs a centred modal box whose behaviour is picked by mode: a plain or titled
 * message, a choice list with or without a title, a confirm prompt, an item viewer with optional
 * paging, a quantity picker that shows a total price, and a digit-entry pad. The constructors size
 * the box from the wrapped line count and chain into each other, so the last one to run sets the
 * final mode. onPaint first plays a three-frame grow-in, and onUpdate ignores all input until it
 * ends. Choices go back through listener.onEvent with the mode and the chosen value, after the box
 * is closed.
 */
package unnamed;

import com.GameCanvas;
import com.GameView;
import javax.microedition.lcdui.Image;

/**
 * 对话框窗口
 * 1:选项对话框,2:确认对话
 * 3:物品查看,4:商店购买
 * 5:确认对话+标题文本
 * 8:密码对话框
 */ 
public final class DialogBox extends Screen {
	
	/**
	 * Receives onEvent(mode, value) when a choice is confirmed; the message-only and item-view
	 * constructors leave it null, and those modes never call it.
	 */
	private GameView listener;
	
	/**
	 * Body text; the list-only constructor chains in an empty string here.
	 */
	private ColoredText msgCtx;
	private ColoredText title;
	
	private PageScroller pager;
	private String[] options;
	/**
	 * 密码各位数字
	 */
	private byte[] digits;
	/**
	 * Reused by mode: the wrapped line count in message modes (1 means a single line, which
	 * onPaint centres), the highlighted row in list modes, the page index when paging, and the
	 * digit cursor in mode 8.
	 */
	private int selected;
	private ItemBase data;
	/**
	 * 单价
	 */
	private int itemCount;
	/**
	 * Also reused: the chosen quantity in mode 4, the title's line count in mode 6, the page total
	 * in mode 7 and the entered number in mode 8.
	 */
	private int count = 1;
	private int maxCount = 1;
	
	private byte mode = 0; 
	
	/**
	 * Cleared by show, after which the cancel key no longer closes list, purchase or item-view
	 * boxes; mode 8's cancel and the message-mode close key ignore it.
	 */
	private boolean canClose = true;
	private static final Image digitsImage = GameState2.loadImage("shuzi3");
	private static final Image goldImage = GameState2.loadImage("gold");
	
	/**
	 * Frames left in the opening animation; onPaint counts it down and onUpdate returns at once
	 * while it is above zero.
	 */
	private int fadeSteps = 3;

	public DialogBox(String text) {
		this.width = Utils.unit * 10;
		this.msgCtx = new ColoredText(text);
		this.selected = Utils.lineCount(msgCtx, this.width);
		// One row per wrapped line plus 6 pixels, e.g. 3 lines at a line height of 20 give 66.
		this.height = this.selected * Utils.lineHeight + 6;
		this.posX = (GameState2.screenWidth - this.width) >> 1;
		this.posY = (GameState2.screenHeight - this.height) >> 1;
	}

	public DialogBox(String text, String string) {
		this(text);
		this.title = new ColoredText(string, 0xffff00);
		// The title takes one more row above the message, so a one-line message leaves selected at
		// 2, which onPaint centres in mode 5.
		this.selected ++;
		this.height = this.selected * Utils.lineHeight + 6;
		this.posY = (GameState2.screenHeight - this.height) >> 1;
		mode = 5;
	}

	public DialogBox(GameView view, String string, String[] options) {
		// Chains through the titled constructor with an empty message, then replaces its mode 5
		// and its row count.
		this("", string);
		this.listener = view;
		this.count = Utils.lineCount(title, this.width);
		mode = 6;
		selected = 0;
		// One row per title line and per option, e.g. a 2-line title and 3 options give 5 rows
		// plus 6 pixels.
		this.height = (options.length + count) * Utils.lineHeight + 6;
		this.posY = (GameState2.screenHeight - this.height) >> 1;
		this.options = options;
	}

	public DialogBox(GameView view, String[] options) {
		// Goes through the confirm constructor with empty text, so listener is already set when
		// mode changes to 1.
		this(view, "");
		mode = 1;
		selected = 0;
		this.height = options.length * Utils.lineHeight + 6;
		this.posY = (GameState2.screenHeight - this.height) >> 1;
		this.options = options;
	}

	public DialogBox(GameView view,String text) {
		this(text);
		mode = 2;
		this.listener = view;
	}

	/**
	 * Purchase dialog (mode 4). itemCount holds the unit price; maxCount starts at item.level and
	 * in debug mode (buying) is limited by gold / price, otherwise (selling) by the stack's count,
	 * never above item.level. An item.level of 0 or less leaves maxCount at 1.
	 */
	public DialogBox(GameView view,final Item item) {
		this(item.title);
		mode = 4;
		this.listener = view;
		itemCount = item.getRate();
		if (item.level > 0) {
			maxCount = item.level;
			if(Item.debugMode){
				// For example gold 250 and price 30 give 250 / 30 = 8, which the check below caps
				// to a level of 5.
				maxCount = GameState2.gold / itemCount;
			} else {
				// A sale counts no more than the stack holds.
				maxCount = item.amount;
			}
			if (maxCount >= item.level) {
				maxCount = item.level;
			}
		}
		// Room for the quantity row and the total-price row that mode 4 paints below the text.
		this.height += 30;
		this.posY = (GameState2.screenHeight - this.height) >> 1;
	}
	
	public DialogBox(ItemBase data) {
		this(data,false);
		// The chained constructor got wrap false, so this view has no pager.
		mode = 3;
	}	
	
	public DialogBox(ItemBase data,boolean wrap) {
		// Set first so that DialogBox(ItemBase) can overwrite it with 3 afterwards.
		mode = 7;
		this.data = data;
		this.width = 170;
		this.height = 200;
		this.posX = (GameState2.screenWidth - this.width) >> 1;
		this.posY = (GameState2.screenHeight - this.height) >> 1;
		// Rows per page after one header row and 15 pixels; a line height of 20 gives (200 - 35) /
		// 20 = 8.
		int linePerPage = (this.height - Utils.lineHeight - 15) / Utils.lineHeight;
		if (wrap) {
			this.count = Utils.lineCount(data.owner, this.width);
			// Rounds up to whole pages: 17 lines at 8 per page give 3 pages, 16 give 2.
			this.count = (this.count % linePerPage == 0 ) ? this.count / linePerPage : this.count / linePerPage + 1;
			this.selected = 0;
			this.pager = new PageScroller(data.owner, width, 2, linePerPage, 10, true, true);
		}
	}

	/**
	 * 逻辑更新
	 */
	public final void onUpdate() {
		if(fadeSteps > 0) {
			return;
		}
		switch (mode) {
		case 0:
		case 5:
			// Message boxes close on key mask 28672 and report nothing to a listener.
			if (GameCanvas.consumeKey(28672)) {
				close();
				return;
			}
		return;
		case 1:
		case 6:
			if (GameCanvas.consumeKey(1280)) {
				// The two key masks step the highlight through the options via Utils.cycle with
				// direction flag 0 or 1.
				selected = Utils.cycle(selected ,this.options.length , 0);
			}
			if (GameCanvas.consumeKey(2560)) {
				selected = Utils.cycle(selected ,this.options.length , 1);
			}
			if (canClose && GameCanvas.consumeKey(8192)) {
				close();
			}
			if (GameCanvas.consumeKey(20480)) {
				// Closes and stores the index in GameState2.lastChoice before the listener is
				// told.
				close();
				GameState2.lastChoice = selected;
				listener.onEvent(mode, selected);
				return;
			}
		return;
		case 2:
			if (GameCanvas.consumeKey(20480)) {
				close();
				listener.onEvent(mode, 0);
				return;
			}
		return;
		case 3:
		// Mode 3 has no keys of its own and only reaches the shared cancel check after the switch.
		break;
		case 4:
			// isKeyHeld acts on every update while the key is down, so the quantity keeps moving
			// toward 1 or maxCount.
			if (GameCanvas.isKeyHeld(1024)) {
				if (count > 1) {
					count --;
				}
			}
			if (GameCanvas.isKeyHeld(2048)) {
				count ++;
				if (count > maxCount) {
					count = maxCount;
				}
			}
			if (canClose && GameCanvas.consumeKey(8192)) {
				close();
			}
			if (GameCanvas.consumeKey(20480)) {
				close();
				listener.onEvent(mode, count);
				return;
			}
		return;
		case 7:
			if (GameCanvas.consumeKey(20480)) {
				// Counts a page each time pager.advance returns true and closes once the page
				// index reaches the page total from the constructor.
				if(pager.advance()) {
					selected ++;
				}
				if (selected >= count) {
					close();
				}
			}
		break;
		case 8:
			if (GameCanvas.consumeKey(1024)) {
				selected = Utils.cycle(selected ,this.digits.length , 0);
			}
			if (GameCanvas.consumeKey(2048)) {
				selected = Utils.cycle(selected ,this.digits.length , 1);
				return;
			}
			if (GameCanvas.isKeyHeld(256)) {
				// Each digit wraps within 0 to 9 via Utils.cycle with a range of 10.
				digits[selected] = (byte) Utils.cycle(digits[selected],10,0);
				return;
			}
			if (GameCanvas.isKeyHeld(512)) {
				digits[selected] = (byte) Utils.cycle(digits[selected],10,1);
				return;
			}
			if (GameCanvas.consumeKey(20480)) {
				close();
				this.count = 0;
				for(int i=0;i<this.digits.length;i++){
					// The first digit weighs the most, each scaled by Utils.power(10, number of
					// digits after it).
					count += this.digits[i] * Utils.power(10, this.digits.length - 1 - i);
				}
				listener.onEvent(mode , count);
				return;
			}
			// This cancel ignores canClose, and closing here sends no event.
			if (GameCanvas.consumeKey(8192)) {
				close();
				return;
			}
		default:
		return;
		}
		// Reached only by modes 3 and 7, which break instead of returning.
		if (canClose && GameCanvas.consumeKey(8192)) {
			close();
		}
	}

	public final void show(GameView view, boolean push) {
		this.open(view);
		// After show, the box can no longer be dismissed by the cancel key in the modes that check
		// canClose.
		this.canClose = false;
	}

	/**
	 * 画面绘制
	 */
	protected final void onPaint(Painter g) {
		if (fadeSteps == 0) {
			PanelDrawer.drawBox(g, this.posX - 2, this.posY - 2, this.width + 4, this.height + 4);
		} else {
			// Each fade frame draws a box (width + 4) / fadeSteps wide centred on the final box:
			// for width 100 that is 34, then 52, then 104.
			int fadeW = (this.width + 4) / fadeSteps;
			int fadeH = (this.height + 4) / fadeSteps;
			PanelDrawer.drawBox(g, this.posX - 2 + ((this.width + 4) - fadeW) / 2, this.posY - 2 + ((this.height + 4) - fadeH) / 2, fadeW, fadeH);
			
			// Content is painted only on the frame where the counter reaches 0, the same frame
			// that draws the full-size box.
			if (-- fadeSteps > 0) {
				return;
			}
		}
		int textLeft;
		switch (this.mode) {
		case 0:
		case 2:
		case 9:
			textLeft = this.posX;
			if (selected == 1) {
				textLeft += (width - msgCtx.width()) >> 1;
			}
			g.drawWrappedTextLines(this.msgCtx,textLeft, this.posY, this.width, 0, 0, Integer.MAX_VALUE, true, 0);
		break;

		case 1:
			// Highlight strip under the selected row, painted before the option texts so they stay
			// on top.
			g.drawRgbImage(PanelDrawer.shadePixels, GameState2.screenWidth, this.posX, this.posY + this.selected * Utils.lineHeight, this.width, Utils.lineHeight);
			for (int i = 0; i < options.length; i++) {
				textLeft = this.posX + ((this.width - Utils.textWidth(options[i]) ) >> 1);
				g.drawOutlinedString(this.options[i], textLeft, getY() + i * Utils.lineHeight, 0, 0xffffff, true, 0);
			}	
		break;

		case 3:
		case 7:
			// The value drawContent returns is handed to pager.draw after posX.
			textLeft = this.data.drawContent(g, this.posX, this.posY, this.width, this.height);
			if (this.pager != null) {
				this.pager.draw(g, this.posX, textLeft);
				g.drawOutlinedString("中键翻页", this.posX + this.width / 2, this.posY + this.height, 33, 0xff0000, true, 0);
			}
			assets.setFrame(53);
			assets.setPosition(this.posX + this.width - assets.getWidth() - 1, this.posY + this.height - assets.getHeight());
			assets.draw(g);
		break;

		case 4:
			textLeft = this.posX;
			if (selected == 1) {
				 textLeft += (width - msgCtx.width()) >> 1;
			}
			g.drawWrappedText(msgCtx,textLeft , this.posY, this.width);
			assets.setFrame(4);
			// The quantity row sits below the text's selected line rows, with frames 4 and 5 drawn
			// 20 pixels either side of the centre.
			int cursorY = this.posY + Utils.lineHeight * selected + assets.getHeight() / 2 + 5;
			assets.setPosition(this.posX + this.width / 2 - 20, cursorY);
			assets.draw(g);
			assets.setFrame(5);
			assets.setPosition(this.posX + this.width / 2 + 20, cursorY);
			assets.draw(g);
			PanelDrawer.drawTiles(g, digitsImage, count, this.posX + this.width / 2, cursorY, 3);
			cursorY += (12 + goldImage.getHeight() / 2);
			// Total price is count times unit price; drawTiles' return value is halved to place
			// the gold icon left of that total.
			textLeft = PanelDrawer.drawTiles(g, digitsImage, count * itemCount, this.posX + this.width / 2, cursorY, 3);
			g.drawImageAt(goldImage, this.posX + this.width / 2 - textLeft / 2 - 2, cursorY, 10);
		break;

		case 5:
			textLeft = this.posX + ((width - title.width()) >> 1);
			g.drawWrappedText(title , textLeft, this.posY, this.width);
			textLeft = this.posX;
			if (selected == 2) {
				 textLeft = this.posX + ((width - msgCtx.width()) >> 1);
			}
			g.drawWrappedTextLines(this.msgCtx, textLeft, this.posY + Utils.lineHeight, this.width, 0, 0, Integer.MAX_VALUE, true, 0);
		break;
			
		case 6:
			textLeft = this.posX;
			// count holds the title's line count here; a one-line title is centred and the options
			// start below all title lines.
			if (count == 1) {
				 textLeft = this.posX + ((width - title.width()) >> 1);
			}
			g.drawWrappedTextLines(this.title,textLeft, this.posY, this.width, 0, 0, Integer.MAX_VALUE, true, 0);
			textLeft = this.posY + Utils.lineHeight * count;

			g.drawRgbImage(PanelDrawer.shadePixels, GameState2.screenWidth, this.posX, textLeft + this.selected * Utils.lineHeight, this.width, Utils.lineHeight);
			for (int i = 0; i < options.length; i++) {
				int x = this.posX + ((this.width - Utils.textWidth(options[i]) ) >> 1);
				g.drawOutlinedString(this.options[i], x, textLeft + i * Utils.lineHeight, 0, 0xffffff, true, 0);
			}	
		break;
			
		case 8:
			// Five cells, each notchWidth + 2 apart, centred as a row; frames 7 and 8 mark the
			// cursor cell above and below.
			int top = this.posY + ((this.height - Icon.notchWidth) >> 1);
			int left = this.posX + ((this.width - (Icon.notchWidth + 2) * 5) >> 1);
			for (int i = 0; i < 5; i++) {
				int cellX = left + i * (Icon.notchWidth + 2);
				g.drawImageAt(Icon.notchImage, cellX, top, 0);
				PanelDrawer.drawTiles(g, ItemBase.numberImage, digits[i], cellX + Icon.notchWidth / 2, top + Icon.notchWidth / 2, 3);
			}
			int cursorX = left + selected * (Icon.notchWidth + 2);
			assets.setFrame(7);
			assets.setPosition(cursorX + Icon.notchWidth / 2, top);
			assets.draw(g);
			assets.setFrame(8);
			assets.setPosition(cursorX + Icon.notchWidth / 2, top + Icon.notchWidth);
			assets.draw(g);
			break;
			
		default:
		break;
		}
	}
}
