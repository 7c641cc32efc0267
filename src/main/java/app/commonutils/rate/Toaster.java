/*
 * Declares something that can be shown and then hidden.
 */
package app.commonutils.rate;

public interface Toaster {


    void show();

    void hide();
}
