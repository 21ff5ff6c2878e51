/*
 * Draws a round joystick: a background disc with a smaller dot that follows the finger inside the
 * disc and is clamped to its rim outside it. The centre and both radii are computed once in a
 * pre-draw listener from the view width and the two bitmaps' widths. A background thread calls
 * postInvalidate every 100 ms until the view is detached. onTouchEvent turns the touch offset into
 * an angle and a distance, maps them through getDirectionType and getSpeedGrade to a sector code
 * and a grade, and reports to the listener only when either changes; release re-centres the dot
 * and reports 0, 0.
 */
package com.vk.hexbot.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.vk.hexbot.R;

public class LegRockerView extends View {

    private static final double MINUS_ANGLE_180 = -180;
    private static final double ANGLE_180 = 180;
    private static final double ANGLE_360 = 360;

    private static final double ANGLE_0 = 0;
    /**
     * Sector borders in degrees, set 22.5 either side of each multiple of 45 (22.5, 67.5, 112.5,
     * 157.5). The negative constants mirror them for touches above the centre, where the angle is
     * negated.
     */
    private static final double ANGLE_8D_OF_0P = 45.0 / 2;
    private static final double ANGLE_8D_OF_1P = 45 + ANGLE_8D_OF_0P;
    private static final double ANGLE_8D_OF_2P = 45 + ANGLE_8D_OF_1P;
    private static final double ANGLE_8D_OF_3P = 45 + ANGLE_8D_OF_2P;
    private static final double ANGLE_8D_OF_4P = -157.5;
    private static final double ANGLE_8D_OF_5P = -112.5;
    private static final double ANGLE_8D_OF_6P = -67.5;
    private static final double ANGLE_8D_OF_7P = -22.5;

    /**
     * Default String TAG for log.
     */
    private static final String TAG = "LegRockerView";

    /**
     * Declared with RockerView's listener type, which is also what setRockerChangeListener
     * accepts. While it is null, touches still move the dot, but direction and speed are neither
     * updated nor reported.
     */
    RockerView.RockerChangeListener mRockerChangeListener = null;

    private PointF mCenterPoint;// center point of control
    private int mRadius;// radius of background circle
    private int mDotRadius;// radius of dot

    private int mBgCenterX;// x of center of background
    private int mBgCenterY;// y of center of background

    private int mDotCenterX;// x of center of dot
    private int mDotCenterY;// y of center of dot

    /**
     * True only while a gesture that began inside the background disc is in progress. Moves and
     * releases belonging to other gestures are ignored.
     */
    private boolean mRockerSure;

    private Bitmap mBmpRockerBg;// bitmap of background
    private Bitmap mBmpRockerBtn;// bitmap of dot

    /**
     * Last reported values. onTouchEvent compares new results against the values held before each
     * event to suppress duplicate reports.
     */
    private byte mSpeedGrade;
    private byte mDirectionType;

    private Thread mRedrawThread;

