/*
 * Declares one public string constant, held in a nested static class named permission.
 */
package com.fenvero.project.demo;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.fenvero.project.fupin.permission.JPUSH_MESSAGE";
	}
}
