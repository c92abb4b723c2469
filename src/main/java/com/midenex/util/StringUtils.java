/*
 * Declares StringUtils in the util package as a class with no fields or methods.
 */
package com.midenex.util;

public class StringUtils {
}
