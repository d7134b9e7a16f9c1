/*
 * A drawer whose single content child slides along one axis between an open offset (mHandleSize)
 * and a closed offset (mTopOffset plus the view's height or width). mContentOffset is the shared
 * position: touch handling, moveContent and the animation all write it, and dispatchDraw paints
 * the content there. A release, animateOpen or animateClose goes through animateFling, which picks
 * an acceleration and schedules MSG_ANIMATE frames on a DrawerHandler. Each frame integrates
 * velocity and position until onOpened or onClosed snaps the content into place and fires the
 * listeners.
 */
package de.zalriza.android.laborapp.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import de.zalriza.android.laborapp.R;

public class SlidingDrawer extends ViewGroup {
    /**
     * Listener invoked when the drawer is opened.
     */
    private OnDrawerOpenListener mOnDrawerOpenListener;

    /**
     * Listener invoked when the drawer is closed.
     */
    private OnDrawerCloseListener mOnDrawerCloseListener;

    /**
     * Listener invoked when the drawer is scrolled.
     */
    private OnDrawerScrollListener mOnDrawerScrollListener;

    /**
     * The child with id content. onFinishInflate throws if it is missing, so the other methods
     * assume it is set.
     */
    private View mContent;

    /**
     * Pixel values converted from dp in the constructor. mEdgeMargin is only read in the release
     * test of onTouchEvent.
     */
    private final int mEdgeMargin;
    private final int mMinFlingVelocity;
    private final int mFlingThreshold;

    /**
     * Selects the sliding axis: true moves the content along y and uses the height, false moves it
     * along x and uses the width.
     */
    private boolean mVertical = true;
    private boolean mOpened;

    /**
     * mContentOffset equals mHandleSize when open and mTopOffset plus the view's extent when
     * closed. mHandleSize is also subtracted from the content's measured size.
     */
    private int mTopOffset = 0;
    private int mContentOffset;
    private int mHandleSize = 0;

    /**
     * mTracking is set while a drag or programmatic move is in progress. mTouchOffset is the
     * distance from the content edge to the finger at ACTION_DOWN, so the content keeps that grab
     * point while it moves.
     */
    private boolean mTracking;
    private boolean mLocked;
    private int mTouchOffset;
    /**
     * Animation state: mPosition in pixels, mVelocity in pixels per second, mAcceleration in
     * pixels per second squared, and both frame times in uptime milliseconds.
     */
    private boolean mAnimating;
    private float mAcceleration;
    private long mLastFrameTime;
    private long mNextFrameTime;
    private float mVelocity;
    private float mPosition;

    private final Handler mHandler = new DrawerHandler(this);

    private VelocityTracker mVelocityTracker;
    private final int mMaxVelocity;
    private final int mVelocityUnits;
    private final int mAnimAcceleration;

    /**
     * Dirty rectangle for moveContent. Rect.union only grows it, so it keeps covering earlier
     * areas.
     */
    private final Rect mContentRect = new Rect();

    /**
     * Creates a new SlidingDrawer from a specified set of attributes defined in XML.
     *
     * @param context
     *            The application's environment.
     * @param attrs
     *            The attributes defined in XML.
     */
    public SlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContentOffset = mTopOffset + getBottom() - getTop(); // assume it is hidden initially

        // Each constant is dp times density, rounded to the nearest pixel. At density 2,
        // mEdgeMargin is (int) 12.5 = 12, mFlingThreshold 200, mMaxVelocity 300, mMinFlingVelocity
        // 400, mAnimAcceleration 4000 and mVelocityUnits 2000.
        final float density = getResources().getDisplayMetrics().density;
        mEdgeMargin = (int) (6.0F * density + 0.5F);
        mFlingThreshold = (int) (100.0F * density + 0.5F);
        mMaxVelocity = (int) (150.0F * density + 0.5F);
        mMinFlingVelocity = (int) (200.0F * density + 0.5F);
        mAnimAcceleration = (int) (2000.0F * density + 0.5F);
        mVelocityUnits = (int) (1000.0F * density + 0.5F);

