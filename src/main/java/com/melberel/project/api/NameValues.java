/*
 * Plain holder pairing a string name with an integer value.
 */
package com.melberel.project.api;

public class NameValues{
	public String name;
	public int value;
}
