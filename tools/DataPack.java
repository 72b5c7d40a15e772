import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Builds the game's binary resources from their text sources (not part of the game).
 *
 * Usage: java tools/DataPack.java SOURCE_DIR OUTPUT_DIR
 *
 * SOURCE_DIR/X.txt becomes OUTPUT_DIR/X. A folder whose name has an extension, X.bin/, becomes a
 * pack X.bin in ResourcePack's layout (short count, the values of _.txt if present, then short
 * id and short length per block, then the blocks) from its files ID.txt.
 *
 * A source is a list of typed values: b byte, s short, i int, z boolean (0/1), u a UTF string
 * (the rest of the line, \n a line break). "{" starts a block written after its short length,
 * "}" ends it. "#" starts a comment.
 *
 * SOURCE_DIR/images.txt lists "path width height": a blank image of one flat colour; a path
 * ending in .mid gets a silent MIDI file instead.
 */
public class DataPack {
    public static void main(String[] args) throws IOException {
        File src = new File(args[0]);
        File out = new File(args[1]);
        // Both arguments are required; with fewer, an ArrayIndexOutOfBoundsException is thrown.
        build(src, src, out);
    }

    private static void build(File root, File dir, File out) throws IOException {
        File[] files = dir.listFiles();
        // listFiles gives no fixed order, so sorting keeps the output the same from one build to
        // the next.
        Arrays.sort(files);
        for (File f : files) {
            // Forward slashes make the images.txt match and the output paths work the same on
            // every platform.
            String rel = root.toPath().relativize(f.toPath()).toString().replace('\\', '/');
            if (f.isDirectory()) {
                // A folder with a dot in its name becomes one pack file and is not walked into.
                if (f.getName().contains(".")) {
                    write(new File(out, rel), pack(f));
                } else {
                    build(root, f, out);
                }
            } else if (rel.equals("images.txt")) {
                images(f, out);
            } else if (rel.endsWith(".txt")) {
                // Files that do not end in .txt are skipped.
                write(new File(out, rel.substring(0, rel.length() - 4)), values(f));
            }
        }
    }

    private static byte[] pack(File dir) throws IOException {
        List<Integer> ids = new ArrayList<>();
        List<byte[]> blocks = new ArrayList<>();
        byte[] head = new byte[0];
        File[] files = dir.listFiles();
        // Names are sorted as strings, so 10.txt comes before 2.txt, and the blocks keep that
        // order.
        Arrays.sort(files);
        for (File f : files) {
            String name = f.getName().replace(".txt", "");
            if (name.equals("_")) {
                head = values(f);
            } else {
                // A name that is not a number throws NumberFormatException. Ids over 65535 lose
                // their high bits when written as a short.
                ids.add(Integer.parseInt(name));
                blocks.add(values(f));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        // Example: blocks 3 (3 bytes) and 5 (4 bytes) with no _.txt give 00 02, 00 03 00 03, 00 05
        // 00 04, then the 7 bytes.
        o.writeShort(ids.size());
        o.write(head);
        for (int i = 0; i < ids.size(); i++) {
            o.writeShort(ids.get(i));
            // The lengths are shorts, so a block over 65535 bytes gets a wrong length.
            o.writeShort(blocks.get(i).length);
        }
        for (byte[] block : blocks) {
            o.write(block);
        }
        return bytes.toByteArray();
    }

    private static byte[] values(File f) throws IOException {
        // The top buffer is the innermost open block; the bottom one is the file's output.
        Deque<ByteArrayOutputStream> open = new ArrayDeque<>();
        open.push(new ByteArrayOutputStream());
        int lineNo = 0;
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            lineNo++;
            String rest = line.trim();
            // A line can hold several values. "#" starts a comment only where a type letter is
            // expected.
            while (!rest.isEmpty() && !rest.startsWith("#")) {
                // A type is always one character, so "s5" reads as type s with value 5.
                String type = rest.substring(0, 1);
                rest = rest.substring(1).trim();
                DataOutputStream o = new DataOutputStream(open.peek());
                if (type.equals("u")) {
                    // u takes the rest of the line, so it must come last. A written "\n" becomes a
                    // line break.
                    o.writeUTF(rest.replace("\\n", "\n"));
                    break;
                } else if (type.equals("{")) {
                    open.push(new ByteArrayOutputStream());
                    continue;
                } else if (type.equals("}")) {
                    // A "}" with no block open pops the bottom buffer, and the write that follows
                    // fails.
                    byte[] block = open.pop().toByteArray();
                    DataOutputStream outer = new DataOutputStream(open.peek());
                    // Example: "{ s 1 b 2 }" writes 00 03 00 01 02.
                    outer.writeShort(block.length);
                    outer.write(block);
                    continue;
                }
                int end = rest.indexOf(' ');
                String value = end < 0 ? rest : rest.substring(0, end);
                rest = end < 0 ? "" : rest.substring(end).trim();
                try {
                    // decode accepts 0x, # and a sign, and a leading 0 means octal, so "010" is 8.
                    // The casts keep the low bits, so b 256 writes 0.
                    long v = Long.decode(value);
                    switch (type) {
                        case "b": o.writeByte((int) v); break;
                        case "s": o.writeShort((int) v); break;
                        case "i": o.writeInt((int) v); break;
                        case "z": o.writeBoolean(v != 0); break;
                        default: throw new IOException("unknown type " + type);
                    }
                } catch (NumberFormatException e) {
                    throw new IOException(f + ":" + lineNo + ": bad value " + value);
                }
            }
        }
        // This is reached when there are more "{" than "}".
        if (open.size() != 1) {
            throw new IOException(f + ": unclosed block");
        }
        return open.pop().toByteArray();
    }

    private static void images(File list, File out) throws IOException {
        for (String line : Files.readAllLines(list.toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split("\\s+");
            // Blank lines split to a single empty string and are skipped.
            if (parts[0].isEmpty() || parts[0].startsWith("#")) {
                continue;
            }
            File target = new File(out, parts[0]);
            // The parent folders are made here, before either kind of file is written.
            target.getParentFile().mkdirs();
            if (parts[0].endsWith(".mid")) {
                // header chunk: format 0, one track, 96 ticks; the track holds only its end
                write(target, new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
                        'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, (byte) 0xff, 0x2f, 0});
                continue;
            }
            // A line without a width or a height throws ArrayIndexOutOfBoundsException.
            BufferedImage image = new BufferedImage(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), BufferedImage.TYPE_INT_RGB);
            // The hue comes from the path's hash, so a given path gets the same colour in every
            // build.
            int rgb = Color.HSBtoRGB((parts[0].hashCode() & 255) / 255f, 0.4f, 0.6f);
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ImageIO.write(image, "png", target);
        }
    }

    private static void write(File target, byte[] data) throws IOException {
        target.getParentFile().mkdirs();
        Files.write(target.toPath(), data);
    }
}
