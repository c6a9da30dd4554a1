/*
 * Runs the deserializer from the command line, or opens the JavaFX window when no arguments are
 * given. main scans the arguments, runs handlers for recognised options, and takes the first other
 * argument as the input file and the next one as the output file. It then starts a Converter
 * thread with this class as its callback and hands it the input. After a fixed one-second wait it
 * stops the thread and joins it. completed then saves the JSON to the output file, prints it, or
 * does both.
 */
import io.FileWorker;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javafx.application.Application;

public class CLI implements IConversionResults { 
	/**
	 * Equality and hash use only abbr, so a lookup key built from a raw argument (with a null
	 * about) matches the registered option that has a description.
	 */
	private static class Option {
		String abbr, about;
		
		public Option(String abbr) {
			this.abbr = abbr;
			this.about = null;
		}
		
		public Option(String abbr, String about) {
			this.abbr = abbr;
			this.about = about;
		}
		
		@Override
		public String toString() {
			return abbr+"\t"+about;
		}
		
		@Override
		public int hashCode() {
			return abbr.hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Option other = (Option) obj;
			return abbr.equals(other.abbr);
		}
	}
	
	/**
	 * HashMap iteration order is unspecified, so the help listing order is not fixed.
	 */
	private static HashMap<Option, Runnable> options = new HashMap<>();
	private static File outputFile;
	private static boolean printJSON;
	
	static {
		// The extra leading tab keeps the short "-?" description in line with the longer names
		// after toString's own tab.
		options.put(new Option("-?", "\tPrint this help message."), () -> help());
		options.put(new Option("-help", "Print this help message."), () -> help());
		options.put(new Option("-print", "Prints the resulting json to the console."), () -> setPrintJSON());
		printJSON = false;
	}
	
	private static void help() {
		System.out.println(
			"\nUsage:\n"+
			"    java ... -jar JOU_Deserializer.jar [-options] [args...]\n\n"+
			
			"...:\n"+
			"    When running the app in the JVM 11, the following VM arguments may be required:\n"+
			"        --module-path libs\\javafx-sdk-11.0.2\\lib --add-modules=javafx.controls\n\n"+
			
			"-options:\n"+printOptions()+"\n"+
			"args...:\n"+
			"    Input and output file. Output file need not be specified, if options contains -print.\n"+"\n"+
			"Note: if no options and arguments are specified, the GUI is created.\n\n"+
			"Example:\n"+"    CLI: java -jar JOU_Deserializer.jar -print input.data output.json\n"+
			"    GUI: java -jar JOU_Deserializer.jar\n"
		);
	}
	
	private static void setPrintJSON() {
		printJSON = true;
	}
	
	private static String printOptions() {
		String result = "";
		for (Option option : options.keySet())
			result += "    "+option+"\n";
		return result;
	}
	
	public static void main(String[] args) {
		if (args.length != 0) {
			String input = null, output = null;
			
			// Options run in argument order, and scanning stops once an output is taken. For
			// "-print in.data", printJSON is set first, so a final input with no output is
			// allowed. For "in.data -print", "-print" becomes the output file name.
			for (int i = 0; i < args.length; i++) {
				Option o = new Option(args[i]);
				if (options.containsKey(o))
					options.get(o).run();
				else {
					input = args[i];
					if (i != args.length - 1) {
						output = args[i+1];
						break;
					}
					else if (!printJSON) {
						errorMessage("output not defined");
						return;
					}
				}
			}
			// Only options were given, for example "-help", so there is nothing to convert.
			if (input == null) return;
			
			File inputFile = new File(input);
			if (!inputFile.exists()) {
				errorMessage("the input file does not exist");
				return;
			}
			// A null outputFile makes saveJson print the JSON instead of saving it.
			outputFile = output == null ? null : new File(output);
			
			// The thread is started before setInput, and the semaphore permit from setInput wakes
			// its getInput.
			Converter thread = new Converter(new CLI());
			thread.start();
			thread.setInput(inputFile, null);
			
			try {
				// end sets active to false and posts an empty input, so the loop exits after the
				// conversion that is running finishes.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				errorMessage("interrupted sleep of the main thread");
			}
			
			thread.end();
			
			try {
				// Waiting here lets the completed callback finish its output before main returns.
				thread.join();
			} catch (InterruptedException e) {
				errorMessage("while waiting for the converter thread");
			}
		}
		else
			Application.launch(Window.class, args);
	}
	
	/**
	 * 
	 * @param message - error message
	 * write 'message' to the standard output preceded by "ERROR: "
	 */
	private static void errorMessage(String message) {
		// For example "output not defined" is shown as "ERROR: OUTPUT NOT DEFINED!".
		System.out.println("\nERROR: "+message.toUpperCase()+"!\n");
	}
	
	/**
	 * Error while loading input file
	 */
	@Override
	public void loadingInputFileError() {
		errorMessage("there was an error loading the file");
	}

	/**
	 * @param html - results of the html conversion
	 * @param json - results of the json conversion
	 * @param loaded - loaded data bytes
	 * 
	 * Completed the deserialization process
	 */
	@Override
	public void completed(String html, String json, String loaded) {
		// Converter clears json when conversion throws, so an empty string is reported as a
		// deserialization error.
		if (json != null && json.length() > 0) {
			System.out.println("Deserialization completed.");
			saveJson(json);
		}
		else
			errorMessage("an error occurred while deserializing");
		
	}

	private void saveJson(String json) {
		if (outputFile != null) {
			try {
				FileWorker.saveJson(outputFile, json);
				System.out.println("The JSON file was saved correctly.");
			} catch (IOException e) {
				errorMessage("there was an error saving the JSON file.");
			}
		}
		// -print prints the JSON also when it is saved to a file
		if (outputFile == null || printJSON)
			System.out.println(json);
	}
}
