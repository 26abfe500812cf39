/*
 * Shows the preferences window and keeps its controls in step with the stored preferences.
 * openPreferences builds the window once from FXML and keeps the stage in a static field, so later
 * calls reuse it. Loading the FXML calls initialize, which fills the controls and then writes each
 * later change straight back to the preferences, with no separate save step.
 */
package com.sytador.pdfextractor.gui;

import com.sytador.pdfextractor.common.AppPreferences;

import java.io.File;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.JavaFXBuilderFactory;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

/**
 * Controller for the preferences window
 */
public class PreferenceWindowController
{
    /**
     * Shared by all calls and null until the first successful load.
     */
    private static Stage preferenceWindow;

    @FXML
    private ResourceBundle resources;
    @FXML
    private ToggleGroup destination;
    @FXML
    private TextField predefinedDestination;
    @FXML
    private Button chooseDestination;
    @FXML
    private CheckBox checkUpdates;

    public static void openPreferences()
    {
        if (preferenceWindow == null) {
            try {
                ResourceBundle i18nBundle = ResourceBundle.getBundle("com.sytador.pdfextractor.gui.i18n.Bundle");
                // The bundle given to the loader resolves the FXML's localized texts and is the
                // one injected into the resources field.
                FXMLLoader loader = new FXMLLoader(PreferenceWindowController.class.getResource("PreferenceWindow.fxml"), i18nBundle);
                loader.setBuilderFactory(new JavaFXBuilderFactory());
                Parent page = loader.load();
                Scene scene = new Scene(page);
                preferenceWindow = new Stage();
                preferenceWindow.setScene(scene);
                preferenceWindow.setTitle(i18nBundle.getString("preferences.title"));
                preferenceWindow.setResizable(false);
            } catch (Exception ex) {
                Logger.getLogger(PreferenceWindowController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // toFront raises a window that is already open but hidden behind others.
        preferenceWindow.show();
        preferenceWindow.toFront();
    }

    @FXML
    private void initialize()
    {
        // The stored destinationType is used as the toggle index. MainWindowController treats 1 as
        // asking each time, 2 as the predefined path and any other value as the source file's
        // folder, so the toggle order in the FXML must match.
        destination.getToggles().get(AppPreferences.prefs.getInt("destinationType", 0)).setSelected(true);
        predefinedDestination.setText(AppPreferences.prefs.get("destinationPath", AppPreferences.DESTINATION_PATH_DEF));
        checkUpdates.selectedProperty().set(AppPreferences.prefs.getBoolean("checkUpdates", true));

        // Listeners are added only after the controls are filled, so loading the stored values
        // does not write them back.
        destination.selectedToggleProperty().addListener((observable, oldValue, newValue) -> AppPreferences.prefs.putInt("destinationType", destination.getToggles().indexOf(newValue)));
        checkUpdates.selectedProperty().addListener((observable, oldValue, newValue) -> AppPreferences.prefs.putBoolean("checkUpdates", newValue));
    }

    @FXML
    public void chooseDestinationPath()
    {
        DirectoryChooser dc = new DirectoryChooser();
        dc.setInitialDirectory(new File(AppPreferences.prefs.get("destinationPath", AppPreferences.DESTINATION_PATH_DEF)));
        dc.setTitle(resources.getString("destinationchooser.title"));
        File selectedPath = dc.showDialog(predefinedDestination.getScene().getWindow());
        // A cancelled chooser returns null and leaves the stored path unchanged.
        if (selectedPath != null) {
            predefinedDestination.setText(selectedPath.getAbsolutePath());
            AppPreferences.prefs.put("destinationPath", predefinedDestination.getText());
        }
    }
}
