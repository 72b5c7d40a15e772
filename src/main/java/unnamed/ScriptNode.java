/*
 * Reads a tree of script nodes from a stream. Each node holds a type byte and an optional payload
 * that depends on the type, followed by a list of ExpressionList actions and a list of child nodes
 * read recursively. The saveScript config key decides whether the root node carries an extra param
 * short, and children are always read without it. After parsing, the getters expose the parts.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class ScriptNode {

    private byte type;
    private StatEffect data;
    public short param;
    public short value;
    private final Vector children = new Vector(4, 1);
    private final Vector actions = new Vector(3, 1);

    public final byte getType() {
        return this.type;
    }

    public final StatEffect getData() {
        return this.data;
    }

    public final Vector getActions() {
        return this.actions;
    }

    /**
     * Vector.elementAt throws ArrayIndexOutOfBoundsException for an n outside the children that
     * were read.
     */
    public final ScriptNode getChild(int n) {
        return (ScriptNode) this.children.elementAt(n);
    }

    public final void read(DataInputStream dataInputStream) {
        this.readBody(dataInputStream, GameState2.hasConfigKey("saveScript"));
    }

    /**
     * Types 0 and 4 read a value short, and types 2 and 3 read a StatEffect, before the two lists.
     * Type 5 reads its value and type 6 reads nothing, and both stop there with no lists. Any
     * other type goes straight to the lists. An IOException is printed and parsing stops, leaving
     * the node partly filled.
     */
    final void readBody(DataInputStream dataInputStream, boolean bl) {
        try {
            this.type = dataInputStream.readByte();
            if (bl) {
                this.param = dataInputStream.readShort();
            }
            short s;
            switch (this.type) {
                case 0: {
                    this.value = dataInputStream.readShort();
                    break;
                }
                case 2: 
                case 3: {
                    this.data = new StatEffect();
                    this.data.read(dataInputStream);
                    break;
                }
                case 4: {
                    this.value = dataInputStream.readShort();
                    break;
                }
                case 5: {
                    this.value = dataInputStream.readShort();
                    return;
                }
                case 6: {
                    return;
                }
                default: {
                    break;
                }
            }
            // The count is a signed byte, so a stored count above 127 reads as negative and the
            // loop reads no entries.
            byte by = dataInputStream.readByte();
            for (s = 0; s < by; ++s) {
                ExpressionList expressionList60 = new ExpressionList();
                expressionList60.load(dataInputStream);
                this.actions.addElement(expressionList60);
            }
            by = dataInputStream.readByte();
            for (s = 0; s < by; ++s) {
                ScriptNode scriptNode = new ScriptNode();
                scriptNode.readBody(dataInputStream, false);
                this.children.addElement(scriptNode);
            }
        } catch (IOException iOException) {
            iOException.printStackTrace();
        }
    }
}
