/*
 * Runs the player's command phase of a battle as a state machine. onUpdate advances it once per
 * frame, and onPaint draws what the current state and the phase animation counter call for.
 * startTurn gathers camp 1's units and starts the intro animation. advanceUnit then gives input to
 * each unit that may still act; when none remain, a turn-end countdown hands control back to the
 * BattleScreen by setting its phase to 2. A choice goes from the six-cell menu, sometimes through
 * the skill or item list (whose panel calls selectTarget back), into executeAction and
 * applyTarget, and each step pushes an actionLog entry so undoLastAction can step back, even to an
 * earlier unit in the same turn.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.GameCanvas;
import com.GameManager;
import com.GameView;

public final class BattleMenu extends com.GameView
{
  /**
   * Values of state. The value -1 has no constant and is the idle state after a turn ends, where
   * only the turn banner and the last target's info are drawn; the switches in onPaint and
   * onUpdate compare against the raw numbers.
   */
  private static final byte STATE_INPUT  = 1, STATE_SKILL_MENU = 2, STATE_ITEM_MENU = 3,
                            STATE_TARGET = 4, STATE_UNIT_TURN  = 5, STATE_TURN_END  = 6;

  /**
   * One label per cell of the six-cell command menu; menuIndex cycles over this length, and the
   * selected label is drawn under the menu in STATE_INPUT.
   */
  private static final String[] MENU_LABELS = { "\u653b\u51fb", "\u6280\u80fd", "\u7269\u54c1", "\u9632\u5fa1", "\u706d", "\u9003\u8dd1" };

  /**
   * Hero whose info bar is drawn. onPaint sets it from targets[targetIndex] while choosing,
   * applyTarget sets it by camp lookup, and it is kept afterwards so the idle state can still show
   * it.
   */
  Hero target;

  private final Image menuImage;
  private final Image nameImage, levelImage;
  private final Image[] barImages;

  private final Image headImage;
  private Image longHeadImage,
                headFrameImage;
  /**
   * Camp 1 units fetched by startTurn; unitIndex walks this array, and actionLog entries point
   * back into it by index.
   */
  private Hero[] units;
  BattleScreen game;
  private int menuIndex;
  private Battlefield battlefield;
  private Hero[] targets;
  private int targetIndex;
  private byte state;
  private Skill pendingSkill;
  /**
   * Animation step. It climbs from -1 to 4 in STATE_UNIT_TURN (the box grows and the portrait
   * slides in) and counts back from 4 to 0 in STATE_TURN_END (the turn banner slides down); menu
   * drawing skips values at or below 0.
   */
  private byte phase = -1;
  /**
   * targetSelector lists skills or items in STATE_SKILL_MENU and STATE_ITEM_MENU and reports
   * choices through selectTarget; actionPanel wraps it for update and drawing.
   */
  private StatusBar actionPanel;
  private InventoryPanel targetSelector;
  private int unitIndex;
  private Hero currentUnit;
  /**
   * Undo stack of byte[4] entries from recordAction; it is emptied when the turn ends, so undo
   * never reaches into a previous turn.
   */
  private final Vector actionLog = new Vector(5, 1);

  /**
   * Loads every image once. The assets layout is left on index 2 at the screen's bottom centre,
   * while onPaint switches it to index 0 to place the portrait panel.
   */
  public BattleMenu(BattleScreen game){
    this.menuImage = Utils.loadImage(Utils.buildPath((byte) 1, "figMenu", (byte) 0));
    this.levelImage = GameState2.loadImage("lv");
    barImages = new Image[3];
    barImages[0] = GameState2.loadImage("rtiao");
    barImages[1] = GameState2.loadImage("btiao");
    barImages[2] = GameState2.loadImage("ytiao");
    this.nameImage = GameState2.loadImage("name");
    this.game = game;
    this.battlefield = BattleScreen.field;
    this.targetSelector = new InventoryPanel(this, 2, 5);
    this.actionPanel = new StatusBar(targetSelector);
    assets.setIndex(2);
    assets.setPosition(GameState2.centerX, GameState2.screenHeight);
    headFrameImage = Utils.loadImage(Utils.buildPath((byte) 1, "headFrame", (byte) 0));
    longHeadImage = Utils.loadImage(Utils.buildPath((byte) 1, "longHead", (byte) 0));
    headImage = Utils.loadImage(Utils.buildPath((byte) 1, "head", (byte) 0));
  }
  
  /**
   * Marks each leading unit that is in state 3, returns true from canAct() or already has
   * hasActed, and lights the aura of the first unit that passes. unitIndex then goes back to -1,
   * so when the intro reaches phase 4, advanceUnit rescans from 0, skips the units just marked and
   * lands on the same unit, this time also opening its menu.
   */
  final void startTurn(byte unused0){
     this.units = battlefield.getUnitsByCamp(0x1);
     this.state = STATE_UNIT_TURN;
     unitIndex = -1;
     while(unitIndex < (units.length - 1)){
       unitIndex++;
       this.currentUnit = units[unitIndex];
       if(currentUnit.getState() == 0x3 || currentUnit.canAct() || currentUnit.hasActed){
          currentUnit.hasActed = true;
          continue;
       }
       currentUnit.setAura(true);
       break;
     }
     unitIndex = -1;
  }
  
