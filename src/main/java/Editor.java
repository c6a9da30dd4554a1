import io.FileWorker;

import javafx.concurrent.Worker;
import javafx.scene.effect.BlendMode;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.KeyCode;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import netscape.javascript.JSObject;

/**
 * This class initializes and customizes the Ace editor in which we will display json/html
 *
 */
public class Editor {
	public static final String DEFAULT_MODE = "javascript";
	public static final String DEFAULT_THEME = "eclipse";
	
	private WebView view;
	private WebEngine engine;
	
	private JSObject editor;
	private JSObject session;
	
	private String json;
	
	/**
	 * @param mode - the mode shown once the editor is loaded
	 * @param theme - the theme shown once the editor is loaded
	 */
	public Editor(String mode, String theme) {
		view = new WebView();
		view.setPrefHeight(400);
		view.setBlendMode(BlendMode.DARKEN);
		view.setContextMenuEnabled(false);
		// Ctrl+C is handled here since the context menu is disabled; the selection is read from
		// the editor and put on the system clipboard.
		view.setOnKeyReleased(event -> {
			if (event.isControlDown() && event.getCode() == KeyCode.C) {
				String copy = (String)editor.call("getSelectedText");
				if (copy != null) {
				
			        // we'll place copied text into our system copy-paste buffer
			        ClipboardContent content = new ClipboardContent();
			        content.put(DataFormat.PLAIN_TEXT, copy);
			        Clipboard.getSystemClipboard().setContent(content);
				}
			}
		});
		
		engine = view.getEngine();
		engine.loadContent(getBasicHTML());
		// editor and session stay null until the page finishes loading, so setMode, setTheme and
		// setContent fail if called before that.
		engine.getLoadWorker().stateProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue == Worker.State.SUCCEEDED) {
				JSObject ace = (JSObject)engine.executeScript("ace");
				editor = (JSObject)ace.call("edit", "editor");
				session = (JSObject) editor.call("getSession");
				
				// Initialization
				editor.call("setScrollSpeed", ".5");
				// Turning off the background worker disables Ace's syntax checking thread for the
				// shown content.
				session.call("setUseWorker", false);
				editor.call("setReadOnly", true);
								
				setMode(mode);
				setTheme(theme);				
			}
		});
	}
	
	/**
	 * 
	 * @param mode - a mode in which it displays the contents of the editor, for example "javascript"
	 */
	public void setMode(String mode) {
		// Mode is a short name mapped to the Ace module path, e.g. "javascript" becomes
		// "ace/mode/javascript".
		session.call("setMode", "ace/mode/"+mode);
	}
	
	/**
	 * 
	 * @param theme - a style in which html/json code is displays, for example "merbivore"
	 */
	public void setTheme(String theme) {
		editor.call("setTheme", "ace/theme/"+theme);
	}
	
	public WebView getView() {
		return view;
	}
	
	public String getJson() {
		return json;
	}
	
	/**
	 * Only the JSON is shown; the HTML argument is not used. Clearing before insert replaces the
	 * previous content.
	 */
	public void setContent(String html, String json) {
		this.json = json;
		
		editor.call("setValue", "");
		editor.call("insert", json);
	}
	
	//returns a basic html, which is required to display the editor
	private String getBasicHTML() {
		return "<!DOCTYPE html>"+
				"<html>"+
				  "<head>"+
				    "  <style type=\"text/css\">"+
				    "    #editor {"+
				    "      margin: 0;"+
				    "      position: absolute;"+
				    "      top: 0;"+
				    "      bottom: 0;"+
				    "      left: 0;"+
				    "      right: 0;"+
				    "    }"+
				    "  </style>"+
				  "</head>"+
				  "<body>"+
				    "<div id=\"editor\"></div>"+
				    "<script src=\""+FileWorker.getResource("/ace/ace.js")+"\"></script>"+
				  "</body>"+
				"</html>";
	}
	
	/**
	 * @param str
	 * @return escaped str
	 */
	private String escape(String str) {
		final StringBuilder builder = new StringBuilder();

	    final char[] strArray = str.toCharArray();     
		for (int i = 0; i < strArray.length; i++) {
			char c = strArray[i];
		    switch (c) {
		        case '<':
		            builder.append("&lt;");
		            break;
		        case '>':
		            builder.append("&gt;");
		            break;
		        case '&':
		            builder.append("&amp;");
		            break;
		        case '"':
		            builder.append("&quot;");
		            break;
		        case '\t':
		            builder.append("&nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp;");
		            break;
		        case ' ':
		            builder.append("&nbsp;");
		            break;
		        case '\n':
		            builder.append("<br/>");
		            break;
		        case '\r':
		        	break;
		        case '\'':
		        	builder.append("&#39;");
		        	break;
		        default:
		            if (c < 128)
		                builder.append(c);
		            else
		                builder.append("&#").append((int)c).append(";");
		    }
		}
		
		return builder.toString();
	}
	
}
