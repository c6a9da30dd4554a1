package pelvetro;

import java.util.Map;
import java.util.function.Supplier;

/**
 * The common part of the items read from the stream: handle, type and the exception-object flag.
 */
public abstract class contentbase implements content {

    protected int handle;
    protected contenttype type;
    protected boolean isExceptionObject;
    // set while the toJson walk is inside this object
    private boolean rendering;

    public contentbase(contenttype type) {
        this.type = type;
    }

    /**
     * The rendering that body gives, unless this object is already being written: a reference back
     * to it is then written as a string naming its class and handle, so a cycle ends.
     */
    protected String renderOnce(String classname, Map<String, String> formatting, Supplier<String> body) {
        if (rendering)
            return pelvetro.colored("valCol", pelvetro.quote(classname + " _h" + pelvetro.hex(handle)), formatting);
        rendering = true;
        try {
            return body.get();
        } finally {
            rendering = false;
        }
    }

    @Override
    public contenttype getType() {
        return type;
    }

    @Override
    public int getHandle() {
        return handle;
    }

    @Override
    public void validate() throws ValidityException {
    }

    @Override
    public boolean isExceptionObject() {
        return isExceptionObject;
    }

    @Override
    public void setIsExceptionObject(boolean value) {
        isExceptionObject = value;
    }

}
