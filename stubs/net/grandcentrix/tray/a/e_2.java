/*
 * Stand-in for Tray's storage exception (net.grandcentrix.tray.a.e_2), thrown by the accessor
 * interface c_2 that the project holds.
 */
package net.grandcentrix.tray.a;

public class e_2 extends Exception {

    public e_2(String message) {
        super(message);
    }
}
