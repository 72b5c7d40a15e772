/*
 * Runs compiled script: load reads user functions, then a flat list of statement nodes, and
 * runStatements walks a node Vector by index, where jump and failed-if nodes set the next index
 * directly. Expressions are evaluated by resolving variables and calls to values, classifying the
 * mix by kind, then reducing the token Vector in place with reduceArithmetic or reduceLogic until
 * one token remains. Calls try loaded functions by id with fresh locals, then registered handlers
 * in order, builtins first. Globals are one EffectList shared across calls; evaluation errors are
 * rethrown unchecked and caught by runStatements, which prints them and returns null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class Interpreter {

	/**
	 * Top-level statement nodes filled by load, in stream order.
	 */
	public final Vector handlers = new Vector();

	/**
	 * User functions from load, searched linearly by group id in findFunction.
	 */
	private final Vector functions = /* global */new Vector();
	/**
	 * Global variables, used whenever an item or assignment target has kind 6; they persist across
	 * every call on this interpreter.
	 */
	private final EffectList variables = /* global */new EffectList();

	/**
	 * External call handlers, tried in insertion order only after no user function matches; the
	 * first whose matches accepts the id handles the call.
	 */
	private final Vector handlerList = new Vector();
	/**
	 * One ScriptFunctions instance shared by every Interpreter and registered first by each
	 * constructor, so it is consulted before handlers added later.
	 */
	private static final ScriptFunctions builtins = new ScriptFunctions();

	public Interpreter() {
		addHandler(builtins);
	}

	public final void addHandler(Handler handler) {
		handlerList.addElement(handler);
	}

	/**
	 * 加载Script指令
	 */
	public final void load(DataInputStream in) {
		try {
			// 读取函数
			byte byteSize = in.readByte();
			// The function count is a signed byte, so a negative count skips the loop; functions
			// must precede statements in the stream.
			for (int i = 0; i < byteSize; i++) {
				SkillGroup func = new SkillGroup();
				func.read(in);
				functions.addElement(func);
			}

			// 读取指令
			short shortSize = in.readShort();
			// The statement count is a signed short read after all functions.
			for (int i = 0; i < shortSize; i++) {
				ScriptNode cmd = new ScriptNode();
				cmd.read(in);
				handlers.addElement(cmd);
			}

			// The stream is closed only after a full read; an IOException skips the close and
			// keeps whatever was read so far.
			in.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	// ===============================运行
	/**
	 * 运行Statement语句数组
	 */
	public final Object runStatements(EffectList list, Vector vector,
			int startIndex) {
		Object value = null;
		ScriptNode s = null;
		// i is the program counter: it advances at the bottom of the loop, but jump and failed-if
		// nodes set it to s.value and skip the increment through continue.
		int i = startIndex;
		while (i < vector.size()) {
			try {
				s = (ScriptNode) vector.elementAt(i);
				switch (s.getType()) {
				case 2: // 声明
				case 3: // 赋值
					assignValue(s, list);
					break;
				case 4: // 函数调用
					callUserFunction(s, list);
					break;
				case 5: // 跳转
					// s.value is an absolute index into vector, not an offset.
					i = s.value;
					continue;
				case 1: // 返回
					// A return node yields its first expression's result and ends the run at once.
					value = evalArguments(s, list);
					return value;
				case 0:
					// if
					StatEffect cond = (StatEffect) evalArguments(s, list);
					// The condition must evaluate to a StatEffect; a node without expressions
					// gives null, which throws here and is handled by the catch below.
					if (!cond.asBoolean()) {
						// 不匹配，跳转
						i = s.value;
						continue;
					}
					break;
				}
			} catch (Exception e) {
				// Any failure, including checked exceptions rethrown unchecked by evaluation,
				// stops the run and yields null; s.param is printed as the line number.
				System.out.println("行号:" + s.param + "," + e.getMessage());
				e.printStackTrace();
				return null;
			}
			i++;
		}
		// Running off the end yields null, because value is only set by a return node, which
		// returns directly.
		return value;
	}

	/**
	 * Executes one node and returns the index to run next: the jump or failed-if target, otherwise
	 * startLine + 1; return nodes are not handled and just advance, and errors are not caught
	 * here.
	 */
	public final int runStatement(EffectList list, ScriptNode cmd,
			int startLine) {
		switch (cmd.getType()) {
		case 2: // 声明
		case 3: // 赋值
			assignValue(cmd, list);
			break;
		case 4: // 函数调用
			callUserFunction(cmd, list);
			break;
		case 5: // 跳转
			return cmd.value;
		case 0:
			// if
			StatEffect cond = (StatEffect) evalArguments(cmd, list);
			if (!cond.asBoolean()) // 不匹配，跳转
				return cmd.value;
			break;
		}
		return startLine + 1;
	}

	/**
	 * Runs a loaded function by id with no arguments, so it starts with an empty local list.
	 */
	public final boolean callFunction(int funcId) {
		return invokeFunction(funcId, new EffectList());
	}

	/**
	 * Returns false when no function has the id or the run throws; true otherwise, whatever the
	 * script returned.
	 */
	private boolean invokeFunction(int funcId, EffectList list) {
		SkillGroup func = findFunction(funcId);
		if (func != null) {
			try {
				runStatements(list, func.getEntries(), 0);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	// 字符串拼接
	private static final void concatStrings(Vector vector) {
		// Joins the toString text of every item except kind 0 symbols and leaves one string item
		// at index 0: [x, +, y] becomes a single item holding x's text followed by y's.
		StatEffect comp;
		StringBuffer buf = new StringBuffer();
		while (vector.size() > 0) {
			comp = (StatEffect) popFirst(vector);
			if (comp.getKind() != 0)
				buf.append((comp).toString());
		}
		vector.insertElementAt((comp = new StatEffect(buf.toString())), 0);
	}

	/**
	 * 计算数字公式，()最优先
	 */
	private static final void reduceArithmetic(Vector vector) {
		// Makes one reduction at the head of the token Vector, recursing on the tail when the head
		// pair cannot be computed yet and pushing tokens back afterward; callers loop while more
		// than one token remains. Kind 2 tokens are numbers and kind 0 tokens are symbols, where
		// 14 and 15 are the parentheses.
		StatEffect first, second, comp;
		StatEffect value;
		while (true) {
			// A single remaining token is the finished result.
			if (vector.size() == 1)
				return;
			comp = (StatEffect) popFirst(vector);
			// A leading number leaves the loop for the binary-operator step below; a leading
			// symbol is handled in the switch.
			if (comp.getKind() != 0)
				break;
			// 以符号开头
			switch (comp.getValue()) {
			// A symbol with value 1 is dropped and the rest reduced once.
			case 1:
				reduceArithmetic(vector);
				return;
			case 2: // 负号
				first = (StatEffect) popFirst(vector);
				// Negation applies at once only to a number: [-, 3] becomes [-3]; otherwise the
				// tail is reduced first and the minus is put back for the next pass.
				if (first.getKind() == 2) {
					value = new StatEffect(-first.getValue());
					vector.insertElementAt(value, 0);
					return;
				}
				vector.insertElementAt(first, 0);
				reduceArithmetic(vector);
				vector.insertElementAt(comp, 0);
				continue;
			case 14: // 包含( )的情况
				// 求解子表达式
				reduceArithmetic(vector);
				first = (StatEffect) popFirst(vector);
				second = (StatEffect) popFirst(vector);
				// If the inner reduction left [5, ), *, 2], popping 5 and ')' and restoring 5
				// gives [5, *, 2], so the pair of parentheses is gone.
				if (second.getValue() == 15) {
					// 将后面的值还原
					vector.insertElementAt(first, 0);
					return;
				}
				// 恢复顺序
				vector.insertElementAt(second, 0);
				vector.insertElementAt(first, 0);
				// 还原成表达式
				vector.insertElementAt(comp, 0);
				reduceArithmetic(vector);
				return;
			default:
				return;
			}
		}
		// Binary step: comp is the left number, first the operator and second the right operand.
		if (comp.getKind() == 2) {
			// 运算符和右侧的值
			first = (StatEffect) popFirst(vector);
			second = (StatEffect) popFirst(vector);
			int priority = first.getPriority();
			switch (priority) {
			case 1:
				// Priority 1 operators compute as soon as the right operand is a number.
				if (second.getKind() == 2) {
					// 直接计算
					int comp1 = comp.getValue();
					int comp2 = second.getValue();
					value = new StatEffect(first.compute(comp1, comp2));
					vector.insertElementAt(value, 0);
					break;
				}
				vector.insertElementAt(second, 0);
				reduceArithmetic(vector);
				vector.insertElementAt(first, 0);
				vector.insertElementAt(comp, 0);
				reduceArithmetic(vector);
				break;
			case 2:
			case 3:
			case 4:
			case 5: {
				boolean canCompute = false;
				// Priorities 2 to 5 also look one token ahead: they compute at the end of the
				// tokens, or when the next token is ')' or has a larger getPriority, so an
				// operator with a smaller or equal number to its right is reduced first.
				if (second.getKind() == 2) {
					if (vector.size() == 0) // ()中的情况空
					{
						canCompute = true;
					} else {
						StatEffect next = (StatEffect) popFirst(vector);
						if (next != null) {
							// 后面的运算符级别更高或是)时才能计算
							if (next.getPriority() > priority
									|| next.getValue() == 15)
								canCompute = true;
							vector.insertElementAt(next, 0);
						}
					}
				}
				if (canCompute) {
					// 直接计算
					int comp1 = comp.getValue();
					int comp2 = second.getValue();
					value = new StatEffect(first.compute(comp1, comp2));
					vector.insertElementAt(value, 0);
					break;
				}
				// Not computable yet: reduce from the right operand onward, then restore operator
				// and left operand and reduce again.
				vector.insertElementAt(second, 0);
				reduceArithmetic(vector);
				vector.insertElementAt(first, 0);
				vector.insertElementAt(comp, 0);
				reduceArithmetic(vector);
				break;
			}
			default:
				break;
			}
			// When the operator slot holds ')', the popped tokens are restored so the enclosing
			// '(' case can see the closing bracket.
			if (first.getValue() == 15) {
				if (second != null)
					vector.insertElementAt(second, 0);
				vector.insertElementAt(first, 0);
				vector.insertElementAt(comp, 0);
				return;
			}
		}
	}

	// 逻辑计算：优先级【! &&(||) 比较(== < >...) 基本值】
	/**
	 * 计算逻辑公式:()最优先
	 */
	private static final void reduceLogic(Vector vector) {
		// Uses the same head-reduction scheme as reduceArithmetic on tokens where kind 5 is a
		// boolean, kind 2 a number and kind 0 a symbol; callers repeat it until one token remains.
		StatEffect first, second, comp;
		StatEffect value;
		while (vector.size() != 1) {
			comp = (StatEffect) popFirst(vector);
			if (comp.getKind() == 0) {
				if (comp.getValue() == 14) {
					// 求解子表达式
					reduceLogic(vector);
					first = (StatEffect) popFirst(vector);
					second = (StatEffect) popFirst(vector);
					// The parentheses are dropped once the reduced sub-expression is followed by a
					// ')' symbol.
					if ((second.getKind() == 0)
							&& (second.getValue() == 15)) {
						// 将后面的值还原
						vector.insertElementAt(first, 0);
						return;
					}
					// 恢复顺序
					vector.insertElementAt(second, 0);
					vector.insertElementAt(first, 0);
					// 还原成表达式
					vector.insertElementAt(comp, 0);
					continue;
				}
				if (comp.getValue() == 11) { // !
					first = (StatEffect) popFirst(vector);
					// ! negates a boolean directly; otherwise the tail is reduced first and ! is
					// retried.
					if (first.getKind() == 5) {
						boolean val = first.asBoolean();
						value = new StatEffect(!val);
						vector.insertElementAt(value, 0);
						return;
					}
					vector.insertElementAt(first, 0);
					reduceLogic(vector);
					vector.insertElementAt(comp, 0);
					continue;
				}
			} else {
				// A leading number starts a comparison: [3, <, 5] becomes [true]. Operator values
				// 5, 6, 8, 9, 10 and 16 test >, <, >=, <=, != and ==; any other value yields
				// false.
				if (comp.getKind() == 2) {
					// 数值比较
					int comp1 = comp.getValue();
					first = (StatEffect) popFirst(vector);
					// The right side is already a single number, because evalExpression collapses
					// both sides of every comparison before this runs.
					int comp2 = ((StatEffect) popFirst(vector)).getValue();
					boolean result = false;
					switch (first.getValue()) {
					case 5:
						result = comp1 > comp2;
						break;
					case 6:
						result = comp1 < comp2;
						break;
					case 8:
						result = comp1 >= comp2;
						break;
					case 9:
						result = comp1 <= comp2;
						break;
					case 10:
						result = comp1 != comp2;
						break;
					case 16:
						result = comp1 == comp2;
						break;
					default:
						break;
					}
					value = new StatEffect(result);
					vector.insertElementAt(value, 0);
					return;
				}
				if (comp.getKind() == 5) {
					first = (StatEffect) popFirst(vector);
					second = (StatEffect) popFirst(vector);
					switch (first.getValue()) {
					case 12: // &&
						// && computes as soon as its right side is a boolean, with no look-ahead.
						if (second.getKind() == 5) {
							boolean result = comp.asBoolean()
									&& second.asBoolean();
							value = new StatEffect(result);
							vector.insertElementAt(value, 0);
							return;
						}
						vector.insertElementAt(second, 0);
						reduceLogic(vector);
						vector.insertElementAt(first, 0);
						vector.insertElementAt(comp, 0);
						continue;
					case 13: { // ||
						boolean canCompute = false;
						// || waits when the next token is &&, so [false, ||, true, &&, false]
						// first reduces true && false to false, then false || false to false.
						if (second.getKind() == 5) {
							if (vector.size() == 0) // ()中的情况空
							{
								canCompute = true;
							} else {
								// 后面是&&以外的符号时才能计算
								StatEffect next = (StatEffect) popFirst(vector);
								if (next.getKind() == 0 && next.getValue() != 12) {
									canCompute = true;
								}
								vector.insertElementAt(next, 0);
							}
						}
						if (canCompute) {
							// 直接计算
							boolean result = comp.asBoolean()
									|| second.asBoolean();
							value = new StatEffect(result);
							vector.insertElementAt(value, 0);
							return;
						}
						vector.insertElementAt(second, 0);
						reduceLogic(vector);
						vector.insertElementAt(first, 0);
						vector.insertElementAt(comp, 0);
						continue;
					}
					// A ')' after a boolean restores the tokens for the enclosing '(' case.
					case 15:
						if (second != null)
							vector.insertElementAt(second, 0);
						vector.insertElementAt(first, 0);
						vector.insertElementAt(comp, 0);
						return;
					default:
						break;
					}
				}
			}
			// Any other head token ends the step without change.
			return;
		}
	}

	/**
	 * 计算第一个表达式
	 */
	private final Object evalArguments(ScriptNode cmd, EffectList list) {
		// Returns null when the node carries no expression list.
		Vector args = cmd.getActions();
		if (args.size() > 0) {
			return evalExpression(cmd, (ExpressionList) args.elementAt(0), list);
		}
		return null;
	}

	private final Object evalExpression(ScriptNode cmd, final ExpressionList expression, EffectList list) {
		try {
			// 先求出变量和函数调用的值
			Vector values = new Vector();
			Vector items = expression.getItems();
			for (int i = 0; i < items.size(); i++) {
				Object obj = null;
				StatEffect item = (StatEffect) items.elementAt(i);
				// Literal kinds 0, 2, 3 and 5 pass through; kinds 1 and 6 are read from locals or
				// globals; kind 4 calls the child node whose index is the item's value.
				switch (item.getKind()) {
				case 0:
				case 2:
				case 3:
				case 5:
					obj = item;
					break;
				case 1:
				case 6:
					obj = lookupValue(item, list, false);
					break;
				case 4:
					obj = callUserFunction(cmd.getChild(item.getValue()), list);
					break;
				default:
					break;
				}
				values.addElement(obj);
			}

			// 统计出现的值类型
			short flags = 0;
			for (int i = 0; i < values.size(); i++) {
				Object obj = values.elementAt(i);
				if (obj instanceof StatEffect) {
					switch (((StatEffect) obj).getKind()) {
					case 0:
						if (((StatEffect) obj).isLogical()) {
							flags |= 0x10;
						}
						break;
					case 2:
						flags |= 1;
						break;
					case 3:
						flags |= 2;
						break;
					case 5:
						flags |= 4;
						break;
					default:
						break;
					}
				} else if (obj instanceof NestedArray) {
					flags |= 8;
				} else {
					flags |= 0x20;
				}
			}

			// 确定表达式类型
			int type;
			// Numbers with only non-logical symbols, such as [2, +, 3], are numeric.
			if ((flags & 1) != 0 && (flags & 2) == 0 && (flags & 8) == 0 && (flags & 4) == 0
					&& (flags & 0x10) == 0 && (flags & 0x20) == 0) {
				type = 1;
			} else if ((flags & 2) != 0 && (flags & 0x10) == 0 && (flags & 0x20) == 0) {
				type = 2;
			} else if ((flags & 4) == 0 && (flags & 0x10) == 0 || (flags & 2) != 0 || (flags & 8) != 0
					|| (flags & 0x20) != 0) {
				if ((flags & 8) != 0 && (flags & 2) == 0 && (flags & 1) == 0 && (flags & 4) == 0
						&& (flags & 0x10) == 0 && (flags & 0x20) == 0) {
					type = 8;
				} else {
					if ((flags & 0x20) == 0 || (flags & 8) != 0 || (flags & 2) != 0 || (flags & 1) != 0
							|| (flags & 4) != 0 || (flags & 0x10) != 0) {
						throw new Exception("类型错误！");
					}
					type = 32;
				}
			} else {
				type = 4;
			}

			Object result = null;
			switch (type) {
			case 1: // 数字
				// Each reduceArithmetic call reduces one step, so this repeats until one number
				// remains.
				while (values.size() > 1) {
					reduceArithmetic(values);
				}
				result = popLast(values);
				break;
			case 2: // 字符串
				// Falls through so the single joined item becomes the result.
				concatStrings(values);
			case 32:
				result = popLast(values);
				break;
			case 4: { // 逻辑
				// Rewrites tokens into output with each comparison's arithmetic sides collapsed to
				// single numbers: [1, +, 2, <, 4] becomes [3, <, 4].
				Vector output = new Vector();
				Vector temp = new Vector();
				while (values.size() > 0) {
					StatEffect item = (StatEffect) popFirst(values);
					temp.removeAllElements();
					if (item.getKind() == 0 && item.isComparison()) {
						// 先计算比较符左侧的数字公式
						int depth = 0;
						// Walks back from the comparison until a logical symbol or an unmatched
						// '('; depth counts ')' so nested parentheses stay inside the operand.
						while (output.size() > 0) {
							StatEffect prev = (StatEffect) popLast(output);
							if (prev.getKind() == 0) {
								if (prev.getValue() == 15) {
									depth++;
								}
								if (prev.isLogical() || prev.getValue() == 14 && depth == 0) {
									output.addElement(prev);
									break;
								}
								if (prev.getValue() == 14) {
									depth--;
								}
							}
							temp.insertElementAt(prev, 0);
						}
						while (temp.size() > 1) {
							reduceArithmetic(temp);
						}
						if (temp.size() > 0) {
							output.addElement(popFirst(temp));
						}
					}
					output.addElement(item);
					temp.removeAllElements();
					if (item.getKind() == 0 && item.isComparison()) {
						// 再计算比较符右侧的数字公式
						int depth = 0;
						// Walks forward for the right operand until a logical symbol or an
						// unmatched ')', which is pushed back to be copied on the next round.
						while (values.size() > 0) {
							StatEffect next = (StatEffect) popFirst(values);
							if (next.getKind() == 0) {
								byte key = (byte) next.getValue();
								if (key == 14) {
									depth++;
								}
								if (next.isLogical() || key == 15 && depth == 0) {
									values.insertElementAt(next, 0);
									break;
								}
								if (key == 15) {
									depth--;
								}
							}
							temp.addElement(next);
						}
						while (temp.size() > 1) {
							reduceArithmetic(temp);
						}
						if (temp.size() > 0) {
							output.addElement(popFirst(temp));
						}
					}
				}
				// reduceLogic then folds comparisons and booleans into one value.
				while (output.size() > 1) {
					reduceLogic(output);
				}
				result = popLast(output);
				break;
			}
			case 8: // 数组
				result = popLast(values);
				break;
			default:
				break;
			}
			return result;
		} catch (Throwable t) {
			// Checked exceptions such as the type error leave without a throws clause;
			// runStatements catches them as Exception.
			throw sneakyThrow(t);
		}
	}

	private static final Object popFirst(Vector vector) {
		// Returns null on an empty Vector instead of throwing, which the reducers' second != null
		// checks depend on.
		if (vector.size() <= 0)
			return null;
		Object obj = vector.firstElement();
		if (vector.size() > 0)
			vector.removeElementAt(0);
		return obj;
	}

	public static final Object popLast(Vector vector) {
		if (vector.size() <= 0)
			return null;
		Object obj = vector.lastElement();
		if (vector.size() > 0)
			vector.removeElementAt(vector.size() - 1);
		return obj;
	}

	/**
	 * 查找函数
	 */
	private final SkillGroup findFunction(int code) {
		// Linear search; the first function with a matching group id wins.
		if (functions == null)
			return null;
		for (int i = 0; i < functions.size(); i++) {
			SkillGroup func = (SkillGroup) functions.elementAt(i);
			if (func.getGroupId() == code)
				return func;
		}
		return null;
	}

	/**
	 * 函数调用
	 */
	private final Object callUserFunction(ScriptNode code, EffectList list) {
		try {
			// 先保存其他表达式的运算结果，再进行循环调用
			Vector params = code.getActions();
			Vector values = new Vector();

			if (params.size() > 0) {
				Object obj;
				for (int i = 0; i < params.size(); i++) {
					// 运算
					obj = evalExpression(code, ((ExpressionList) params.elementAt(i)), list);
					if (obj != null)
						values.insertElementAt(obj, 0);
				}
			}

			SkillGroup func = findFunction(code.value);
			if (func != null) {
				// 本地函数
				EffectList newlist = new EffectList();
				if (values.size() > 0) {
					// popLast then adds a, b, c in call order; exactly getCategory values are
					// popped, popLast giving null for missing ones, and with no values no
					// parameters are added.
					for (int i = 0; i < func.getCategory(); i++) {
						newlist.add(popLast(values));
					}
				}
				// 运行语句
				return runStatements(newlist, func.getEntries(), 0);
			}
			// 外置函数
			for (int i = 0; i < handlerList.size(); i++) {
				// Handlers receive the still-reversed argument Vector and the function id.
				Handler handler = (Handler) handlerList.elementAt(i);
				if (handler.matches(code.value)) {
					return handler.handle(values, code.value);
				}
			}
			// An id matched by neither a function nor a handler is a checked exception, rethrown
			// unchecked.
			throw new Exception("找不到函数号:" + code.value);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// ============变量保存、查找
	private final Object lookupValue(final StatEffect arr, final EffectList list, final boolean createArray) {
		try {
			// Kind 6 reads the global list and any other kind the caller's locals, using the
			// item's value as index.
			int id = arr.getValue();
			Object val = null;
			if (arr.getKind() == 6) {
				// 全局变量
				val = variables.get(id);
			} else {
				val = list.get(id);
			}
			if (val != null) {
				// An Integer is the placeholder a scalar declaration stores, so reading a declared
				// but unassigned scalar throws.
				if (!createArray && val instanceof Integer)
					throw new Exception("没找到变量！");
			} else {
				// Nothing stored at the index gives null.
				return null;
			}
			return val;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	private final void assignValue(final ScriptNode node, final EffectList list) {
		// 确定查找数组的下标
		int[] indexes = null;
		// The node's data item names the target; its args hold index expressions for array access.
		StatEffect arr = node.getData();
		Vector ids = arr.getArgs();
		if (ids.size() > 0) {
			indexes = new int[ids.size()];
			for (int i = 0; i < indexes.length; i++) {
				StatEffect expr = (StatEffect) runStatements(list, ids, i);
				indexes[i] = expr.getValue();
			}
		}
		final NestedArray array;
		//检查变量类型
		EffectList vl = (arr.getKind() == 6 ? variables : list);
		// A declaration adds a NestedArray sized by the indexes, or an Integer 0 placeholder for a
		// scalar, to the chosen list.
		if (node.getType() == 2) {
			// 声明变量
			array = indexes != null ? new NestedArray(indexes) : null;
			if (array == null) {
				vl.add(new Integer(0));
			} else
				vl.add(array);
		}
		// A node with an expression also assigns, so a declaration with an initializer both adds
		// and sets.
		if (node.getActions().size() > 0) {
			int varIndex = arr.getValue();
			// A write may find a declared scalar's placeholder, which only a read refuses.
			Object val, target = lookupValue(arr, list, true);
			val = evalArguments(node, list);
			// A null result leaves the variable untouched.
			if (val != null) {
				if (target != null) {
					if (indexes != null) {
						((NestedArray) target).set(indexes, val);
					} else
						vl.set(varIndex, val);
				} else
					// 直接设置
					vl.set(varIndex, val);
			}
		}
	}

	// 不声明就抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to T lets any Throwable be thrown without a declaration; it never
		// returns, and the return type only lets callers write throw so no return is needed after
		// it.
		throw (T) thrown;
	}
}
