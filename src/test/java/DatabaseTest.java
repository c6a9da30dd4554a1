import static org.junit.jupiter.api.Assertions.assertEquals;

import io.Database;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatabaseTest {

    @Test
    void convertsTheFirstBlobThatTheQueryFinds(@TempDir Path dir) throws Exception {
        File ser = Streams.serialize(dir.resolve("blob.ser").toFile(), "stored");
        String url = "jdbc:h2:mem:blobs;DB_CLOSE_DELAY=-1";
        try (Connection conn = DriverManager.getConnection(url, "sa", "")) {
            conn.createStatement().execute("CREATE TABLE objects (id INT, data BLOB)");
            PreparedStatement insert = conn.prepareStatement("INSERT INTO objects VALUES (?, ?)");
            insert.setInt(1, 1);
            insert.setBytes(2, null);
            insert.execute();
            insert.setInt(1, 2);
            insert.setBytes(2, Files.readAllBytes(ser.toPath()));
            insert.execute();
        }

        String[] result = Streams.convert(null, new Database.DB_Messenger("org.h2.Driver", url, "sa", "", "objects", "id > 0", "data"));

        assertEquals("\"stored\"", result[1]);
    }
}
