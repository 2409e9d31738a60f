// Stand-in for com.daimajia.swipe:library (SimpleSwipeListener), which no registry here serves.
// Only the callbacks the app uses: told when its SwipeLayout has opened or closed. Override the
// ones needed.
package com.daimajia.swipe;

/**
 * Unlike the library's, implements no SwipeListener interface.
 */
public class SimpleSwipeListener {

    public void onOpen(SwipeLayout layout) {
    }

    public void onClose(SwipeLayout layout) {
    }
}
