package io;

import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * Reads a zlib (deflate) stream; read() fails on anything else.
 */
public class InflaterInStream extends InflaterInputStream implements IZipReader {
    
    public InflaterInStream(InputStream in) {
        super(in);
    }
}
