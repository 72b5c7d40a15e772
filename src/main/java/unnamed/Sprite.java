/*
 * Keeps a scene object's position, layer, visibility and action state, together with the
 * AnimationPlayer that shows it and, for owner types 0 and 2, a Character template. readSprite
 * builds a Sprite or Model from a stream. reloadTemplate then creates the display from curAnim for
 * types 1 and 3, or from the template's model id otherwise. Each frame, setListener decides inView
 * from the camera, and setTarget advances any startMove walk by one step before drawing the
 * display, the action icon and the shared health bar. saveState and loadState use the same field
 * order.
 */
package unnamed;

import com.GameCanvas;
import com.GameManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Scene object whose start* fields hold the values read by readSprite; restoreStart restores those
 * values and drops the display.
 */
public class Sprite implements Updatable, Evaluable {
	private int startX,startY;
	private boolean startVisible;
	private short startLayer = 0;
	private short startTemplateId;
	/**
	 * A -1 in the stream maps to 9, the only mode in which non-forced action changes take effect.
	 */
	private byte defaultMode = 9;
	private short typeId;
	private short variant;
	private int curX;
	private int curY;
	public short layer = 0;
	public boolean dirty;
	private byte currentAction;
	private byte kind = 1;
	private byte currentSub = 0;
	private byte ownerType = 0;
	private byte mode = defaultMode;
	public AnimationPlayer display;
	private Character template;
	private boolean visible = true;
        /**
         * Set by setListener; setTarget draws only when both this and visible are true.
         */
        private boolean inView = true;//是否已进入摄像机视角
	private byte iconIndex = -1;
	/**
	 * Static: when set, setListener marks a sprite as in view whenever it is visible, without
	 * testing the camera.
	 */
	public static boolean skipAllDraw;
	public static boolean loaded;
	private short curAnim;
	public byte overlayIndex = -1;
	private static final Image actionIcon = GameState2.loadImage("action_icon");
	private boolean moving;
	private boolean notifyOnArrive;
	private byte moveDir;
	private short targetPos;
	private Callback moveCallback;
	/**
	 * One Menu shared by all sprites, so each draw sets its frame and position right before
	 * drawing.
	 */
	private static final Menu healthBar = new Menu(GameState2.loadBytes("fh",(byte)1),GameState2.loadImage("fh"));
	private int markerIndex = -1;

	public Sprite(byte kindValue) {//忽略此的调用
		// The argument is not read; kind becomes 2, which getCount returns.
		kind = (byte)2;
	}
	
	public Sprite() {
	}
	
	public void restoreStart() {
		// Sets static flags that affect every sprite, not only this one.
		loaded = true;
		curX = startX;
		curY = startY;
		layer = startLayer;
		skipAllDraw = false;
		dirty = false;
		visible = startVisible;
		overlayIndex = -1;
		iconIndex = -1;
		curAnim = startTemplateId;
		mode = defaultMode;
		currentSub = 0;
		currentAction = 0;
		template = null;
		loadTemplate(curAnim, ownerType);
		// With action and sub both reset to 0, this call does not touch display. display is then
		// dropped, so reloadTemplate must run before the next draw.
		refreshAction();
		display = null;
	}
	
	public final void setTemplateAnim(int animIndex) {
		curAnim = (short)animIndex;
		GameManager.heroLib.applyAnim(template,animIndex);
		reloadTemplate();
	}
	
	private void loadTemplate(int id,byte ownerType) {
		curAnim = (short)id;
		this.ownerType = ownerType;
		// For other owner types template is left as it was; restoreStart clears it first, so those
		// types end up with none.
		if (ownerType == 0 || ownerType == 2) {
			template = GameManager.heroLib.createCharacter(id);
			template.typeId = typeId;
		        template.variant = variant;
		}
	}
	
	public final Character getTemplate() {
		return template;
	}
	
	public final byte getCurrentAction() {
		return currentAction;
	}
	
	public final void refreshAction() {
		setActionInternal(currentAction, (byte)0, false);
	}
	
	public final void setAction(byte action) {
		setActionInternal(action, (byte)0, false);
	}
	
	public final void setActionForced(byte action, boolean dummy) {
                setActionInternal(action, (byte)0, true);
            }
	
