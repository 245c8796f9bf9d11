/*
 * Stand-in for support-v4's android.support.v4.widget.DrawerLayout, which support-v4 r7 lacks.
 * Served versions come in AARs whose other classes clash with r7's, and their drawers, moved by a
 * drag helper from the drawing pass, never settle under Robolectric. Here a child with
 * layout_gravity left/right (or start/end) is a drawer, laid out off that edge while closed, and
 * the other children are the content, laid out over the whole layout. openDrawer and closeDrawer
 * move a drawer at once, with the listener calls of the original (state settling, slide, opened
 * or closed, state idle); while it closes the drawer still counts as open, until onDrawerClosed.
 * A tap on the content closes the open drawers that are not locked open. Lock modes hold swiping
 * off, which this stand-in doesn't offer: setting one closes (or opens) the drawer as the
 * original does.
 */
package android.support.v4.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * The support library's DrawerLayout dims the content with a scrim while a drawer is out. This
 * stub overrides no drawing, so nothing is drawn over the content.
 */
public class DrawerLayout extends ViewGroup {

    public static final int STATE_IDLE = 0;
    /**
     * The library also has STATE_DRAGGING (1), reported while a drawer is dragged. This stub
     * reports only SETTLING and IDLE.
     */
    public static final int STATE_SETTLING = 2;

    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;
    public static final int LOCK_MODE_LOCKED_OPEN = 2;

    private static final int MIN_DRAWER_MARGIN = 64; // dp

    private final int _minDrawerMargin;
    private DrawerListener _listener;
    private int _lockModeLeft = LOCK_MODE_UNLOCKED;
    private int _lockModeRight = LOCK_MODE_UNLOCKED;
    private boolean _closingOnTouchUp;

