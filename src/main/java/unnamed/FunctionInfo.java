/*
 * Data holder for a named function entry with a label, kind, parameter ids, a child Vector and
 * byte and short fields that callers set directly; the constructor sets only name and label.
 */
package unnamed;

import java.util.Vector;

/**
 * 函数配置对象
 */
public final class FunctionInfo {
	public String name;
	private String label;
	public byte kind;
	public int[] params;// 参数
	private Vector children = new Vector();
	public byte level;
	public byte flags;
	public byte depth;
	public short startLine;
	public short endLine;

	public FunctionInfo() {
	}

	public FunctionInfo(String name, String label) {
		this.name = name;
		this.label = label;
	}

	public final String getLabel() {
		return label;
	}

	public final Vector getChildren() {
		return children;
	}
}
