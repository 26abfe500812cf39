package com.sytador.pdfextractor;

import com.sytador.pdfextractor.common.AppPreferences;
import com.sytador.pdfextractor.gui.MainWindowController;
import com.sytador.pdfextractor.gui.img.IconLoader;

import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * The application: opens the main window and extracts the files named on the command line
 */
public class PDFExtractor extends Application
{
    @Override
    public void start(Stage stage) throws IOException
    {
        ResourceBundle i18nBundle = ResourceBundle.getBundle("com.sytador.pdfextractor.gui.i18n.Bundle");
        FXMLLoader loader = new FXMLLoader(MainWindowController.class.getResource("MainWindow.fxml"), i18nBundle);
        // load() must run before getController() below, which returns null until then.
        stage.setScene(new Scene(loader.load()));
        stage.setTitle(i18nBundle.getString("application.title"));
        IconLoader.loadIcons(stage);
        // Closing the main window ends the program, even while other windows are open.
        stage.setOnHidden(event -> Platform.exit());
        stage.show();

        // Every raw argument, including any of the form --name=value, is taken as a file path.
        File[] files = getParameters().getRaw().stream().map(File::new).toArray(File[]::new);
        if (files.length > 0) {
            // Handled like a drop, once the window is shown.
            MainWindowController controller = loader.getController();
            Platform.runLater(() -> controller.processExtractFiles(files));
        }
        // Checks by default; the start test waits for the resulting dialog.
        if (AppPreferences.prefs.getBoolean("checkUpdates", true)) {
            AppPreferences.updatefx.checkUpdates();
        }
    }

    /**
     * Also runs on Platform.exit, which closing the main window triggers.
     */
    @Override
    public void stop()
    {
        // The shared extraction pool and the drop timer keep threads that would hold the program.
        System.exit(0);
    }
}
