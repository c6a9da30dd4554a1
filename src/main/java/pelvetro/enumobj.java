/*
 * Represents an enum entry as a class description plus a string object; both JSON and toString
 * output come from that string's value.
 */
package pelvetro;

import java.util.Map;

public class enumobj extends contentbase {

    public classdesc classdesc;
    public stringobj value;

    public enumobj(int handle, classdesc cd, stringobj so) {
        super(contenttype.ENUM);
        this.handle = handle;
        classdesc = cd;
        value = so;
    }

    @Override
    public String toJson(String indent, Map<classdesc, Map<field, Object>> fielddata, Map<String, String> formatting, boolean primitiveObject) {
        // All parameters are ignored, and the text is returned without added quotes.
        return value.value;
    }

    @Override
    public String toString() {
        return "[enum " + pelvetro.hex(handle) + ": " + value.value + "]";
    }

}
