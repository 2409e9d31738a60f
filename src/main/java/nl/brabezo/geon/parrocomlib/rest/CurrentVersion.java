/*
 * Holds the REST contract version as a single string constant, v1.
 */
package nl.brabezo.geon.parrocomlib.rest;

public class CurrentVersion {
    public static final String VERSION = "v1";

}
