package pelvetro;

import java.util.Map;

public class arrayobj extends contentbase {

    public classdesc classdesc;
    public Object[] values;

    public arrayobj() {
        super(contenttype.ARRAY);
    }

    @Override
    public String toJson(String indent, Map<classdesc, Map<field, Object>> fielddata, Map<String, String> formatting, boolean primitiveObject) {
        return renderOnce(classdesc.name, formatting, () -> {
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < values.length; i++)
                sb.append(i > 0 ? ", " : "").append(pelvetro.value(values[i], indent, formatting));
            return sb.append(']').toString();
        });
    }

    @Override
    public String toString() {
        return "[array " + pelvetro.hex(handle) + ": " + classdesc.name + ", " + values.length + " items]";
    }

}
