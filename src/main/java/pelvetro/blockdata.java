package pelvetro;

import java.util.Arrays;
import java.util.Map;

/**
 * Bytes that a class's own writeObject or writeExternal wrote in block-data mode.
 */
public class blockdata extends contentbase {

    public byte[] data;

    public blockdata(byte[] data) {
        super(contenttype.BLOCKDATA);
        this.data = data;
    }

    @Override
    public String toJson(String indent, Map<classdesc, Map<field, Object>> fielddata, Map<String, String> formatting, boolean primitiveObject) {
        return pelvetro.colored("valCol", Arrays.toString(data), formatting);
    }

    @Override
    public String toString() {
        return "[blockdata: " + data.length + " bytes]";
    }

}
