/*
 * Fades a board in from the leftmost and rightmost columns toward the middle. Each update()
 * reveals at most one column from each end, and every field in a revealed column gets one shared,
 * started alpha modifier. The constructor sets no counters, so start() or stop() must run init()
 * before update() is used.
 */
package com.norletra.eastereggs2;

public class TransitionLeftRightMiddle extends Transition {

    // Middle region indices
    protected int mMiddleCol;
    protected int mMiddleColRight;

    // Current animation cols
    protected int mCurrentCol;
    protected int mCurrentColRight;

    public TransitionLeftRightMiddle(FieldSprite[][] fields, int rows, int cols) {
        super(fields, rows, cols);
    }

    @Override
    public void start() {
        setFieldsVisible(false);
        init();
    }

    @Override
    public void stop() {
        init();
    }

    @Override
    public boolean update() {
        // Returns false only after the left counter has passed mMiddleCol and the right counter
        // has dropped below mMiddleColRight.
        if ((mCurrentCol > mMiddleCol) && (mCurrentColRight < mMiddleColRight)) {
            return false;
        }

        // Apply transformation
        ModifierAlpha fadeAnim = new ModifierAlpha(20);
        fadeAnim.start();

        // Left part
        if (mCurrentCol < mMiddleCol) {
            for (int i = 0; i < mRows; ++i) {
                mFields[i][mCurrentCol].setVisible(true);
                mFields[i][mCurrentCol].notDone();
                mFields[i][mCurrentCol].addModifier(fadeAnim);
            }
        }
        // Right part
        if (mCurrentColRight >= mMiddleColRight) {
            for (int i = 0; i < mRows; ++i) {
                mFields[i][mCurrentColRight].setVisible(true);
                mFields[i][mCurrentColRight].notDone();
                mFields[i][mCurrentColRight].addModifier(fadeAnim);
            }
        }

        // Move the current columns towards the middle
        ++mCurrentCol;
        --mCurrentColRight;

        return true;
    }

    /**
     * Internal initialization.
     */
    private void init() {
        mCurrentCol = 0;
        mCurrentColRight = mCols - 1;

        // For an odd column count, extend the left part by one column
        mMiddleCol = mCols / 2;
        // With 7 columns, mMiddleCol 3 becomes 4 and mMiddleColRight is 4, so steps reveal columns
        // 0 and 6, 1 and 5, 2 and 4, then 3 alone.
        mMiddleColRight = mCols - mMiddleCol;

        if (mMiddleCol != mMiddleColRight) {
            ++mMiddleCol;
        }
    }

}
