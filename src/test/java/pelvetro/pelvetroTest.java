/*
 * Checks the pelvetro parser by writing Java serialization streams with ObjectOutputStream and
 * comparing the parsed content list against what was written. One test mixes custom writeObject
 * data, an Externalizable, a dynamic proxy, a long string, a reset, a repeated string and a failed
 * write in a single stream. The other checks a lone null and a class descriptor whose flags were
 * altered by hand.
 */
package pelvetro;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.jupiter.api.Test;

class pelvetroTest {

    /**
     * The custom writeObject appends an int and a string after the default fields, and these are
     * expected back as the class's annotations: block data 0, 0, 0, 9 followed by the string.
     */
    static class Annotated implements Serializable {
        int kept = 1;

        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            out.writeInt(9);
            out.writeObject("extra");
        }
    }

    /**
     * Under the default block-data protocol, the byte and the string written by writeExternal are
     * expected back as annotations of this class.
     */
    public static class Outside implements Externalizable {
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeByte(8);
            out.writeObject("inside");
        }

        public void readExternal(ObjectInput in) {
        }
    }

    /**
     * The handler implements Serializable so that the proxy built from it can be written.
     */
    static class Handler implements InvocationHandler, Serializable {
        public Object invoke(Object proxy, Method method, Object[] args) {
            return null;
        }
    }

    /**
     * The plain Object field cannot be serialized, so writing a Broken throws
     * NotSerializableException.
     */
    static class Broken implements Serializable {
        Object part = new Object();
    }

    /**
     * Closing the stream through try-with-resources flushes its buffer before the bytes are taken.
     */
    private static byte[] serialize(Object... objects) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            for (Object object : objects)
                out.writeObject(object);
        }
        return bytes.toByteArray();
    }

    @Test
    void readsAnnotationsProxiesLongStringsResetsAndExceptions() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(new Annotated());
        out.writeObject(new Outside());
        out.writeObject(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Runnable.class}, new Handler()));
        // The length of 70000 is above 65535, so the string goes out in the long-string form.
        out.writeObject("x".repeat(70000));
        out.reset();
        String again = "again";
        out.writeObject(again);
        out.writeObject(again);
        assertThrows(NotSerializableException.class, () -> out.writeObject(new Broken()));
        out.close();

        List<content> items = new pelvetro(bytes.toByteArray()).getContent();

        // Seven items: four objects, two writes of "again", and the exception record the stream
        // writes after the failed Broken write.
        assertEquals(7, items.size());
        instance annotated = (instance) items.get(0);
        List<content> annotation = annotated.annotations.get(annotated.classdesc);
        assertArrayEquals(new byte[]{0, 0, 0, 9}, ((blockdata) annotation.get(0)).data);
        assertEquals("extra", ((stringobj) annotation.get(1)).value);
        assertEquals(1, annotated.fielddata.get(annotated.classdesc).values().iterator().next());
        instance outside = (instance) items.get(1);
        annotation = outside.annotations.get(outside.classdesc);
        assertArrayEquals(new byte[]{8}, ((blockdata) annotation.get(0)).data);
        assertEquals("inside", ((stringobj) annotation.get(1)).value);
        assertEquals("proxy [java.lang.Runnable]", ((instance) items.get(2)).classdesc.name);
        assertEquals(70000, ((stringobj) items.get(3)).value.length());
        // handles start anew after the reset
        assertSame(items.get(4), items.get(5));
        assertTrue(items.get(6).isExceptionObject());
        assertEquals(NotSerializableException.class.getName(), ((instance) items.get(6)).classdesc.name);
    }

    @Test
    void readsATopLevelNullAndRejectsAClassBothSerializableAndExternalizable() throws Exception {
        // A written null comes back as a null element of the list.
        assertNull(new pelvetro(serialize((Object) null)).getContent().get(0));

        byte[] bytes = serialize(1);
        // magic, version, TC_OBJECT, TC_CLASSDESC, "java.lang.Integer", serialVersionUID, then the flags
        bytes[4 + 2 + 2 + 17 + 8] = classdesc.SC_SERIALIZABLE | classdesc.SC_EXTERNALIZABLE;
        // A descriptor flagged as both Serializable and Externalizable must make parsing throw.
        assertThrows(ValidityException.class, () -> new pelvetro(bytes).getContent());
    }
}
