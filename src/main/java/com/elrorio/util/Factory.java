package com.elrorio.util;

/**
 * Supplies a value of type T each time create is called, taking no arguments.
 */
public interface Factory<T> {
	T create();
}
