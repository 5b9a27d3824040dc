/*
 * Declares an empty public class with no fields or methods.
 */
package com.solrolix;

public class HttpHelper {
}
