/*
 * Holds expression items read from a stream: a one-byte count followed by that many StatEffect
 * items, each parsed by its own read method.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class ExpressionList {
	private final Vector items = new Vector();

	public final Vector getItems() {
		return items;
	}

	public final void load(DataInputStream in) {
		try {
			// readByte is signed, so a count above 127 reads as negative and no items load; on an
			// IOException the items read so far stay in the list.
			byte count = in.readByte();
			StatEffect act;
			for (int i = 0; i < count; i++) {
				act = new StatEffect();
				act.read(in);
				this.items.addElement(act);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
