/*
 * Stand-in for the maker's batch library, which can't be had here: only the members the program
 * calls.
 */
package com.sytador.batch.cli;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Installs a command line tool into ~/.local/bin
 */
public class CLInstaller
{
    /**
     * @param resource the class path resource of the tool's script; "@PROGRAM@" in it becomes the
     *                 path of the running program's jar
     * @param name     the tool's file name
     */
    public void installTool(String resource, String name) throws Exception
    {
        String script;
        try (InputStream in = CLInstaller.class.getClassLoader().getResourceAsStream(resource)) {
            script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String program = Paths.get(CLInstaller.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        Path bin = Paths.get(System.getProperty("user.home"), ".local", "bin");
        Files.createDirectories(bin);
        Path tool = bin.resolve(name);
        Files.writeString(tool, script.replace("@PROGRAM@", program));
        tool.toFile().setExecutable(true);
    }
}
