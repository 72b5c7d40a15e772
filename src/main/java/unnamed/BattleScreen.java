/*
 * Runs one turn-based battle as a screen. Static setters queue the enemy lineup, event scene and
 * arena before the screen is shown; onShow then loads art and either loads an event script or
 * spawns that lineup and rolls rewards from enemy data. onUpdate steps a phase machine through
 * input, action choice or script, regeneration, unit turns and turn end, and it freezes once a
 * result dialog is up. onEvent then pays out rewards or offers a paid revive, and handle serves
 * script commands 100 to 115, 207 and 501. Static state is shared across the class and cleared in
 * onHide.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class BattleScreen extends com.GameView implements Handler {
   /**
    * Battlefield shared by the static helpers; taken from com.GameManager.heroLib in the
    * constructor and set to null in onHide.
    */
   public static Battlefield field;

   /**
    * Layer painted above the field; while it holds any layer, isIdle is false.
    */
   static final LayerManager titleLayer = new LayerManager();

   /**
    * Layer painted below the field; isIdle also checks that it is empty.
    */
   static final LayerManager worldLayer = new LayerManager();

   /**
    * Command menu created at the end of onShow; phase 0 starts its turn and phase 1 updates it.
    */
   static BattleMenu hud;

   /**
    * True until phase 3 has stepped every unit once; while true, phases 5 and 6 skip regeneration.
    */
   private boolean newMatch = true;

   /**
    * Starts at 1 and rises once per phase 4; a win raises GameState2.level by turnCount / 5 on top
    * of 1.
    */
   int turnCount = 1;

   /**
    * Null for a plain fight and set only when eventScene is positive; its presence switches phase
    * 2 from AI action choice to script execution.
    */
   private Interpreter scriptEngine;

   /**
    * Statements of the loaded script, read by index programCursor in phase 2.
    */
   private Vector programQueue;

   private static final EffectList scriptContext = new EffectList();

   /**
    * Index of the next script statement; runStatement returns the new value, and phase 5 rewinds
    * it to 0 each turn.
    */
   private int programCursor = 0;

   /**
    * Set by commands 102 and 207 so the phase 2 loop stops right after the statement that opened a
    * popup; the loop clears it when it exits.
    */
   private boolean scriptPaused;

   /**
    * Outcome given to showResult; true means camp 2 was eliminated or a script declared a win.
    */
   private boolean matchOver;

   /**
    * 0 while fighting, 1 after showResult, 2 while the revive question is open, 3 after a revive
    * failed for lack of gold. Any positive value stops onUpdate.
    */
   private byte resultPhase;

   /**
    * Pending victory rewards as int arrays whose first element is the kind 0 to 4; filled by
    * addReward and paid out in onEvent.
    */
   private final EffectList rewards = new EffectList();

   /**
    * Bit flags: when bit 8 is set, a result event leaves for GameScreen instead of paying rewards
    * or offering a revive. Defaults to 6, scripted fights start at 4, and command 105 can
    * overwrite it.
    */
   int inputPolicy = 6;

   /**
    * Current step of onUpdate: -2 waits for idle, 0 starts input, 1 runs input, 2 chooses actions,
    * 3 steps units, 4 ends the turn, 5 and 6 apply regeneration.
    */
   byte phase = 0;

   /**
    * Phase entered once the -2 wait finds isIdle true.
    */
   private byte nextPhase;

   /**
    * Rows of {unitId, level} that onShow spawns into camp 2 when no event scene is set.
    */
   private static int[][] leftLineup;

   /**
    * When positive, onShow runs this scene from the boss script instead of spawning leftLineup.
    */
   private static int eventScene;

   /**
    * Appended to "fight" to pick the arena art; onHide does not reset it, so the last value
    * carries over.
    */
   private static byte arenaId = 1;

   /**
    * Index of the unit that phase 3 is stepping.
    */
   private int actorIndex = 0;

   /**
    * Images loaded in onShow, in the order fignum1, fignum2, fignum3, wrod, fignum4.
    */
   private static Image[] numbers;

   /**
    * Animation data loaded once at class initialization and shared by every floating number
    * sprite.
    */
   private static Menu numberAnim =
           new Menu(Utils.readBytes(Utils.buildPath((byte) 1, "numberSpeci", (byte) 1), false), null);

   /**
    * Floating number sprites drawn above the field; while the list is non-empty, isIdle is false.
    */
   private static final Vector comboTexts = new Vector(1, 1);

   static Image levelWindow;

   static Image selectWindow;

   static Menu selectHighlight;

   /**
    * Arena background built from arenaId in onShow and drawn first in onPaint.
    */
   private Menu arenaPhotoframe;

   /**
    * Takes the battlefield from com.GameManager.heroLib and sets GameState2.inBattle, which a win
    * or onHide clears.
    */
   public BattleScreen() {
      this.setSize(GameState2.screenWidth, GameState2.screenHeight);
      field = com.GameManager.heroLib;
      this.turnCount = 1;
      GameState2.inBattle = true;
   }

   /**
    * Appends one enemy {unitId, level} row: the first call creates the array, and later calls grow
    * it by one slot and fill the last one.
    */
   public static final void addPendingPair(int unitId, int level) {
      if (leftLineup == null) {
         leftLineup = new int[][]{{unitId, level}};
      } else {
         leftLineup = Utils.resize(leftLineup, 1);
         leftLineup[leftLineup.length - 1] = new int[]{unitId, level};
      }
   }

   /**
    * A positive scene makes the next onShow load that script scene; 0 leaves a plain fight.
    */
   public static final void setBossLevel(int scene) {
      eventScene = scene;
   }

   public static final void setFightStyle(int id) {
      arenaId = (byte) id;
   }

   public final void onUpdate() {
      // A visible result dialog freezes the battle until onEvent resolves it.
      if (this.resultPhase > 0) {
         return;
      }

      switch (this.phase) {
         // Hold until floating numbers and both layers are empty, then enter nextPhase.
         case -2:
            if (isIdle()) {
               this.phase = this.nextPhase;
               return;
            }
            break;
         // Starts player input once; phase 1 then updates the menu on every call.
         case 0:
            this.phase = 1;
            hud.startTurn((byte) 5);
            System.out.println("等待玩家输入指令");
            return;
         case 1:
            hud.update();
            return;
         case 2:
            // Both the scripted and the AI path continue to the upkeep phase 5.
            this.nextPhase = 5;
            // Scripted fight: run statements from programCursor until one sets scriptPaused or the
            // queue ends; once the cursor is past the end, the next call moves to phase 5 and ends
            // the turn.
            if (this.scriptEngine != null) {
               int size = this.programQueue.size();
               if (this.programCursor >= size) {
                  this.phase = 5;
                  field.endTurn();
                  return;
               }

               ScriptNode node = null;

               try {
                  do {
                     // Reaching the end mid-loop returns without clearing scriptPaused; the size
                     // check at the top of the next call makes the transition.
                     if (this.programCursor >= size) {
                        return;
                     }

                     node = (ScriptNode) this.programQueue.elementAt(this.programCursor);
                     this.programCursor = this.scriptEngine.runStatement(scriptContext, node, this.programCursor);
                  } while (!this.scriptPaused);

                  this.scriptPaused = false;
               } catch (Exception ex) {
                  System.out.println("行号:" + node.param + "," + ex.getMessage());
                  ex.printStackTrace();
               }
               return;
            }

            // Plain fight: the AI picks enemy actions before the field ends the turn.
            this.phase = 5;
            this.assignTricks();
            field.endTurn();
            return;
         case 3:
            // The index advances only when stepTurn returns true, so one unit may be stepped over
            // several calls; the battle is checked after each unit finishes.
            if (field.units[this.actorIndex].stepTurn()) {
               this.checkBattleEnd();
               ++this.actorIndex;
            }

            // After the last unit the first full round is over, so regeneration applies from the
            // next turn on.
            if (this.actorIndex >= field.units.length) {
               this.newMatch = false;
               System.gc();
               this.phase = 4;
               this.actorIndex = 0;
               return;
            }
            break;
         case 4:
            ++this.turnCount;
            field.advance();
            field.refresh();
            this.checkBattleEnd();
            // Script function 1001 runs at each turn end; while it returns true the phase stays 4
            // and this step repeats on the next call.
            if (this.scriptEngine != null && this.scriptEngine.callFunction(1001)) {
               return;
            }

            this.phase = 0;
            break;
         case 5:
            // Upkeep starts by resetting the script context and cursor, so the script runs from
            // its first statement again next turn.
            scriptContext.clear();
            this.programCursor = 0;
            // Skipped on the first turn. For each unit not in state 3, classType 2 units gain 10
            // MP, and a nonzero huihp stat goes through setHp and finishAction.
            if (!this.newMatch) {
               for (int i = 0; i < field.units.length; ++i) {
                  int hpRegen = field.units[i].unitData.getStat("huihp");
                  if (field.units[i].getState() != 3 && field.units[i].unitData.classType == 2) {
                     field.units[i].unitData.addMp(10);
                  }

                  if (hpRegen != 0 && field.units[i].getState() != 3) {
                     field.units[i].setHp(hpRegen);
                     field.units[i].finishAction(false);
                  }
               }

               this.checkBattleEnd();
            }

            // Let the resulting effects finish before phase 6.
            this.phase = -2;
            this.nextPhase = 6;
            return;
         case 6:
            // Skipped on the first turn; a nonzero huimp stat goes through takeDamage for each
            // unit not in state 3, and phase 3 follows once idle.
            if (!this.newMatch) {
               for (int i = 0; i < field.units.length; ++i) {
                  int mpRegen;
                  if ((mpRegen = field.units[i].unitData.getStat("huimp")) != 0
                          && field.units[i].getState() != 3) {
                     field.units[i].takeDamage(mpRegen);
                  }
               }
            }

            this.phase = -2;
            this.nextPhase = 3;
            return;
         default:
            break;
      }
   }

   /**
    * Records the outcome and opens the result dialog; resultPhase 1 freezes onUpdate until onEvent
    * moves on.
    */
   private final void showResult(boolean won) {
      this.matchOver = won;
      DialogBox dialog;
      if (won) {
         GameState2.inBattle = false;
         dialog = new DialogBox(this, "战斗胜利");
      } else {
         dialog = new DialogBox(this, "战斗失败");
      }

      this.resultPhase = 1;
      dialog.show(this);
   }

   /**
    * Camp 2 is checked first, so if both camps are gone in the same check the battle counts as
    * won.
    */
   private final void checkBattleEnd() {
      if (field.isCampEliminated((byte) 2)) {
         this.showResult(true);
      } else if (field.isCampEliminated((byte) 1)) {
         this.showResult(false);
      }
   }

   public final void onEvent(byte eventType, int param) {
      // Events of type -10 are ignored.
      if (eventType != -10) {
         if ((this.inputPolicy & 8) != 0) {
            if (this.manager.messageBox.isVisible()) {
               this.manager.messageBox.setVisible(false);
            }

            this.manager.pushStateMode(new GameScreen(), true);
         } else {
            // The revive cost is reliveGold times the highest camp 1 level, starting from 1: with
            // reliveGold 100 and levels 3 and 7 it is 700.
            Hero[] players = field.getUnitsByCamp(1);
            int maxLevel = 1;

            for (int i = 0; i < players.length; ++i) {
               maxLevel = maxLevel <= players[i].unitData.getLevel() ? players[i].unitData.getLevel() : maxLevel;
            }

            int cost = GameState2.getConfigInt("reliveGold") * maxLevel;
            switch (this.resultPhase) {
               case 1:
                  // Win: report enemy ids to missions, raise the level by 1 + turnCount / 5 (turn
                  // 12 gives 3), reset the global reward slots, then fill them from rewards.
                  if (this.matchOver) {
                     Hero[] enemies = field.getUnitsByCamp(2);
                     int[] enemyIds = new int[enemies.length];

                     for (int i = 0; i < enemies.length; ++i) {
                        enemyIds[i] = enemies[i].unitData.id;
                     }

                     com.GameManager.missionManager.applyAll(enemyIds);
                     GameState2.level = GameState2.level + 1 + this.turnCount / 5;
                     com.GameManager.globalList.clear();
                     com.GameManager.holder[0] = -1;
                     com.GameManager.pendingCount = 0;
                     com.GameManager.tickCount = 0;

                     for (int i = 0; i < rewards.size(); ++i) {
                        int[] entry;
                        // Kind 0 adds one item copy with the stored amount, 1 sets pendingCount, 2
                        // sets tickCount to value times exptime, 3 sets the holder pair, 4 adds
                        // one random item from filterItems. addReward keeps at most one entry each
                        // for kinds 1, 2 and 3.
                        switch ((entry = (int[]) rewards.get(i))[0]) {
                           case 0:
                              Item item;
                              (item = Inventory.findById(entry[1]).copy()).amount = (byte) entry[2];
                              com.GameManager.globalList.add(item);
                              break;
                           case 1:
                              com.GameManager.pendingCount = entry[1];
                              break;
                           case 2:
                              com.GameManager.tickCount = entry[1] * GameState2.getConfigInt("exptime");
                              break;
                           case 3:
                              com.GameManager.holder[0] = entry[1];
                              com.GameManager.holder[1] = entry[2];
                              break;
                           case 4:
                              Item[] candidates;
                              if ((candidates = Inventory.filterItems(entry[1], entry[2])) != null && candidates.length > 0) {
                                 com.GameManager.globalList.add(candidates[Utils.randomRange(0, candidates.length - 1)].copy());
                              }
                              break;
                           default:
                              break;
                        }
                     }

                     // With items earned, open the reward screen; with none, go straight to
                     // EndScreen.
                     if (com.GameManager.globalList.size() > 0) {
                        TitleScreen rewardScreen = new TitleScreen(this, (byte) 4);
                        rewardScreen.open(this);
                     } else {
                        SubmitScreen.submitted = false;
                        new EndScreen(this);
                     }
                  } else {
                     // Loss: offer a revive for cost gold and wait for the choice in resultPhase
                     // 2.
                     DialogBox reviveDialog;
                     (reviveDialog = new DialogBox(this, "是否买活?需要" + cost + "金币!", new String[]{"买活", "不买"})).show(this,
                             false);
                     this.resultPhase = 2;
                  }
                  break;
               case 2:
                  switch (param) {
                     case 0:
                        // Choice 0 buys the revive. With too little gold a notice is shown and the
                        // next event restarts the game; otherwise the gold is spent, camp 1 is
                        // healed and a new turn starts at phase 0 with regeneration enabled.
                        if (GameState2.gold < cost) {
                           new DialogBox(this, "余额不足！").show(this);
                           this.resultPhase = 3;
                        } else {
                           this.resultPhase = 0;
                           GameState2.gold -= cost;

                           for (int i = 0; i < players.length; ++i) {
                              players[i].restoreHealth(true);
                           }

                           field.refresh();
                           this.actorIndex = 0;
                           this.newMatch = false;
                           this.phase = 0;
                        }

                        return;
                     case 1:
                        this.manager.startGame();
                        break;
                     default:
                        break;
                  }
                  break;
               case 3:
                  this.manager.startGame();
                  break;
               default:
                  break;
            }
         }
      }
   }

   /**
    * Releases the shared statics and layers so the next battle starts fresh; leftLineup and
    * eventScene have to be set again before it is shown.
    */
   protected final void onHide() {
      GameState2.inBattle = false;
      hud = null;
      levelWindow = null;
      eventScene = 0;
      selectWindow = null;
      numbers = null;
      selectHighlight = null;
      comboTexts.removeAllElements();
      this.arenaPhotoframe = null;
      field.dispose();
      titleLayer.clear();
      worldLayer.clear();
      leftLineup = null;
      field = null;
      com.GameCanvas.hideText();
   }

   /**
    * Loads the art, prepares the field, then either runs the event script for eventScene or spawns
    * the queued lineup and builds rewards from the enemy buffs. The setLoadPercent calls step
    * through the loading progress.
    */
   protected final void onShow() {
      com.GameCanvas.showText(Utils.buildPath((byte) 0, "fight", (byte) 3));

      levelWindow = Utils.loadImage(Utils.buildPath((byte) 1, "selectlv", (byte) 0));
      selectWindow = Utils.loadImage(Utils.buildPath((byte) 1, "selectHong", (byte) 0));
      String highlightPath = Utils.buildPath((byte) 1, "figSelect", (byte) 1);
      selectHighlight = new Menu(Utils.readBytes(highlightPath, false), levelWindow);
      GameState2.setLoadPercent(10);

      Image arenaImage = Utils.loadImage(Utils.buildPath((byte) 0, "fight" + arenaId, (byte) 0));
      String arenaPath = Utils.buildPath((byte) 0, "fight" + arenaId, (byte) 1);
      this.arenaPhotoframe = new Menu(Utils.readBytes(arenaPath, false), arenaImage);

      Image number1 = Utils.loadImage(Utils.buildPath((byte) 1, "fignum1", (byte) 0));
      Image number2 = Utils.loadImage(Utils.buildPath((byte) 1, "fignum2", (byte) 0));
      Image number3 = Utils.loadImage(Utils.buildPath((byte) 1, "fignum3", (byte) 0));
      Image word = Utils.loadImage(Utils.buildPath((byte) 1, "wrod", (byte) 0));
      Image number4 = Utils.loadImage(Utils.buildPath((byte) 1, "fignum4", (byte) 0));
      numbers = new Image[]{number1, number2, number3, word, number4};
      GameState2.setLoadPercent(50);

      field.prepare();
      GameState2.setLoadPercent(70);
      // An event scene takes precedence, and leftLineup stays unused in that case.
      if (eventScene > 0) {
         this.inputPolicy = 4;
         String bossPath = Utils.buildPath((byte) 5, "boss", (byte) 2);
         this.scriptEngine = new Interpreter();
         this.scriptEngine.addHandler(this);
         this.programCursor = 0;
         ResourcePack pack;
         (pack = new ResourcePack()).loadResource(bossPath);
         this.scriptEngine.load(pack.openStream(eventScene));
         // The interpreter's handlers vector is the statement list that phase 2 walks.
         this.programQueue = this.scriptEngine.handlers;
         this.scriptEngine.callFunction(1000);
      } else if (leftLineup != null) {
         for (int i = 0; i < leftLineup.length; ++i) {
            field.spawnUnit((byte) 2, leftLineup[i][0], leftLineup[i][1], true);
         }

         Hero[] enemies = field.getUnitsByCamp(2);

         for (int i = 0; i < enemies.length; ++i) {
            short[][] buffs;
            if ((buffs = enemies[i].unitData.skillLevels) != null) {
               for (int j = 0; j < buffs.length; ++j) {
                  // Kinds 0 and 4 take their drop chance from the fourth column, and other kinds
                  // get chance 0, which addReward ignores for them. The enemy's level scales kinds
                  // 1 and 2.
                  if (buffs[j][0] != 0 && buffs[j][0] != 4) {
                     addReward(buffs[j][0], buffs[j][1], buffs[j][2], 0, enemies[i].unitData.getLevel());
                  } else {
                     addReward(buffs[j][0], buffs[j][1], buffs[j][2], buffs[j][3], enemies[i].unitData
                             .getLevel());
                  }
               }
            }
         }
      }

      GameState2.setLoadPercent(95);
      // The field is started and the menu built only after every unit exists.
      field.begin();
      hud = new BattleMenu(this);
      GameState2.setLoadPercent(100);
   }

   /**
    * Queues a number sprite at x, y; autoPlay selects index 0 at once. isIdle stays false while
    * the sprite remains in comboTexts.
    */
   public static final void addFloatingNumber(int value, int x, int y, boolean autoPlay, int kind) {
      Menu sprite;
      (sprite = new MapIcon(numberAnim, kind, value)).setPosition(x, y);
      if (autoPlay) {
         sprite.setSelected(0);
      }

      comboTexts.addElement(sprite);
   }

   /**
    * Draw order from back to front: arena, worldLayer, field, titleLayer, floating numbers, then
    * the menu.
    */
   protected final void onPaint(Painter g) {
      this.arenaPhotoframe.draw(g);
      worldLayer.paint(g);
      field.render(g);
      titleLayer.paint(g);
      if (comboTexts.size() != 0) {
         for (int i = 0; i < comboTexts.size(); ++i) {
            ((Menu) comboTexts.elementAt(i)).draw(g);
         }
      }

      hud.drawIfVisible(g);
   }

   /**
    * Finds the first entry of the same kind. Kinds 0 and 4 append a new entry each time the chance
    * roll succeeds. Kinds 1 and 2 add amount + extra * level into one entry: amount 50, extra 5,
    * level 4 adds 70. Kind 3 keeps the first amount and sums extra. Other kinds are dropped.
    */
   private final void addReward(int kind, int amount, int extra, int chance, int level) {
      int[] existing = null;

      for (int i = 0; i < rewards.size(); ++i) {
         if (((int[]) rewards.get(i))[0] == kind) {
            existing = (int[]) rewards.get(i);
            break;
         }
      }

      switch (kind) {
         case 0:
         case 4:
            if (Utils.chance(chance)) {
               rewards.add(new int[]{kind, amount, extra});
            }
            break;
         case 1:
         case 2:
            if (existing == null) {
               rewards.add(new int[]{kind, amount + extra * level});
            } else {
               existing[1] += amount + extra * level;
            }
            break;
         case 3:
            if (existing == null) {
               rewards.add(new int[]{kind, amount, extra});
            } else {
               existing[2] += extra;
            }
            break;
         default:
            break;
      }

   }

   /**
    * Chooses actions for camp 2 units that are not in state 3, cannot act yet and have not acted;
    * every other unit is marked hasActed. The chance to use a skill depends on the difficulty in
    * com.GameManager.saveState.
    */
   private final void assignTricks() {
      Hero[] enemies = field.getUnitsByCamp(2);

      for (int i = 0; i < enemies.length; ++i) {
         Hero hero = enemies[i];
         int skillIndex = 0;
         if (hero.getState() != 3 && !hero.canAct() && !hero.hasActed) {
            EffectList skills = hero.skillList;
            Hero[] targets = null;
            Skill skill = null;
            int trickChance = 0;
            switch (com.GameManager.saveState) {
                case 0:
                    trickChance = GameState2.getConfigInt("simpUserTrick");
                    break;
                case 1:
                    trickChance = GameState2.getConfigInt("normalUserTrick");
                    break;
                case 2:
                    trickChance = GameState2.getConfigInt("hardUserTrick");
                    break;
                default:
                    break;
            }

            if (Utils.chance(trickChance) && skills.size() > 0) {
               // Take the first skill with no cooldown left; if every skill is cooling down, skill
               // ends as null and the unit falls back to a plain action.
               for (skill = (Skill) skills.get(0); skill.cooldownTurns > 0; skill = (Skill) skills.get(skillIndex)) {
                  ++skillIndex;
                  if (skillIndex >= skills.size()) {
                     skill = null;
                     break;
                  }
               }
            }

            byte targetCamp = 0;
            if (skill != null) {
               // The camp of a random target from selectTargets is passed to setSkill.
               targetCamp = (targets = field.selectTargets(skill.targetType, hero))[Utils.randomRange(0, targets.length - 1)].camp;
            }

            if (targets == null) {
               // Without a skill, the camp of a random unit on the opposing team is used.
               Hero[] opponents = field.getUnitsByCamp(hero.team == 1 ? 2 : 1);
               hero.setSkill(opponents[Utils.randomRange(0, opponents.length - 1)].camp, null);
            } else {
               hero.setSkill(targetCamp, skill);
            }
         } else {
            hero.hasActed = true;
         }
      }

   }

   /**
    * The -2 phase waits on this until floating numbers and both layers have drained.
    */
   public static final boolean isIdle() {
      return comboTexts.size() == 0 && titleLayer.getLayerCount() == 0 && worldLayer.getLayerCount() == 0;
   }

   /**
    * Accepts commands 100 to 149, 207 and 501, the ones handle serves.
    */
   public final boolean matches(int id) {
      return id != 501 && id != 207 ? (id >= 100 && id < 150) : true;
   }

   /**
    * Arguments are taken from the end of args with popLast, and a null result means an optional
    * argument was left out. Hero arguments are 1-based and reduced by 1 before lookup.
    */
   public final Object handle(Vector args, int command) {
      switch (command) {
         case 100:
            // Lets a script set the state machine to any phase.
            this.phase = (byte) ((StatEffect) Interpreter.popLast(args)).asInt();
            this.setActive(true);
            break;
         case 101: {
            // Level defaults to 0 and the flag to true when they are left out.
            byte camp = (byte) ((StatEffect) Interpreter.popLast(args)).asInt();
            int unitId = ((StatEffect) Interpreter.popLast(args)).asInt();
            Object levelArg = Interpreter.popLast(args);
            int level = levelArg == null ? 0 : ((StatEffect) levelArg).asInt();
            Object flagArg = Interpreter.popLast(args);
            boolean flag = flagArg == null ? true : ((StatEffect) flagArg).asBoolean();
            return field.spawnUnit(camp, unitId, level, flag);
         }
         case 102: {
            String text = Interpreter.popLast(args).toString();
            Object countArg = Interpreter.popLast(args);
            int mode = 1;
            int count = 1;
            int extra = 1;
            // The popup defaults to count 1 and mode 1; a mode of 0 or less pops one more value as
            // extra. Pausing stops phase 2 after this statement.
            if (countArg != null) {
               count = ((StatEffect) countArg).asInt();
               Object modeArg;
               if ((modeArg = Interpreter.popLast(args)) != null && (mode = ((StatEffect) modeArg).asInt()) <= 0) {
                  extra = ((StatEffect) Interpreter.popLast(args)).asInt();
               }
            }

            com.GameManager.showRewardPopup(this, text, count, extra, mode, true);
            this.scriptPaused = true;
            break;
         }
         case 103: {
            Hero hero;
            // An unknown hero index yields 0.
            if ((hero = field.findHero(((StatEffect) Interpreter.popLast(args)).asInt() - 1)) == null) {
               return new StatEffect(0);
            }

            String stat = Interpreter.popLast(args).toString();
            return new StatEffect(hero.unitData.getStat(stat));
         }
         case 104: {
            Hero hero = field.findHero(((StatEffect) Interpreter.popLast(args)).asInt() - 1);
            String stat = Interpreter.popLast(args).toString();
            hero.unitData.setStat(stat, ((StatEffect) Interpreter.popLast(args)).asInt());
            break;
         }
         case 105:
            this.inputPolicy = ((StatEffect) Interpreter.popLast(args)).asInt();
            break;
         case 106:
            return new StatEffect(this.turnCount);
         case 107: {
            // Script rewards use level 0, so kinds 1 and 2 add just amount; kinds 0 and 4 pop
            // extra and then chance, and kind 3 pops extra.
            int kind = ((StatEffect) Interpreter.popLast(args)).asInt();
            int amount = ((StatEffect) Interpreter.popLast(args)).asInt();
            switch (kind) {
               case 0:
               case 4:
                  this.addReward(kind, amount, ((StatEffect) Interpreter.popLast(args)).asInt(),
                          ((StatEffect) Interpreter.popLast(args)).asInt(), 0);
                  return null;
               case 1:
               case 2:
                  this.addReward(kind, amount, 0, 0, 0);
                  return null;
               case 3:
                  this.addReward(kind, amount, ((StatEffect) Interpreter.popLast(args)).asInt(), 0, 0);
                  return null;
               default:
                  return null;
            }
         }
         case 108: {
            Hero hero;
            if ((hero = field.findHero(((StatEffect) Interpreter.popLast(args)).asInt() - 1)) != null) {
               int action;
               // Action 0 skips the hero's turn, a positive action is passed on less one, and a
               // negative one picks 0 to 2 at random; the skill id is optional.
               if ((action = ((StatEffect) Interpreter.popLast(args)).asInt()) == 0) {
                  hero.hasActed = true;
                  break;
               }

               Object skillArg = Interpreter.popLast(args);
               Skill skill = skillArg == null ? null : hero.findSkillById(((StatEffect) skillArg).asInt());
               if (action > 0) {
                  hero.setSkill(action - 1, skill);
                  break;
               }

               hero.setSkill(Utils.randomRange(0, 2), skill);
            }
            break;
         }
         case 109:
            this.assignTricks();
            break;
         case 110:
            return new StatEffect(com.GameManager.saveState);
         case 111: {
            Hero hero;
            if ((hero = field.findHero(((StatEffect) Interpreter.popLast(args)).asInt() - 1)) != null) {
               // Arguments after the hero come in the order buff id, turns, flag, value, extra.
               int buffId = ((StatEffect) Interpreter.popLast(args)).asInt();
               int turns = ((StatEffect) Interpreter.popLast(args)).asInt();
               boolean flag = ((StatEffect) Interpreter.popLast(args)).asBoolean();
               int value = ((StatEffect) Interpreter.popLast(args)).asInt();
               int extra = ((StatEffect) Interpreter.popLast(args)).asInt();
               hero.isAttackable(com.GameManager.cloneBuff(buffId, value, extra, turns, flag));
            }
            break;
         }
         case 112: {
            Object wonArg = Interpreter.popLast(args);
            // Counts as a win when no argument is given.
            this.showResult(wonArg == null ? true : ((StatEffect) wonArg).asBoolean());
            break;
         }
         case 113:
            handleAnimation(args, true);
            break;
         case 114:
            return handleAnimation(args, false);
         case 115: {
            // Highest level in the team, or 0 if it has no members.
            Character[] members = com.GameManager.teamManager.getMembers();
            int maxLevel = 0;

            for (int i = 0; i < members.length; ++i) {
               if (maxLevel < members[i].getLevel()) {
                  maxLevel = members[i].getLevel();
               }
            }

            return new StatEffect(maxLevel);
         }
         case 207: {
            String title = Interpreter.popLast(args).toString();
            Object message;
            // With a second argument a titled dialog is shown, otherwise a popup; either way the
            // script pauses.
            if ((message = Interpreter.popLast(args)) != null) {
               (new DialogBox(title, message.toString())
               ).show(this);
            } else {
               com.GameManager.showPopup(this, title);
            }

            this.scriptPaused = true;
            break;
         }
         case 501: {
            // Sets every camp 2 unit to state 3, the state that upkeep and AI skip, then checks
            // for the end of battle.
            Hero[] enemies = field.getUnitsByCamp(2);

            for (int i = 0; i < enemies.length; ++i) {
               enemies[i].setState((byte) 3);
            }

            this.checkBattleEnd();
            break;
         }
         default:
            break;
      }

      return null;
   }

   // Starts an animation on a hero, or with start == false reports its state
   private static Object handleAnimation(Vector args, boolean start) {
      // A missing hero gives false. When the optional third argument is true, the effect animation
      // and containsFlags are used; otherwise startAnimation and containsType.
      StatEffect heroArg = (StatEffect) Interpreter.popLast(args);
      Hero hero;
      if ((hero = field.findHero(heroArg.asInt() - 1)) == null) {
         return new StatEffect(false);
      }

      int animation = ((StatEffect) Interpreter.popLast(args)).asInt();
      Object effectArg;
      if ((effectArg = Interpreter.popLast(args)) != null && ((StatEffect) effectArg).asBoolean()) {
         if (!start) {
            return new StatEffect(hero.animator.containsFlags(animation));
         }

         hero.startEffectAnimation(animation);
      } else {
         if (!start) {
            return new StatEffect(hero.animator.containsType(animation));
         }

         hero.startAnimation(animation);
      }

      return null;
   }

   /**
    * Images loaded by onShow; null after onHide.
    */
   static Image[] getNumberImages() {
      return numbers;
   }

   static Vector getFloatingSprites() {
      return comboTexts;
   }
}
