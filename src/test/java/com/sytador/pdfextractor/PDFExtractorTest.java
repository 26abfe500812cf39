/*
 * Tests the running program through the single start TestApp shares. They check the main window,
 * its icons and drop handlers, every menu item and how it looks without a licence, the update
 * check that runs by default, and that the command line tool item writes an executable script that
 * launches this program's jar.
 */
package com.sytador.pdfextractor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class PDFExtractorTest
{
    /**
     * Flattens the items of every menu in menu bar order and drops separators, so counts and text
     * lookups see only items that can be chosen.
     */
    private static List<MenuItem> menuItems() throws Exception
    {
        Stage stage = TestApp.mainWindow();
        MenuBar menuBar = (MenuBar) stage.getScene().getRoot().lookup(".menu-bar");
        return menuBar.getMenus().stream().flatMap(menu -> menu.getItems().stream())
                .filter(item -> !(item instanceof SeparatorMenuItem)).collect(Collectors.toList());
    }

    private static MenuItem menuItem(String text) throws Exception
    {
        // Matches the exact displayed text, so these tests depend on the bundle's texts; a missing
        // item throws NoSuchElementException.
        return menuItems().stream().filter(item -> text.equals(item.getText())).findFirst().orElseThrow();
    }

    @Test
    void startShowsMainWindowAndChecksUpdates() throws Exception
    {
        Stage stage = TestApp.mainWindow();
        assertTrue(stage.isShowing());
        assertEquals(8, stage.getIcons().size());
        assertNotNull(stage.getScene().getRoot().getOnDragOver());
        assertNotNull(stage.getScene().getRoot().getOnDragDropped());

        List<MenuItem> items = menuItems();
        // Each of the eight items must have an action handler; the item's text is the failure
        // message, which names the item lacking one.
        assertEquals(8, items.size());
        items.forEach(item -> assertNotNull(item.getOnAction(), item.getText()));
        // No licence is active: Enter code shows, Remove licence is hidden.
        assertTrue(menuItem("Enter code...").isVisible());
        assertFalse(menuItem("Remove licence").isVisible());
        // The platform menu of Linux takes neither About nor Preferences.
        assertTrue(menuItem("About").isVisible());
        assertTrue(menuItem("Preferences...").isVisible());

        // checkUpdates is on by default.
        TestApp.waitFor(() -> TestApp.dialog("Check for updates"));
    }

    @Test
    void installCLIWritesToolThatStartsThisProgram() throws Exception
    {
        MenuItem install = menuItem("Install command line tool");
        TestApp.onFx(() -> {
            // Fired on the FX thread as a click would be; onFx waits for the handler to return, so
            // the script already exists when it is checked below.
            install.fire();
            return null;
        });

        Path tool = Paths.get(System.getProperty("user.home"), ".local", "bin", "pdfextractor");
        assertTrue(Files.isExecutable(tool));
        // The jar or class folder this program runs from; the script must quote this path and pass
        // every argument through with "$@".
        Path program = Paths.get(PDFExtractor.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        assertTrue(Files.readString(tool).contains("java -jar \"" + program + "\" \"$@\""));
    }
}
