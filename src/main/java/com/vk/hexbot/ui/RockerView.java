/*
 * Draws a joystick knob and turns touches into an eight-way direction code and a speed grade for a
 * listener. A touch that goes down within mRadius of the base centre arms the stick. Later moves
 * then place the knob under the finger, or on the circle's edge when the finger is beyond the
 * radius. Each move turns the touch angle into a code through getDirectionType and the clamped
 * distance into a grade through getSpeedGrade, and the listener hears only when either value
 * changes. Release or cancel recentres the knob and reports zeros, while a background thread asks
 * for a redraw every 10 ms until the view is detached.
 */
package com.vk.hexbot.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.vk.hexbot.R;

public class RockerView extends View {

    private static final String TAG = "RockerView";

    /**
     * Base centre, in this view's coordinates, that all touch offsets and angles are measured
     * from.
     */
    private int mBgCenterX;
    private int mBgCenterY;
    private int mDotCenterX;
    private int mDotCenterY;
    /**
     * Optional; while null the knob still follows touches, but no direction or speed is computed
     * or reported.
     */
    RockerChangeListener mRockerChangeListener = null;
    private Paint mPaint = new Paint();
    private Bitmap mDot;

    private int mRadius;
    /**
     * True from a down event inside mRadius until the next up or cancel; moves are ignored while
     * it is false.
     */
    private boolean mRockerSure;
    /**
     * Last computed codes, kept so the listener is told only about changes.
     */
    private byte mDirectionType;
    private byte mSpeedGrade;
    private Thread mRedrawThread;

    /**
     * Sector bounds in degrees for getDirectionType; each sector is 45 degrees wide and centred on
     * a multiple of 45.
     */
    private static final double ANGLE_0 = 0.0;
    private static final double ANGLE_8D_OF_0P = 22.5;
    private static final double ANGLE_8D_OF_1P = 67.5;
    private static final double ANGLE_8D_OF_2P = 112.5;
    private static final double ANGLE_8D_OF_3P = 157.5;
    private static final double MINUS_ANGLE_180 = -180.0;
    private static final double ANGLE_8D_OF_4P = -157.5;
    private static final double ANGLE_8D_OF_5P = -112.5;
    private static final double ANGLE_8D_OF_6P = -67.5;
    private static final double ANGLE_8D_OF_7P = -22.5;
    private static final double ANGLE_180 = 180.0;
    private static final double ANGLE_360 = 360.0;

    public interface RockerChangeListener {
        void report(byte directionType, byte speedGrade, boolean rockerSure);
    }

    public void setRockerChangeListener(RockerChangeListener rockerChangeListener) {
        this.mRockerChangeListener = rockerChangeListener;
    }

    public RockerView(Context context, int bgCenterX, int bgCenterY) {
        super(context);
        this.mBgCenterX = bgCenterX;
        this.mBgCenterY = bgCenterY;
        this.mDotCenterX = bgCenterX;
        this.mDotCenterY = bgCenterY;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        this.mDot = small(BitmapFactory.decodeResource(context.getResources(), R.drawable.dot,
                options));
        // Shrinks the radius by the knob's size. With mBgCenterX 200 and a halved dot 40 pixels
        // wide, temp is 400 / 440 ≈ 0.909 and mRadius is (int)(200 × 0.909) = 181.
        float temp = (float) (this.mBgCenterX * 2) / (this.mBgCenterX * 2 + mDot.getWidth());
        this.mRadius = (int) (this.mBgCenterX * temp);
        Log.d(TAG, "mRadius = " + mRadius);
        // ends when the view leaves its window, which interrupts it
        mRedrawThread = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    // At a 10 ms sleep this requests about 100 redraws a second, whether or not
                    // the knob moved.
                    postInvalidate();
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        mRedrawThread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mRedrawThread.interrupt();
    }

