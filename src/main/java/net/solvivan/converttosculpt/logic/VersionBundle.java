package net.solvivan.converttosculpt.logic;

import java.util.ResourceBundle;

/**
 * Reads the build number from version.properties beside this class.
 */
public class VersionBundle {
    private static final ResourceBundle bundle = ResourceBundle
            .getBundle("net.solvivan.converttosculpt.logic.version");

    public static String getBuildNumber() {
        return bundle.getString("build.number");
    }
}
