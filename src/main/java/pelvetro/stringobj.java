package pelvetro;

import java.util.Map;

public class stringobj extends contentbase {

    public String value;

    public stringobj() {
        super(contenttype.STRING);
    }

    @Override
    public String toJson(String indent, Map<classdesc, Map<field, Object>> fielddata, Map<String, String> formatting, boolean primitiveObject) {
        return pelvetro.colored("valCol", pelvetro.quote(value), formatting);
    }

    @Override
    public String toString() {
        return "[String " + pelvetro.hex(handle) + ": \"" + value + "\"]";
    }

}
