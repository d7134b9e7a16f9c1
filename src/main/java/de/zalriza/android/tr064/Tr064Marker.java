/*
 * Empty final class with no fields or methods; it holds no state and has no behaviour.
 */
package de.zalriza.android.tr064;

public final class Tr064Marker {
}
