/*
 * Fades a board in one row at a time, from the bottom row upward; start() hides every field and
 * resets to the last row, and each update() reveals mCurrentRow and moves one row up.
 */
package com.norletra.eastereggs2;

/**
 * Down-up animation.
 */
public class TransitionDownUp extends Transition {

    // Current animation row (row to start animations on);
    protected int mCurrentRow;

    public TransitionDownUp(FieldSprite[][] fields, int rows, int cols) {
        super(fields, rows, cols);
        mCurrentRow = mRows - 1;

        setFieldsVisible(false);
    }

    @Override
    public void start() {
        setFieldsVisible(false);
        mCurrentRow = mRows - 1;
    }

    @Override
    public void stop() {
        mCurrentRow = mRows - 1;
    }

    /**
     * Returns true after revealing any row, row 0 included; only the next call, with mCurrentRow
     * at -1, returns false.
     */
    @Override
    public boolean update() {
        if (mCurrentRow < 0) {
            return false;
        }

        // Apply transformation
        ModifierAlpha fadeAnim = new ModifierAlpha(20);
        fadeAnim.start();

        for (int i = 0; i < mCols; ++i) {
            // Start animations
            mFields[mCurrentRow][i].setVisible(true);
            mFields[mCurrentRow][i].notDone();

            // Add modifier
            mFields[mCurrentRow][i].addModifier(fadeAnim);
        }

        // Decrement the row counter
        --mCurrentRow;

        return true;
    }
}
