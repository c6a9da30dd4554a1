/**
 * Callbacks the Converter thread uses to report load errors and results.
 */
public interface IConversionResults {
	
	public void loadingInputFileError();
	public void completed(String html, String json, String loaded);
}
