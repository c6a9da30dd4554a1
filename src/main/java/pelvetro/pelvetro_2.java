package pelvetro;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a stream written by ObjectOutputStream, as the Java Object Serialization Stream Protocol
 * describes it, into the content classes of this package. Each item read is written to System.out.
 */
public class pelvetro_2 {

    private static final short STREAM_MAGIC = (short) 0xaced, STREAM_VERSION = 5;
    private static final byte TC_NULL = 0x70, TC_REFERENCE = 0x71, TC_CLASSDESC = 0x72, TC_OBJECT = 0x73,
            TC_STRING = 0x74, TC_ARRAY = 0x75, TC_CLASS = 0x76, TC_BLOCKDATA = 0x77, TC_ENDBLOCKDATA = 0x78,
            TC_RESET = 0x79, TC_BLOCKDATALONG = 0x7A, TC_EXCEPTION = 0x7B, TC_LONGSTRING = 0x7C,
            TC_PROXYCLASSDESC = 0x7D, TC_ENUM = 0x7E;
    private static final int baseWireHandle = 0x7E0000;

    // the writer failed and wrote the exception in place of the rest of the top-level object
    private static class aborted extends IOException {
        private static final long serialVersionUID = 1L;
        final content thrown;

        aborted(content thrown) {
            this.thrown = thrown;
        }
    }

    private final byte[] data;
    private ByteBuffer in;
    private final List<content> handles = new ArrayList<>();

    public pelvetro_2(byte[] data) {
        this.data = data;
    }

    /**
     * @return the top-level items in stream order, null for a top-level null
     */
    public List<content> getContent() throws IOException, ValidityException {
        in = ByteBuffer.wrap(data);
        handles.clear();
        if (in.getShort() != STREAM_MAGIC || in.getShort() != STREAM_VERSION)
            throw new StreamCorruptedException("not a serialization stream");
        List<content> contents = new ArrayList<>();
        while (in.hasRemaining()) {
            try {
                readItem(contents);
            } catch (aborted e) {
                contents.add(e.thrown);
            }
        }
        return contents;
    }

    // one item of the contents: an object or block data; a reset adds none
    private void readItem(List<content> contents) throws IOException, ValidityException {
        if (in.get(in.position()) == TC_RESET) {
            in.get();
            handles.clear();
        } else
            contents.add(readContent());
    }

    private int newHandle(content c) {
        handles.add(c);
        return baseWireHandle + handles.size() - 1;
    }

    private content readContent() throws IOException, ValidityException {
        byte tc = in.get();
        contentbase c;
        switch (tc) {
            case TC_NULL:
                return null;
            case TC_REFERENCE:
                int handle = in.getInt() - baseWireHandle;
                if (handle < 0 || handle >= handles.size())
                    throw new StreamCorruptedException("unknown handle " + pelvetro.hex(handle + baseWireHandle));
                return handles.get(handle);
            case TC_CLASSDESC:
            case TC_PROXYCLASSDESC:
                c = readClassDesc(tc);
                break;
            case TC_OBJECT:
                c = readObject();
                break;
            case TC_STRING:
            case TC_LONGSTRING:
                stringobj s = new stringobj();
                s.handle = newHandle(s);
                s.value = readUtf(tc == TC_STRING ? in.getShort() & 0xFFFF : in.getLong());
                c = s;
                break;
            case TC_ARRAY:
                c = readArray();
                break;
            case TC_CLASS:
                classobj co = new classobj();
                co.classdesc = (classdesc) readContent();
                co.handle = newHandle(co);
                c = co;
                break;
            case TC_ENUM:
                classdesc cd = (classdesc) readContent();
                int enumHandle = newHandle(null);
                c = new enumobj(enumHandle, cd, (stringobj) readContent());
                handles.set(enumHandle - baseWireHandle, c);
                break;
            case TC_BLOCKDATA:
            case TC_BLOCKDATALONG:
                c = new blockdata(readBytes(tc == TC_BLOCKDATA ? in.get() & 0xFF : in.getInt()));
                break;
            case TC_EXCEPTION:
                handles.clear();
                content thrown = readContent();
                thrown.setIsExceptionObject(true);
                handles.clear();
                throw new aborted(thrown);
            default:
                throw new StreamCorruptedException("unknown type code " + pelvetro.hex(tc & 0xFF) + " at " + (in.position() - 1));
        }
        System.out.println(c);
        return c;
    }

