package flashlight.enlight.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import info.commonutils.TypefaceCache;

/**
 * A TextView whose text is drawn in the icon font of assets/fonts, so an iconfont_icon_* string
 * shows as its icon.
 */
public class IconFontTextView extends AppCompatTextView {

    /**
     * This file name must match the font under assets/fonts.
     */
    private static final String FONT_NAME = "iconfont.ttf";

    public IconFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IconFontTextView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // All three constructors call this, so the font is set however the view is made; inflation
        // uses the two-argument one.
        setTypeface(TypefaceCache.getTypeface(context, FONT_NAME));
    }
}
