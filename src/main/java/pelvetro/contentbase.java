package pelvetro;

/**
 * The common part of the items read from the stream: handle, type and the exception-object flag.
 */
public abstract class contentbase implements content {

    protected int handle;
    protected contenttype type;
    protected boolean isExceptionObject;
    // set while the toJson walk is inside this object, so a reference back to it ends the walk
    protected boolean rendering;

    public contentbase(contenttype type) {
        this.type = type;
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
