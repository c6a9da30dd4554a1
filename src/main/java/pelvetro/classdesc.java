package pelvetro;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class classdesc extends contentbase {

    public static final byte SC_WRITE_METHOD = 0x01, SC_SERIALIZABLE = 0x02, SC_EXTERNALIZABLE = 0x04,
            SC_BLOCK_DATA = 0x08, SC_ENUM = 0x10;

    // written as their bare value inside another object or array
    private static final Set<String> PRIMITIVE_OBJECTS = Set.of("java.lang.Integer", "java.lang.Long", "java.lang.Short",
            "java.lang.Byte", "java.lang.Float", "java.lang.Double", "java.lang.Boolean", "java.lang.Character");

    public String name;
    public long serialVersionUID;
    public byte flags;
    public List<field> fields = new ArrayList<>();
    public List<content> annotations = new ArrayList<>(); // for classAnnotation
    public classdesc superclass;

    public classdesc() {
        super(contenttype.CLASSDESC);
    }

    public boolean hasFlag(byte flag) {
        return (flags & flag) != 0;
    }

    // this class and its serializable superclasses, the topmost first
    public List<classdesc> hierarchy() {
        LinkedList<classdesc> result = new LinkedList<>();
        for (classdesc cd = this; cd != null; cd = cd.superclass)
            result.addFirst(cd);
        return result;
    }

    @Override
    public void validate() throws ValidityException {
        if (name == null || name.isEmpty())
            throw new ValidityException("class description " + pelvetro.hex(handle) + " has no name");
        if (hasFlag(SC_SERIALIZABLE) && hasFlag(SC_EXTERNALIZABLE))
            throw new ValidityException(name + " is both serializable and externalizable");
        if (hasFlag(SC_ENUM) && !fields.isEmpty())
            throw new ValidityException("enum " + name + " has fields");
        for (field f : fields)
            if ("BCDFIJSZL[".indexOf(f.type) < 0)
                throw new ValidityException(name + "." + f.name + " has the unknown type code " + f.type);
    }

    /**
     * Writes the instance whose field values fielddata holds.
     */
    @Override
    public String toJson(String indent, Map<classdesc, Map<field, Object>> fielddata, Map<String, String> formatting, boolean primitiveObject) {
        // a class description on its own is written as its name
        if (fielddata == null)
            return pelvetro.colored("valCol", pelvetro.quote(name), formatting);
        if (primitiveObject && PRIMITIVE_OBJECTS.contains(name))
            return pelvetro.value(fielddata.get(this).get(fields.get(0)), indent, formatting);

        String inner = indent + formatting.get("indent"), lineBreak = formatting.get("lineBreak");
        StringBuilder sb = new StringBuilder("{").append(lineBreak);
        sb.append(pelvetro.line(inner, pelvetro.key("class", formatting) + pelvetro.colored("classCol", pelvetro.quote(name), formatting), formatting));
        for (classdesc cd : hierarchy()) {
            Map<field, Object> values = fielddata.get(cd);
            if (values != null)
                for (field f : cd.fields)
                    sb.append(',').append(lineBreak).append(pelvetro.line(inner, pelvetro.key(f.name, formatting) + pelvetro.value(values.get(f), inner, formatting), formatting));
        }
        return sb.append(lineBreak).append(pelvetro.line(indent, "}", formatting)).toString();
    }

    @Override
    public String toString() {
        return "[classdesc " + pelvetro.hex(handle) + ": " + name + ", " + fields.size() + " fields]";
    }

}
