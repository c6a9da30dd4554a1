import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import io.FileWorker;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileWorkerTest {

    private static final byte[] DATA = "packed bytes".getBytes(StandardCharsets.US_ASCII);

    @Test
    void unpacksAZipArchiveAndAZlibStream(@TempDir Path dir) throws Exception {
        Path zip = dir.resolve("data.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip.toFile()))) {
            out.putNextEntry(new ZipEntry("data"));
            out.write(DATA);
        }
        Path zlib = dir.resolve("data.zlib");
        try (OutputStream out = new DeflaterOutputStream(new FileOutputStream(zlib.toFile()))) {
            out.write(DATA);
        }

        assertArrayEquals(DATA, FileWorker.loadByteArray(zip.toFile()));
        assertArrayEquals(DATA, FileWorker.loadByteArray(zlib.toFile()));
    }
}
