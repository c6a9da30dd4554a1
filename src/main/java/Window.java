/*
 * Builds the JavaFX window of a deserializer: the user picks either a file or an SQL query as
 * input, a background Converter turns it into HTML and JSON, and the result is shown in an Ace
 * editor and can be saved as a JSON file. init creates and starts the Converter and loads the
 * saved Properties before start builds the scene, because the tab and editor builders read those
 * properties. The Converter reports back through the IConversionResults callbacks, which hop onto
 * the JavaFX thread before touching the UI. stop ends and joins the Converter and then writes the
 * properties back, so the editor and database choices survive a restart.
 */
import io.Database;
import io.FileWorker;

import java.io.File;
import java.util.Properties;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.PasswordField;
import javafx.scene.control.Separator;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

/**
 * Acts both as the application and as the result sink handed to the Converter, so the callbacks at
 * the end of the class are the only way conversion output reaches the editor.
 */
public class Window extends Application implements IConversionResults {

    /**
     * Kept for the dialogs, full-screen toggling and minimum-size setup, all of which need the
     * window after start has run.
     */
    private Stage stage;
    /**
     * The label used as the full-screen menu item's graphic; its text and icon are swapped
     * whenever the full-screen state changes.
     */
    private Label fullScreen;

    private Editor editor;
    /**
     * Held as a field so the file tab and the completion callback can disable and re-enable the
     * save section.
     */
    private VBox outputLayout;

    private Converter converter;
    /**
     * Shared settings loaded in init, changed by the combo boxes and the SQL run button, and saved
     * in stop.
     */
    private Properties properties;

    @Override
    public void init() throws Exception {
        super.init();
        // The window passes itself as the callback target, so completed and loadingInputFileError
        // are invoked by the converter.
        converter = new Converter(this);
        converter.start();
        properties = FileWorker.getConfig();
    }

    @Override
    public void stop() throws Exception {
        super.stop();
        converter.end();
        // Waits for the converter to finish before the config is saved and the platform exits, so
        // no conversion is cut off halfway.
        converter.join();
        FileWorker.saveConfig(properties);
        Platform.exit();
    }

    @Override
    public void start(Stage stage) throws Exception {
        this.stage = stage;

        stage.getIcons().add(new Image(FileWorker.getResource("/logo.png")));
        stage.setTitle("Java Object Universal Deserializer");
        stage.setScene(createScene());
        stage.show();

        // Set after show, when the stage has its laid-out size, so the window can never be shrunk
        // below its initial layout.
        stage.setMinWidth(stage.getWidth());
        stage.setMinHeight(stage.getHeight());

        // Leaving full screen by other means, such as the Escape key, also goes through this
        // listener, so the menu label never shows the wrong action.
        stage.fullScreenProperty().addListener((observable, oldState, newState) -> changeFullScreenMenuItem());
    }

    private Scene createScene() {
        createMenu();
        Scene scene = new Scene(createLayout());
        // The stylesheet supplies the menu-graphics class given to the menu item labels.
        scene.getStylesheets().add(FileWorker.getResource("/main.css"));
        return scene;
    }

    private Parent createLayout() {
        BorderPane layout = new BorderPane();
        layout.setTop(createMenu());
        layout.setCenter(createBodyLayout());
        return layout;
    }

