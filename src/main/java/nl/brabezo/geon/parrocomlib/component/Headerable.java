/*
 * Contract with one method, getActualItems, that implementers answer with an int.
 */
package nl.brabezo.geon.parrocomlib.component;

public interface Headerable {

    int getActualItems();

}