    private classdesc readClassDesc(byte tc) throws IOException, ValidityException {
        classdesc cd = new classdesc();
        if (tc == TC_CLASSDESC) {
            cd.name = readUtf(in.getShort() & 0xFFFF);
            cd.serialVersionUID = in.getLong();
            cd.handle = newHandle(cd);
            cd.flags = in.get();
            for (int i = in.getShort(); i > 0; i--) {
                char type = (char) in.get();
                String name = readUtf(in.getShort() & 0xFFFF);
                cd.fields.add(new field(type, name, type == 'L' || type == '[' ? (stringobj) readContent() : null));
            }
        } else {
            // a proxy class is named by its interfaces
            cd.handle = newHandle(cd);
            List<String> interfaces = new ArrayList<>();
            for (int i = in.getInt(); i > 0; i--)
                interfaces.add(readUtf(in.getShort() & 0xFFFF));
            cd.name = "proxy " + interfaces;
            cd.flags = classdesc.SC_SERIALIZABLE;
        }
        cd.validate();
        readAnnotation(cd.annotations);
        cd.superclass = (classdesc) readContent();
        return cd;
    }

    // block data and objects up to TC_ENDBLOCKDATA
    private void readAnnotation(List<content> annotation) throws IOException, ValidityException {
        while (in.get(in.position()) != TC_ENDBLOCKDATA)
            readItem(annotation);
        in.get();
    }

    private instance readObject() throws IOException, ValidityException {
        instance obj = new instance();
        obj.classdesc = (classdesc) readContent();
        obj.handle = newHandle(obj);
        if (obj.classdesc.hasFlag(classdesc.SC_EXTERNALIZABLE)) {
            if (!obj.classdesc.hasFlag(classdesc.SC_BLOCK_DATA))
                throw new StreamCorruptedException(obj.classdesc.name + ": externalizable data not in block-data mode");
            readObjectAnnotation(obj, obj.classdesc);
            return obj;
        }
        for (classdesc cd : obj.classdesc.hierarchy()) {
            Map<field, Object> values = new LinkedHashMap<>();
            for (field f : cd.fields)
                values.put(f, readValue(f.type));
            obj.fielddata.put(cd, values);
            if (cd.hasFlag(classdesc.SC_WRITE_METHOD))
                readObjectAnnotation(obj, cd);
        }
        return obj;
    }

    private void readObjectAnnotation(instance obj, classdesc cd) throws IOException, ValidityException {
        if (obj.annotations == null)
            obj.annotations = new HashMap<>();
        List<content> annotation = new ArrayList<>();
        obj.annotations.put(cd, annotation);
        readAnnotation(annotation);
    }

    private arrayobj readArray() throws IOException, ValidityException {
        arrayobj array = new arrayobj();
        array.classdesc = (classdesc) readContent();
        array.handle = newHandle(array);
        int size = in.getInt();
        // each element takes a byte at least
        if (size < 0 || size > in.remaining())
            throw new StreamCorruptedException("array of " + size + " elements at " + in.position());
        array.values = new Object[size];
        for (int i = 0; i < size; i++)
            array.values[i] = readValue(array.classdesc.name.charAt(1));
        return array;
    }

    private Object readValue(char type) throws IOException, ValidityException {
        switch (type) {
            case 'B': return in.get();
            case 'C': return in.getChar();
            case 'D': return in.getDouble();
            case 'F': return in.getFloat();
            case 'I': return in.getInt();
            case 'J': return in.getLong();
            case 'S': return in.getShort();
            case 'Z': return in.get() != 0;
            default: return readContent();
        }
    }

    private byte[] readBytes(int length) throws StreamCorruptedException {
        if (length < 0 || length > in.remaining())
            throw new StreamCorruptedException(length + " bytes of block data at " + in.position());
        byte[] bytes = new byte[length];
        in.get(bytes);
        return bytes;
    }

    // modified UTF-8 of the given length in bytes
    private String readUtf(long length) {
        StringBuilder sb = new StringBuilder();
        for (long i = 0; i < length; i++) {
            int b = in.get() & 0xFF;
            if (b >= 0xE0) {
                sb.append((char) (((b & 0x0F) << 12) | ((in.get() & 0x3F) << 6) | (in.get() & 0x3F)));
                i += 2;
            } else if (b >= 0xC0) {
                sb.append((char) (((b & 0x1F) << 6) | (in.get() & 0x3F)));
                i++;
            } else
                sb.append((char) b);
        }
        return sb.toString();
    }

}
