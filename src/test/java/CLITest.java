import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CLITest {

    static class Person implements Serializable {
        String name = "Ann \"A\"";
        int age = 41;
        double[] scores = {1.5, 2};
        Person friend;
    }

    @Test
    void writesTheJsonFileOfASerializedObject(@TempDir Path dir) throws Exception {
        File in = Streams.serialize(dir.resolve("person.ser").toFile(), new Person());
        Path out = dir.resolve("out.json");

        CLI.main(new String[]{in.getPath(), out.toString()});

        ObjectMapper json = new ObjectMapper();
        assertEquals(json.readTree("{\"class\": \"CLITest$Person\", \"age\": 41, \"friend\": null, \"name\": \"Ann \\\"A\\\"\", \"scores\": [1.5, 2.0]}"),
                json.readTree(Files.readString(out)));
    }
}