    public LegRockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBmpRockerBg = BitmapFactory.decodeResource(context.getResources(), R.drawable.rocker);
        mBmpRockerBtn = BitmapFactory.decodeResource(context.getResources(), R.drawable.dot2);

        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);
                Log.e(TAG, getWidth() + "/" + getHeight());
                // Runs once before the first draw, when the laid-out size is known. It removes
                // itself first, so later draws do not recompute the geometry.
                mCenterPoint = new PointF(getWidth() / 2, getHeight() / 2);
                mBgCenterX = (int) mCenterPoint.x;
                mBgCenterY = (int) mCenterPoint.y;

                mDotCenterX = (int) mCenterPoint.x;
                mDotCenterY = (int) mCenterPoint.y;

                // The width is split between the disc and the dot in the ratio of their bitmap
                // widths, so mRadius + mDotRadius is about half the view width and a dot at the
                // rim stays inside the view. For example, bitmaps 300 and 100 wide give tmp_f
                // 0.75, and a 400 px view then gives mRadius 150 and mDotRadius 50.
                float tmp_f = (float) mBmpRockerBg.getWidth() / (mBmpRockerBg.getWidth() + mBmpRockerBtn.getWidth());
                mRadius = (int) (getWidth() * tmp_f / 2);
                mDotRadius = (int) (getWidth() * (1 - tmp_f) / 2);

                return true;
            }
        });
        // Redraws every 100 ms from a background thread, which is why postInvalidate is used
        // instead of invalidate. Leaving the window interrupts it, which ends it.
        mRedrawThread = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    postInvalidate();
                    try {
                        Thread.sleep(100);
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

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(mBmpRockerBg, null, new Rect(mBgCenterX - mRadius, mBgCenterY - mRadius, mBgCenterX + mRadius, mBgCenterY + mRadius), null);
        canvas.drawBitmap(mBmpRockerBtn, null, new Rect(mDotCenterX - mDotRadius, mDotCenterY - mDotRadius, mDotCenterX + mDotRadius, mDotCenterY + mDotRadius), null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        double tempRad;
        byte tempDirectionType = mDirectionType;
        byte tempSpeedGrade = mSpeedGrade;

        int pointDx = (int) event.getX() - mBgCenterX;

        int pointDy = (int) event.getY() - mBgCenterY;

        double pointR = Math.sqrt(pointDx * pointDx + pointDy * pointDy);
        switch (event.getAction()) {
            // A press inside the disc starts the gesture. There is no break, so the down event
            // falls through and is at once handled like a move, placing the dot and possibly
            // reporting.
            case MotionEvent.ACTION_DOWN: {
                if (pointR <= mRadius) {
                    mRockerSure = true;
                }
            }
            case MotionEvent.ACTION_MOVE: {
                if (mRockerSure) {
                    double cosAngle;
                    // acos yields 0 to 180 degrees measured from the positive x-axis. Negating it
                    // for touches above the centre gives the range -180 to 180, with negative
                    // angles pointing upward because screen y grows downward.
                    tempRad = Math.acos(pointDx / pointR);//get the radian value angle of touch point
                    if (event.getY() < mBgCenterY) {
                        tempRad = -tempRad;
                    }
                    cosAngle = Math.toDegrees(tempRad);
                    // Outside the disc, the dot is placed on the rim along the same angle and the
                    // distance is capped at mRadius, so the speed grade stops rising at the rim.
                    if (pointR >= mRadius)// touch point is out of regular activity scope
                    {
                        getDotXY(mBgCenterX, mBgCenterY, mRadius, tempRad);
                        pointR = mRadius;
                    } else {
                        mDotCenterX = (int) event.getX();
                        mDotCenterY = (int) event.getY();
                    }
                    if (mRockerChangeListener != null) {
                        mDirectionType = getDirectionType(cosAngle);

                        mSpeedGrade = getSpeedGrade(pointR);
                        // Compared with the values held when this event began, so a move that
                        // stays in the same sector and the same grade sends nothing.
                        if (mSpeedGrade != tempSpeedGrade || mDirectionType != tempDirectionType) {
                            mRockerChangeListener.report(mDirectionType, mSpeedGrade, true);
                        }
                    }
                }
            }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Release or a cancel re-centres the dot and reports direction 0 and speed 0.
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
            }
        }
        // Always consumes the event, so this view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Get the radian value angle of touch point;
     */
    public double getRad(float px1, float py1, float px2, float py2) {
        // get the radian
        float x = px2 - px1;
        // Only the square of y enters the length, so its sign does not matter there. The sign of
        // the result comes from the py2 < py1 check, which gives a negative angle when the second
        // point is above the first.
        float y = py1 - py2;
        float xie = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        float cosAngle = x / xie;
        float rad = (float) Math.acos(cosAngle);// get a radian of the angle between the triangle of the vector and vector of x-axis.
        if (py2 < py1) {
            rad = -rad;
        }
        return rad;
    }

    /**
     * Places the dot centre R pixels from the given centre along rad. A negative rad gives a
     * negative sine and so a point above the centre, matching the angle convention of
     * onTouchEvent.
     */
    public void getDotXY(int centerX, int centerY, int R, double rad) {
        mDotCenterX = (int) (R * Math.cos(rad)) + centerX;
        mDotCenterY = (int) (R * Math.sin(rad)) + centerY;
    }

    /**
     * distance computed by pointR
     */
    private byte getSpeedGrade(double distance) {
        byte grade;

        // The grade is half the distance, truncated, so 100 px gives 50. Any distance of 255 or
        // more gives 0x7f (127), which 254 also gives, so the grade never exceeds 127.
        if (distance >= 255) {
            grade = 0x7f;
        } else {
            grade = (byte) (distance / 2);
        }
        Log.d(TAG, "getSpeedGrade distance = " + distance + " grade=" + grade);
        return grade;
    }

    /**
     * angle computed by the cosAngle.
     */
    public static byte getDirectionType(double angle) {
        // Angles fall into eight 45-degree sectors tested in order, so a border value goes to the
        // first branch that matches: 22.5 gives 4 and -157.5 gives 3. Right of centre gives 4,
        // down-right 8, down 2, down-left 6, left 3, up-left 5, up 1 and up-right 7. An angle that
        // matches no branch, such as NaN, leaves 0.
        byte type = 0;

        if ((ANGLE_0 < angle && angle <= ANGLE_8D_OF_0P) || (ANGLE_8D_OF_7P <= angle && angle <= ANGLE_0)) {
            type = 4;
        } else if (ANGLE_8D_OF_0P <= angle && angle < ANGLE_8D_OF_1P) {
            type = 8;
        } else if (ANGLE_8D_OF_1P <= angle && angle < ANGLE_8D_OF_2P) {
            type = 2;
        } else if (ANGLE_8D_OF_2P <= angle && angle < ANGLE_8D_OF_3P) {
            type = 6;
        } else if ((ANGLE_8D_OF_3P <= angle && angle <= ANGLE_180) || (ANGLE_8D_OF_4P >= angle && angle > MINUS_ANGLE_180)) {
            type = 3;
        } else if (ANGLE_8D_OF_4P <= angle && angle < ANGLE_8D_OF_5P) {
            type = 5;
        } else if (ANGLE_8D_OF_5P <= angle && angle < ANGLE_8D_OF_6P) {
            type = 1;
        } else if (ANGLE_8D_OF_6P <= angle && angle < ANGLE_8D_OF_7P) {
            type = 7;
        }
        return type;
    }

    public void setRockerChangeListener(RockerView.RockerChangeListener rockerChangeListener) {
        this.mRockerChangeListener = rockerChangeListener;
    }

    // Interface for reporting every change.
    public interface RockerChangeListener {
        public void report(byte directionType, byte speedGrade, boolean sure);
    }
}
