package com.elrorio.util;

/** Marks a class whose instances hold no state. */
public @interface Stateless {
}
