package com.altavex.net.adapter;

/**
 * The leader picker's search results. The picker only declares a field of this type and has no
 * search yet, so nothing builds one.
 */
public class ContactSearchAdapter {
}
