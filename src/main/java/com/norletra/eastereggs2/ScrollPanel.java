/*
 * Wraps a manually positioned Menu and turns touch input into either a tap that is passed on to
 * the menu or a vertical drag that shifts every node. A touch down records the start point, and
 * moving past a scaled threshold ends the tap and turns the menu off. Drag deltas are then
 * averaged into mScrollY, which becomes fling velocity on release. update() must run once per
 * frame: it updates the menu, decays the fling, and pulls content back so the first item stays at
 * or above mTopOffsetY and the last item ends at or below mBottomOffsetY. Added items are laid out
 * in rows unless enableManualLayout() was called first.
 */
package com.norletra.eastereggs2;

import com.norletra.core.Core;
import com.norletra.core.Debug;
import com.norletra.core.InputEvent;
import com.norletra.core.Menu;
import com.norletra.core.MenuItem;
import com.norletra.core.scene.SceneNode;

import java.util.Enumeration;

/**
 * Vertically scrolling grid of MenuItems with tap detection and fling. Every node in the panel
 * must be a MenuItem, because the menu casts each node it passes a touch to.
 */
public class ScrollPanel {
    private static final String TAG = ScrollPanel.class.getSimpleName();

    private Menu mPanel	= new Menu();
    private int mWidth, mHeight;

    private float mDownX, mDownY;
    /**
     * mScrollOldY is the y of the previous event, mScrollMovementY the latest per-event delta, and
     * mScrollY a running average of those deltas that feeds the fling.
     */
    private float mScrollY, mScrollOldY, mScrollMovementY;

    /**
     * mDefaultOffsetY is where relayout() starts the first row; the top and bottom offsets bound
     * how far scrolling may go.
     */
    private int mDefaultOffsetY;
    private int mTopOffsetY;				// top
    private int mBottomOffsetY;			// bottom
    private float mScrollThreshold;		// initial movement threshold

    private boolean mIsOnClick;
    private boolean mScrollMovementEnabled;
    /**
     * Pixels moved per frame while flinging; a positive value moves content down, matching
     * ScrollDirection.DOWN.
     */
    private float mScrollVelocity;
    private ScrollDirection mScrollDirection;

    private boolean	mManualLayout;

    public ScrollPanel(int w, int h, int defaultOffsetY, int topOffset, int bottomOffset) {
        mPanel.setPositionType(Menu.POSITION_MANUAL);

        mScrollOldY = 0.0f;
        mWidth = w;
        mHeight = h;
        // Scaling by Core.getScale() keeps the tap tolerance at 10 units on any screen scale.
        mScrollThreshold = Core.getScale() * 10.0f;

        mDefaultOffsetY = defaultOffsetY;
        mTopOffsetY = topOffset;
        mBottomOffsetY = bottomOffset;
        mScrollMovementEnabled = false;
        mScrollVelocity = 0.0f;
        mScrollDirection = ScrollDirection.NONE;

        mManualLayout = false;
    }

    /**
     * The menu is updated before the fling step, so each frame applies at most one velocity step
     * after the menu's own update.
     */
    public void update() {
        mPanel.update();

        updateScrollMovement();
    }

    public void render() {
        mPanel.render();
    }

    public Menu getPanel() {
        return mPanel;
    }

