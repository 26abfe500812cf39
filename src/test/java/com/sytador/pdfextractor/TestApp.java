/*
 * Starts the program once per JVM through Main on a daemon thread, as its launcher does, and
 * caches the main stage so every test class shares that one start. Other helpers run code on the
 * FX thread and poll until a window or dialog appears. Preferences are cleared before the start,
 * so the program runs with its defaults, such as the update check being on.
 */
package com.sytador.pdfextractor;

import com.sytador.pdfextractor.common.AppPreferences;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Starts the program once for all tests, as its launcher does, and waits for what it shows
 */
public class TestApp
{
    /**
     * Null until the first call; guarded by the synchronized mainWindow.
     */
    private static Stage mainWindow;

    public static synchronized Stage mainWindow() throws Exception
    {
        if (mainWindow == null) {
            // Clears the keys of the program's preference node so a run starts from defaults
            // whatever earlier runs stored.
            AppPreferences.prefs.clear();
            // Application.launch blocks until the program exits, so it needs its own thread; as a
            // daemon it does not keep the test JVM alive.
            Thread launcher = new Thread(() -> Main.main(new String[0]));
            launcher.setDaemon(true);
            launcher.start();
            mainWindow = waitFor(() -> (Stage) window("PDF Extractor"));
        }
        return mainWindow;
    }

    public static <T> T onFx(Callable<T> call) throws Exception
    {
        // A failure inside the call comes back as ExecutionException, and a call that does not
        // finish within 10 seconds as TimeoutException.
        FutureTask<T> task = new FutureTask<>(call);
        Platform.runLater(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    /**
     * @return the condition's first answer that is neither null nor false, within 20 seconds
     */
    public static <T> T waitFor(Callable<T> condition) throws Exception
    {
        // 200 tries with 100 ms sleeps give about 20 seconds plus the time of the calls; an answer
        // of false keeps polling while true or any other non-null value ends it.
        for (int i = 0; i < 200; i++) {
            try {
                T answer = condition.call();
                if (answer != null && !Boolean.FALSE.equals(answer)) {
                    return answer;
                }
            } catch (IllegalStateException e) {
                // The toolkit is not started yet.
            }
            Thread.sleep(100);
        }
        throw new AssertionError("Timed out");
    }

    public static Window window(String title) throws Exception
    {
        // Returns null rather than failing when no stage has the title, so waitFor keeps polling.
        return onFx(() -> Window.getWindows().stream()
                .filter(window -> window instanceof Stage && title.equals(((Stage) window).getTitle()))
                .findFirst().orElse(null));
    }

    public static DialogPane dialog(String header) throws Exception
    {
        // Finds alerts by header text, for example "Check for updates" or the name of a file whose
        // extraction failed.
        return onFx(() -> Window.getWindows().stream().map(Window::getScene)
                .map(Scene::getRoot).filter(root -> root instanceof DialogPane).map(root -> (DialogPane) root)
                .filter(pane -> header.equals(pane.getHeaderText()))
                .findFirst().orElse(null));
    }
}
