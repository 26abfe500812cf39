package com.sytador.pdfextractor.gui;

import com.sytador.batch.cli.CLInstaller;
import com.sytador.batch.gui.aboutdialog.AboutDialogController;
import com.sytador.batch.gui.activationdialog.ActivationDialogController;
import com.sytador.pdfextractor.common.AppLicense;
import com.sytador.pdfextractor.common.AppPreferences;
import com.sytador.pdfextractor.core.ExtractJobController;
import com.sytador.pdfextractor.gui.img.IconLoader;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CancellationException;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.MenuItem;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;

/**
 * Controller for the main window view
 */
public class MainWindowController
{
    /**
     * Callback used by the file chooser and drop handlers so the same selection code can feed any
     * extraction action.
     */
    @FunctionalInterface
    interface FileListProcessor
    {
        void processFileList(File[] files);
    }

    @FXML
    private ResourceBundle resources;
    @FXML
    private VBox mainWindow;
    @FXML
    private MenuItem enterCodeMenu;
    @FXML
    private MenuItem removeLicenseMenu;
    @FXML
    private MenuItem preferencesMenu;
    @FXML
    private MenuItem aboutMenu;

    @FXML
    private void initialize()
    {
        toggleMenus();

        // Each desktop hook is tried on its own, so a platform that rejects one still gets the
        // others.
        Desktop desktop = Desktop.getDesktop();
        try {
            // Files opened through the operating system go straight to extraction, the same path
            // as a drop or the chooser, moved onto the FX thread like a drop.
            desktop.setOpenFileHandler(event -> Platform.runLater(() -> processExtractFiles(event.getFiles().toArray(new File[0]))));
        } catch (UnsupportedOperationException e) {}
        try {
            desktop.setAboutHandler(event -> Platform.runLater(this::about));
            // The in-window About item is hidden only when the platform accepted the handler, so
            // About stays reachable exactly once.
            aboutMenu.setVisible(false);
        } catch (UnsupportedOperationException e) {}
        try {
            desktop.setPreferencesHandler(event -> Platform.runLater(this::preferences));
            // Same rule as About: the menu item disappears only when the system menu now owns
            // Preferences.
            preferencesMenu.setVisible(false);
        } catch (UnsupportedOperationException e) {}
    }

    /**
     * Toggle menu items depending on license activation
     */
    public void toggleMenus()
    {
        if (AppLicense.isRegistered()) {
            enterCodeMenu.setVisible(false);
            removeLicenseMenu.setVisible(true);
        } else {
            enterCodeMenu.setVisible(true);
            removeLicenseMenu.setVisible(false);
        }
    }

    /**
     * Detect a drag&drop event and evaluate if it can be accepted
     *
     * @param event The drag&drop event
     */
    @FXML
    public void detectDragAndDrop(DragEvent event)
    {
        if (event.getDragboard().hasFiles()) {
            // Only file drags are accepted; anything else leaves no transfer mode, so the drop is
            // refused.
            event.acceptTransferModes(TransferMode.COPY);
        }
        event.consume();
    }

    /**
     * Handle drop of files on the extract drop area
     *
     * @param event The drag event
     */
    @FXML
    public void processExtractDragEvent(DragEvent event)
    {
        processDragEvent(event, this::processExtractFiles);
    }

    /**
     * Show a file chooser dialog and extract files
     * selected by the user
     */
    @FXML
    public void extract()
    {
        selectFiles(resources.getString("opendialog.extract.label"), this::processExtractFiles);
    }

    /**
     * Install command line interface tool
     */
    @FXML
    public void installCLI()
    {
        try {
            // Any failure while installing the tool is swallowed, so the menu action never reports
            // an error.
            new CLInstaller().installTool("com/sytador/pdfextractor/cli/pdfextractor", "pdfextractor");
        } catch (Exception e) {}
    }

    /**
     * Check for PDFExtractor updates
     */
    @FXML
    public void checkUpdates()
    {
        AppPreferences.updatefx.checkUpdates();
    }

    /**
     * Show the activation dialog
     */
    @FXML
    public void enterCode()
    {
        // Menus change only when the dialog reports a successful activation; a cancelled dialog
        // leaves them as they were.
        if (ActivationDialogController.openActivationDialog(AppLicense.licensefx)) {
            enterCodeMenu.setVisible(false);
            removeLicenseMenu.setVisible(true);
        }
    }

    /**
     * Remove the current license
     */
    @FXML
    public void removeLicense()
    {
        AppLicense.licensefx.removeActiveLicense();
        enterCodeMenu.setVisible(true);
        removeLicenseMenu.setVisible(false);
    }

