package pelvetro;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class instance extends contentbase {

    // content classes can look up class and field data here
    public Map<classdesc, Map<field, Object>> fielddata = new HashMap<>();

    public classdesc classdesc;
    public Map<classdesc, List<content>> annotations; // for objectAnnotation

    public instance() {
        super(contenttype.INSTANCE);
    }

    @Override
    public String toJson(String indent, Map<classdesc, Map<field, Object>> fielddata, Map<String, String> formatting, boolean primitiveObject) {
        // The fielddata argument is ignored and this object's own map is passed instead, so the
        // class description renders this instance's values.
        return renderOnce(classdesc.name, formatting, () -> classdesc.toJson(indent, this.fielddata, formatting, primitiveObject));
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // This names the class and shows this handle and the class description's handle, both
        // formatted by pelvetro.hex.
        sb.append(classdesc.name).append(' ').append("_h").append(pelvetro.hex(handle)).append(" = r_")
                .append(pelvetro.hex(classdesc.handle)).append(";  ");
        return sb.toString();
    }

}