    public void touchEvent(InputEvent e) {
        // A touch down starts a new gesture, treats it as a possible tap and stops any running fling.
        if(e.getAction() == InputEvent.ACTION_DOWN) {
            mScrollOldY = e.getY();
            mDownX = e.getX();
            mDownY = e.getY();
            mScrollY = 0.0f;
            mIsOnClick = true;

            mPanel.onTouchEvent(e);

            mScrollMovementY = 0.0f;
            mScrollMovementEnabled = false;
        } else if(e.getAction() == InputEvent.ACTION_UP) {
            // The gesture never left the threshold, so the up is forwarded and the menu can fire
            // the item's handler.
            if(mIsOnClick) {
                mPanel.onTouchEvent(e);

                mScrollMovementEnabled = false;
            } else {
                mScrollMovementEnabled = true;
                // Velocity is added to, not replaced, and a touch down does not clear it, so quick
                // flings in the same direction build on each other.
                mScrollVelocity += mScrollY;
            }
        } else if(e.getAction() == InputEvent.ACTION_MOVE) {
            // verify movement
            if (mIsOnClick) {
                // Movement on either axis beyond the threshold cancels the tap for the rest of the
                // gesture.
                if((Math.abs(mDownX - e.getX()) > mScrollThreshold) || (Math.abs(mDownY - e.getY()) > mScrollThreshold)) {
                    mIsOnClick = false;

                    mPanel.off();
                }
            }

            if (!mIsOnClick) {
                mScrollMovementY = e.getY() - mScrollOldY;

                if (mScrollY != 0.0f) {
                    // Averages the old value with the new delta, e.g. mScrollY 10 and delta 6 give
                    // 8, smoothing jitter before it becomes fling velocity.
                    mScrollY = (mScrollY + mScrollMovementY) / 2.0f;
                } else {
                    mScrollY = mScrollMovementY;
                }
                mScrollOldY = e.getY();

                // Checks room using the direction stored by the previous move event, because
                // mScrollDirection is only updated further down.
                if(areItemsMovable()) {
                    scrollItems(mScrollMovementY);
                }

                // A reversal drops accumulated velocity and the average, so a fling never carries
                // momentum from the opposite direction.
                if (mScrollMovementY > 0.0f && mScrollDirection == ScrollDirection.UP) {
                    mScrollVelocity = 0.0f;
                    mScrollY = 0.0f;
                } else if (mScrollMovementY <= 0.0f && mScrollDirection == ScrollDirection.DOWN) {
                    mScrollVelocity = 0.0f;
                    mScrollY = 0.0f;
                }

                // A positive delta (finger moving down the screen) counts as DOWN; zero counts as
                // UP.
                if (mScrollMovementY > 0.0f) {
                    mScrollDirection = ScrollDirection.DOWN;

                } else {
                    mScrollDirection = ScrollDirection.UP;
                }
            }
        }
    }

    private void updateScrollMovement() {
        if (mScrollMovementEnabled) {

            // Keeps 15/16 of the velocity each frame, e.g. 32 becomes 30 then 28.125, until it
            // falls under 0.1 below.
            mScrollVelocity -= (mScrollVelocity / 16.0f);
            // Velocity whose sign contradicts the direction is cut to zero rather than scrolling
            // backwards.
            if(mScrollDirection == ScrollDirection.DOWN && mScrollVelocity < 0.0f) {
                mScrollVelocity = 0.0f;
            }
            if(mScrollDirection == ScrollDirection.UP && mScrollVelocity > 0.0f) {
                mScrollVelocity = 0.0f;
            }

            if(areItemsMovable()) {
                scrollItems(mScrollVelocity);
            } else {
                // With no room left the fling is zeroed, so the check below also stops movement
                // this frame.
                mScrollVelocity = 0.0f;
            }

            verifyScrolledItems();
        }
        if (Math.abs(mScrollVelocity) < 0.1f) {
            mScrollMovementEnabled = false;
        }
    }

    /**
     * Returns false while the direction is NONE, so nothing moves until a direction has been set.
     */
    private boolean areItemsMovable() {
        return (mScrollDirection == ScrollDirection.UP && isScrollUpPossible()) ||
                (mScrollDirection == ScrollDirection.DOWN && isScrollDownPossible());
    }

    /**
     * Downward scrolling needs the first item's top above mTopOffsetY; an empty panel cannot
     * scroll.
     */
    private boolean isScrollDownPossible() {
        SceneNode node = mPanel.getFirst();
        if(node != null) {
            if(node.getCoordsY() < mTopOffsetY)    return true;
        } else {
            return false;
        }
        return false;
    }

    /**
     * Upward scrolling needs the last item's bottom below mBottomOffsetY.
     */
    private boolean isScrollUpPossible() {
        SceneNode lastItem = mPanel.getLast();
        if (lastItem != null) {
            if(lastItem.getCoordsY() + lastItem.getHeight() > mBottomOffsetY)    return true;
        } else {
            return false;
        }
        return false;
    }

    /**
     * Unless manual layout is on, every add repositions all items from scratch, dropping any
     * scroll offset applied so far.
     */
    public void addMenuItem(MenuItem item) {
        mPanel.addItem(item);
        if(!mManualLayout) {
            relayout();
        }
    }