    private Node createBodyLayout() {
        TabPane header = new TabPane();
        header.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
        header.getTabs().add(createInputFileTab());
        header.getTabs().add(createQueryTab());

        // When nothing was saved, the editor's default mode and theme are used.
        String propMode = properties.getProperty(FileWorker.ACE_MODE, Editor.DEFAULT_MODE);
        // The values read here serve both as the editor's start state and as the initial combo box
        // selections, so the two always agree.
        String propTheme = properties.getProperty(FileWorker.ACE_THEME, Editor.DEFAULT_THEME);

        //Ace editor, in the saved mode and theme
        editor = new Editor(propMode, propTheme);

        ObservableList<String> aceModes = FXCollections.observableArrayList();
        ObservableList<String> aceThemes = FXCollections.observableArrayList();
        FileWorker.getAceModesAndThemes(aceModes, aceThemes);

        ComboBox<String> modeBox = new ComboBox<>();
        modeBox.setItems(aceModes);
        modeBox.getSelectionModel().select(propMode);
        // The null check skips the moment when the selection is cleared; a real choice is both
        // stored for saving and applied to the live editor.
        modeBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (modeBox.getValue() != null) {
                properties.setProperty(FileWorker.ACE_MODE, modeBox.getValue());
                editor.setMode(modeBox.getValue());
            }
        });

        ComboBox<String> themeBox = new ComboBox<>();
        themeBox.setItems(aceThemes);
        themeBox.getSelectionModel().select(propTheme);
        // Same rule as the mode box: only non-null themes are stored and applied.
        themeBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (themeBox.getValue() != null) {
                properties.setProperty(FileWorker.ACE_THEME, themeBox.getValue());
                editor.setTheme(themeBox.getValue());
            }
        });

        HBox aceSettings = new HBox();
        aceSettings.setPadding(new Insets(0, 10, 0, 0));
        aceSettings.setSpacing(10);
        aceSettings.setAlignment(Pos.CENTER_RIGHT);
        aceSettings.getChildren().addAll(new Label("Nastavení editoru (režim / téma):"), modeBox, new Label("/"), themeBox);

        VBox editorLayout = new VBox();
        editorLayout.setSpacing(5);
        VBox.setVgrow(editor.getView(), Priority.ALWAYS);
        editorLayout.getChildren().addAll(editor.getView(), aceSettings);

        //For result
        Label forOutputFile = new Label("Výstupní soubor:");

        Label outputFile = new Label("    Ještě nebyl vybrán žádný soubor...");
        outputFile.setStyle("-fx-font-style: italic;");

        Button save = new Button("Uložit");
        // Saving only happens when the dialog returns a file; cancelling leaves the label and the
        // disk untouched.
        save.setOnAction(event -> {
            File jsonFile = null;
            FileChooser fCh = new FileChooser();
            fCh.setInitialDirectory(new File("."));
            fCh.getExtensionFilters().add(new FileChooser.ExtensionFilter("JSON Files", "*.json"));
            File file = fCh.showSaveDialog(stage);
            if (file != null) {
                jsonFile = file;
                outputFile.setText(file.getAbsolutePath());
                outputFile.setStyle("-fx-font-weight: bold;");
            }

            if (jsonFile != null) {
                String title = "Uložení JSON";
                try {
                    // Any exception from writing is caught and shown as an error dialog instead of
                    // escaping the event handler.
                    FileWorker.saveJson(jsonFile, editor.getJson());
                    Report.info(title, null, "Uložení JSON souboru proběhlo v pořádku.");
                } catch (Exception e) {
                    Report.error(title, null, "Při ukládání JSON souboru nastala chyba.");
                }
            }
        });

        HBox bOF = new HBox();
        bOF.setAlignment(Pos.CENTER_RIGHT);
        bOF.getChildren().add(save);

        outputLayout = new VBox();
        outputLayout.setPadding(new Insets(0, 10, 10, 10));
        outputLayout.setSpacing(5);
        outputLayout.getChildren().add(forOutputFile);
        outputLayout.getChildren().add(outputFile);
        outputLayout.getChildren().add(bOF);
        // Stays disabled until completed has put data into the editor, so an empty editor cannot
        // be saved.
        setOutputLayoutDisabled(true);

        //Layout joining
        VBox layout = new VBox();
        layout.setSpacing(10);
        VBox.setVgrow(editorLayout, Priority.ALWAYS);
        layout.getChildren().addAll(header, new Separator(), editorLayout, new Separator(), outputLayout);
        return layout;
    }

    private Tab createQueryTab() {
        // Any of these may be null on first run; the text fields then start empty and the database
        // type defaults to the first entry.
        String propType = properties.getProperty(FileWorker.DB_TYPE);
        String propUrl = properties.getProperty(FileWorker.DB_URL);
        String propUser = properties.getProperty(FileWorker.DB_USER);

        //Query Part
        String[] promptTexts = new String[]{"jdbc:oracle:thin:@server:port:nazevDB", "jdbc:sqlserver://server:port;databaseName=nazevDB;", "jdbc:mysql://server:port/nazevDB"};
        // The three arrays are parallel: the same index gives the type name, its URL prompt and
        // its JDBC driver class, e.g. "MS-SQL" at index 1 maps to the sqlserver prompt and
        // SQLServerDriver.
        String[] dbTypeTexts = new String[]{"ORACLE", "MS-SQL", "MySQL"};
        String[] dbDriverClasses = new String[]{"oracle.jdbc.driver.OracleDriver", "com.microsoft.sqlserver.jdbc.SQLServerDriver", "com.mysql.cj.jdbc.Driver"};

        Label rdbmsLabel = new Label("Typ DB");
        Label urlLabel = new Label("URL");
        ComboBox<String> rdbms = new ComboBox<>(FXCollections.observableArrayList(dbTypeTexts));
        TextField url = new TextField(propUrl == null ? "" : propUrl);

        if (propType == null) {
            rdbms.getSelectionModel().selectFirst();
            url.setPromptText(promptTexts[0]);
        } else {
            rdbms.getSelectionModel().select(propType);
            url.setPromptText(promptTexts[rdbms.getItems().indexOf(propType)]);
        }

        // Keeps the URL hint matched to the chosen database type through the shared index.
        rdbms.setOnAction(event -> {
            url.setPromptText(promptTexts[rdbms.getSelectionModel().getSelectedIndex()]);
        });

        Label userLabel = new Label("Uživatel");
        Label passwordLabel = new Label("Heslo");
        TextField user = new TextField(propUser == null ? "" : propUser);
        PasswordField password = new PasswordField();

        VBox rdbmsLayout = new VBox();
        rdbmsLayout.getChildren().addAll(rdbmsLabel, rdbms);

        VBox urlLayout = new VBox();
        urlLayout.getChildren().addAll(urlLabel, url);

        VBox userLayout = new VBox();
        userLayout.getChildren().addAll(userLabel, user);

        VBox passwordLayout = new VBox();
        passwordLayout.getChildren().addAll(passwordLabel, password);

        rdbmsLabel.setStyle("-fx-font-weight: bold;");
        urlLabel.setStyle("-fx-font-weight: bold;");
        userLabel.setStyle("-fx-font-weight: bold;");
        passwordLabel.setStyle("-fx-font-weight: bold;");

        url.setMinWidth(400);
        user.setMinWidth(100);
        user.setPrefWidth(200);
        user.setMaxWidth(300);
        password.setMinWidth(100);
        password.setPrefWidth(200);
        password.setMaxWidth(300);

        HBox.setHgrow(urlLayout, Priority.ALWAYS);

        HBox connLayout = new HBox();
        connLayout.setSpacing(10);
        connLayout.getChildren().addAll(rdbmsLayout, urlLayout, userLayout, passwordLayout);

        Label select = new Label("SELECT");
        Label from = new Label("FROM");
        Label where = new Label("WHERE");
        Label queryEnd = new Label(";");

        TextField column = new TextField();
        TextField table = new TextField();
        TextField cond = new TextField();

        select.setStyle("-fx-font-weight: bold;");
        from.setStyle("-fx-font-weight: bold;");
        where.setStyle("-fx-font-weight: bold;");
        queryEnd.setStyle("-fx-font-weight: bold;");

        column.setPromptText("sloupec");
        table.setPromptText("tabulka");
        cond.setPromptText("podminka");

        HBox.setHgrow(column, Priority.ALWAYS);
        HBox.setHgrow(table, Priority.ALWAYS);
        HBox.setHgrow(cond, Priority.ALWAYS);

        HBox queryLayout = new HBox();
        queryLayout.setAlignment(Pos.CENTER);
        queryLayout.setSpacing(5);
        queryLayout.getChildren().addAll(select, column, from, table, where, cond, queryEnd);

        Button setQuery = new Button("Spustit");
        setQuery.setOnAction(event -> {
            String urlStr = url.getText().trim();
            String userStr = user.getText().trim();

            // Type, URL and user are stored for the next start, but the password is only passed on
            // and never written to the properties.
            properties.setProperty(FileWorker.DB_TYPE, rdbms.getValue());
            properties.setProperty(FileWorker.DB_URL, urlStr);
            properties.setProperty(FileWorker.DB_USER, userStr);

            // The selected type's position picks the driver class from the parallel array, e.g.
            // "MySQL" gives index 2 and com.mysql.cj.jdbc.Driver.
            String driver = dbDriverClasses[rdbms.getItems().indexOf(rdbms.getValue())];
            // Passing null as the file tells the converter to read from the database instead; the
            // query parts are trimmed and handed over separately as column, table and condition.
            converter.setInput(null, new Database.DB_Messenger(driver, urlStr, userStr, password.getText().trim(), table.getText().trim(), cond.getText().trim(), column.getText().trim()));
        });

        HBox bIF = new HBox();
        bIF.setAlignment(Pos.CENTER_RIGHT);
        bIF.getChildren().add(setQuery);

        VBox forInput = new VBox();
        forInput.setPadding(new Insets(10, 10, 0, 10));
        forInput.setSpacing(5);
        forInput.getChildren().addAll(connLayout, queryLayout, bIF);

        return new Tab("SQL", forInput);
    }

    private Tab createInputFileTab() {
        //For input
        Label forInputFile = new Label("Soubor k deserializaci:");

        Label inputFile = new Label("    Ještě nebyl vybrán žádný soubor...");
        inputFile.setStyle("-fx-font-style: italic;");
        inputFile.setPrefWidth(500);
        inputFile.setMaxWidth(Double.MAX_VALUE);

        Button setInputFile = new Button("Vstupní soubor");
        setInputFile.setOnAction(event -> {
            FileChooser fCh = new FileChooser();
            fCh.setInitialDirectory(new File("."));
            File file = fCh.showOpenDialog(stage);
            if (file != null) {
                // Output is disabled first so a result from an earlier input cannot be saved while
                // the new file is being converted.
                setOutputLayoutDisabled(true);
                inputFile.setText(file.getAbsolutePath());
                inputFile.setStyle("-fx-font-weight: bold;");
                // A null messenger marks file input, the counterpart of the SQL tab's call.
                converter.setInput(file, null);
            }
        });

        HBox bIF = new HBox();
        bIF.setAlignment(Pos.CENTER_RIGHT);
        bIF.getChildren().add(setInputFile);

        VBox forInput = new VBox();
        forInput.setAlignment(Pos.CENTER_LEFT);
        forInput.setPadding(new Insets(10, 10, 0, 10));
        forInput.setSpacing(5);
        forInput.getChildren().addAll(forInputFile, inputFile, bIF);

        return new Tab("Soubor", forInput);
    }

    private Node createMenu() {
        Menu menu = new Menu("Aplikace");

        // Created without text or icon; changeFullScreenMenuItem fills both in from the current
        // stage state. Ctrl+F toggles full screen.
        MenuItem fullScreen = createMenuItem(null, null, new KeyCodeCombination(KeyCode.F, KeyCombination.CONTROL_DOWN));
        fullScreen.setOnAction(event -> stage.setFullScreen(!stage.isFullScreen()));
        // The item's visible text lives on the Label graphic built by createMenuItem, so that
        // label is what must be kept for later updates.
        this.fullScreen = (Label) fullScreen.getGraphic();
        changeFullScreenMenuItem();

        MenuItem close = createMenuItem("Ukončit", FileWorker.getResource("/close.png"), new KeyCodeCombination(KeyCode.E, KeyCombination.CONTROL_DOWN));
        // Ctrl+E exits through Platform.exit, which leads to stop, where the converter is ended
        // and the settings are saved.
        close.setOnAction(event -> Platform.exit());

        menu.getItems().addAll(fullScreen, new SeparatorMenuItem(), close);

        MenuBar bar = new MenuBar();
        bar.getMenus().add(menu);

        return bar;
    }

    private void changeFullScreenMenuItem() {
        // Text and icon describe the action the item will perform, so in full screen it offers the
        // return to normal view.
        fullScreen.setText(stage.isFullScreen() ? "Normální zobrazení" : "Plné zobrazení");
        fullScreen.setGraphic(new ImageView(stage.isFullScreen() ? FileWorker.getResource("/normal.png") : FileWorker.getResource("/full.png")));
    }

    /**
     * The name and icon go on a fixed-width Label used as the item's graphic rather than on the
     * MenuItem's own text, which gives all items the same width; a null icon leaves the label
     * without an image.
     */
    private MenuItem createMenuItem(String name, String icon, KeyCodeCombination keyCodeComb) {
        Label label = new Label(name);
        label.setGraphicTextGap(10);
        label.getStyleClass().add("menu-graphics");
        label.setMinWidth(175);
        label.setMaxWidth(175);

        if (icon != null)
            label.setGraphic(new ImageView(new Image(icon)));

        MenuItem menuItem = new MenuItem();
        menuItem.setGraphic(label);
        menuItem.setAccelerator(keyCodeComb);
        return menuItem;
    }

    private void setOutputLayoutDisabled(boolean disable) {
        outputLayout.setDisable(disable);
    }

    @Override
    public void loadingInputFileError() {
        // Called from the converter, so the dialog is posted to the JavaFX application thread,
        // which is the only thread allowed to touch the UI.
        Platform.runLater(() -> Report.error("Načítání souboru", null, "Při načítání souboru došlo k chybě."));
    }

    @Override
    public void completed(String html, String json, String loaded) {
        // Runs on the JavaFX thread for the same reason as the error callback.
        Platform.runLater(() -> {
            String shownHtml = html;
            String shownJson = json;
            // Data counts as usable only when both html and json are non-empty; e.g. html "" with
            // json "{}" fails this test.
            boolean showData = html != null && html.length() > 0 && json != null && json.length() > 0;
            // On failure with non-empty raw input, the user is asked whether to view it; if loaded
            // is empty or the user declines, nothing is shown and output stays disabled.
            if (!showData && (loaded != null && loaded.length() > 0) && Report.confirm("Výsledek deserializace", null, "Při deserializaci došlo k chybě. Je ale možné, že nejde o serializovaná data. Chcete zobrazit, co bylo načteno?")) {
                // The raw text is trimmed and shown in both views, e.g. loaded "abc " becomes
                // "abc" for html and json.
                shownHtml = loaded.trim();
                shownJson = loaded.trim();
                showData = true;
            }
            if (showData) {
                editor.setContent(shownHtml, shownJson);
                // Only here is saving enabled, after the editor has received the content that the
                // Save button will write.
                setOutputLayoutDisabled(false);
            }
        });
    }

}
