// Stand-in for Forge: strings and NBT in a ByteBuf.
package cpw.mods.fml.common.network;

import java.nio.charset.Charset;

import io.netty.buffer.ByteBuf;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;

public class ByteBufUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Forge's writeVarInt and readVarInt also take a maximum byte count and reject longer values;
     * this stub has no such limit.
     */
    public static void writeVarInt(ByteBuf to, int value) {
        while ((value & -128) != 0) {
            to.writeByte(value & 127 | 128);
            value >>>= 7;
        }
        to.writeByte(value);
    }

    public static int readVarInt(ByteBuf from) {
        int value = 0, shift = 0;
        byte b;
        do {
            b = from.readByte();
            value |= (b & 127) << shift;
            shift += 7;
        } while ((b & 128) != 0);
        return value;
    }

    public static void writeUTF8String(ByteBuf to, String string) {
        byte[] bytes = string.getBytes(UTF8);
        writeVarInt(to, bytes.length);
        to.writeBytes(bytes);
    }

    public static String readUTF8String(ByteBuf from) {
        byte[] bytes = new byte[readVarInt(from)];
        from.readBytes(bytes);
        return new String(bytes, UTF8);
    }

    /**
     * Writes a presence flag and then a compact format that only this stub uses, not the standard
     * NBT stream that Forge writes, so only this stub's readTag can read it back.
     */
    public static void writeTag(ByteBuf to, NBTTagCompound tag) {
        to.writeBoolean(tag != null);
        if (tag != null) writeCompound(to, tag);
    }

    public static NBTTagCompound readTag(ByteBuf from) {
        return from.readBoolean() ? readCompound(from) : null;
    }

    private static void writeCompound(ByteBuf to, NBTTagCompound tag) {
        writeVarInt(to, tag.func_150296_c().size());
        for (String key : tag.func_150296_c()) {
            byte type = tag.func_150299_b(key);
            to.writeByte(type);
            writeUTF8String(to, key);
            switch (type) {
                case 1: to.writeByte(tag.func_74771_c(key)); break;
                case 2: to.writeShort(tag.func_74765_d(key)); break;
                case 3: to.writeInt(tag.func_74762_e(key)); break;
                case 4: to.writeLong(tag.func_74763_f(key)); break;
                case 5: to.writeFloat(tag.func_74760_g(key)); break;
                case 6: to.writeDouble(tag.func_74769_h(key)); break;
                case 7: { byte[] b = tag.func_74770_j(key); writeVarInt(to, b.length); to.writeBytes(b); break; }
                case 8: writeUTF8String(to, tag.func_74779_i(key)); break;
                // Lists here hold only strings or compounds, while Forge carries lists of every
                // tag type.
                case 9: {
                    NBTTagList list = (NBTTagList) tag.func_74781_a(key);
                    to.writeByte(list.func_150303_d());
                    writeVarInt(to, list.func_74745_c());
                    for (int i = 0; i < list.func_74745_c(); i++) {
                        if (list.func_150303_d() == 8) writeUTF8String(to, list.func_150307_f(i));
                        else writeCompound(to, list.func_150305_b(i));
                    }
                    break;
                }
                case 10: writeCompound(to, tag.func_74775_l(key)); break;
                case 11: { int[] a = tag.func_74759_k(key); writeVarInt(to, a.length); for (int v : a) to.writeInt(v); break; }
                default: throw new IllegalArgumentException("NBT type " + type);
            }
        }
    }

    private static NBTTagCompound readCompound(ByteBuf from) {
        NBTTagCompound tag = new NBTTagCompound();
        for (int n = readVarInt(from); n > 0; n--) {
            byte type = from.readByte();
            String key = readUTF8String(from);
            switch (type) {
                case 1: tag.func_74774_a(key, from.readByte()); break;
                case 2: tag.func_74777_a(key, from.readShort()); break;
                case 3: tag.func_74768_a(key, from.readInt()); break;
                case 4: tag.func_74772_a(key, from.readLong()); break;
                case 5: tag.func_74776_a(key, from.readFloat()); break;
                case 6: tag.func_74780_a(key, from.readDouble()); break;
                case 7: { byte[] b = new byte[readVarInt(from)]; from.readBytes(b); tag.func_74773_a(key, b); break; }
                case 8: tag.func_74778_a(key, readUTF8String(from)); break;
                case 9: {
                    byte elementType = from.readByte();
                    NBTTagList list = new NBTTagList();
                    for (int i = readVarInt(from); i > 0; i--) {
                        if (elementType == 8) list.func_74742_a(new NBTTagString(readUTF8String(from)));
                        else list.func_74742_a(readCompound(from));
                    }
                    tag.func_74782_a(key, list);
                    break;
                }
                case 10: tag.func_74782_a(key, readCompound(from)); break;
                case 11: { int[] a = new int[readVarInt(from)]; for (int i = 0; i < a.length; i++) a[i] = from.readInt(); tag.func_74783_a(key, a); break; }
                default: throw new IllegalArgumentException("NBT type " + type);
            }
        }
        return tag;
    }
}
