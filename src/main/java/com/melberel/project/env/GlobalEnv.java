/*
 * Holds constant debug and version values plus one mutable setting-change flag.
 */
package com.melberel.project.env;

public class GlobalEnv {

    public static final boolean DEBUG = false;
    public static final String VERSION = "1.0.2";

    public static boolean SETTING_CHANGE = false; // setting changed.
}