	private final void setActionInternal(byte action,byte sub,boolean force) {//force:true则总是执行，不管是否与前置action和sub相同
		if (!force) {
			// Without force, a change applies only in mode 9; in any other mode the request is
			// dropped and currentAction keeps its old value.
			if (currentAction != action || currentSub != sub) {
				if (mode == 9) {
					currentAction = action;
					currentSub = sub;
					display.setIndex(currentAction, currentSub);
				}
			}
		} else {
			currentAction = action;
    		        currentSub = sub;
    	                display.setIndex(currentAction, currentSub);
		}
	}
	
	public final void setTypeId(int id) {
		typeId = (short)id;
	}
	
	public final void reset() {
		// Once the static loaded flag is set by any restoreStart, this returns early for every sprite.
		if (loaded) {
			return;
		}
		refreshAction();
		// Only the object held as GameManager.mainHero keeps its display.
		if (GameManager.mainHero != null && !GameManager.mainHero.equals(this)) {
			display = null;
		}
	}
	
	public final String getVariantName() {
		return GameState2.numberName(variant);
	}
	
	public final void setIconIndex(byte index) {
		iconIndex = index;
		// A value of -1 puts frame 0 on the shared bar, and setTarget skips the icon because
		// iconIndex is negative.
		if (index == -1) {
			healthBar.setFrame(0);
			return;
		}
		healthBar.setFrame(index);
	}
	
	public final boolean walk(byte direction) {
		// Sub 1 selects the walking variant of the direction's action; the return value is always
		// false.
		setActionInternal(direction, (byte)1, false);
		moveView(display, direction, display.maxSpeed);
		curX = display.getX();
		curY = display.getY();
		return false;
	}
	
	public final boolean moveBack() {
		// Moves against the facing action by negating the speed passed to moveView.
		moveView(display, currentAction, -display.maxSpeed);
		curX = display.getX();
		curY = display.getY();
		return false;
	}
	
	public final void setMode(int i) {
		mode = (byte)i;
		if (display != null) {
			display.step(mode);
		}
	}
	
	public final void setPosTile(int tileX, int tileY) {
		// Tiles are 16 pixels, so tile (2, 3) is pixel (32, 48). The sprite is then shifted by the
		// anchor's offset from that point: an anchor x of 40 places it at 32 - 8 = 24.
		int px = tileX << 4;
		int py = tileY << 4;
		display.setPosition(px, py);
		setPosition(px - (display.getAnchorX(0) - px), py - (display.getAnchorY(0) - py));
	}
	
	public final void startMove(byte direction, int offset, boolean notifyArrive, Callback callback) {
		moving = true;
		moveDir = direction;
		// Holds a single coordinate: x for directions 2 and 3, y for the others.
		targetPos = (short)offset;
		notifyOnArrive = notifyArrive;
		moveCallback = callback;
	}
	
	public final void setTarget(Painter g) {
		if (moving) {
			byte step = this.display.maxSpeed;
			// Directions 2 and 3 move along x; every other direction moves along y.
			if (moveDir != (byte)2 && moveDir != (byte)3) {
				if (getHeight() > targetPos) {
					// Within one step of the target the sprite snaps onto it: y 100, target 92 and
					// step 10 snap to 92, while y 120 walks 10 closer.
					if (getHeight() - targetPos <= step) {
						setPosition(getWidth(), targetPos);
					} else {
					        walk(moveDir);
					}
				} else if (getHeight() < targetPos) {
					if (targetPos - getHeight() <= step) {
						setPosition(getWidth(), targetPos);
					} else {
					        walk(moveDir);
					}
				}
				if (getHeight() == targetPos) {
					refreshAction();
					moving = false;
					if (moveCallback != null) {
						// The callback is cleared after it runs, so it fires only once per move.
						moveCallback.run();
						moveCallback = null;
					}
				}
			} else {
				if (getWidth() > targetPos) {
					if (getWidth() - targetPos <= step) {
						setPosition(targetPos, getHeight());
					} else {
						walk(moveDir);
					}
				} else if (getWidth() < targetPos) {
					if (targetPos - getWidth() <= step) {
						setPosition(targetPos, getHeight());
					} else {
						walk(moveDir);
					}
				}
				if (getWidth() == targetPos) {
					refreshAction();
					moving = false;
					if (moveCallback != null) {
						moveCallback.run();
						moveCallback = null;
					}
				}
			}
			// Runs on every frame of the move, including the arrival frame.
			if (notifyOnArrive) {
				GameManager.utilBuffer.centerOn(this);
			}
		}
		if(visible&&inView){
			display.draw(g);
			// Icons are hidden while a script message box is showing, but the marker is still drawn.
			if (!GameCanvas.sceneManager.messageBox.visible) {
				if (overlayIndex >= 0) {
					// overlayIndex picks an 18 by 18 frame of actionIcon above the display's top
					// edge.
					g.drawImageFrame(actionIcon, display.getX(), display.getScreenY(display.getTop(0)), 18, 18, 0, overlayIndex, 33);
				}
				if (iconIndex >= 0) {
					int barY = display.getScreenY(display.getTop(0));
					healthBar.setFrame(iconIndex);
					healthBar.setPosition(display.getX(), barY);
					healthBar.draw(g);
				}
			}
			if (markerIndex >= 0) {
				int barY = display.getScreenY(display.getTop(0));
				healthBar.setFrame(markerIndex);
				healthBar.setPosition(display.getX(), barY);
				healthBar.draw(g);
			}
		}
	}
	
