/*
 * ContactPath labels FAX as fax and every other value as answering machine.
 */
package de.zalriza.android.tr064.model;

/**
 * What a ContactPath downloads: an answering machine message or a fax.
 */
public enum ContactPathType {
   TAM, FAX
}
