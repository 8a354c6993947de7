/*
 * Callback receiving the chosen SnsPlatform together with a platform string.
 */
package com.melberel.project.uitool;

public interface ShareBoardlistener {
    void onclick(SnsPlatform snsPlatform, String platform);
}
