/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.wizard;

/** The navigation buttons of a graphical wizard UI. */
public class NavigationController {
    private final Object next;

    public NavigationController(Object next) {
        this.next = next;
    }

    /** The Next control (a JButton in Swing, a Button in AWT). */
    public Object next() {
        return next;
    }
}
