/*
 * Declares DatabaseUpdater, a public class with no fields or methods.
 */
package nl.brabezo.geon.parrocomlib.entities;

public class DatabaseUpdater {
}
