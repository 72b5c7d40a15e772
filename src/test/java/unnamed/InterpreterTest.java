/*
 * Writes script bytes by hand into one buffer, loads them into an Interpreter and runs the
 * top-level statements. Each test writes a byte count of user functions (each with its code,
 * parameter count and body), then a short count of top-level nodes and the nodes themselves.
 * Nested call nodes follow their parent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.Test;

/** Script bytes, written in StatEffect's and ScriptNode's layout, run through Interpreter. */
public class InterpreterTest {
   /**
    * JUnit makes a new instance for each test, so each test fills this buffer from empty, and load
    * reads all of it.
    */
   private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
   private final DataOutputStream out = new DataOutputStream(bytes);

   // tokens
   private Object[] op(int code) { return new Object[] {0, code}; }
   /**
    * A token is a kind and a payload: 0 operator, 1 local variable, 2 int, 3 string, 4 call of a
    * nested node by index.
    */
   private Object[] num(int v) { return new Object[] {2, v}; }
   private Object[] str(String s) { return new Object[] {3, s}; }
   private Object[] local(int id) { return new Object[] {1, id}; }
   private Object[] call(int child) { return new Object[] {4, child}; }

   private void token(Object[] t) throws IOException {
      int kind = (Integer) t[0];
      out.writeByte(kind);
      switch (kind) {
         case 0: out.writeByte((Integer) t[1]); break;
         // A local is its short id followed by a zero byte.
         case 1: out.writeShort((Integer) t[1]); out.writeByte(0); break;
         case 2: out.writeInt((Integer) t[1]); break;
         case 3: out.writeUTF((String) t[1]); break;
         case 4: out.writeShort((Integer) t[1]); break;
      }
   }

   /** A node: type, value or variable, its expressions and nested call nodes (written by body). */
   private void node(int type, int value, Object[][][] actions, int children) throws IOException {
      out.writeByte(type);
      // Declarations (2) and assignments (3) carry their variable. If (0), call (4) and goto (5)
      // carry a short jump target or function code. A goto has neither expressions nor a child
      // count.
      if (type == 2 || type == 3) {
         token(local(value));
      } else if (type == 0 || type == 4 || type == 5) {
         out.writeShort(value);
      }
      if (type == 5) {
         return;
      }
      out.writeByte(actions.length);
      for (Object[][] expr : actions) {
         out.writeByte(expr.length);
         for (Object[] t : expr) {
            token(t);
         }
      }
      out.writeByte(children);
   }

   private Interpreter load() {
      Interpreter interpreter = new Interpreter();
      interpreter.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
      return interpreter;
   }

   private Object run(Interpreter interpreter) {
      return interpreter.runStatements(new EffectList(), interpreter.handlers, 0);
   }

   @Test
   public void arithmeticAndComparisonFollowOperatorPriority() throws IOException {
      out.writeByte(0);
      out.writeShort(2);
      // 2 + 3 * 4 - 10 / 5 == 12 && !(1 > 2)
      node(2, 0, new Object[][][] {{num(2), op(1), num(3), op(3), num(4), op(2), num(10), op(4), num(5)}}, 0);
      // Operator codes used: 1 +, 2 -, 3 *, 4 /, 5 >, 11 !, 12 &&, 14 (, 15 ), 16 ==; the result
      // is a boolean StatEffect, kind 5.
      node(1, 0, new Object[][][] {{local(0), op(16), num(12), op(12), op(11), op(14), num(1), op(5), num(2), op(15)}}, 0);
      StatEffect result = (StatEffect) run(load());
      assertEquals(5, result.getKind());
      assertEquals(true, result.asBoolean());
   }

   @Test
   public void ifAndGotoJumpToTheirTargets() throws IOException {
      out.writeByte(0);
      out.writeShort(5);
      node(5, 2, null, 0);                                              // 0: goto 2
      node(1, 0, new Object[][][] {{str("skipped")}}, 0);               // 1
      node(2, 0, new Object[][][] {{num(2)}}, 0);                       // 2: var0 = 2
      // var0 is 2, not above 3, so control reaches node 4, which joins "small" and var0 into
      // "small2".
      node(0, 4, new Object[][][] {{local(0), op(5), num(3)}}, 0);      // 3: if var0 > 3 else 4
      node(1, 0, new Object[][][] {{str("small"), local(0)}}, 0);       // 4
      assertEquals("small2", run(load()).toString());
   }

   @Test
   public void declaredVariableTakesALaterAssignment() throws IOException {
      out.writeByte(0);
      out.writeShort(3);
      node(2, 0, new Object[0][][], 0);                                 // var0 declared
      node(3, 0, new Object[][][] {{num(5)}}, 0);                       // var0 = 5
      node(1, 0, new Object[][][] {{local(0)}}, 0);
      assertEquals(5, ((StatEffect) run(load())).asInt());
   }

   @Test
   public void userFunctionBindsItsParameters() throws IOException {
      out.writeByte(1);
      out.writeShort(1000);
      out.writeByte(2);
      out.writeShort(1);
      // The body computes param0 * param1 + 1; called with 3 and 4, it gives 13.
      node(1, 0, new Object[][][] {{local(0), op(3), local(1), op(1), num(1)}}, 0);
      out.writeShort(1);
      // Call index 0 names this node's single child, the type 4 node with code 1000 and arguments
      // 3 and 4.
      node(1, 0, new Object[][][] {{call(0)}}, 1);
      node(4, 1000, new Object[][][] {{num(3)}, {num(4)}}, 0);
      assertEquals(13, ((StatEffect) run(load())).asInt());
   }

   @Test
   public void callReachesAHandlerAndReturnsItsValue() throws IOException {
      out.writeByte(0);
      out.writeShort(1);
      node(1, 0, new Object[][][] {{call(0), op(1), num(1)}}, 1);
      node(4, 224, new Object[][][] {{num(40)}, {num(2)}}, 0);
      Interpreter interpreter = load();
      interpreter.addHandler(new Handler() {
         public boolean matches(int code) {
            return code == 224;
         }

         public Object handle(Vector args, int code) {
            // The pops give 40 and then 2, so the handler returns 38 and the script adds 1 for 39;
            // a third pop finds nothing.
            int first = ((StatEffect) Interpreter.popLast(args)).asInt();
            int second = ((StatEffect) Interpreter.popLast(args)).asInt();
            assertNull(Interpreter.popLast(args));
            return new StatEffect(first - second);
         }
      });
      assertEquals(39, ((StatEffect) run(interpreter)).asInt());
   }

   @Test
   public void unknownFunctionCodeIsAnError() throws IOException {
      out.writeByte(0);
      out.writeShort(1);
      node(4, 777, new Object[0][][], 0);
      Interpreter interpreter = load();
      // The top-level run yields null for code 777, but runStatement on that node throws a message
      // naming it.
      assertNull(run(interpreter));
      try {
         interpreter.runStatement(new EffectList(), (ScriptNode) interpreter.handlers.elementAt(0), 0);
         fail();
      } catch (Exception e) {
         assertEquals("找不到函数号:777", e.getMessage());
      }
   }
}
