/*
 * Holds app-wide constants: the package name and a production flag.
 */
package com.lanvomex.adventure430;

public class Constants {
	public static final String PACKAGE_NAME = "com.lanvomex.adventure430";
	
	public static final boolean IsProduction = true;
}
