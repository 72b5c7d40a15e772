/*
 * A skill record loaded from a data stream, holding cost, power, targeting, a lazily created
 * seven-byte attribute table and an optional list of ScriptNode actions. execute passes the
 * owner's level and stats, with the skill, to one shared BattleSkillHandler and reads its results
 * back. onSelect checks cooldown and MP before use, and drawContent renders an info panel whose
 * description scrolls when it overflows. setOwner must come before execute, onSelect or addEffect,
 * since each reads owner2.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import com.GameManager;
import com.GameView;

public final class Skill extends ItemBase {
   public short power;
   public short targetType;
   /**
    * Indices: 0 passive, 1 single target, 2 type, 3 hit count, 4 speed, 5 radius, 6 duration; the
    * table stays null until setAttribute runs, and the getters need it set.
    */
   private byte[] attributes;
   public short cost;
   Vector actions;
   Hero callback;
   /**
    * One instance serves every Skill; its results are read right after each init call.
    */
   private static final BattleSkillHandler calculator;
   private EffectList effects;
   public byte stateTurns;
   public byte cooldownTurns;
   Character owner2;
   boolean executed;

   public Skill() {
      this.targetType = 4;
      this.attributes = null;
      this.actions = null;
      this.stateTurns = 0;
   }

   private void setAttribute(byte index, short value) {
      if(this.attributes == null) {
         // The first write fills defaults for all seven slots, so the stream can set them in any
         // order; values are cast to byte and wrap outside -128..127.
         this.attributes = new byte[]{(byte)1, (byte)0, (byte)0, (byte)1, (byte)-1, (byte)1, (byte)1};
      }

      this.attributes[index] = (byte)value;
   }

   public final boolean isSingleTarget() {
      return this.attributes[1] != 0;
   }

   public final boolean isPassive() {
      return this.attributes[0] != 0;
   }

   public final byte getType() {
      return this.attributes[2];
   }

   final byte getLevel() {
      return this.cooldownTurns;
   }

   public final byte getHitCount() {
      return this.attributes[3];
   }

   public final byte getSpeed() {
      return this.attributes[4];
   }

   public final byte getRadius() {
      return this.attributes[5];
   }

   public final byte getDuration() {
      return this.attributes[6];
   }

   public final void setCallback(Hero callback) {
      this.callback = callback;
   }

   public final void setOwner(Character owner) {
      this.owner2 = owner;
   }

   final void addEffect(Effect effect) {
      if(this.effects == null) {
         this.effects = new EffectList(2, 1);
      }

      // Kept locally as well, so removeEffects can take back exactly these effects from owner2.
      this.effects.add(effect);
      this.owner2.addEffect(effect);
   }

   public final int execute() {
      try {
         // No actions, as when the stream length was 0 or less, returns -1 without touching the
         // handler.
         if(this.actions == null || this.actions.size() <= 0) {
            return -1;
         }

         EffectList stats = new EffectList();
         // Kind 1 passes an empty list; otherwise the order is level, then the four named stats.
         if(this.getKind() != 1) {
            stats.add(new StatEffect(this.owner2.getLevel()));
            stats.add(new StatEffect(this.owner2.getStat("liliang")));
            stats.add(new StatEffect(this.owner2.getStat("zhili")));
            stats.add(new StatEffect(this.owner2.getStat("tizhi")));
            stats.add(new StatEffect(this.owner2.getStat("minjie")));
         }
         calculator.init(this, stats);
         if(this.callback != null) {
            // The callback receives the pending damage once and is then cleared, so a later
            // execute needs setCallback again.
            this.callback.hp = calculator.pendingDamage;
         }

         this.callback = null;
         this.executed = true;
      } catch (Exception e) {
         e.printStackTrace();
      }

      return calculator.actionState;
   }

   public final void removeEffects() {
      if(this.effects != null) {
         for(int i = 0; i < this.effects.size(); ++i) {
            this.owner2.removeEffect((Effect)this.effects.get(i));
         }
      }

   }

   public final boolean onSelect(GameView view) {
      // Cooldown is checked before MP, so at most one popup shows; true means the skill may be
      // used.
      if(this.cooldownTurns > 0) {
         GameManager.showPopup(view, "\u51b7\u5374\u56de\u5408\u672a\u5230\uff01\u8fd8\u9700\u8981" + this.cooldownTurns + "\u56de\u5408");
         return false;
      } else if(this.owner2.getMp() < this.cost) {
         GameManager.showPopup(view, "\u6d88\u8017\u503c\u4e0d\u8db3\uff01");
         return false;
      } else {
         return true;
      }
   }

   public final void draw(Painter painter, int x, int y, int anchor) {
      if(this.stateTurns > 0) {
         super.drawFrame(painter, x, y, anchor, true);
      } else {
         super.draw(painter, x, y, anchor);
      }
   }

   public final int drawContent(Painter painter, int x, int y, int width, int height) {
      painter.drawOutlinedString(this.title, x, y, 0, 16777215, true, 0);
      int lineY = y + Utils.lineHeight;
      if(this.stateTurns > 0) {
         // Each row is a fontSet label at x with PanelDrawer tiles 5 px to the right of it; rows
         // advance by the label height plus 3.
         fontSet.setIndex(18);
         fontSet.setPosition(x, lineY);
         fontSet.draw(painter);
         PanelDrawer.drawTiles(painter, cellImage, (int)this.stateTurns, x + fontSet.getInnerWidth() + 5, lineY + fontSet.getInnerHeight(), 36);
         lineY += fontSet.getInnerHeight() + 3;
      }

      if(this.isPassive()) {
         fontSet.setIndex(19);
         int labelHeight = fontSet.getInnerHeight();
         int labelWidth = fontSet.getInnerWidth();
         if(this.attributes[2] > 0) {
            fontSet.setPosition(x, lineY);
            fontSet.draw(painter);
            PanelDrawer.drawTiles(painter, cellImage, (int)this.attributes[2], x + labelWidth + 5, lineY + labelHeight - 1, 36);
            lineY += labelHeight + 3;
         }

         if(this.cost > 0) {
            fontSet.setIndex(20);
            fontSet.setPosition(x, lineY);
            fontSet.draw(painter);
            PanelDrawer.drawTiles(painter, cellImage, (int)this.cost, x + labelWidth + 5, lineY + labelHeight - 1, 36);
            lineY += labelHeight + 3;
         }

         fontSet.setIndex(21);
         fontSet.setPosition(x, lineY);
         fontSet.draw(painter);
         // Label index: targetType 4 gives 47; otherwise a hit count above 1 gives 45, and 1 or
         // less gives 46.
         fontSet.setIndex(45 + (this.targetType == 4?2:(this.attributes[3] > 1?0:1)));
         fontSet.setPosition(x + labelWidth + 5, lineY);
         fontSet.draw(painter);
         if(this.targetType != 4) {
            lineY += labelHeight + 3;
            fontSet.setIndex(22);
            fontSet.setPosition(x, lineY);
            fontSet.draw(painter);
            // Radius 1 picks 49, any other value 48.
            fontSet.setIndex(45 + (this.attributes[5] == 1?4:3));
            fontSet.setPosition(x + labelWidth + 5, lineY);
            fontSet.draw(painter);
         }

         lineY += labelHeight + 3;
      } else {
         fontSet.setIndex(16);
         fontSet.setPosition(x, lineY);
         fontSet.draw(painter);
         lineY += fontSet.getInnerHeight() + 3;
      }

      // The clip is saved in translated coordinates, so the setClip below restores it exactly.
      int clipX = painter.getX();
      int clipY = painter.getY();
      int clipWidth = painter.getWidth();
      int clipHeight = painter.getHeight();
      painter.setClip(x, lineY, width, y + height - lineY);
      // cursorX is the scroll offset; the return value is the full text height only when the text
      // overflows the box, else 0.
      int textHeight = painter.drawWrappedTextAt(this.owner, x, lineY - cursorX, width, y + height - lineY);
      painter.setClip(clipX, clipY, clipWidth, clipHeight);
      // cursorY counts calls, and wrapping to 20 at the int limit keeps the scroll delay from
      // restarting.
      if(++cursorY == Integer.MAX_VALUE) {
         cursorY = 20;
      }

      // after a short delay, scroll overflowing text upwards and wrap around
      if(textHeight > 0 && cursorY >= 20) {
         cursorX += 2;
         if(cursorX >= textHeight) {
            // Setting cursorX to minus the box height draws the text from the box bottom, so it
            // scrolls in again.
            cursorX = (short)(-(y + height - lineY));
         }
      } else {
         cursorX = 0;
      }

      return 0;
   }

   /**
    * Stream order: count, title, value, kind, attribute 0, targetType, attribute 2, cost, power,
    * attributes 3 to 5, a length-prefixed script block, attribute 6, attribute 1, then the
    * description string.
    */
   public static final Skill read(DataInputStream in) throws IOException {
      Skill skill = new Skill();
      skill.count = in.readShort();
      skill.title = in.readUTF();
      skill.value = in.readShort();
      skill.kind = in.readByte();
      skill.setAttribute((byte)0, (short)in.readByte());
      skill.targetType = (short)in.readByte();
      skill.setAttribute((byte)2, (short)in.readByte());
      skill.cost = in.readShort();
      skill.power = in.readShort();
      skill.setAttribute((byte)3, (short)in.readByte());
      skill.setAttribute((byte)4, (short)in.readByte());
      skill.setAttribute((byte)5, (short)in.readByte());
      short length;
      if((length = in.readShort()) > 0) {
         skill.actions = new Vector();
         byte[] data = new byte[length];
         in.readFully(data);
         DataInputStream script = Utils.openStream(data);
         // Inside the script block the first byte is skipped, then come a node count and that many
         // ScriptNodes.
         script.readByte();
         short nodeCount = script.readShort();

         for(int i = 0; i < nodeCount; ++i) {
            ScriptNode node;
            (node = new ScriptNode()).read(script);
            skill.actions.addElement(node);
         }
      }

      skill.setAttribute((byte)6, (short)in.readByte());
      skill.setAttribute((byte)1, (short)in.readByte());
      skill.owner = new ColoredText(in.readUTF());
      return skill;
   }

   public final Skill copy() {
      Skill skill = new Skill();
      super.copyFrom((ItemBase)skill);
      // The attribute table, actions and description are shared with the original rather than
      // duplicated, so changes through one show in the other.
      skill.attributes = this.attributes;
      skill.actions = this.actions;
      skill.power = this.power;
      skill.targetType = this.targetType;
      skill.cost = this.cost;
      skill.owner = this.owner;
      return skill;
   }

   static {
      calculator = new BattleSkillHandler();
   }
}
