/*
 * Hooks that let a view prepare for, run and end a demonstration.
 */
package nl.brabezo.geon.parrocomlib.component.demo;

public interface Demonstrable {
    void demonstrate();

    void onBeforeDemonstrate();

    void onAfterDemonstrate();
}
