package pelvetro;

import java.util.Map;

public class classobj extends contentbase {

    public classdesc classdesc;

    public classobj() {
        super(contenttype.CLASS);
    }

    @Override
    public String toJson(String indent, Map<classdesc, Map<field, Object>> fielddata, Map<String, String> formatting, boolean primitiveObject) {
        return pelvetro.colored("valCol", pelvetro.quote(classdesc.name), formatting);
    }

    @Override
    public String toString() {
        return "[class " + pelvetro.hex(handle) + ": " + classdesc.name + "]";
    }

}
