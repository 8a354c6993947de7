/*
 * Base for types that parse a response string into public fields and report success as a boolean.
 */
package com.melberel.project.api;

public abstract class BaseBean {

	public int error;

	public abstract boolean parser(String result);
}
