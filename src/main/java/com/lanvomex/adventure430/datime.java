/*
 * Declares the public class datime, which has no fields, constructors or methods.
 */
package com.lanvomex.adventure430;

public class datime {
}