    /**
     * Must be called before adding items, otherwise addMenuItem has already overwritten their
     * positions.
     */
    public void enableManualLayout() {
        mManualLayout = true;
    }

    /**
     * Steps by 4 scaled pixels until the screen's vertical centre falls inside the item. Example
     * with scale 1, centre 400, item at y 700 with height 100: each step moves content by -4 and
     * stops after 75 steps at y 400. The steps ignore the scroll bounds; verifyScrolledItems()
     * then pulls content back.
     */
    public void scrollToItem(int index) {
        if(index < 0 || index >= mPanel.getNodes().size()) {
            Debug.err(TAG, "Wrong index: " + index);
            return;
        }
        SceneNode item = null;
        try {
        	item = mPanel.getNodes().get(index);
        } catch(ArrayIndexOutOfBoundsException e) {
            Debug.err(TAG, "e: " + e.getMessage());
        	return;
        }
        if(item == null)	return;
        
        // scroll to the item's center in given increments
        int center = mHeight / 2;
        int inc = (int)(4 * Core.getScale());
        if(item.getCoordsY() < center) {
        	inc = -inc;
        }
        mScrollMovementY = 0.0f;
        mScrollY = 0.0f;
        // Resets drag state so a later move event starts from a known direction and no stale
        // average.
        mScrollDirection = ScrollDirection.DOWN;
        while(!(center >= item.getCoordsY() && center <= item.getCoordsY() + item.getHeight())) {
        	scrollItems(-inc);
        }

        verifyScrolledItems();
    }

    /**
     * The bottom check runs before the top check, so when all content is shorter than the space
     * between the offsets the top check wins and pins the first item at mTopOffsetY.
     */
    private void verifyScrolledItems() {
        // avoid empty gaps at exceeding the scroll threshold
        {
            SceneNode lastItem = mPanel.getLast();
            if(lastItem != null) {
                float lastOffsetY = lastItem.getCoordsY() + lastItem.getHeight();
                if(lastOffsetY < mBottomOffsetY) {
                    scrollItems(mBottomOffsetY - lastOffsetY);
                }
            }
        }

        {
            SceneNode firstItem = mPanel.getFirst();
            if(firstItem != null) {
                float firstOffsetY = firstItem.getCoordsY();
                if(firstOffsetY > mTopOffsetY) {
                    scrollItems(-(firstOffsetY - mTopOffsetY));
                }
            }

        }
    }

    // assumes all nodes have the same size
    private void relayout() {
        // The first loop counts how many nodes fit in one row before their summed width reaches
        // mWidth; the leftover width is split into count + 1 equal gaps used both between columns
        // and between rows. Example: mWidth 480 and nodes 100 wide give count 4, leftover 80 and
        // gaps of 16, so x is 16, 132, 248, 364 and the fifth node wraps to a new row.
        int spaceX = 0;
        int spaceY = mDefaultOffsetY;
        int width = 0;

        int size = mPanel.getSize();

        //determine spaces
        int count = 0;
        for(; count < size; count++) {
            SceneNode node = mPanel.getNodes().get(count);

            width += node.getWidth();
            if(width >= mWidth) {
                width -= node.getWidth();
                break;
            }
        }

        int modWidth = mWidth - width;
        spaceX = spaceY = modWidth / (count + 1);
        // The first row sits one gap below mDefaultOffsetY.
        spaceY += mDefaultOffsetY;

        width = 0;
        for(int i = 0; i < size; i++) {
            SceneNode node = mPanel.getNodes().get(i);

            // set position of the node
            width += spaceX;
            // Wraps when the node would reach the right edge, moving down by the node height plus
            // one gap.
            if(width + node.getWidth() >= mWidth) {
                width = spaceX;
                spaceY += node.getHeight() + spaceX;
            }

            node.setCoordsXY(width, spaceY);
            width += node.getWidth();
        }

    }

    /**
     * Moves each node relative to its current position, so calls with the same value add up.
     */
    private void scrollItems(float val) {
        Enumeration<SceneNode> enumNode = mPanel.getNodes().elements();

        while (enumNode.hasMoreElements()) {
            SceneNode node = enumNode.nextElement();
            node.updateCoordsXY(0.0f, val);
        }
    }

    /**
     * NONE is only the starting value; once set, the direction stays UP or DOWN.
     */
    private enum ScrollDirection {UP, DOWN, NONE};
}
