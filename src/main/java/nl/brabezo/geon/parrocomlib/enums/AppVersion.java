/*
 * Names two version states, too old and too new; there is no constant for a version that is
 * neither.
 */
package nl.brabezo.geon.parrocomlib.enums;

public enum AppVersion {
    TOO_OLD, TOO_NEW;
}
