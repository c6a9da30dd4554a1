/*
 * Common contract for content items: a type, a handle, validation that may throw, an
 * exception-object flag, and JSON rendering.
 */
package pelvetro;

import java.util.Map;

public interface content {

    public contenttype getType();

    public int getHandle();

    public void validate() throws ValidityException;

    public boolean isExceptionObject();

    public void setIsExceptionObject(boolean value);

    public String toJson(String indent, Map<classdesc, Map<field, Object>> fielddata, Map<String, String> formatting, boolean primitiveObject);

}