    /**
     * Returns a filtered copy at half width and height; both drawing and the mRadius calculation
     * use this halved image.
     */
    private Bitmap small(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(0.5F, 0.5F);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(mDot, mDotCenterX - mDot.getWidth() / 2, mDotCenterY - mDot.getHeight()
                / 2, mPaint);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Values from before this event, compared after recomputation so the listener fires only
        // on a change.
        byte tempDirectionType = mDirectionType;
        byte tempSpeedGrade = mSpeedGrade;
        int pointDx = (int) event.getX() - mBgCenterX;
        int pointDy = (int) event.getY() - mBgCenterY;
        double pointR = Math.sqrt(pointDx * pointDx + pointDy * pointDy);
        switch (event.getAction()) {
        // A down inside the radius arms the stick and falls through to the move branch, so the
        // first touch already places the knob and reports.
        case MotionEvent.ACTION_DOWN:
            if (pointR <= mRadius) {
                mRockerSure = true;
            }
        case MotionEvent.ACTION_MOVE:
            if (mRockerSure) {
                // acos of dx/r gives 0 to 180 degrees, and the sign is flipped when the touch is
                // above the centre. The result is a signed angle where negative means up on
                // screen: dx 30 and dy -30 give r ≈ 42.4 and -45 degrees.
                double tempRad = Math.acos(pointDx / pointR);
                if (event.getY() < mBgCenterY) {
                    tempRad = -tempRad;
                }
                double cosAngle = Math.toDegrees(tempRad);
                // Beyond the radius the knob is pinned to the edge along the same angle, and the
                // distance is capped at mRadius before grading.
                if (pointR >= mRadius) {

                    getDotXY(mBgCenterX, mBgCenterY, mRadius, tempRad);
                    pointR = mRadius;
                } else {
                    mDotCenterX = (int) event.getX();
                    mDotCenterY = (int) event.getY();
                }
                if (mRockerChangeListener != null) {
                    mDirectionType = getDirectionType(cosAngle);
                    mSpeedGrade = getSpeedGrade(pointR);
                    if ((mSpeedGrade != tempSpeedGrade) || (mDirectionType != tempDirectionType)) {
                        mRockerChangeListener.report(mDirectionType, mSpeedGrade, true);
                    }
                }
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        // An armed stick is recentred with both codes zeroed and reported once; an unarmed release
        // does nothing.
        case MotionEvent.ACTION_UP:
            if (mRockerSure) {
                mDotCenterX = mBgCenterX;
                mDotCenterY = mBgCenterY;
                mDirectionType = 0;
                mSpeedGrade = 0;
                mRockerSure = false;
                if (mRockerChangeListener != null) {
                    mRockerChangeListener.report(mDirectionType, mSpeedGrade, true);
                }
            }
            break;
        default:
            break;
        }
        // Always consumes the event, so the later moves and the release of this gesture reach the
        // view.
        return true;
    }

    private boolean isContain(View v, float x, float y) {
        int[] point = new int[2];
        v.getLocationOnScreen(point);

        return (x >= point [0])
                && (x <= (point [0] + v.getWidth())) && (y >= point [1])
                && (y <= (point [1] + v.getHeight()));
    }

    /**
     * Maps a distance to 0..127: half the distance, truncated, below 255, and 127 from 255 up, so
     * the result fits a signed byte. For example, 42.4 gives 21 and 181 gives 90.
     */
    private byte getSpeedGrade(double distance) {
        byte grade;
        if(distance >= 255){
            grade = 127;
        }else{
            grade = (byte) (distance / 2);
        }
        
        Log.d(TAG, "getSpeedGrade distance = " + distance + " grade=" + grade);
        return grade;
    }

    /**
     * Places the knob R pixels from (bgX, bgY) along rad; because screen y grows downward, a
     * negative rad puts it above the centre.
     */
    public void getDotXY(int bgX, int bgY, int R, double rad) {
        mDotCenterX = (int) (R * Math.cos(rad)) + bgX;
        mDotCenterY = (int) (R * Math.sin(rad)) + bgY;
    }

    /**
     * Maps a signed angle to a code: right 4, down-right 8, down 2, down-left 6, left 3, up-left
     * 5, up 1, up-right 7, where positive angles point down the screen. For example, -45 gives 7,
     * 90 gives 2 and 22.5 gives 4, and an angle in no sector returns 0.
     */
    public static byte getDirectionType(double angle) {
        byte type = 0;

        if ((angle > ANGLE_0 && angle <= ANGLE_8D_OF_0P)
                || (-ANGLE_8D_OF_0P <= angle && angle <= ANGLE_0)) {

            type = 4;
        } else if (ANGLE_8D_OF_0P <= angle && ANGLE_8D_OF_1P > angle) {

            type = 8;
        } else if (ANGLE_8D_OF_1P <= angle && ANGLE_8D_OF_2P > angle) {

            type = 2;
        } else if (ANGLE_8D_OF_2P <= angle && ANGLE_8D_OF_3P > angle) {

            type = 6;
        } else if ((ANGLE_8D_OF_3P <= angle && angle <= ANGLE_180)
                || (MINUS_ANGLE_180 < angle && angle <= ANGLE_8D_OF_4P)) {

            type = 3;
        } else if (ANGLE_8D_OF_4P <= angle && ANGLE_8D_OF_5P > angle) {

            type = 5;
        } else if (ANGLE_8D_OF_5P <= angle && ANGLE_8D_OF_6P > angle) {

            type = 1;
        } else if (ANGLE_8D_OF_6P <= angle && ANGLE_8D_OF_7P > angle) {

            type = 7;
        }

        return type;
    }
}