    /**
     * Show the preference window
     */
    @FXML
    public void preferences()
    {
        PreferenceWindowController.openPreferences();
    }

    /**
     * Shows the About dialog
     */
    @FXML
    public void about()
    {
        AboutDialogController.showAbout(
                resources.getString("application.title"),
                AppPreferences.updatefx.getVersion(),
                IconLoader.getIconForSize(256),
                MainWindowController.class.getResource("i18n/credits.txt")
        );
    }

    /**
     * Load the support page using the default web browser
     */
    @FXML
    public void help()
    {
        // The support page follows the language of the loaded resource bundle, so each locale gets
        // its own path segment.
        String url = String.format("https://docs.example/%s/support", resources.getLocale().getLanguage());
        // Off the FX thread: on Linux the browser call waits for the GTK loop that this thread runs.
        new Thread(() -> {
            try {
                Desktop.getDesktop().browse(new URI(url));
            } catch (IOException | URISyntaxException e) {}
        }).start();
    }

    /**
     * Extracts PDF files
     *
     * @param files the files to extract
     */
    public void processExtractFiles(File[] files)
    {
        // The output directory is resolved before the job starts, so a cancelled directory prompt
        // throws CancellationException here and no job is queued.
        ExtractJobController.instance.processExtractFiles(files, getOutputDir(), resources, "");
    }

    /**
     * Gets the output directory based on user preferences. Can return null if
     * files should be extracted in the same directory of the source file.
     *
     * @return the output directory or null
     * @throws CancellationException if user cancels
     */
    private File getOutputDir() throws CancellationException
    {
        File outDir;
        // destinationType is the index of the chosen toggle in the preferences window: 0 means
        // next to the source, 1 means ask each time, 2 means the saved path. Any other value falls
        // back to null.
        int outType = AppPreferences.prefs.getInt("destinationType", 0);
        switch (outType) {
            case 1:
                outDir = askOutputDir();
                break;
            case 2:
                outDir = new File(AppPreferences.prefs.get("destinationPath", AppPreferences.DESTINATION_PATH_DEF));
                break;
            default:
                outDir = null;
                break;
        }

        return outDir;
    }

    /**
     * Prompt the user for a destination directory
     *
     * @return The destination directory
     * @throws CancellationException if user cancels
     */
    private File askOutputDir() throws CancellationException
    {
        DirectoryChooser dc = new DirectoryChooser();
        dc.setInitialDirectory(new File(AppPreferences.prefs.get("destinationPath", AppPreferences.DESTINATION_PATH_DEF)));
        dc.setTitle(resources.getString("destinationchooser.title"));
        File selectedPath = dc.showDialog(mainWindow.getScene().getWindow());
        if (selectedPath == null) {
            // A closed chooser becomes CancellationException so callers can stop the whole
            // extraction instead of treating null as "same directory".
            throw new CancellationException();
        }
        return selectedPath;
    }

    /**
     * Show a file chooser dialog to choose files
     *
     * @param openLabel the label for the open dialog window
     * @param processor the processor that will handle the selected files
     */
    public void selectFiles(String openLabel, FileListProcessor processor)
    {
        FileChooser fc = new FileChooser();
        fc.setTitle(openLabel);
        fc.getExtensionFilters().add(new FileChooser.ExtensionFilter(resources.getString("opendialog.extension.label"), "*.pdf"));
        List<File> files = fc.showOpenMultipleDialog(mainWindow.getScene().getWindow());
        // showOpenMultipleDialog returns null on cancel, which does nothing.
        if (files != null) {
            processor.processFileList(files.toArray(new File[files.size()]));
        }
    }

    /**
     * Processes a drag event
     *
     * @param event     The event
     * @param processor The action to take with the dropped file list
     */
    private void processDragEvent(DragEvent event, FileListProcessor processor)
    {
        Dragboard db = event.getDragboard();
        boolean success = false;
        if (db.hasFiles()) {
            List<File> dbFiles = db.getFiles();
            File[] files = dbFiles.toArray(new File[dbFiles.size()]);
            // Processing is deferred by 100 ms and then moved back onto the FX thread, letting the
            // drop finish and return before any dialog such as the directory prompt opens.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run()
                {
                    // The timer serves this one task, so its thread ends here.
                    timer.cancel();
                    Platform.runLater(() -> {
                        processor.processFileList(files);
                    });
                }
            }, 100);
            // The drop is reported as completed as soon as files are present, before processing
            // actually runs.
            success = true;
        }
        event.setDropCompleted(success);
        event.consume();
    }
}