protected final void onPaint(Painter g){
    if(currentUnit != null){
      // The portrait panel slides in from the left: its x offset is -62 at phase 1, -42 at phase
      // 2, -22 at phase 3 and -2 at phase 4.
      int shake = 0;
      if(phase == 3) shake = 20;
      if(phase == 2) shake = 40;
      if(phase == 1) shake = 60;
      if(phase > 0){
        int x0 = g.getX(), y0 = g.getY(), w = g.getWidth(), h = g.getHeight();
        assets.setIndex(0);
        assets.setPosition(-2 - shake, -5);
        Character unit = this.currentUnit.unitData;
        // The barWidth result moves the top of the clip down, so the 40-pixel shade covers the
        // portrait only from that offset to its bottom; the saved clip is restored at once so
        // later drawing is not cut.
        int height = Utils.barWidth( 40, unit.getMaxHp(), unit.getHp());
        g.drawImageFrame(headImage, assets.getRectX(1), assets.getRectY(1),40, 40, 0, unit.nameIndex - 1, 3);
        g.setClip(assets.getRectX(1) - 20, assets.getRectY(1) - 20 + height, 40, 40);
        g.drawRgb(PanelDrawer.shadePixels, 0, GameState2.screenWidth, assets.getRectX(1) - 20, assets.getRectY(1) - 20, 40, 40, true);
        g.setClip(x0, y0, w, h);
        int x = assets.getRectX(0), y = assets.getRectY(0);
        int width = assets.getRectWidth(0), iconWidth = unit.getMp(), iconHeight = unit.getMaxMp();
        // The bar image is picked by classType, so classType must be 0, 1 or 2.
        PanelDrawer.drawBarFill(g, barImages[unit.classType], width, iconHeight, iconWidth, x, y, false, 0, false);
        PanelDrawer.drawTilesAligned(g, ItemBase.badgeImage, iconHeight, 11, x + (width / 2), y + (assets.getRectHeight(0) / 2), 3);
        g.drawImageAt(headFrameImage, assets.getX(), assets.getY(), 0);
        x = assets.getRectX(0); y = assets.getRectY(0);
        PanelDrawer.drawTilesAligned(g, ItemBase.badgeImage, currentUnit.unitData.getLevel(), 11, x, y, 3);
        g.drawImageFrame(nameImage, assets.getRectX(2), assets.getRectY(2), 38, 13, 0, unit.nameIndex - 1, 3);
        // Effects with stats[0] above 0 are drawn 19 pixels apart to the right of the head frame,
        // wrapping every six: the first six at y 10 and all later ones at y 35, so a thirteenth
        // icon lands on the seventh one's spot.
        int shotX = headFrameImage.getWidth() + 8, shotCount = (this.currentUnit.animator.size()), index = 0;
        for(int i = 0; i < shotCount; i++){
          Building shot = this.currentUnit.animator.get(i);
          if(shot.stats[0] <= 0) continue;
          int shotY = index > 5 ? 35 : 10;
          shot.paint(g, shotX + (19 * (index % 6)), shotY, 16);
          index++;
        }
      }
    }
    // State 6 falls through into the menu drawing, so the closing menu and the sliding turn banner
    // show together.
    switch(this.state){
      case -1:
        drawTurnCounter(g);
        break;
      case 6:
        drawTurnCounter(g);
      case 1:
      case 5:
        this.drawMenu(g);
        break;
      case 2:
      case 3:
        drawMenu(g);
        this.actionPanel.drawIfVisible(g);
        break;
      case 4:
        // Reading the target here keeps its aura and the info bar below in step with targetIndex;
        // targets must be set before STATE_TARGET is entered.
        this.target = this.targets[this.targetIndex];
        target.setAura(true);
        drawMenu(g);
        break;
    }
    int height = GameState2.screenHeight - 32;
    if(!SubmitScreen.submitted){
      this.drawBanner(g,height, false);
    }
    switch(this.state){
      default:
        return;
      case -1:
      case 4:
        // In the idle state the bar shows the last target chosen, and it is skipped until a first
        // target exists.
        if(this.targets == null || target == null) return;
        Character unit = (this.target.unitData);
        int width = Utils.barWidth(GameState2.screenWidth, unit.getMaxHp(), unit.getHp());
        g.drawRgbImage(PanelDrawer.shadePixels, GameState2.screenWidth, 0, height + 2, width, 32);
        String name = GameState2.numberName(unit.nameId);
        // x holds the vertical centre of the 32-pixel bottom banner (its top plus 16), not a
        // horizontal position.
        int x = (height + 16), 
        levelX = Utils.textWidth(name) + 5;
        g.drawStringAligned(name, 2, x, 6, 0xffffff);
        g.drawImageAt(levelImage, levelX, x, 6);
        int colorX = levelX + levelImage.getWidth();
        PanelDrawer.drawTilesAligned(g, ItemBase.badgeImage, unit.getLevel(), 11, colorX, x + (levelImage.getHeight() / 2), 36);
        // At most six status icons fit here, 18 pixels apart from just right of centre; the loop
        // stops once six are drawn.
        int shotCount = this.target.animator.size(), index = 0;
        for(int i = 0; i < shotCount; i++){
          if(index > 5) break;
          Building shot = (this.target.animator.get(i));
          if(shot.stats[0] <= 0) continue;
          shot.paint(g, GameState2.centerX + 10 + index * 18, x, 16);
          index++;
        }
        break;
      case 1:
        if(!SubmitScreen.submitted){
          g.setColor(0xf9f282);
          g.drawString(MENU_LABELS[this.menuIndex], GameState2.centerX, height + 16, 3);
        }
        break;
      case 2:
        g.setColor(0xf9f282);
        g.drawString("\u6280\u80fd\u754c\u9762", GameState2.centerX, height + 16, 3);
        break;
      case 3:
        g.setColor(0xf9f282);
        g.drawString("\u7269\u54c1\u754c\u9762", GameState2.centerX, height + 16, 3);
        break;
    }
  }

  /**
   * The banner top is -32 plus an offset: phase 4 gives -32 (above the screen), 3 gives -22, 2
   * gives -17, 1 gives -12 and 0 gives 0. The turn number text is drawn only at phase 0, and
   * border=true puts the separator lines under the banner.
   */
  private final void drawTurnCounter(Painter g){
    int offset = 0;
    if(phase == 3) offset = 10;
    if(phase == 2) offset = 15;
    if(phase == 1) offset = 20;
    drawBanner(g, -32 + (phase == 0 ? 32 : offset), true);
    if(phase != 0) return;
    g.setColor(0xf9f282);
    g.drawString("\u7b2c" + game.turnCount + "\u56de\u5408", GameState2.centerX, 5, 17);
  }
  
  /**
   * Phases 1 to 4 grow the centred box from 31x9 up to 156x30 and bring the two side images in
   * from 50 pixels outside each edge. Only at phase 4 are the six command cells drawn, each a
   * frame of menuImage, with a dim overlay on cells that cannot be chosen.
   */
  private final void drawMenu(Painter g){
    if(phase <= 0) return;
    int cloudWidth = 0, cloudHeight = 0, cloudOffset = 0;
    if(phase == 1){
      cloudWidth = 31; cloudHeight = 9; cloudOffset = 50; 
    }
    if(phase == 2){
      cloudWidth = 78; cloudHeight = 15; cloudOffset = 35;
    }
    if(phase == 3){
      cloudWidth = 124; cloudHeight = 24; cloudOffset = 15;
    }
    if(phase == 4){
      cloudWidth = 156; cloudHeight = 30;
    }
    PanelDrawer.drawBox(g, (GameState2.screenWidth - cloudWidth) / 2, (GameState2.screenHeight - 50) - (cloudHeight / 2), cloudWidth, cloudHeight);
    g.drawImageAt(longHeadImage, 0 - cloudOffset, GameState2.screenHeight - 32, 36);
    g.drawRegion(longHeadImage, 0, 0, longHeadImage.getWidth(), longHeadImage.getHeight(), 2, GameState2.screenWidth + cloudOffset, GameState2.screenHeight - 32, 36 + 4);
    if(phase != 4) return;
    int y = GameState2.screenHeight - 50;
    int itemWidth = menuImage.getWidth() / 6;
    for(int i = 0; i < MENU_LABELS.length; i++){
      // Cells start at x 48 and are itemWidth plus 5 pixels apart.
      int x = 48 + (i * (itemWidth + 5));
      g.drawImageFrame(menuImage, x, y, itemWidth, menuImage.getHeight(), 0, i, 6);
      g.setColor(0xff0000);
      switch(i){
        case 1:
          if(currentUnit.skillList.size() > 0) break;
          g.drawRgbImage(PanelDrawer.dimPixels, GameState2.centerX, x, y - 10, itemWidth, menuImage.getHeight());
          break;
        case 2:
          if(currentUnit.effectList.size() > 0) break;
          g.drawRgbImage(PanelDrawer.dimPixels, GameState2.centerX, x, y - 10, itemWidth, menuImage.getHeight());
          break;
        case 4:
          // Cell 4 is shown as usable only with inputPolicy bit 0x4 and the openJuqing config key;
          // cell 5 needs bit 0x2.
          if((game.inputPolicy & 0x4) != 0 && GameState2.hasConfigKey("openJuqing")) break;
          g.drawRgbImage(PanelDrawer.dimPixels, GameState2.centerX, x, y - 10, itemWidth, menuImage.getHeight());
          break;
        case 5:
          if((game.inputPolicy & 0x2) != 0) break;
          g.drawRgbImage(PanelDrawer.dimPixels, GameState2.centerX, x, y - 10, itemWidth, menuImage.getHeight());
          break;
      }
      // The cursor appears only while choosing in STATE_INPUT, not while the menu animates or a
      // list is open.
      if(state == STATE_INPUT && i == menuIndex){
        GridSelector.cursor.setPosition(x + 10, y);
        GridSelector.cursor.draw(g);
      }
    }
  }

  /**
   * Tiles the background over a 240 by 32 strip at y, then draws a light and then a dark one-pixel
   * line at its top, or at its bottom when border is set.
   */
  private final void drawBanner(Painter g, int y, boolean border){
    g.tileImage(PanelDrawer.backImage, 0, y, 240, 32);
    if(border)  y += 32;
    g.setColor(0x999999);
    g.drawLine(posX, y, posX + 240, y);
    g.setColor(0x040404);
    g.drawLine(posX, y + 1, posX + 240, y + 1);
  }

  public final void onUpdate(){
    switch(state){
      case 6:
        // Turn end: phase counts down once per frame, and on reaching 0 control passes back to the
        // BattleScreen and this view goes idle.
        phase--;
        if(phase > 0) break;
          game.phase = 2;
          state = -1;
        break;
      case STATE_UNIT_TURN:
        // Waits until phase reaches 4, when the box and menu are fully drawn, before giving input
        // to the first unit.
        if(++phase < 4) break;
        Hero.showHealthBar = true;
        advanceUnit();
        break;
      case STATE_INPUT:
        // Keys 2560 and 1280 move the cursor one cell each way with wraparound; key 20480
        // confirms.
        if(GameCanvas.consumeKey(2560)) menuIndex = Utils.cycle(menuIndex, MENU_LABELS.length, 1);
        if(GameCanvas.consumeKey(1280)) menuIndex = Utils.cycle(menuIndex, MENU_LABELS.length, 0);
        if(!GameCanvas.consumeKey(20480)) break;
          switch(menuIndex){
            case 0:
              // Cell 0 uses the default skill and goes straight on, so its log entry is written by
              // executeAction with type 1.
              this.pendingSkill = Hero.getDefaultSkill();
              executeAction(menuIndex);
              break;
            case 1:
              // Cells 1 and 2 first push a type-1 entry, so backing out of the list returns to
              // this cell, then reopen the list at the row the unit's messages remember.
              if(this.currentUnit.skillList.size() > 0){
                this.recordAction(1, this.menuIndex, this.unitIndex, this.currentUnit.camp);
                this.resumeState(STATE_SKILL_MENU, 1);
              }
              break;
            case 2:
              if(this.currentUnit.effectList.size() > 0) {
                this.recordAction(1, this.menuIndex, this.unitIndex, this.currentUnit.camp);
                this.resumeState(STATE_ITEM_MENU, 1);
              }
              break;
            case 3:
              // Cell 3 ends the unit's action without a skill: it sets isDead (undo clears it
              // again), passes actionLog to filterMessages and moves on.
              this.recordAction(1, this.menuIndex, this.unitIndex, this.currentUnit.camp);
              this.currentUnit.isDead = true;
              this.currentUnit.setAura(false);
              currentUnit.filterMessages(actionLog);
              advanceUnit();
              break;
            case 4:
              if((this.game.inputPolicy & 0x4) != 0){
                SubmitScreen submitScreen = new SubmitScreen(2);
                submitScreen.setMenuListener((Handler)this.game);
                submitScreen.open((GameView)this.game);
              }
              break;
            case 5:
              // Cell 5 works only with inputPolicy bit 0x2. Utils.chance(40) decides whether a new
              // GameScreen is pushed; otherwise a popup shows and the unit's action is spent.
              if((this.game.inputPolicy & 0x2) == 0) break;
              this.currentUnit.hasActed = true;
              if(Utils.chance(40)){
                this.manager.pushStateMode(new GameScreen(), true);
                break;
              }
              com.GameManager.showPopup(this, "\u9003\u8dd1\u5931\u8d25!");
              this.currentUnit.setAura(false);
              advanceUnit();
              break;
          }
          break;
      case STATE_SKILL_MENU:
      case STATE_ITEM_MENU:
        // List input is handled by the panel, which calls selectTarget on a choice.
        actionPanel.update();
        break;
      case STATE_TARGET:
        // Moving the selection turns the old target's aura off and the new one's on, wrapping at
        // both ends.
        if(GameCanvas.consumeKey(1280)){
          targets[targetIndex].setAura(false);
          targetIndex = Utils.cycle(targetIndex, targets.length, 0);
          targets[targetIndex].setAura(true);
        }
        if(GameCanvas.consumeKey(2560)){
          targets[targetIndex].setAura(false);
          targetIndex = Utils.cycle(targetIndex, targets.length, 1);
          targets[targetIndex].setAura(true);
        }
        if(GameCanvas.consumeKey(20480)){
          targets[targetIndex].setAura(false);
          // A rejected target pops the entry executeAction pushed, which returns to the menu or
          // list the skill came from.
          if(!applyTarget(targets[targetIndex].camp)) undoLastAction();
        }
        if(GameCanvas.consumeKey(8192)) {
          targets[targetIndex].setAura(false);
          undoLastAction();
          // Returns so the general back-key check below does not also run this frame.
          return;
        }
        break;
    }
    // The back key in any other state pops one log entry; with an empty log it does nothing.
    if(GameCanvas.consumeKey(8192))
      undoLastAction();
  }

  /**
   * Only STATE_TARGET shows health bars. index is the cursor to restore: a target slot, a menu
   * cell or a list row.
   */
  private void enterState(byte bit, int index){
      state = bit;
      Hero.showHealthBar = false;
      switch(bit){
        case STATE_TARGET:
          Hero.showHealthBar = true;
          targetIndex = index;
          break;
        case STATE_INPUT:
          this.menuIndex = index;
          break;
        case STATE_SKILL_MENU:
          targetSelector.setItems(currentUnit.skillList);
          targetSelector.select(index);
          break;
        case STATE_ITEM_MENU:
          targetSelector.setItems(currentUnit.effectList);
          targetSelector.select(index);
          break;
      }
  }

  public final void onEvent(byte b, int i){
  }

  /**
   * The list panel calls this with the chosen entry and its row. For items, the item's recipe
   * becomes the skill, and kinds 1 and 2 also store the row in currentUnit.selectedIndex, which
   * undo resets to -1. The row is passed on, so the log entry reopens the list there.
   */
  public final void selectTarget(ItemBase target, int idx){
      boolean z = false;
      switch(state){
        case 2:
          this.pendingSkill = (Skill) target;
          break;
        case 3:
          Item v = (Item) target;
          this.pendingSkill = v.recipe;
          if(v.getKind() == 1 || v.getKind() == 2)
              z = true;
          if(z) currentUnit.selectedIndex = idx;
          break;
      }
      targetIndex = idx;
      executeAction(idx);
  }
  
  /**
   * Its checks run before any log entry is written, so a refusal leaves the current menu open with
   * nothing to undo. The parameter is the cursor index stored in the entry.
   */
  private void executeAction(int i){
      if(currentUnit.matchesType2(pendingSkill.getDuration())){
        GameManager.showPopup(game, "\u5df2\u88ab\u7981\u6b62\u4f7f\u7528\u9b54\u6cd5\u6280\u80fd");
        return;
      }
      if(pendingSkill.getKind() == -1){
        // Kind -1 needs no target. It goes ahead only when the caster's team has at most two
        // units, then applies with targetId -1.
        this.targets = battlefield.getUnitsByCamp(currentUnit.team);
        if(targets.length > 2){
          com.GameManager.showPopup(game, "\u6ca1\u6709\u53ef\u53ec\u5524\u7684\u4f4d\u7f6e");
          return;
        }
        recordAction(state, i, unitIndex, currentUnit.camp);
        applyTarget(-1);
        return;
      }
      short type = pendingSkill.targetType; 
      Hero[] candidates = battlefield.selectTargets(type, currentUnit);
      if(candidates == null){
        com.GameManager.showPopup(game, "\u6ca1\u6709\u53ef\u9009\u76ee\u6807");
        return;
      }
      targets = candidates;
      recordAction(state, i, unitIndex, currentUnit.camp);
      // Skills with more than two hits pick a random candidate, type 0x4 skills target the caster,
      // and all others open target selection at slot 0.
      if(pendingSkill.getHitCount() > 2){
        if(!applyTarget((candidates[Utils.randomRange(0, candidates.length - 1)].camp))) undoLastAction();
        return;
      }
      if(type == 0x4){
        if(!applyTarget(currentUnit.camp)) undoLastAction();
        return;
      }
      enterState(STATE_TARGET, 0);
  }
  
  /**
   * targetId is a camp value used to find the matching Hero in targets; -1 instead applies the
   * skill with target 0.
   */
  private final boolean applyTarget(int targetId){
    if(targetId == -1)
      currentUnit.setSkill(0, pendingSkill);
    else{
      if(currentUnit.matchesType1(pendingSkill.getRadius())){
        GameManager.showPopup(game, "\u5df2\u88ab\u7981\u6b62\u4f7f\u7528\u8fd1\u7a0b\u6280\u80fd！");
        return false;
      }
      for(int i = 0; i < targets.length; i++)
        if(targets[i].camp == targetId){
        target = targets[i];
        break;
      }
      // Unless targetType has bit 0x4, the caster may not target itself.
      if(((pendingSkill.targetType & 0x4) == 0) && target.equals(currentUnit)){
        com.GameManager.showPopup(game, "\u4e0d\u80fd\u5bf9\u81ea\u5df1\u4f7f\u7528！");
        return false;
      }
      this.currentUnit.setSkill(this.target.camp, pendingSkill);
    }
    currentUnit.filterMessages(actionLog);
    this.currentUnit.setAura(false);
    // Only type-1 (top-level menu) entries survive a committed action, and a list or targeting
    // entry just pushed is dropped. For example, a skill pushes a type-1 entry and then a type-2
    // entry; after the commit only the type-1 entry stays, so undo from the next unit reopens this
    // unit's menu on the skill cell.
    byte[] action = (byte[])actionLog.elementAt(actionLog.size() - 1);
    if(action[0] != 1)
      actionLog.removeElement(action);
    advanceUnit();
    return true;
  }
  
  /**
   * Skips units by the same test as startTurn. When none are left, it hides health bars, enters
   * STATE_TURN_END with phase still at 4 for the countdown, and clears actionLog.
   */
  private final void advanceUnit(){
    do{
        pendingSkill = null;
        this.unitIndex++;
        if(this.unitIndex < this.units.length){
            this.currentUnit = this.units[this.unitIndex];
            if(this.currentUnit.getState() == 0x3 || this.currentUnit.canAct() || this.currentUnit.hasActed){
                this.currentUnit.hasActed = true;
                continue;
            }
            this.currentUnit.setAura(true);
            this.resumeState(STATE_INPUT, 0);
            return;
        }
        Hero.showHealthBar = false;
        this.unitIndex = 0;
        this.state = STATE_TURN_END;
        this.actionLog.removeAllElements();
        return;
    } while(true);
  }
  
  /**
   * Makes the unit stored in the entry's fourth byte current again and clears its isDead flag. It
   * then reopens the recorded state at the recorded cursor and drops the entry; the unit that was
   * current loses its aura and selectedIndex.
   */
  private final void undoLastAction(){
    if(actionLog == null) return;
    if(actionLog.size() <= 0) return;
    byte[] action = (byte[])actionLog.elementAt(actionLog.size() - 1);
    this.unitIndex = (int)action[3];
    this.currentUnit.setAura(false);
    this.currentUnit.selectedIndex = -1;
    this.currentUnit = units[unitIndex];
    this.currentUnit.setAura(true);
    this.currentUnit.isDead = false;
    enterState(action[0], action[1]);
    actionLog.removeElement(action);
  }

  // entry layout: action type, menu index, acting unit's camp, unit index
  private final void recordAction(int actionType, int i, int j, int team){
      actionLog.addElement(new byte[]{
        (byte)actionType, (byte)i, (byte)team, (byte)j
      });
  }

  /**
   * Reopens a menu at a remembered cursor. If the unit's messages hold an entry at position index
   * whose first byte equals bit, that entry's second byte is used; otherwise the cursor starts at
   * 0. STATE_INPUT looks at position 0, and the skill and item lists look at position 1.
   */
  private final void resumeState(byte bit, int index){
      if(currentUnit.messages == null || currentUnit.messages.size() <= index){
          enterState(bit, 0);
          return;
      }
      byte[] action = (byte[])currentUnit.messages.elementAt(index);
      if(action[0] != bit){
          enterState(bit, 0);
          return;
      }
      enterState(bit, action[1]);
  }
}
