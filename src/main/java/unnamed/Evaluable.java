package unnamed;

/**
 * Members used to size, reset and bind an object to a painter and camera.
 */
public interface Evaluable {
	public int getCount();

	public int getWidth();

	public int getHeight();

	/**
	 * 設定渲染目標
	 * 
	 * @param painter
	 */
	public void setTarget(final Painter painter);

	public boolean isReady();

	/**
	 * 重置框架
	 */
	public void reset();

	/**
	 * 設定框架監聽
	 * 
	 * @param camera
	 */
	public void setListener(final Camera camera);
}
