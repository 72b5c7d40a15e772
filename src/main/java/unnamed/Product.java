/*
 * Describes a purchasable product read from a binary stream and builds a pay prompt from its name
 * and price. readFrom parses the static definition, including an optional nested script of
 * ScriptNode entries. writeTo and readState save and restore two small state parameters.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Product {
    public byte kind;
    private String name;
    private byte price;
    public Vector effects;
    public String extra;
    private int param1;
    private int param2;
    public int count;
    private static String code;

    /**
     * code is shared across all calls, so a level outside 1 to 4 returns whatever the last call
     * set, or null before any call.
     */
    public static String codeOf(int level) {
        switch (level) {
            case 1:
                code = "01";
                break;
            case 2:
                code = "02";
                break;
            case 3:
                code = "03";
                break;
            case 4:
                code = "04";
                break;
            default:
                break;
        }
        return code;
    }

    public final ColoredText getPayPrompt() {
        StringBuffer sb = new StringBuffer();
        sb.append(this.name);
        sb.append(new StringBuffer().append("\u53ea\u9700\u652f\u4ed8").append(this.price).append("\u5143\u3002").toString());
        ColoredText result = new ColoredText(sb.toString());
        return result;
    }

    /**
     * Writes kind before the two parameters, but readState reads only the parameters, so the
     * reader must consume the kind byte first.
     */
    public final void writeTo(DataOutputStream out) throws IOException {
        out.writeByte(this.kind);
        out.writeByte(this.param1);
        out.writeByte(this.param2);
    }

    public final void readState(DataInputStream in) throws IOException {
        this.param1 = in.readByte();
        this.param2 = in.readByte();
    }

    public static final Product readFrom(DataInputStream in) throws IOException {
        short scriptLen;
        Product p = new Product();
        p.kind = in.readByte();
        p.name = in.readUTF();
        p.price = in.readByte();
        in.readBoolean();
        in.readBoolean();
        // The script block is length-prefixed and holds a skipped leading byte, a short node count
        // and then the nodes. It is read into its own buffer, so the outer stream advances by
        // exactly scriptLen bytes.
        if ((scriptLen = in.readShort()) > 0) {
            p.effects = new Vector();
            byte[] buf = new byte[scriptLen];
            in.readFully(buf);
            DataInputStream dis = Utils.openStream(buf);
            dis.readByte();
            short count = dis.readShort();
            for (int i = 0; i < count; ++i) {
                ScriptNode op = new ScriptNode();
                op.read(dis);
                p.effects.addElement(op);
            }
        }
        if (in.readBoolean()) {
            p.extra = in.readUTF();
        }
        return p;
    }
}
