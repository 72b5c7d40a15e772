package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A script token or value. Kinds: 0 operator, 1 local variable, 2 int, 3 string, 4 nested call,
 * 5 boolean, 6 global variable.
 *
 * Read as a byte kind, then: 0 a byte operator code; 1 and 6 a short variable id, a byte count
 * and that many nodes (ScriptNode.readBody), each returning one array index or dimension; 2 an
 * int; 3 a UTF string; 4 a short index of the node's nested call; 5 a boolean.
 *
 * Operator codes: 1 +, 2 -, 3 *, 4 /, 5 >, 6 <, 7 %, 8 >=, 9 <=, 10 !=, 11 !, 12 &&, 13 ||,
 * 14 (, 15 ), 16 ==.
 */
public final class StatEffect {
   /**
    * A new StatEffect that has not been read has kind 0, an operator with code 0.
    */
   private byte kind;
   private int value;
   private String text;
   private final Vector args = new Vector();

   public StatEffect() {
   }

   public StatEffect(int value) {
      this.kind = 2;
      this.value = value;
   }

   public StatEffect(boolean flag) {
      this.kind = 5;
      this.value = flag ? 1 : 0;
   }

   public StatEffect(String text) {
      this.kind = 3;
      this.text = text;
   }

   public final void read(DataInputStream in) throws IOException {
      this.kind = in.readByte();
      switch (this.kind) {
         case 0:
            // Operator codes fit in one byte.
            this.value = in.readByte();
            break;
         case 1:
         case 6:
            this.value = in.readShort();
            // Each index node is read as a body, in order, one per array dimension.
            for (int n = in.readByte(); n > 0; n--) {
               ScriptNode node = new ScriptNode();
               node.readBody(in, false);
               this.args.addElement(node);
            }
            break;
         case 2:
            this.value = in.readInt();
            break;
         case 3:
            this.text = in.readUTF();
            break;
         case 4:
            this.value = in.readShort();
            break;
         case 5:
            // Booleans are kept in value as 1 or 0.
            this.value = in.readBoolean() ? 1 : 0;
            break;
         // An unknown kind reads nothing more and keeps value and text as they were.
         default:
            break;
      }
   }

   public final byte getKind() {
      return this.kind;
   }

   /** The operator code, variable id, nested call index or number. */
   public final int getValue() {
      return this.value;
   }

   public final int asInt() {
      return this.value;
   }

   public final boolean asBoolean() {
      return this.value != 0;
   }

   public final String toString() {
      if (this.kind == 3) {
         return this.text;
      }
      return this.kind == 5 ? String.valueOf(this.asBoolean()) : String.valueOf(this.value);
   }

   /** The nodes giving the indexes or dimensions of a variable. */
   public final Vector getArgs() {
      return this.args;
   }

   /** How loosely an operator binds: 1 * / %, 2 + -, 3 comparisons, 4 &&, 5 ||, else 0. */
   public final int getPriority() {
      if (this.kind != 0) {
         return 0;
      }
      // A higher number binds looser: in a + b * c, b * c groups first, since * is 1 and + is 2.
      switch (this.value) {
         case 3:
         case 4:
         case 7:
            return 1;
         case 1:
         case 2:
            return 2;
         case 12:
            return 4;
         case 13:
            return 5;
         default:
            // !, ( and ) fall through to 0, as any non-operator does.
            return this.isComparison() ? 3 : 0;
      }
   }

   public final boolean isComparison() {
      switch (this.value) {
         case 5:
         case 6:
         case 8:
         case 9:
         case 10:
         case 16:
            // The kind check keeps an int of value 5 from passing as a comparison.
            return this.kind == 0;
         default:
            return false;
      }
   }

   /** Whether the operator makes a truth value: ! && || and the comparisons. */
   public final boolean isLogical() {
      return this.kind == 0 && (this.value >= 11 && this.value <= 13 || this.isComparison());
   }

   /** a op b for this arithmetic operator. */
   public final int compute(int a, int b) {
      switch (this.value) {
         case 1:
            return a + b;
         case 2:
            return a - b;
         case 3:
            return a * b;
         case 4:
            return a / b;
         case 7:
            return a % b;
         // Codes that are not arithmetic give 0.
         default:
            return 0;
      }
   }
}
