/*
 * Stand-in for the maker's batch library, which can't be had here: only the members the program
 * calls.
 */
package com.sytador.batch.gui.activationdialog;

import com.sytador.licensefx.LicenseFX;

import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextInputDialog;

/**
 * The dialog that asks for a licence code and activates it
 */
public class ActivationDialogController
{
    /**
     * @return true only when the code was activated
     */
    public static boolean openActivationDialog(LicenseFX licensefx)
    {
        TextInputDialog dialog = new TextInputDialog();
        dialog.setTitle("Enter code");
        dialog.setHeaderText("Enter your licence code");
        // An empty code is not sent.
        dialog.getDialogPane().lookupButton(ButtonType.OK).disableProperty().bind(dialog.getEditor().textProperty().isEmpty());
        Optional<String> code = dialog.showAndWait();
        if (code.isEmpty()) {
            return false;
        }
        if (licensefx.activate(code.get())) {
            return true;
        }
        new Alert(AlertType.ERROR, "The licence code was refused.").showAndWait();
        return false;
    }
}
