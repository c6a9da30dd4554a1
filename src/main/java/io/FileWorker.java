package io;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javafx.collections.ObservableList;

/**
 * ONLY STATIC METHODS.
 * This class contains Input/Output commonly used functions.
 */

public class FileWorker {
    
    /**
     * This is a relative path, so it resolves against the working directory.
     */
    private static final String CONFIG = "app.config";
    
    public static final String ACE_MODE = "ace_mode";
    public static final String ACE_THEME = "ace_theme";
    
    public static final String DB_TYPE = "db_type";
    public static final String DB_URL = "db_url";
    public static final String DB_USER = "db_user";
    
    /**
     * Returns path to a resource file with the current class.
     * @param path path to file in resources of the current class
     * @return path to a resource file
     */
    public static String getResource(String path) {
        // Class.getResource returns null for a missing resource, so a wrong path throws
        // NullPointerException here.
        return FileWorker.class.getResource(path).toString();
    }
    
    /**
     * Read properties from the config-file.
     * @return properties loaded from config-file
     */
    public static Properties getConfig() {
        Properties properties = new Properties();
        try {
            File config = new File(CONFIG);
            // This creates an empty file on first run so that load does not fail; any IOException
            // is ignored, leaving the properties empty or partly loaded.
            config.createNewFile();
            try (FileInputStream in = new FileInputStream(config)) {
                properties.load(in);
            }
        } catch (IOException e) { }
        return properties;
    }
    
    /**
     * Save the given properties to the config-file.
     * @param properties properties to save
     */
    public static void saveConfig(Properties properties) {
        try (FileOutputStream out = new FileOutputStream(CONFIG)) {
            // This rewrites the whole config file with the given properties.
            properties.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Get all available editor modes and themes
     * @param modes list to fill with the mode names
     * @param themes list to fill with the theme names
     */
    public static void getAceModesAndThemes(ObservableList<String> modes, ObservableList<String> themes) {
        String aceFolder = "ace";
        final List<String> names = new ArrayList<>();
        // Inside a JAR this URL has the form jar:file:/...!/io/FileWorker.class, and its file part
        // starts with "file:", not "/".
        String path = FileWorker.class.getResource(FileWorker.class.getSimpleName() + ".class").getFile();
        if (!path.startsWith("/")) {
            // running from a JAR: list the entries of the ace folder inside it
            try {
                // The part before the last '!' is the JAR's own URL, so "file:/C:/app/x.jar!/..."
                // gives C:\app\x.jar on Windows and "file:/opt/x.jar!/..." gives /opt/x.jar.
                File jarFile = new File(new URL(path.substring(0, path.lastIndexOf('!'))).toURI());
                final JarFile jar = new JarFile(jarFile);
                final Enumeration<JarEntry> entries = jar.entries();
                while(entries.hasMoreElements()) {
                    final String name = entries.nextElement().getName();
                    if (name.startsWith(aceFolder + "/")) {
                        String fileName = name.substring(name.lastIndexOf("/") + 1);
                        // The folder's own entry "ace/" ends in a slash and leaves an empty name,
                        // so it is skipped.
                        if(fileName.length() > 0)
                            names.add(fileName);
                    }
                }
                jar.close();
            } catch (IOException | URISyntaxException e) { e.printStackTrace(); }
        } else {
                URL url = FileWorker.class.getResource("/" + aceFolder);
                if(url != null) {
                    try{
                        File folder = new File(url.toURI());
                        // Only direct children of the ace folder are listed here.
                        for(File file : folder.listFiles()){
                                names.add(file.getName());
                        }
                    }catch (URISyntaxException ex) { ex.printStackTrace(); }
                }
            }
        // Names are sorted by prefix, and 5 and 6 are the prefix lengths: "mode-java.js" gives
        // mode "java" and "theme-monokai.js" gives theme "monokai". Other names are ignored.
        for(int i = 0; i < names.size(); i++) {
            if(names.get(i).startsWith("mode-")) {
                modes.add(names.get(i).substring(5, names.get(i).lastIndexOf('.')));
            } else if(names.get(i).startsWith("theme-")) {
                themes.add(names.get(i).substring(6, names.get(i).lastIndexOf('.')));
            }
        }
    }
    
    /**
     * Create PrintStream writing to the log file.
     * @return PrintStream writing to the log file
     * @throws FileNotFoundException 
     */
    public static PrintStream createRedirectStream() throws FileNotFoundException {
        // PrintStream(File) truncates an existing log on every call.
        return new PrintStream(new File("pelvetro_log.txt"));
    }
    
    /**
     * Returns byte array from the given file.
     * Autodetects if the file is a ZIP-archive
     * and returns its unpacked content in that case.
     * @param file file to load
     * @return byte array
     */
    public static byte[] loadByteArray(File file) throws IOException {
        final byte[] fileContent = loadFileContent(file);
        IZipReader input;
        try {
            input = new ZipInStream(new ByteArrayInputStream(fileContent));
        }
        catch(NoSuchElementException exception) {
            System.out.println("Note: the file may be a special type of ZIP archive.");
            input = new InflaterInStream(new FileInputStream(file));
        }
        byte[] buffer;
        try {
            List<Byte> _buffer = new ArrayList<>();
            int value;
            while((value = input.read()) >= 0) _buffer.add((byte)value);
            buffer = new byte[_buffer.size()];
            for(int i = 0; i < buffer.length; i++) buffer[i] = _buffer.get(i);
            System.out.println(String.format("The file is a%s ZIP archive...", (input.getClass() == InflaterInStream.class ? " special" : "")));
        }
        catch(Exception exc) {
            System.out.println("The file is not a ZIP archive...");
            buffer = fileContent;
        }
        finally {
            input.close();
        }
        System.out.println("Bytes from the file were loaded correctly."); return buffer;
    }
    
    /**
     * Returns byte array from the file content.
     * @param file instance of File
     * @return byte array from the file
     * @throws IOException 
     */
    private static byte[] loadFileContent(File file) throws IOException {
        // The buffer is sized to the file length, narrowed to int.
        final byte[] buffer = new byte[(int) file.length()];
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
        bis.read(buffer); bis.close(); return buffer;
    }
    
    /**
     * Save the result of deserialization to JSON file.
     * @param file instance of File
     * @param json String representation of the result
     * @throws IOException 
     */
    public static void saveJson(File file, String json) throws IOException {
        // FileWriter writes with the platform default charset.
        final FileWriter fw = new FileWriter(file);
        try (final BufferedWriter bw = new BufferedWriter(fw)) {
            bw.write(json);
            bw.flush();
        }
    }
    
    
}
