/*
 * Stand-in for the discrete scrolling picker library (com.c.a, names as the app calls them), which
 * is not served: a small working replacement on RecyclerView.
 */
package com.c.a.a;

import android.view.View;

/**
 * Stand-in (the picker library is not served): restyles one item of the discrete scrolling
 * picker {@link com.c.a.c_2} by its place, 0 for the centred item and -1/1 one item width to the
 * left/right.
 */
public interface a_2 {
    void a(View view, float position);
}
