/*
 * Stand-in for the discrete scrolling picker library (com.c.a), which is not served: a small
 * working replacement on RecyclerView, its members named by the app's use of them.
 */
package com.c.a.a;

import android.view.View;

/**
 * Stand-in (the picker library is not served): restyles one item of the discrete scrolling
 * picker {@link com.c.a.DiscreteScrollView} by its place, 0 for the centred item and -1/1 one item
 * width to the left/right.
 */
public interface DiscreteScrollItemTransformer {
    void transformItem(View view, float position);
}