	public final void reloadTemplate() {
		// A missing template is rebuilt from typeId, not from curAnim.
		if ((ownerType == 0 || ownerType == 2) && template == null) {
			template = GameManager.heroLib.createCharacter(typeId);
			template.typeId = typeId;
		        template.variant = variant;
		}
		if (ownerType == 1 || ownerType == 3) {
			createDisplay(curAnim);
		} else {
			createDisplay(template.modelId);
		}
		// Reapplies the stored action and sub so the new display shows the same pose.
		display.setIndex(currentAction, currentSub);
	}
	
	public final void createDisplay(int id) {
		display = GameManager.modeLib.getFrame(id);
		display.step(mode);
		if (mode == 9) {
			// The frame count is 320 divided by maxSpeed: maxSpeed 8 gives 40. maxSpeed must be
			// nonzero here.
			display.setAllFrames((short)(320 / display.maxSpeed));
		}
		display.setPosition(curX, curY);
	}
	
	public final void setPosition(int x, int y) {//绝对位置
		if (display != null) {
			display.setPosition(x, y);
		}
		// curX and curY mirror the position, so getWidth and getHeight still answer when there is
		// no display.
		curX = x;
		curY = y;
	}
	
	public final int getTypeId() {
		return typeId;
	}
	
	public final int getCount() {
		return kind;
	}
	
	/**
	 * Returns the x coordinate: the display's when one exists, otherwise curX.
	 */
	public final int getWidth() {//绝对位置
		if (display != null) {
			return display.getX();
		}
		return curX;
	}
	
	/**
	 * Returns the y coordinate in the same way.
	 */
	public final int getHeight() {//绝对位置
		if (display != null) {
			return display.getY();
		}
		return curY;
	}
	
	public final boolean isReady() {
		return visible;
	}
	
	public final Menu getDisplay() {
		return display;
	}
	
	public final void setVisible(boolean value) {
		visible = value;
	}
	
	public final void setLayer(int i) {
		if (layer == i) {
			return;
		}
		// The scene manager is told only when the layer actually changes.
		layer = (short)i;
		GameCanvas.sceneManager.addHero(this);
	}

	public final void setListener(Camera c) {
	    if(Sprite.skipAllDraw){
	    	if(visible){
	    		inView = true;	
	    	}else{
	    		inView = false;
	    	}
	    	return;
	    }
	    if(!visible){
	    	inView = false;
	    	return;
	    }

	    // The view test needs a display. The box is the sprite's position offset by the display's
	    // left and top edges.
	    int x = getWidth() + display.getLeft();//x=centerX+boxX
	    int y = getHeight() + display.getTop();
	    int w = display.getWidth();
	    int h = display.getHeight();
	    inView = Utils.intersects(c.getViewport(),x,y,w,h);
	    }
	
	public void saveState(DataOutputStream dos) throws IOException {
		// writeShort keeps only 16 bits, so a coordinate outside the short range does not survive
		// a save.
		dos.writeShort(curX);
		dos.writeShort(curY);
		dos.writeShort(layer);
		dos.writeByte(mode);
		dos.writeBoolean(visible);
		dos.writeShort(curAnim);
		dos.writeByte(currentAction);
		if (ownerType == 0 || ownerType == 2) {
			template.save(dos);
		}
	}
	
