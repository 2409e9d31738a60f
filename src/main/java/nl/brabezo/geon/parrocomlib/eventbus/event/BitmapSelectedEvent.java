/*
 * Carries the selection as an ArrayList of Integer values, holding the same list reference the
 * sender passed.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.ArrayList;

public class BitmapSelectedEvent {
    private ArrayList<Integer> selectedBitmapUris;

    public BitmapSelectedEvent(ArrayList<Integer> selectedBitmapUris) {
        this.selectedBitmapUris = selectedBitmapUris;
    }

    public ArrayList<Integer> getSelectedBitmapUris() {
        return selectedBitmapUris;
    }
}
