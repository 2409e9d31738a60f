/*
 * Names four list modes: overview, account state overview, single select and multi select.
 */
package nl.brabezo.geon.parrocomlib.enums;

public enum AdapterListOption {
    OVERVIEW,
    ACCOUNT_STATE_OVERVIEW,
    SINGLE_SELECT,
    MULTI_SELECT;
}
