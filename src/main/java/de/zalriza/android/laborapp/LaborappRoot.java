/*
 * An empty final class with no fields or methods.
 */
package de.zalriza.android.laborapp;

public final class LaborappRoot {
}
