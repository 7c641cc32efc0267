/*
 * An ImageView that clips its drawing to its own bounds with the top two corners rounded by the
 * radius given to setRadius. Until then the corners stay square. Each onDraw builds a fresh path
 * from the current width and height and clips the canvas before the superclass draws the image.
 * All three constructors set up the same anti-aliased, bitmap-filtering paint.
 */
package l.commonutils.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView that crops its image to a rect with rounded top corners.
 */
public class HalfRoundImageView extends AppCompatImageView {

    private Paint paint;

    private float radius;

    /**
     * Eight values as x,y radius pairs for the top-left, top-right, bottom-right and bottom-left
     * corners, as Path.addRoundRect expects. Initially all zero.
     */
    private float[] cornerRadii = new float[8];

    public HalfRoundImageView(Context context) {
        super(context);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    public HalfRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    public HalfRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }


    @Override
    protected void onDraw(Canvas canvas) {


        Path path = new Path();

        int w = this.getWidth();
        int h = this.getHeight();

        // The corners stay square until setRadius is called.
        path.addRoundRect(new RectF(0, 0, w, h), cornerRadii, Path.Direction.CW);

        // The clip must come before super.onDraw so that the image drawing is limited to the
        // rounded shape.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }

    /**
     * The new radius is used from the next onDraw; this method does not itself request a redraw.
     */
    public void setRadius(float radius) {
        this.radius = radius;

        // E.g. a radius of 12 rounds both top corners by 12 px in x and y, while the bottom pair
        // stays square.
        cornerRadii = new float[]{this.radius, this.radius, this.radius, this.radius, 0, 0, 0, 0};
    }


}
