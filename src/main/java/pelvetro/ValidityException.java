package pelvetro;

/**
 * A class description read from the stream breaks the rules of the serialization protocol.
 */
public class ValidityException extends Exception {

    private static final long serialVersionUID = 1L;

    public ValidityException(String message) {
        super(message);
    }

}
