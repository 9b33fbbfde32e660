/*
 * Empty package-level type used only as ComposedTransform's overload selector.
 */
package com.elrorio.c.functional;

class SyntheticMarker {
}
