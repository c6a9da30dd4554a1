package io;

import java.io.IOException;
import java.io.InputStream;
import java.util.NoSuchElementException;
import java.util.zip.ZipInputStream;

/**
 * Reads the first entry of a ZIP archive.
 */
public class ZipInStream extends ZipInputStream implements IZipReader {
    
    /**
     * @throws NoSuchElementException if the stream holds no entry
     */
    public ZipInStream(InputStream in) throws IOException {
        super(in);
        if (getNextEntry() == null)
            throw new NoSuchElementException("no ZIP entry");
    }
}
