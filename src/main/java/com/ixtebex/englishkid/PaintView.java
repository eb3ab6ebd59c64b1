/*
 * Custom view for a colouring page. It parses an SVG asset when constructed, renders it once into
 * an off-screen bitmap sized to the view, and draws that bitmap under a scale and pan transform. A
 * tap is mapped back through the transform to a bitmap pixel and starts a green flood fill there;
 * a drag changes the pan offset. onDraw creates the bitmap and its canvas, and onTouchEvent edits
 * the bitmap, so taps before the first draw do nothing.
 */
package com.ixtebex.englishkid;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

import kotlin.jvm.internal.Intrinsics;

import ads.rate.FloodFill;

public final class PaintView extends View {

    private AssetManager assets;
    private SVG svg;
    private Bitmap bitmap;
    private Canvas canvas;
    private ScaleGestureDetector scaleDetector;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Pan offset in bitmap units, applied after the scale; only drags change it.
     */
    private float translateX;
    private float translateY;
    /**
     * Set to 0.5 in the constructor. With the pivot at 0, the picture is drawn at half size from
     * the top-left corner.
     */
    private float scale;
    private float pivotX;
    private float pivotY;

    private Paint paint;
    private int backgroundColor;

    private Paint bitmapPaint;

    public PaintView(Context ctx, AttributeSet attrs) throws SVGParseException, IOException {
        super(ctx, attrs);
        this.backgroundColor = Color.YELLOW;
        this.bitmapPaint = new Paint(Paint.DITHER_FLAG);
        this.scale = 0.5F;
        this.paint = new Paint();

        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(attrs, "attrs");
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        // The same colour the flood fill uses.
        this.paint.setColor(Color.GREEN);


        AssetManager assets = ctx.getAssets();
        Intrinsics.checkNotNullExpressionValue(assets, "ctx.assets");
        this.assets = assets;

        // A parse or read failure propagates out of the constructor as SVGParseException or
        // IOException.
        svg = SVG.getFromAsset(this.assets, "svg1.svg");


    }

    // Load Bitmap from assets
    private final Bitmap getBitmapFromAsset() {
        AssetManager assetManager;
        Bitmap bmpResult = null;
        try {
            assetManager = assets;
            InputStream input = assetManager.open("images/vocab/acupuncture.png");
            Intrinsics.checkNotNullExpressionValue(input, "assetMan.open(\"images/vocab/acupuncture.png\")");
            bmpResult = BitmapFactory.decodeStream(input);
        } catch (Exception e5) {
            // Any failure to open or decode is printed and turned into a null result.
            String bmpResult2 = e5.getMessage();
            System.out.print((Object) bmpResult2);
            bmpResult = null;
        }
        return bmpResult;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");

        canvas.save();
        // The canvas maps a bitmap point p to pivot + scale × (p + translate − pivot), and
        // onTouchEvent inverts the same formula.
        canvas.scale(this.scale, this.scale, this.pivotX, this.pivotY);
        canvas.translate(this.translateX, this.translateY);

        Canvas bufferCanvas = this.canvas;
        boolean freshBuffer = bufferCanvas == null;
        if (freshBuffer) {
            // Before layout the size is 0, and createBitmap rejects zero sizes, so drawing is
            // skipped and the save is balanced with restore.
            if (getWidth() == 0 || getHeight() == 0) {
                canvas.restore();
                return;
            }
            // The buffer matches the view's size, not the SVG's.
            this.bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            this.canvas = new Canvas(this.bitmap);
            bufferCanvas = this.canvas;
            // The buffer canvas is painted with the background colour and the SVG when it is created.
            bufferCanvas.drawColor(this.backgroundColor);
        }
        Paint drawPaint = this.paint;
        if (drawPaint == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mPaint");
            drawPaint = null;
        }

        drawPaint.setStrokeWidth(15.0F);
        drawPaint = this.paint;
        if (drawPaint == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mPaint");
            drawPaint = null;
        }

        drawPaint.setStyle(Paint.Style.STROKE);
        SVG picture = svg;
        Intrinsics.checkNotNull(picture);
        Canvas svgCanvas = this.canvas;
        if (svgCanvas == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mCanvas");
            svgCanvas = null;
        }

        // The SVG is drawn into the buffer only when the buffer is new, so fills painted into it
        // later survive every redraw.
        if (freshBuffer) {
            picture.renderToCanvas(svgCanvas);
        }
        Bitmap drawBitmap = this.bitmap;
        if (drawBitmap == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBitmap");
            drawBitmap = null;
        }

        drawPaint = this.paint;
        if (drawPaint == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mPaint");
            drawPaint = null;
        }

        // The buffer is drawn at the origin under the current scale and translation.
        canvas.drawBitmap(drawBitmap, 0.0F, 0.0F, drawPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dispatch event to ScaleGestureDetector
        if (scaleDetector != null) {
            // The detector, when set, sees every event before the switch so it can track pinches.
            scaleDetector.onTouchEvent(event);
        }

        // Masking keeps the action code and drops the pointer index bits.
        int ea = event.getAction() & MotionEvent.ACTION_MASK;
        switch (ea) {
            case MotionEvent.ACTION_DOWN: {
                // First finger down only
                float x = (event.getX() - pivotX) / scale;  // Scale the coordinate
                float y = (event.getY() - pivotY) / scale;

                // Stored in the same scaled units that ACTION_MOVE compares against.
                lastTouchX = x;
                lastTouchY = y;

                int intX = (int) (x - translateX + pivotX);
                int intY = (int) (y - translateY + pivotY);

                // getPixel throws if the mapped point lies outside the bitmap, so such taps are ignored.
                if (bitmap == null || intX < 0 || intY < 0 || intX >= bitmap.getWidth() || intY >= bitmap.getHeight()) {
                    break;
                }
                // The tapped pixel's colour is handed to FloodFill along with green, starting at
                // that pixel. The break leads to the invalidate below, so the change shows.
                int colorPicked = bitmap.getPixel(intX, intY);

                new FloodFill(bitmap, colorPicked, Color.GREEN).floodFill(intX, intY);
                break;
            }

            case MotionEvent.ACTION_UP: // Last finger up
            {
                event.getX();
                event.getY();
                // Cleared so the next drag measures from its own down event.
                lastTouchX = 0;
                lastTouchY = 0;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Calculate the distance moved
                // Scale the coordinate
                float x = (event.getX() - pivotX) / scale;
                float y = (event.getY() - pivotY) / scale;
                // Panning is skipped while a pinch is in progress. The last position is still
                // updated so the pan doesn't jump when the pinch ends.
                if (scaleDetector == null || !scaleDetector.isInProgress()) {
                    float dx = x - lastTouchX;
                    float dy = y - lastTouchY;

                    // Drag the image not the finger
                    translateX += dx;
                    translateY += dy;

                    // Refresh the view
                    invalidate();
                }
                // Remember this touch position for the next move event
                lastTouchX = x;
                lastTouchY = y;
                // Returns before the shared invalidate below; this branch calls it itself only
                // when panning.
                return true;
            }

            default:
                // Other actions, such as extra pointers going down, are consumed without a redraw.
                return true;
        }
        invalidate();
        return true;
    }
}
