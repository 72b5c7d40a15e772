/*
 * Resource pack of binary entries that decode into animation frames, optionally wrapped in
 * movement controllers. fromBytes parses the id table and data blocks. Each read decodes one
 * entry, loading its image by index on first use and sharing a Menu per menu id through the cache.
 * releaseUnused empties the cache and drops every image except the one used by the main hero's
 * model, so the next read reloads what it needs.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import com.GameManager;

public final class SpriteSheet extends ResourcePack{
    /**角色的图片*/
    private Image[] images;
    /**角色图片的缓存菜单：角色菜单id；角色菜单*/
    private final Hashtable cache = new Hashtable();

    /**
     * Layout: entry count short, image count short, then an id short and a length short for each
     * entry, then the blocks in that order. With lengths 10 and 6, 16 data bytes follow the table.
     * Null input returns a sheet with no arrays; an IOException returns the arrays as filled so
     * far.
     */
    public static final SpriteSheet fromBytes(byte[] bytes) {
        SpriteSheet animation = new SpriteSheet();
        if (bytes != null) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
                int arrayLength = in.readShort();
                animation.images = new Image[in.readShort()];
                animation.ids = new int[arrayLength];
                int[] dataLength = new int[arrayLength];
                animation.dataBlocks = new byte[arrayLength][];
                for (int i = 0; i < arrayLength; i++) {
                    animation.ids[i] = (int)in.readShort();
                    dataLength[i] = in.readShort();
                }
                for (int i = 0; i < arrayLength; i++) {
                    animation.dataBlocks[i] = new byte[dataLength[i]];
                    in.read(animation.dataBlocks[i], 0, dataLength[i]);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return animation;
    }

    public final AnimationPlayer getFrame(int id) {
        return (AnimationPlayer) readEntry(id, false);
    }

    public final MoveController getAnimation(int id) {
        return (MoveController) readEntry(id, true);
    }

    /**
     * Entry layout read in this order: direction byte, menu id short, image id short, speed byte,
     * nine frame values, a flag followed by 8 data bytes when true, maxSpeed byte, then for
     * animations a slot byte and a following boolean. step(0) is applied before returning. An
     * IOException returns null to both public getters.
     */
    private final Object readEntry(int id, boolean isAnimation) {
        try {
            AnimationPlayer frame = new AnimationPlayer();
            DataInputStream in = openStream(id);
            frame.direction = in.readByte();
            short menuId = in.readShort();
            short imageId = in.readShort();
            // 检查图片是否已经加载
            if (images[imageId] == null) {
                // Image slots come from the image count in the header; an image loaded here stays
                // until releaseUnused clears it.
                images[imageId] = Utils.loadImage(Utils.buildPath((byte) 3, imageId + "", (byte) 0));
            }
            Image image = images[imageId];
            // 从缓存中取菜单，没有就创建并加入缓存
            String key = menuId + "";
            Menu menu = (Menu) cache.get(key);
            if (menu == null) {
                menu = new Menu(Utils.buildPath((byte) 3, menuId + "", (byte) 2), image);
                cache.put(key, menu);
            }
            frame.setMenu((Menu) cache.get(key));
            frame.setImage(image);
            frame.speed = in.readByte();
            frame.setFrameValue((byte) 0, in.readByte());
            frame.setFrameValue((byte) 1, in.readByte());
            frame.setFrameValue((byte) 2, in.readByte());
            frame.setFrameValue((byte) 3, in.readByte());
            frame.setFrameValue((byte) 4, in.readByte());
            frame.setFrameValue((byte) 5, in.readByte());
            frame.setFrameValue((byte) 6, in.readByte());
            frame.setFrameValue((byte) 7, in.readByte());
            frame.setFrameValue((byte) 8, in.readByte());
            if (in.readBoolean()) {
                byte[] data = new byte[8];
                data[0] = in.readByte();
                data[1] = in.readByte();
                data[2] = in.readByte();
                data[3] = in.readByte();
                data[4] = in.readByte();
                data[5] = in.readByte();
                data[6] = in.readByte();
                data[7] = in.readByte();
                frame.setFrameData(data);
            }
            frame.maxSpeed = in.readByte();
            frame.step((byte) 0);
            // Frame requests stop here, leaving the slot and following bytes unread.
            if (!isAnimation) {
                return frame;
            }
            MoveController animation = new MoveController();
            animation.slot = in.readByte();
            animation.setFollowing(in.readBoolean());
            animation.attach(frame);
            return animation;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 释放所有不用的图片
     */
    public final void releaseUnused() {
        // Cached menus are always dropped. An image survives only when the main hero exists and
        // its model's entry names that image index; otherwise every slot is cleared.
        cache.clear();
        int heroCharacterId = -1;
        if (GameManager.mainHero != null) {
            heroCharacterId = readImageIndex(GameManager.mainHero.getTemplate().modelId);
        }
        for (int i = 0; images != null && i < images.length; i++) {
            if (heroCharacterId == -1 || heroCharacterId != i) {
                images[i] = null;
            }
        }
    }

    /**
     * Skips the direction byte and menu id at the same offsets readEntry uses, returning the image
     * index or -1 on an IOException.
     */
    private final int readImageIndex(int id) {
        try {
            DataInputStream in = openStream(id);
            in.readByte();
            in.readShort();
            return (int)in.readShort();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
