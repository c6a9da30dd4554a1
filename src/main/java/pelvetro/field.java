package pelvetro;

public class field {

    public char type; // B C D F I J S Z, or L and [ for an object
    public String name;
    public stringobj classname; // the field's type signature, for an object field only

    public field(char type, String name, stringobj classname) {
        this.type = type;
        this.name = name;
        this.classname = classname;
    }

}
