/*
 * A share target named by ShareBoardlistener.onclick. Nothing in the app builds or reads one yet.
 */
package com.melberel.project.uitool;

public class SnsPlatform {
}
