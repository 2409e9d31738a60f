/*
 * A single callback with no arguments; the implementer carries out all of Back itself.
 */
package nl.brabezo.geon.parrocomlib.activity;

/**
 * Gets the Back press the hosting activity did not hand to its fragments. Activity routers
 * implement it, so a flow can go back on its own terms or swallow Back.
 */
public interface OnBackPressListener {

    void onBackPressed();
}
