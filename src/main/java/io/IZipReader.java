package io;

import java.io.IOException;

/**
 * Byte by byte reader of packed data.
 */
public interface IZipReader {
    
    /**
     * @return the next unpacked byte, or a negative value at the end
     */
    public int read() throws IOException;
    
    public void close() throws IOException;
}