        setAlwaysDrawnWithCacheEnabled(false);
    }

    public SlidingDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        mContent = findViewById(R.id.content);
        if (mContent == null) {
            throw new IllegalArgumentException("The content attribute is must refer to an" +
                    " existing child.");
        }
        // The content starts hidden, matching the closed state; onOpened makes it visible.
        mContent.setVisibility(View.GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Only EXACTLY or AT_MOST specs are accepted, because the content is measured EXACTLY from
        // these sizes.
        if (widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("SlidingDrawer cannot have UNSPECIFIED dimensions");
        }

        if (mVertical) {
            // The content gets the full size minus mHandleSize along the sliding axis, while the
            // drawer itself takes the full spec size.
            int height = heightSpecSize - mHandleSize;
            mContent.measure(MeasureSpec.makeMeasureSpec(widthSpecSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            int width = widthSpecSize - mHandleSize;
            mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(heightSpecSize, MeasureSpec.EXACTLY));
        }

        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        final long drawingTime = getDrawingTime();
        final boolean vertical = mVertical;

        // While moving, the content is painted at mContentOffset from its cache. Without a cache,
        // the canvas is shifted by mContentOffset - mHandleSize instead, because onLayout already
        // placed the child at mHandleSize, so both paths land at the same spot.
        if (mTracking || mAnimating) {
            final Bitmap cache = mContent.getDrawingCache();
            if (cache != null) {
                if (vertical) {
                    canvas.drawBitmap(cache, 0, mContentOffset, null);
                } else {
                    canvas.drawBitmap(cache, mContentOffset, 0, null);
                }
            } else {
                canvas.save();
                canvas.translate(vertical ? 0 : mContentOffset - mHandleSize,
                                 vertical ? mContentOffset - mHandleSize : 0);
                drawChild(canvas, mContent, drawingTime);
                canvas.restore();
            }
        } else if (mOpened) {
            // At rest, only an open drawer paints its content.
            drawChild(canvas, mContent, drawingTime);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout is skipped during tracking so that a relayout does not move the child while it
        // follows a drag.
        if (!mTracking) {
            final View content = mContent;
            if (mVertical) {
                content.layout(0, mHandleSize,
                        content.getMeasuredWidth(), mHandleSize + content.getMeasuredHeight());
            } else {
                content.layout(mHandleSize, 0, mHandleSize + content.getMeasuredWidth(),
                        content.getMeasuredHeight());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mLocked) {
            return false;
        }

        final int action = event.getAction();

        float x = event.getX();
        float y = event.getY();
        
        boolean intercept = false;
        // Intercepts only while tracking is already active. An ACTION_DOWN then builds the cache,
        // records the grab offset relative to mContentOffset, restarts tracking and seeds the new
        // velocity tracker with the event.
        if (mTracking) {
            if (action == MotionEvent.ACTION_DOWN) {
                prepareContent();

                if (mOnDrawerScrollListener != null) {
                    mOnDrawerScrollListener.onScrollStart();
                }

                if (mVertical) {
                    final int top = mContentOffset;
                    mTouchOffset = ((int) y) - top;
                    startTracking(top);
                } else {
                    final int left = mContentOffset;
                    mTouchOffset = ((int) x) - left;
                    startTracking(left);
                }
                mVelocityTracker.addMovement(event);
            }
            intercept = true;
        }

        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// A locked drawer consumes every event without acting on it.
    	if (mLocked) {
    		return true;
        }
    	
        if (mTracking) {
            mVelocityTracker.addMovement(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // The drag-axis velocity keeps its sign. The cross-axis component is made
                    // positive and capped at mMaxVelocity, then both are combined with hypot and
                    // the sign is reapplied. At density 1, y -300 and x 400 give x capped at 150,
                    // hypot(150, 300) about 335, so the result is -335.
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    velocityTracker.computeCurrentVelocity(mVelocityUnits);

                    float yVelocity = velocityTracker.getYVelocity();
                    float xVelocity = velocityTracker.getXVelocity();
                    boolean negative;

                    final boolean vertical = mVertical;
                    if (vertical) {
                        negative = yVelocity < 0;
                        if (xVelocity < 0) {
                            xVelocity = -xVelocity;
                        }
                        if (xVelocity > mMaxVelocity) {
                            xVelocity = mMaxVelocity;
                        }
                    } else {
                        negative = xVelocity < 0;
                        if (yVelocity < 0) {
                            yVelocity = -yVelocity;
                        }
                        if (yVelocity > mMaxVelocity) {
                            yVelocity = mMaxVelocity;
                        }
                    }

                    float velocity = (float) Math.hypot(xVelocity, yVelocity);
                    if (negative) {
                        velocity = -velocity;
                    }

                    // Every outcome of the threshold and edge-margin test passes offset and
                    // velocity to animateFling with noFling false, and animateFling decides the
                    // direction.
                    final int offset = mContentOffset;
                    if (Math.abs(velocity) < mFlingThreshold) {
                        if ((vertical &&
                                (mOpened && offset < mHandleSize + mEdgeMargin ||
                                (!mOpened && offset > mTopOffset + getBottom() - getTop() - mEdgeMargin))) ||
                            (!vertical &&
                                (mOpened && offset < mHandleSize + mEdgeMargin ||
                                (!mOpened && offset > mTopOffset + getRight() - getLeft() - mEdgeMargin)))) {
                            animateFling(offset, velocity, false);
                        } else {
                            animateFling(offset, velocity, false);                            
                        }

                    } else {
                        animateFling(offset, velocity, false);
                    }
                    break;
                }

                case MotionEvent.ACTION_MOVE:
                    float x = event.getX();
                    float y = event.getY();
                    // The new offset is the finger coordinate minus the grab distance. Grabbed 40
                    // px below the content top, a finger at y 340 puts the content at 300.
                    final int delta = (int)(mVertical ? y : x) - mTouchOffset;
                    moveContent(delta);
                    break;
            }
        }

        // Consumes events while tracking or animating; otherwise defers to ViewGroup.
        return mTracking || mAnimating || super.onTouchEvent(event);
    }

    /**
     * While closed, noFling sends animateFling to its opening branch. That branch keeps this
     * negative starting velocity and adds negative acceleration, so the offset falls toward
     * mHandleSize.
     */
    private void animateOpenTo(int position) {
        startTracking(position);
        animateFling(position, -mAnimAcceleration, true);
    }

    /**
     * While open, noFling selects the closing branch, where positive acceleration and this
     * positive starting velocity push the offset toward the closed edge.
     */
    private void animateCloseTo(int position) {
        startTracking(position);
        animateFling(position, mAnimAcceleration, true);
    }

    /**
     * Positive mAcceleration moves toward closed and negative toward open. A starting velocity
     * that points the other way is zeroed, so the content does not first move backwards.
     */
    private void animateFling(int initialPosition, float velocity, boolean noFling) {
        mPosition = initialPosition;
        mVelocity = velocity;

        // From open, the drawer closes on noFling, on a fast positive fling, or when it is past
        // mHandleSize without a fast fling back; otherwise it returns to open.
        if (mOpened) {
            if (noFling || velocity > mMinFlingVelocity
                        || (initialPosition > mHandleSize && velocity > -mMinFlingVelocity)) {
                mAcceleration = mAnimAcceleration;
                if (velocity < 0) {
                    mVelocity = 0;
                }
            } else {
                mAcceleration = -mAnimAcceleration;
                if (velocity > 0) {
                    mVelocity = 0;
                }
            }
        } else {
            // From closed, any velocity above -mMinFlingVelocity falls back closed; only a faster
            // negative fling opens it. With mMinFlingVelocity 200, -300 opens and -100 stays
            // closed. noFling always opens here.
            if (!noFling && (velocity > mMinFlingVelocity || (velocity > -mMinFlingVelocity))) {
                mAcceleration = mAnimAcceleration;
                if (velocity < 0) {
                    mVelocity = 0;
                }
            }  else {
                mAcceleration = -mAnimAcceleration;
                if (velocity > 0) {
                    mVelocity = 0;
                }
            }
        }
        
        // The first frame is due 16 ms from now. Pending frames are removed first so that only one
        // frame chain runs; stopTracking then ends the drag and recycles the tracker.
        long now = SystemClock.uptimeMillis();
        mLastFrameTime = now;
        mNextFrameTime = now + 16;
        mAnimating = true;
        mHandler.removeMessages(DrawerHandler.MSG_ANIMATE);
        mHandler.sendMessageAtTime(mHandler.obtainMessage(DrawerHandler.MSG_ANIMATE), mNextFrameTime);
        stopTracking();
    }

    /**
     * Opening from closed resets the position to the closed edge and primes the animation values,
     * but schedules no frame. Starting from open stops any running animation and moves the content
     * to position.
     */
    private void startTracking(int position) {
        mTracking = true;
        mVelocityTracker = VelocityTracker.obtain();
        boolean opening = !mOpened;

        if (opening) {
            mAcceleration = mAnimAcceleration;
            mVelocity = mMinFlingVelocity;
            mPosition = mTopOffset + (mVertical ? getHeight() : getWidth());
            moveContent((int) mPosition);
            
            mAnimating = true;
            mHandler.removeMessages(DrawerHandler.MSG_ANIMATE);
            long now = SystemClock.uptimeMillis();
            mLastFrameTime = now;
            mNextFrameTime = now + 16;
            mAnimating = true;
        } else {
            if (mAnimating) {
                mAnimating = false;
                mHandler.removeMessages(DrawerHandler.MSG_ANIMATE);
            }
            moveContent(position);
        }
    }

    /**
     * OFFSET_TOP and OFFSET_BOTTOM snap to the open and closed offsets and invalidate the whole
     * view; any other position is clamped between mHandleSize and the closed edge. With handle 0,
     * height 800 and offset 300, position 900 gives delta 500 and offset 800, while position -5
     * gives offset 0.
     */
    private void moveContent(int position) {
        if (mVertical) {
            if (position == DrawerHandler.OFFSET_TOP) {
                mContentOffset = mHandleSize;
                invalidate();
            } else if (position == DrawerHandler.OFFSET_BOTTOM) {
                mContentOffset = mTopOffset + getBottom() - getTop();
                invalidate();
            } else {
                int delta = position - mContentOffset;
                if (position < mHandleSize) {
                    delta = mHandleSize - mContentOffset;
                } else if (delta >  mTopOffset + getBottom() - getTop() - mContentOffset) {
                    delta = mTopOffset + getBottom() - getTop() - mContentOffset;
                }
                mContentOffset += delta;

                // Invalidates the area the content covered before this move, merged into
                // mContentRect.
                final Rect rect = mContentRect;
                rect.union(0, mContentOffset - delta, getWidth(), mContentOffset
                        - delta + mContent.getHeight());
                invalidate(rect);
            }
        } else {
            if (position == DrawerHandler.OFFSET_TOP) {
                mContentOffset = mHandleSize;
                invalidate();
            } else if (position == DrawerHandler.OFFSET_BOTTOM) {
                mContentOffset = mTopOffset + getRight() - getLeft();
                invalidate();
            } else {
                int delta = position - mContentOffset;
                if (position < mHandleSize) {
                    delta = mHandleSize - mContentOffset;
                } else if(delta > mTopOffset + getRight() - getLeft() - mContentOffset) {
                    delta = mTopOffset + getRight() - getLeft() - mContentOffset;
                }
                mContentOffset += delta;

                final Rect rect = mContentRect;
                rect.union(mContentOffset - delta, 0, mContentOffset - delta + mContent.getWidth(), getHeight());
                invalidate(rect);
            }
        }
    }

    private void prepareContent() {
        // Returns early while animating, because the cache from the earlier call is still in use.
        if (mAnimating) {
            return;
        }

        // Something changed in the content, we need to honor the layout request
        // before creating the cached bitmap
        final View content = mContent;
        if (content.isLayoutRequested()) {
            if (mVertical) {
                final int handleSize = mHandleSize;
                final int height = getBottom() - getTop() - handleSize;
                content.measure(MeasureSpec.makeMeasureSpec(getRight() - getLeft(),
                        MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height,
                                MeasureSpec.EXACTLY));
                content.layout(0, handleSize, content.getMeasuredWidth(),
                        handleSize + content.getMeasuredHeight());
            } else {
                final int handleSize = mHandleSize;
                final int width = getRight() - getLeft() - handleSize;
                content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec
                        .makeMeasureSpec(getBottom() - getTop(), MeasureSpec.EXACTLY));
                content.layout(handleSize, 0, handleSize + content.getMeasuredWidth(), content
                        .getMeasuredHeight());
            }
        }
        // Pre-draw listeners run before the cache is built so that it reflects their changes. The
        // live child is then hidden, and dispatchDraw paints the cache while tracking or
        // animating.
        content.getViewTreeObserver().dispatchOnPreDraw();
        content.buildDrawingCache();
        content.setVisibility(View.GONE);
    }

    /**
     * The null check lets this run more than once without touching a released tracker.
     */
    private void stopTracking() {
        mTracking = false;

        if (mOnDrawerScrollListener != null) {
            mOnDrawerScrollListener.onScrollEnd();
        }

        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * One frame, run from DrawerHandler: it advances the physics, then either finishes at an end
     * or moves the content and requests the next frame.
     */
    final void doAnimationStep() {
        if (mAnimating) {
            updateAnimation();
            
            // Closed counts from one pixel short of the closed edge, so position 799.5 with height
            // 800 finishes. Open counts once the position drops below mHandleSize.
            boolean reachedClosed = mPosition >= mTopOffset + (mVertical ? getHeight() : getWidth()) - 1;
            boolean reachedOpen = mPosition < mHandleSize;
            if (reachedClosed) {
                mAnimating = false;
                onClosed();
            } else if (reachedOpen) {
                mAnimating = false;
                onOpened();
            } else {            
                moveContent((int)mPosition);
                // The next frame time advances from the previous target rather than from now,
                // which keeps a steady 16 ms cadence even after a late frame.
                mNextFrameTime += 16;
                mHandler.sendMessageAtTime(mHandler.obtainMessage(DrawerHandler.MSG_ANIMATE), mNextFrameTime);
            }
        }
    }

    /**
     * Constant-acceleration step over the real elapsed time: v = a*t + v0 and x = a*t*t/2 + v0*t +
     * x0. With a 2000, v0 0 and 16 ms elapsed, v becomes 32 px/s and x grows by 0.256 px.
     */
    private void updateAnimation() {
        final long time = SystemClock.uptimeMillis();
        final float elapsed = (time - mLastFrameTime) / 1000.0f; // ms -> s
        final float position = mPosition;
        final float oldVelocity = mVelocity;
        final float acceleration = mAcceleration;

        final float newVelocity = acceleration * elapsed + oldVelocity;
        final float newPosition = acceleration * elapsed * elapsed / 2.0f + oldVelocity 
                                            * elapsed + position;
        mVelocity = newVelocity;
        mPosition = newPosition;

        mLastFrameTime = time;
    }

    /**
     * Toggles the drawer open and close with an animation.
     *
     * @see #open()
     * @see #close()
     * @see #animateClose()
     * @see #animateOpen()
     */
    public void toggle() {
        if (!mOpened) {
                animateOpen();
        } else {
                animateClose();
        }
    }

    /**
     * Closes the drawer immediately.
     *
     * @see #toggle()
     * @see #open()
     * @see #animateClose()
     * @see #animateOpen()
     */
    public void close() {
            // Snaps shut without animation; onClosed also hides the content and drops its cache.
            onClosed();
        invalidate();
        requestLayout();
    }

    /**
     * Opens the drawer immediately.
     *
     * @see #toggle()
     * @see #close()
     * @see #animateOpen()
     * @see #animateClose()
     */
    public void open() {
            onOpened();
        invalidate();
        requestLayout();
    }

    /**
     * Closes the drawer with an animation.
     *
     * @see #close()
     * @see #open()
     * @see #animateOpen()
     * @see #toggle()
     */
    public void animateClose() {
        // The cache is built first so that dispatchDraw has something to paint. animateCloseTo
        // only schedules the first frame and returns, so this onScrollEnd runs as the animation
        // begins, not when it ends.
        prepareContent();
        final OnDrawerScrollListener scrollListener = mOnDrawerScrollListener;
        if (scrollListener != null) {
                scrollListener.onScrollStart();
        }
        animateCloseTo(mContentOffset);
        if (scrollListener != null) {
                scrollListener.onScrollEnd();
        }
    }

    /**
     * Opens the drawer with an animation.
     *
     * @see #close()
     * @see #open()
     * @see #animateClose()
     * @see #toggle()
     */
    public void animateOpen() {
        // Same sequence as animateClose, starting from the current offset.
        prepareContent();
        final OnDrawerScrollListener scrollListener = mOnDrawerScrollListener;
        if (scrollListener != null) {
                scrollListener.onScrollStart();
        }
        animateOpenTo(mContentOffset);
        if (scrollListener != null) {
            scrollListener.onScrollEnd();
        }
    }

    /**
     * Listeners fire only on a real transition. The snap, the hiding and the cache release happen
     * on every call.
     */
    private void onClosed() {
        moveContent(DrawerHandler.OFFSET_BOTTOM);
        mContent.setVisibility(View.GONE);
        mContent.destroyDrawingCache();
        if (mOpened) {
            mOpened = false;
            if (mOnDrawerCloseListener != null) {
                mOnDrawerCloseListener.onDrawerClosed();
            }
        }
    }

    /**
     * Mirrors onClosed: snaps to mHandleSize, shows the content, and notifies only when the drawer
     * was closed before.
     */
    private void onOpened() {
        moveContent(DrawerHandler.OFFSET_TOP);
        mContent.setVisibility(View.VISIBLE);
        if(!mOpened) {
            mOpened = true;
            if (mOnDrawerOpenListener != null) {
                mOnDrawerOpenListener.onDrawerOpened();
            }
        }
    }

    /**
     * Sets the listener that receives a notification when the drawer becomes open.
     *
     * @param onDrawerOpenListener The listener to be notified when the drawer is opened.
     */
    public void setOnDrawerOpenListener(OnDrawerOpenListener onDrawerOpenListener) {
        mOnDrawerOpenListener = onDrawerOpenListener;
    }

    /**
     * Sets the listener that receives a notification when the drawer becomes close.
     *
     * @param onDrawerCloseListener The listener to be notified when the drawer is closed.
     */
    public void setOnDrawerCloseListener(OnDrawerCloseListener onDrawerCloseListener) {
        mOnDrawerCloseListener = onDrawerCloseListener;
    }

    /**
     * Sets the listener that receives a notification when the drawer starts or ends
     * a scroll. A fling is considered as a scroll. A fling will also trigger a
     * drawer opened or drawer closed event.
     *
     * @param onDrawerScrollListener The listener to be notified when scrolling
     *        starts or stops.
     */
    public void setOnDrawerScrollListener(OnDrawerScrollListener onDrawerScrollListener) {
        mOnDrawerScrollListener = onDrawerScrollListener;
    }

    /**
     * Returns the content of the drawer.
     *
     * @return The View reprenseting the content of the drawer, identified by
     *         the "content" id in XML.
     */
    public View getContent() {
        return mContent;
    }

    /**
     * Indicates whether the drawer is currently fully opened.
     *
     * @return True if the drawer is opened, false otherwise.
     */
    public boolean isOpened() {
        return mOpened;
    }
}
