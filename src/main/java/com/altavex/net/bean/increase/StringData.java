/*
 * Declares an empty class with no fields or methods to store or return anything.
 */
package com.altavex.net.bean.increase;

public class StringData {
}
