/*
 * Opens the preference window on the FX thread and checks its three destination choices. The
 * stored destinationType index selects the matching radio button, and choosing the third button
 * stores 2.
 */
package com.sytador.pdfextractor.gui;

import static org.junit.jupiter.api.Assertions.*;

import com.sytador.pdfextractor.TestApp;
import com.sytador.pdfextractor.common.AppPreferences;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.RadioButton;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

class PreferenceWindowControllerTest
{
    @Test
    void choosingDestinationStoresItsIndex() throws Exception
    {
        TestApp.mainWindow();
        TestApp.onFx(() -> {
            PreferenceWindowController.openPreferences();
            return null;
        });
        Window window = TestApp.window("Preferences");
        // The index into this list is used as the stored preference value, so the buttons must
        // come back in layout order.
        List<Node> choices = List.copyOf(window.getScene().getRoot().lookupAll(".radio-button"));
        assertEquals(3, choices.size());
        // With no stored value the default 0 must select the first choice.
        assertTrue(((RadioButton) choices.get(AppPreferences.prefs.getInt("destinationType", 0))).isSelected());

        TestApp.onFx(() -> {
            ((RadioButton) choices.get(2)).setSelected(true);
            return null;
        });
        assertEquals(2, AppPreferences.prefs.getInt("destinationType", 0));
    }
}