    public DrawerLayout(Context context) {
        this(context, null);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _minDrawerMargin = (int) (MIN_DRAWER_MARGIN * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setDrawerListener(DrawerListener listener) {
        _listener = listener;
    }

    public void setDrawerLockMode(int lockMode, int edgeGravity) {
        int absGravity = Gravity.getAbsoluteGravity(edgeGravity, getLayoutDirection());
        if (absGravity == Gravity.LEFT) {
            _lockModeLeft = lockMode;
        } else if (absGravity == Gravity.RIGHT) {
            _lockModeRight = lockMode;
        }
        View drawer = findDrawerWithGravity(absGravity);
        if (drawer != null && lockMode == LOCK_MODE_LOCKED_OPEN) {
            moveDrawer(drawer, 1f);
        } else if (drawer != null && lockMode == LOCK_MODE_LOCKED_CLOSED) {
            moveDrawer(drawer, 0f);
        }
    }

    public void openDrawer(int gravity) {
        moveDrawer(requireDrawerWithGravity(gravity), 1f);
    }

    public void closeDrawer(int gravity) {
        moveDrawer(requireDrawerWithGravity(gravity), 0f);
    }

    /**
     * True from the end of opening until a close has finished; false for a gravity with no drawer.
     */
    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawerWithGravity(gravity);
        return drawer != null && ((LayoutParams) drawer.getLayoutParams()).knownOpen;
    }

    private void moveDrawer(View drawer, float onScreen) {
        LayoutParams lp = (LayoutParams) drawer.getLayoutParams();
        if (lp.onScreen == onScreen) {
            return;
        }
        // Set first, so a listener that asks for the same move while it is being reported finds
        // nothing left to do.
        lp.onScreen = onScreen;
        drawer.setVisibility(onScreen > 0 ? VISIBLE : INVISIBLE);
        requestLayout();
        if (_listener != null) {
            _listener.onDrawerStateChanged(STATE_SETTLING);
            _listener.onDrawerSlide(drawer, onScreen);
        }
        if (onScreen == 1f && !lp.knownOpen) {
            lp.knownOpen = true;
            if (_listener != null) {
                _listener.onDrawerOpened(drawer);
            }
        } else if (onScreen == 0f && lp.knownOpen) {
            lp.knownOpen = false;
            if (_listener != null) {
                _listener.onDrawerClosed(drawer);
            }
        }
        if (_listener != null) {
            _listener.onDrawerStateChanged(STATE_IDLE);
        }
    }

    private View requireDrawerWithGravity(int gravity) {
        View drawer = findDrawerWithGravity(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity "
                    + (Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) == Gravity.LEFT ? "LEFT" : "RIGHT"));
        }
        return drawer;
    }

    private View findDrawerWithGravity(int gravity) {
        int absGravity = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (drawerGravity(child) == absGravity) {
                return child;
            }
        }
        return null;
    }

    /**
     * Gravity.LEFT or Gravity.RIGHT for a drawer, 0 for the content.
     */
    private int drawerGravity(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        int absGravity = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return absGravity == Gravity.LEFT || absGravity == Gravity.RIGHT ? absGravity : 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            _closingOnTouchUp = hasClosableOpenDrawer() && !isOverOpenDrawer(ev.getX(), ev.getY());
        }
        return _closingOnTouchUp;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!_closingOnTouchUp) {
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            _closingOnTouchUp = false;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int gravity = drawerGravity(child);
                if (gravity != 0 && lockMode(gravity) != LOCK_MODE_LOCKED_OPEN) {
                    moveDrawer(child, 0f);
                }
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            _closingOnTouchUp = false;
        }
        return true;
    }

    private boolean hasClosableOpenDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int gravity = drawerGravity(child);
            if (gravity != 0 && ((LayoutParams) child.getLayoutParams()).knownOpen
                    && lockMode(gravity) != LOCK_MODE_LOCKED_OPEN) {
                return true;
            }
        }
        return false;
    }

    private boolean isOverOpenDrawer(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (drawerGravity(child) != 0 && ((LayoutParams) child.getLayoutParams()).onScreen > 0
                    && x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return true;
            }
        }
        return false;
    }

    private int lockMode(int absGravity) {
        return absGravity == Gravity.LEFT ? _lockModeLeft : _lockModeRight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The library throws IllegalArgumentException, outside edit mode, unless both specs are
        // MeasureSpec.EXACTLY. This stub accepts any mode and uses the sizes as given.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // The library throws when a child's layout_gravity is neither NO_GRAVITY nor a drawer
            // edge, or when two drawers share an edge. This stub checks neither: a child that is
            // not on an edge counts as content, and findDrawerWithGravity takes the first drawer
            // on an edge.
            if (drawerGravity(child) == 0) {
                child.measure(MeasureSpec.makeMeasureSpec(width - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY));
            } else {
                child.measure(getChildMeasureSpec(widthMeasureSpec, _minDrawerMargin + lp.leftMargin + lp.rightMargin, lp.width),
                        getChildMeasureSpec(heightMeasureSpec, lp.topMargin + lp.bottomMargin, lp.height));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int gravity = drawerGravity(child);
            int childLeft;
            if (gravity == 0) {
                childLeft = lp.leftMargin;
            } else if (gravity == Gravity.LEFT) {
                childLeft = -childWidth + (int) (childWidth * lp.onScreen);
            } else {
                childLeft = width - (int) (childWidth * lp.onScreen);
            }
            // The library places a drawer by its vertical gravity (top, bottom or centre). This
            // stub puts every child at its topMargin.
            child.layout(childLeft, lp.topMargin, childLeft + childWidth, lp.topMargin + childHeight);
            if (gravity != 0) {
                child.setVisibility(lp.onScreen > 0 ? VISIBLE : INVISIBLE);
            }
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Copying this class's own LayoutParams goes through the MarginLayoutParams constructor,
        // which drops gravity and open state, so the copy counts as content. The library copies
        // gravity from a DrawerLayout.LayoutParams.
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public interface DrawerListener {

        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        public int gravity = Gravity.NO_GRAVITY;
        float onScreen;
        boolean knownOpen;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, new int[] { android.R.attr.layout_gravity });
            gravity = a.getInt(0, Gravity.NO_GRAVITY);
            a.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(int width, int height, int gravity) {
            this(width, height);
            this.gravity = gravity;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }
    }
}
