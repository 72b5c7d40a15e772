/*
 * Builds the FunctionInfo for a given type id and request.
 */
package unnamed;

/**
 * 根据类型ID和请求创建对应的对象
 */
public interface ScreenFactory {

	public abstract FunctionInfo createScreen(int id, Request request);
	
}
