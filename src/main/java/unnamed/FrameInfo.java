/*
 * Plain data holder for one animation frame: kind, id, origin, extent and raw bytes.
 */
package unnamed;

/**
 * 帧图片信息类
 */
public final class FrameInfo {
    public byte kind;
    /**
     * 当前帧ID
     */
    public short frameId;
    public short originX;
    public short originY;
    /**
     * 帧动画大小
     */
    public short extent;
    public byte[][] frameData;
}
