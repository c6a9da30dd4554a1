import io.Database;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Test input written by ObjectOutputStream, and a run of Converter as the program joins it.
 */
class Streams {

    static File serialize(File file, Object... objects) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            for (Object object : objects)
                out.writeObject(object);
        }
        return file;
    }

    /**
     * @return the html and the json that completed() receives
     */
    static String[] convert(File inputFile, Database.DB_Messenger query) throws Exception {
        CompletableFuture<String[]> result = new CompletableFuture<>();
        Converter converter = new Converter(new IConversionResults() {
            public void loadingInputFileError() {
                result.completeExceptionally(new IOException("loading failed"));
            }

            public void completed(String html, String json, String loaded) {
                result.complete(new String[]{html, json});
            }
        });
        converter.start();
        converter.setInput(inputFile, query);
        try {
            return result.get(60, TimeUnit.SECONDS);
        } finally {
            converter.end();
            converter.join();
        }
    }
}
