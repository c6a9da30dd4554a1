/*
 * Background thread that waits for input handed over by setInput, loads its bytes from a file or a
 * database query, and deserializes them with pelvetro. Each item is rendered twice through the
 * same toJson call, once with HTML span markers and once with tabs and newlines. Both results are
 * written to html.txt and json.txt and passed to ui.completed. entryLock guards the input fields
 * and the semaphore signals new input. end stops the loop by clearing active and posting an empty
 * input.
 */
import io.Database;
import io.FileWorker;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import pelvetro.content;
import pelvetro.pelvetro;

public class Converter extends Thread {
	/**
	 * Callbacks are invoked on this converter thread, not on the thread that called setInput.
	 */
	private IConversionResults ui;
	
	// thread control
	private AtomicBoolean active;
	private Lock entryLock;
	private Semaphore inputAvailable;
	
	// input
	private File inputFile;
	/**
	 * When both a file and a query are set, the file is the one loaded.
	 */
	private Database.DB_Messenger query;
	
	// dictionaries for conversion
	private HashMap<String, String> htmlFormatting = new HashMap<>();
	/**
	 * Holds the same keys as htmlFormatting, but the colour markers are empty, so the rendering
	 * pass yields plain indented text.
	 */
	private HashMap<String, String> jsonFormatting = new HashMap<>();
	
	public Converter(IConversionResults ui) {
		this.ui = ui;
		active = new AtomicBoolean(true);
		entryLock = new ReentrantLock();
		inputAvailable = new Semaphore(0);
		
		fillInFormattingDictionaries();
	}
	
	private void fillInFormattingDictionaries() {
		// init the htmlFormatting with formatting values
		htmlFormatting.put("indent", "<span style=\"margin-left:2em;\">");
		htmlFormatting.put("lineBreak", "<br/>");
		htmlFormatting.put("classCol", "<span style=\"color:blue;font-weight:bold;\">");
		htmlFormatting.put("fieldCol", "<span style=\"color:purple;\">");
		htmlFormatting.put("valCol", "<span style=\"color:orange;\">");
		htmlFormatting.put("keywordCol", "<span style=\"color:green;\">");
		htmlFormatting.put("closeTagCol", "</span>");
		
		jsonFormatting.put("indent", "\t");
		jsonFormatting.put("lineBreak", "\n");
		jsonFormatting.put("classCol", "");
		jsonFormatting.put("fieldCol", "");
		jsonFormatting.put("valCol", "");
		jsonFormatting.put("keywordCol", "");
		jsonFormatting.put("closeTagCol", "");
	}
	
	/**
	 * active is cleared before posting, so the wakeup from the empty input sees false and the loop
	 * exits instead of blocking again.
	 */
	public void end() {
		active.set(false);
		setInput(null, null);
	}
	
	/**
	 * An input not yet taken is overwritten, so the latest call wins.
	 */
	public void setInput(File inputFile, Database.DB_Messenger query) {
		entryLock.lock();
		this.inputFile = inputFile;
		this.query = query;
		entryLock.unlock();
		// keep at most one permit available: a pending one is taken and given back
		inputAvailable.tryAcquire(); inputAvailable.release();
	}
	
	/**
	 * Blocks until a permit is available. Returns false on interrupt or when both fields are null,
	 * which is the end signal.
	 */
	public boolean getInput(AtomicReference<File> inputFile, AtomicReference<Database.DB_Messenger> query) {
		try {
			inputAvailable.acquire();
		} catch (InterruptedException e) {
			return false;
		}
		
		entryLock.lock();
		inputFile.set(this.inputFile);
		query.set(this.query);

		// The fields are cleared so that a later permit without a new setInput reads as an empty
		// input.
		this.inputFile = null;
		this.query = null;
		entryLock.unlock();
		
		if (inputFile.get() == null && query.get() == null) 	
			return false;
			
		return true;
	}
	
	@Override
	public void run() {
		super.run();
		while (active.get()) {
			AtomicReference<File> inputFile = new AtomicReference<>();
			AtomicReference<Database.DB_Messenger> query = new AtomicReference<>();
			
			if(!getInput(inputFile, query))
				continue; // thats either the end of the application or a spurious wakeup
			
			// get and load input data-bytes which will be deserialized
			byte[] array = inputFile.get() != null ? this.getBytes(inputFile.get()) : this.getBytes(query.get());	
			
			StringBuilder html = new StringBuilder(), json = new StringBuilder();		

			try {
				// The deserializer's console output goes to FileWorker's stream. The finally block
				// restores a fresh stream on the process's standard output.
				System.setOut(FileWorker.createRedirectStream());
				// convert the inputData to the html and json strings
				convert(array, html, json);
				
			} catch (Exception e) {
				// Any failure empties both results, including a null buffer from a failed load.
				json.setLength(0); html.setLength(0);
			}finally {
				System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out)));
			}

			// convert <br/> to \n in the html output
			try {
				// Both files sit in the working directory and are overwritten on each run. A write
				// failure is only logged, and completed is still called.
				FileWorker.saveJson(new File("html.txt"), html.toString().replace("<br/>", "\n"));
				FileWorker.saveJson(new File("json.txt"), json.toString());
			} catch (IOException e) {			
				e.printStackTrace();
			}
			
			// The loaded bytes are decoded with the platform default charset, and null is passed
			// when loading failed.
			ui.completed(html.toString(), json.toString(), (array == null ? null: new String(array)));
		}
	}
	
	private byte[] getBytes(File input) { 
		try {
			return FileWorker.loadByteArray(input);
		} catch (IOException e) {
			// The null return still flows into convert, whose failure then empties the results.
			ui.loadingInputFileError();
			return null;
		}
	}
	
	private byte[] getBytes(Database.DB_Messenger query) { 
		return Database.getBlobBytes(query);
	}
	
	private void convert(byte[] buffer, StringBuilder html, StringBuilder json)
			throws Exception {
		// Null items are skipped, and each remaining item is appended to both builders in list
		// order.
		final pelvetro deserializer = new pelvetro(buffer);
		List<content> contents = deserializer.getContent();
				
		for (content item : contents) {
			if (item != null) {
				json.append(item.toJson("", null, jsonFormatting, false));
				html.append(item.toJson("", null, htmlFormatting, false));
			}
		}

	}
}
