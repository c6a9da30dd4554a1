package pelvetro;

public enum contenttype {
    INSTANCE, CLASSDESC, ARRAY, STRING, ENUM, CLASS, BLOCKDATA
}
