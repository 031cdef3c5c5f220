package com.eltetia.kanhuo.common;

/**
 * Values worked out at start by MainActivity.
 */
public class Constant {

    /** The app's cache folder (FileUtils.makeAppDir). */
    public static String CACHEPATH;
    public static int displayWidth;
    public static int displayHeight;
    /** Screen density (pixels per dp). */
    public static float scale;
}