	public void loadState(DataInputStream dis) throws IOException {
		curX = dis.readShort();
		curY = dis.readShort();
		layer = dis.readShort();
		mode = dis.readByte();
		visible = dis.readBoolean();
		curAnim = dis.readShort();
		currentAction = dis.readByte();
		// A changed animation id is loaded as a new template before template.load reads into it.
		if (curAnim != startTemplateId) {
			loadTemplate(curAnim,ownerType);
		}
		if (ownerType == 0 || ownerType == 2) {
			template.load(dis);
		}
	}

	public static final Sprite readSprite(DataInputStream dis) throws IOException {
		Sprite s1;
		byte type = dis.readByte();
		// Type 0 makes a plain Sprite and any other value makes a Model; the same byte becomes
		// ownerType.
		if (type == (byte)0) {
			s1 = new Sprite();
		} else {
			s1 = new Model();
		}
		short readShort = dis.readShort();
		s1.typeId = readShort;
		s1.variant = dis.readShort();
		s1.startX = dis.readShort();
		s1.curX = s1.startX;
		s1.startY = dis.readShort();
		s1.curY = s1.startY;
		s1.startVisible = dis.readBoolean();
		s1.visible = s1.startVisible;
		s1.startLayer = dis.readShort();
		s1.layer = s1.startLayer;
		s1.startTemplateId = dis.readShort();
		s1.loadTemplate(s1.startTemplateId, type);
		s1.defaultMode = dis.readByte();
		s1.defaultMode = s1.defaultMode == -1 ? (byte)9 : s1.defaultMode;//默认刷模式
		s1.mode = s1.defaultMode;
		// Action and sub are both 0 here, so this call does not touch display, which does not
		// exist yet.
		s1.refreshAction();
		// Only types 1 and 2 carry a text line and an action list after the common fields.
		if (type == (byte)1 || type == (byte)2) {
			Model npc = (Model)s1;
			npc.text  = new ColoredText(dis.readUTF());
			byte actionCount = dis.readByte();//动作数量
			if (actionCount > 0) {
				for (int i2 = 0; i2 < actionCount; i2++) {
				    DataInputStream dis2 = dis;
					MenuItem p = null;
					int i=0;
					short id;
					// The tag byte decides which fields follow: 1 reads a name, an id and a text;
					// 2 an object name and an id; 4 a name, an id and two shorts; 5 one byte; 6
					// nothing.
					switch (dis2.readByte()) {
					case (byte)1:
						String name = dis2.readUTF();
						id = dis2.readShort();
						String text = dis2.readUTF();
						p = new SetFlagAction(3, name, id, text);
						break;
					case (byte)2:
						String objectName = dis2.readUTF();
						id = dis2.readShort();
						p = new OpenMenuAction(objectName, id);
						break;
					case (byte)4:
						String name2 = dis2.readUTF();
						id = dis2.readShort();
						short arg2 = dis2.readShort();
						short arg3 = dis2.readShort();
						p = new CloseAction(5, name2, id, arg2, arg3);
						break;
					case (byte)5:
						byte b = dis2.readByte();
						p = new SelectAction(4, "驿站", b);
						break;
					case (byte)6:
						p = new PrintAction("仓库");
						break;
					}
					p.style = (byte)0;
					npc.addAction(p);
				}
			}
		}
		
		return s1;
	}

	private static final void moveView(AnimationPlayer dis, byte dir, int speed) {
		switch (dir) {
		// Directions outside 0 to 3 leave the display where it is.
		default:
			break;
		// 0 adds speed to y, 1 subtracts it from y, 2 subtracts it from x, and 3 adds it to x.
		case 0:
			dis.move(0, speed);
			return;
		case 1:
			dis.move(0, -speed);
			return;
		case 2:
			dis.move(-speed, 0);
			return;
		case 3:
			dis.move(speed, 0);
			return;
		}
	}

	public final void setMarker(int index) {
		markerIndex = index;
		if (markerIndex == -1) {
			// Clearing the marker puts the icon's frame back on the shared bar.
			setIconIndex(iconIndex);
			return;
		}
		healthBar.setFrame(markerIndex);
	}
}
