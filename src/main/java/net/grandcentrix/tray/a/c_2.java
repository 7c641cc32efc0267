/*
 * A generic interface with four overloads of a, one of which declares e_2.
 */
package net.grandcentrix.tray.a;

public interface c_2<T> {
    int a() throws e_2;

    T a(String p0);

    boolean a(int p0);

    boolean a(String p0, Object p1);
}
