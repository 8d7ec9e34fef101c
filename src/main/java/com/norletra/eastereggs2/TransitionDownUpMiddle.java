/*
 * Fades a board in from the top and bottom rows toward the middle, with each update() revealing at
 * most one row from each end. The constructor sets no counters, so start() or stop() must run
 * init() before update() steps through the rows.
 */
package com.norletra.eastereggs2;

/**
 * Down-up-middle animation.
 */
public class TransitionDownUpMiddle extends Transition {

    // Middle region indices
    protected int mMiddleRow;
    protected int mMiddleRowBottom;

    // Current animation rows
    protected int mCurrentRow;
    protected int mCurrentRowBottom;

    public TransitionDownUpMiddle(FieldSprite[][] fields, int rows, int cols) {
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
        // Stops only once the top counter has passed mMiddleRow and the bottom counter is below
        // mMiddleRowBottom.
        if ((mCurrentRow > mMiddleRow) && (mCurrentRowBottom < mMiddleRowBottom)) {
            return false;
        }

        // Apply transformation
        ModifierAlpha fadeAnim = new ModifierAlpha(20);
        // Every field in the revealed rows gets this one started modifier instance.
        fadeAnim.start();

        // Top part
        if (mCurrentRow < mMiddleRow) {
            for (int i = 0; i < mCols; ++i) {
                mFields[mCurrentRow][i].setVisible(true);
                mFields[mCurrentRow][i].notDone();
                mFields[mCurrentRow][i].addModifier(fadeAnim);
            }
        }
        // Bottom part
        if (mCurrentRowBottom >= mMiddleRowBottom) {
            for (int i = 0; i < mCols; ++i) {
                mFields[mCurrentRowBottom][i].setVisible(true);
                mFields[mCurrentRowBottom][i].notDone();
                mFields[mCurrentRowBottom][i].addModifier(fadeAnim);
            }
        }

        // Move the current rows towards the middle
        ++mCurrentRow;
        --mCurrentRowBottom;

        return true;
    }

    /**
     * Internal initialization.
     */
    private void init() {
        mCurrentRow = 0;
        mCurrentRowBottom = mRows - 1;

        // For an odd row count, extend the top part by one row
        mMiddleRow = mRows / 2;
        // With 5 rows, mMiddleRow 2 becomes 3 and mMiddleRowBottom is 3, so the top reveals rows
        // 0, 1, 2 and the bottom rows 4, 3; with 4 rows both bounds are 2.
        mMiddleRowBottom = mRows - mMiddleRow;

        if (mMiddleRow != mMiddleRowBottom) {
            ++mMiddleRow;
        }
    }

}
