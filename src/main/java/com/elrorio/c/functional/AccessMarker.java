/*
 * Empty package-level type whose one role here is as the extra parameter that selects
 * DualConsumer's package-level constructor.
 */
package com.elrorio.c.functional;

class AccessMarker {
}
