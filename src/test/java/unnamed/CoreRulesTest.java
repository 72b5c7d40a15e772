/*
 * Checks small utilities on their own: the config table, record storage behind an in-memory
 * manager, colour markup in ColoredText, the quadrants of FixedMath.atan2, and resource path
 * building.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

public class CoreRulesTest {
   @Test
   public void configFlagsReadTrueAndFalse() {
      GameState2.loadConfig();
      assertEquals(50, GameState2.getConfigInt("tick"));
      // An absent key reads as 0.
      assertEquals(0, GameState2.getConfigInt("noSuchKey"));
      assertFalse(GameState2.hasConfigKey("openJuqing"));
      assertFalse(GameState2.hasConfigKey("openDuck"));
      // hasConfigKey is true when the key is stored as "true", and false when it is absent or
      // stored as "false".
      GameState2.putConfigString("openDuck", String.valueOf(true));
      assertTrue(GameState2.hasConfigKey("openDuck"));
      GameState2.putConfigString("openDuck", String.valueOf(false));
      assertFalse(GameState2.hasConfigKey("openDuck"));
   }

   @Test
   public void recordWrittenToIdThreeOfAnEmptyStoreReadsBack() throws Exception {
      final MemoryRecordStoreManager rms = new MemoryRecordStoreManager();
      // The proxy returns an in-memory manager for getRecordStoreManager and null for every other
      // call, so Utils' record access runs without a device.
      MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {MicroEmulator.class},
            (proxy, method, args) -> method.getName().equals("getRecordStoreManager") ? rms : null));
      assertNull(Utils.readRecord("Origins", 3));
      // The bytes are a UTF length of 2 followed by 'o' and 'k', which readUTF reads back as "ok".
      // Id 4 was never written and reads as null.
      Utils.writeRecord(new byte[] {0, 2, 'o', 'k'}, "Origins", 3);
      DataInputStream in = Utils.readRecord("Origins", 3);
      assertEquals("ok", in.readUTF());
      assertNull(Utils.readRecord("Origins", 4));
   }

   @Test
   public void coloredTextKeepsEachCharactersColour() {
      // The <c…> tag gives 0x0fffff to the text up to '>' and is not counted itself. The length is
      // 5: two tagged characters and ':' in that colour, then "hi" in the default 0xffff00.
      ColoredText text = new ColoredText("<c0fffff\u5546\u4eba:>hi", 0xffff00);
      assertEquals(5, text.length());
      assertEquals('\u5546', text.charAt(0));
      assertEquals(0x0fffff, text.colorAt(0));
      assertEquals(':', text.charAt(2));
      assertEquals(0x0fffff, text.colorAt(2));
      assertEquals('h', text.charAt(3));
      assertEquals(0xffff00, text.colorAt(3));
   }

   @Test
   public void atan2KeepsTheQuadrant() {
      int pi = 12868;
      int upLeft = FixedMath.atan2(FixedMath.fromInt(1), FixedMath.fromInt(-2));
      assertTrue(upLeft > pi / 2 && upLeft <= pi);
      int downLeft = FixedMath.atan2(FixedMath.fromInt(-1), FixedMath.fromInt(-2));
      assertTrue(downLeft >= -pi && downLeft < -pi / 2);
      // atan2 takes y first: (1, -2) lies between pi/2 and pi, (-1, -2) between -pi and -pi/2, and
      // (-1, 0) is exactly -pi/2.
      assertEquals(-pi / 2, FixedMath.atan2(FixedMath.fromInt(-1), 0));
   }

   @Test
   public void buildPathGivesTheResourceLayout() {
      // The first byte picks the folder and the second the extension; -1 leaves the name as given.
      assertEquals("/res/data/attrib.bin", Utils.buildPath((byte) 6, "attrib", (byte) 2, false));
      assertEquals("/res/ui/newUIres.ani", Utils.buildPath((byte) 1, "newUIres", (byte) 1));
      assertEquals("/res/scene/menu.mid", Utils.buildPath((byte) 0, "menu", (byte) 3));
      assertEquals("/res/tile/t1.png", Utils.buildPath((byte) 2, "t1.png", (byte) -1));
   }
}
