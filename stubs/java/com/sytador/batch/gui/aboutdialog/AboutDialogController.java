/*
 * Stand-in for the maker's batch library, which can't be had here: only the members the program
 * calls.
 */
package com.sytador.batch.gui.aboutdialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * The About dialog: icon, title with version, and credits
 */
public class AboutDialogController
{
    public static void showAbout(String title, String version, Image icon, URL credits)
    {
        Alert about = new Alert(AlertType.INFORMATION);
        about.setTitle(title);
        about.setHeaderText(title + " " + version);
        ImageView graphic = new ImageView(icon);
        graphic.setFitWidth(64);
        graphic.setPreserveRatio(true);
        about.setGraphic(graphic);
        TextArea text = new TextArea();
        try (InputStream in = credits.openStream()) {
            text.setText(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            text.setText(e.toString());
        }
        text.setEditable(false);
        text.setWrapText(true);
        about.getDialogPane().setContent(text);
        about.show();
    }
}
