import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;

/**
 * Dialogs of the window; each is shown and waited for.
 */
public class Report {

    public static void info(String title, String header, String text) {
        show(AlertType.INFORMATION, title, header, text);
    }

    public static void error(String title, String header, String text) {
        show(AlertType.ERROR, title, header, text);
    }

    /**
     * @return true when the user accepts
     */
    public static boolean confirm(String title, String header, String text) {
        return show(AlertType.CONFIRMATION, title, header, text) == ButtonType.OK;
    }

    private static ButtonType show(AlertType type, String title, String header, String text) {
        Alert alert = new Alert(type);
        alert.setTitle(title);
        alert.setHeaderText(header);
        alert.setContentText(text);
        return alert.showAndWait().orElse(ButtonType.CANCEL);
    }
}
