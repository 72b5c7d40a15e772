/*
 * Holds an item's data: readFields fills every field from a stream, while read and write store
 * only the item's count and, for kinds 1 and 2, its amount, with read copying a catalog entry
 * found by that count. Stats and requirements are packed ints decoded by getRequirementSkill and
 * getRequirementLevel. They are checked against a character in meetsRequirements and listed in
 * drawContent. resolve attaches skill copies for the recipe and sub-recipes to a character, and
 * unlink detaches them. Until resolve sets recipe, getType and getLevel return 0 and onSelect
 * returns true. drawContent also scrolls the owner description, using the base cursor fields as
 * scroll state.
 */
package unnamed;

import com.GameManager;
import com.GameView;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Item extends ItemBase {
   /**
    * When true, getRate returns the raw rate without applying the configured percentage.
    */
   public static boolean debugMode = false;
   public short typeId;
   public byte level;
   public byte amount;
   public int[] bonusStats;
   public int useCount = 0;
   public int value2;
   public boolean tradable;
   public String label;
   public byte tier = 3;
   private int rate = 0;
   private short[] ingredientIds;
   /**
    * Skill ids looked up by resolve; a recipeId of 0 or less means the item has no recipe.
    */
   private short recipeId;
   public short weight;
   /**
    * Packed stat requirements, each decoded with getRequirementSkill and getRequirementLevel; null
    * means the item has no requirement.
    */
   private int[] requirements;
   /**
    * When positive, the item is drawn with a frame and lists a rank requirement for the location
    * picked by favorType.
    */
   public int favor = 0;
   public byte favorType = 1;
   public Skill recipe;
   private Skill[] subRecipes;

   /**
    * Type 2 items also need a positive amount; the missing break is intended, so they fall through
    * to the stat checks.
    */
   public final boolean meetsRequirements(GameView view, Character character) {
      if(this.requirements == null) {
         return true;
      } else {
         switch(this.getKind()) {
            case 2:
               if(this.amount <= 0) {
                  return false;
               }

            default:
               for(int i = 0; i < this.requirements.length; ++i) {
                  int statId = getRequirementSkill(this.requirements[i]);
                  int required = getRequirementLevel(this.requirements[i]);
                  // Checking stops at the first unmet stat, so only one popup appears even if
                  // several stats fall short.
                  if(character.getStatById(statId) < required) {
                     GameManager.showPopup(view, new StringBuffer().append(Catalog.descriptionOf(statId)).append("不够！").toString());
                     return false;
                  }
               }

               return true;
         }
      }
   }

   // The top 8 bits of a packed entry hold the stat id.
   public static final int getRequirementSkill(int packed) {
      // Example: 0x05000010 yields stat 5; the mask and unsigned shift keep ids from 128 to 255
      // positive.
      return (packed & -16777216) >>> 24;
   }

   // Bit 23 of a packed entry is the sign, the low 23 bits the magnitude.
   public static final int getRequirementLevel(int packed) {
      // Example: 0x05800010 has bit 23 set and magnitude 16, giving -16, while 0x05000010 gives
      // 16.
      int sign = packed >>> 23 & 1;
      int amount = packed & 8388607;
      if(sign == 1) {
         amount = -amount;
      }

      return amount;
   }

   public final int getRate() {
      // The config value is a percentage applied with integer division, so rate 50 at 150 gives
      // 75, and rate 3 at 50 gives 1.
      return debugMode?this.rate:this.rate * GameState2.getConfigInt("itemRate") / 100;
   }

   final byte getType() {
      return this.recipe != null?this.recipe.getType():0;
   }

   final byte getLevel() {
      return this.recipe != null?this.recipe.getLevel():0;
   }

   public final void resolve(Character character) {
      // resolve must run before getType, getLevel, onSelect and the battle view of drawContent can
      // see a recipe; each call replaces any earlier recipe and sub-recipe array.
      if(this.recipeId > 0) {
         this.recipe = GameManager.findSkillCopy(this.recipeId);
         this.recipe.title = super.title;
         this.recipe.setOwner(character);
         this.recipe.owner = super.owner;
      }

      if(this.ingredientIds != null) {
         this.subRecipes = new Skill[this.ingredientIds.length];

         for(int i = 0; i < this.subRecipes.length; ++i) {
            this.subRecipes[i] = GameManager.findSkillCopy(this.ingredientIds[i]);
            this.subRecipes[i].setOwner(character);
            // Sub-recipe skills are executed here and their effects are removed in unlink, so the
            // two calls are meant to come in pairs.
            this.subRecipes[i].execute();
         }
      }

   }

   public final void unlink() {
      // Clearing the recipe makes getType, getLevel and onSelect fall back to their defaults.
      this.recipe = null;
      if(this.subRecipes != null) {
         for(int i = 0; i < this.subRecipes.length; ++i) {
            this.subRecipes[i].removeEffects();
            this.subRecipes[i] = null;
         }
      }

   }

   public final Item copy() {
      Item item = new Item();
      super.copyFrom(item);
      item.level = this.level;
      // Arrays are assigned by reference, so changing an element in one item's array changes it in
      // the copy too; fields not set here, such as amount, favor and recipe, keep their initial
      // values in the new item.
      item.bonusStats = this.bonusStats;
      item.ingredientIds = this.ingredientIds;
      item.recipeId = this.recipeId;
      item.tier = this.tier;
      item.typeId = this.typeId;
      item.weight = this.weight;
      item.owner = super.owner;
      item.requirements = this.requirements;
      item.rate = this.rate;
      return item;
   }

   public final void draw(Painter painter, int x, int y, int size) {
      // Items with positive favor use the framed draw and never show the amount badge.
      if(this.favor > 0) {
         super.drawFrame(painter, x, y, size, true);
      } else {
         super.draw(painter, x, y, size);
         if(this.level > 0 && this.amount > 0) {
            PanelDrawer.drawTilesAligned(painter, super.badgeImage, this.amount, 11, x + 18, y + 18, 40);
         }

      }
   }

   public static final Item read(DataInputStream stream) throws IOException {
      Item item;
      // Only kinds 1 and 2 store amount; write below uses the same rule, so the two must stay in
      // step.
      if((item = Inventory.findById(stream.readShort()).copy()).kind == 1 || item.kind == 2) {
         item.amount = stream.readByte();
      }

      return item;
   }

   public static final void write(Item item, DataOutputStream stream) throws IOException {
      // The count written here is the short that read passes to Inventory.findById.
      stream.writeShort(item.count);
      if(item.kind == 1 || item.kind == 2) {
         stream.writeByte(item.amount);
      }

   }

   public final void readFields(DataInputStream stream) throws IOException {
      // Fields are read in a fixed order with no record length or tags, so the stream layout must
      // match this sequence exactly.
      super.count = stream.readShort();
      super.title = stream.readUTF();
      super.value = stream.readShort();
      this.rate = stream.readInt();
      this.typeId = stream.readShort();
      byte length;
      // Each array is prefixed by a signed length byte; zero or a negative value leaves the array
      // null, and a byte of 2 is followed by two values.
      if((length = stream.readByte()) > 0) {
         this.bonusStats = new int[length];

         for(int i = 0; i < this.bonusStats.length; ++i) {
            this.bonusStats[i] = stream.readInt();
         }
      }

      this.recipeId = stream.readShort();
      if((length = stream.readByte()) > 0) {
         this.ingredientIds = new short[length];

         for(int i = 0; i < this.ingredientIds.length; ++i) {
            this.ingredientIds[i] = stream.readShort();
         }
      }

      if((length = stream.readByte()) > 0) {
         this.requirements = new int[length];

         for(int i = 0; i < this.requirements.length; ++i) {
            this.requirements[i] = stream.readInt();
         }
      }

      this.level = stream.readByte();
      super.kind = stream.readByte();
      this.weight = stream.readShort();
      this.tier = stream.readByte();
      super.owner = new ColoredText(stream.readUTF());
   }

   public final boolean onSelect(GameView view) {
      return this.recipe != null?this.recipe.onSelect(view):true;
   }

   public final int drawContent(Painter painter, int x, int y, int width, int height) {
      // In battle a resolved recipe draws the panel itself; otherwise the item lists its own
      // title, bonus stats, requirements and favor rank.
      if(GameState2.inBattle && this.recipe != null) {
         this.recipe.drawContent(painter, x, y, width, height);
      } else {
         painter.drawOutlinedString(super.title, x, y, 0, 16777215, true, 0);
         int lineY = y + Utils.lineHeight;
         if(this.bonusStats != null) {
            for(int i = 0; i < this.bonusStats.length; ++i) {
               int amount = getRequirementLevel(this.bonusStats[i]);
               // Bonus amounts of zero or more are drawn green, negative ones red.
               painter.drawStringAligned(new StringBuffer().append(Catalog.descriptionOf(getRequirementSkill(this.bonusStats[i]))).append(":").append(amount).toString(), x, lineY, 0, amount >= 0?65280:16711680);
               lineY += Utils.lineHeight;
            }
         }

         if(this.requirements != null) {
            for(int i = 0; i < this.requirements.length; ++i) {
               painter.drawStringAligned(new StringBuffer().append("需求").append(Catalog.descriptionOf(getRequirementSkill(this.requirements[i]))).append(":").append(getRequirementLevel(this.requirements[i])).toString(), x, lineY, 0, 1048575);
               lineY += Utils.lineHeight;
            }
         }

         if(this.favor > 0) {
            // A favor of exactly 3000, one of 2000 or more, and anything lower each pick a
            // different rank word.
            painter.drawStringAligned(new StringBuffer().append("需求:").append(GameManager.locationNames[this.favorType]).append(this.favor == 3000?"崇拜":(this.favor >= 2000?"尊敬":"友善")).toString(), x, lineY, 0, 16711680);
            lineY += Utils.lineHeight;
         }

         // The current clip is saved and restored around the description, which is clipped to the
         // area below the listed lines and 15 pixels above the bottom.
         int clipX = painter.getX();
         int clipY = painter.getY();
         int clipWidth = painter.getWidth();
         int clipHeight = painter.getHeight();
         painter.setClip(x, lineY, width, y + height - 15 - lineY);
         // The description is drawn shifted up by cursorX, the scroll offset, and the returned
         // value is used as the scroll limit.
         int textHeight = painter.drawWrappedTextAt(super.owner, x, lineY - super.cursorX, width, y + height - 15 - lineY);
         painter.setClip(clipX, clipY, clipWidth, clipHeight);
         // cursorY counts frames; at Integer.MAX_VALUE it is set back to 20 so the scroll delay
         // stays passed.
         if(++super.cursorY == Integer.MAX_VALUE) {
            super.cursorY = 20;
         }

         // After a short delay, scroll the description upwards and wrap around.
         if(textHeight > 0 && super.cursorY >= 20) {
            // Example: with y + height - lineY of 100 and a limit of 300, the offset climbs by 2
            // per frame to 300, then jumps to -100 so the text re-enters from the bottom.
            if((super.cursorX += 2) >= textHeight) {
               super.cursorX = -(y + height - lineY);
            }
         } else {
            // Until cursorY reaches 20, or when there is no text, the offset stays 0.
            super.cursorX = 0;
         }
      }

      return 0;
   }
}
