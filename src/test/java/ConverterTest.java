import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConverterTest {

    static class Base implements Serializable {
        long id = 7;
    }

    enum Color { RED }

    static class Node extends Base {
        boolean flag = true;
        byte b = -1;
        char c = 'x';
        short s = 2;
        int i = 3;
        float f = 1.5f;
        double d = Double.NaN;
        String text = "a \"q\"\n\\";
        int[] numbers = {1, 2};
        Object[] objects = {"w", 4L};
        Color color = Color.RED;
        Object nothing;
        Class<?> type = String.class;
        Integer boxed = 5;
        ArrayList<String> list = new ArrayList<>(List.of("e"));
        Node self = this;
    }

    private final ObjectMapper json = new ObjectMapper();

    @Test
    void convertsAnObjectGraphWithEachKindOfValue(@TempDir Path dir) throws Exception {
        String[] result = Streams.convert(Streams.serialize(dir.resolve("node.ser").toFile(), new Node()), null);

        JsonNode node = json.readTree(result[1]);
        assertEquals(json.readTree("{\"class\": \"ConverterTest$Node\", \"id\": 7, \"b\": -1, \"c\": \"x\", \"d\": \"NaN\", \"f\": 1.5,"
                + " \"i\": 3, \"s\": 2, \"flag\": true, \"boxed\": 5, \"color\": \"RED\", \"list\": {\"class\": \"java.util.ArrayList\", \"size\": 1},"
                + " \"nothing\": null, \"numbers\": [1, 2], \"objects\": [\"w\", 4], \"self\": \"ConverterTest$Node _h0x7e000b\","
                + " \"text\": \"a \\\"q\\\"\\n\\\\\", \"type\": \"java.lang.String\"}"), node);
        // fields of the topmost superclass first, as in the stream
        Iterator<String> names = node.fieldNames();
        assertEquals(List.of("class", "id", "b"), List.of(names.next(), names.next(), names.next()));
        // the same walk with the HTML formatting closes each tag it opens
        assertEquals(result[0].split("<span").length, result[0].split("</span>").length);
    }

    @Test
    void convertsEachTopLevelObjectOfAStream(@TempDir Path dir) throws Exception {
        String[] result = Streams.convert(Streams.serialize(dir.resolve("two.ser").toFile(), "first", 2), null);

        assertEquals(List.of(json.readTree("\"first\""), json.readTree("{\"class\": \"java.lang.Integer\", \"value\": 2}")),
                json.readerFor(JsonNode.class).readValues(result[1]).readAll());
    }

    @Test
    void givesAnEmptyJsonForWhatItCannotRead(@TempDir Path dir) throws Exception {
        Path text = Files.writeString(dir.resolve("text.txt"), "not serialized");
        File node = Streams.serialize(dir.resolve("node.ser").toFile(), new Node());
        byte[] bytes = Files.readAllBytes(node.toPath());
        Path cut = Files.write(dir.resolve("cut.ser"), Arrays.copyOf(bytes, bytes.length - 8));

        assertEquals("", Streams.convert(text.toFile(), null)[1]);
        assertEquals("", Streams.convert(cut.toFile(), null)[1]);
    }

    @Test
    void convertsTheLatestInputPostedBeforeTheWorkerTookOne(@TempDir Path dir) throws Exception {
        File first = Streams.serialize(dir.resolve("first.ser").toFile(), "first");
        File second = Streams.serialize(dir.resolve("second.ser").toFile(), "second");
        String[] result = new String[1];
        Converter converter = new Converter(new IConversionResults() {
            public void loadingInputFileError() {
            }

            public void completed(String html, String json, String loaded) {
                result[0] = json;
            }
        });
        converter.setInput(first, null);
        converter.setInput(second, null);
        converter.start();
        Thread.sleep(2000);
        converter.end();
        converter.join(10000);

        assertTrue(!converter.isAlive() && "\"second\"".equals(result[0]), "result: " + result[0]);
    }
}
