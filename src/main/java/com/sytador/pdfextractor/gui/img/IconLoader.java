package com.sytador.pdfextractor.gui.img;

import javafx.scene.image.Image;
import javafx.stage.Stage;

/**
 * Class to load icons for all supported sizes
 */
public class IconLoader
{
    /**
     * Each size needs a matching pdfextractor_<size>.png resource beside this class.
     */
    private static final int[] ICON_SIZES = { 16, 24, 32, 48, 64, 128, 256, 512 };

    /**
     * Load all available icons for the given stages
     *
     * @param stages the stages for which to add the icons
     */
    public static void loadIcons(Stage... stages)
    {
        for (int size : ICON_SIZES) {
            Image icon = getIconForSize(size);

            for (Stage stage : stages) {
                // The same Image instance is shared by all stages, and each stage gets every size
                // so the platform can choose one.
                stage.getIcons().add(icon);
            }
        }
    }

    /**
     * Return the icon with the specified size
     *
     * @param size the icon size
     */
    public static Image getIconForSize(int size)
    {
        // Reads a fresh image from the resource each time; nothing is cached.
        return new Image(IconLoader.class.getResource(String.format("pdfextractor_%d.png", size)).toExternalForm());
    }
}
