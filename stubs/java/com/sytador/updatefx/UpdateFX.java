/*
 * Stand-in for the maker's update library, which can't be had here. Its update server is stood in
 * for by a feed file (stubs/updates/latest): a text file whose first line is the newest version.
 */
package com.sytador.updatefx;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;

/**
 * Compares the program's version with the newest one of the update feed
 */
public class UpdateFX
{
    private final String version;
    private final String feed;

    /**
     * @param version the program's version
     * @param feed    the address of the update feed
     */
    public UpdateFX(String version, String feed)
    {
        this.version = version;
        this.feed = feed;
    }

    public String getVersion()
    {
        return version;
    }

    /**
     * Reads the feed off the FX thread and tells the user what it found.
     */
    public void checkUpdates()
    {
        Thread check = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(feed).openStream(), StandardCharsets.UTF_8))) {
                String newest = reader.readLine().trim();
                String message = compare(newest, version) > 0
                        ? "Version " + newest + " is available."
                        : "Version " + version + " is the latest.";
                Platform.runLater(() -> tell(AlertType.INFORMATION, message));
            } catch (Exception e) {
                Platform.runLater(() -> tell(AlertType.ERROR, "The check for updates failed: " + e));
            }
        });
        check.setDaemon(true);
        check.start();
    }

    private static void tell(AlertType type, String message)
    {
        Alert alert = new Alert(type, message);
        alert.setHeaderText("Check for updates");
        alert.show();
    }

    /**
     * Compares two versions part by part as numbers; a missing part counts as 0.
     */
    private static int compare(String first, String second)
    {
        String[] firstParts = first.split("\\.");
        String[] secondParts = second.split("\\.");
        for (int i = 0; i < Math.max(firstParts.length, secondParts.length); i++) {
            int difference = Integer.compare(
                    i < firstParts.length ? Integer.parseInt(firstParts[i]) : 0,
                    i < secondParts.length ? Integer.parseInt(secondParts[i]) : 0);
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }
}
