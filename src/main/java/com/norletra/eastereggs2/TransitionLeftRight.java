package com.norletra.eastereggs2;

/**
 * Left-right animation.
 */
public class TransitionLeftRight extends Transition {

    // Current animation column (column to start animations on)
    protected int mCurrentCol;

    public TransitionLeftRight(FieldSprite[][] fields, int rows, int cols) {
        super(fields, rows, cols);

        // The board is hidden at construction, and columns are revealed from left to right.
        mCurrentCol = 0;

        setFieldsVisible(false);
    }

    @Override
    public void start() {
        setFieldsVisible(false);
        mCurrentCol = 0;
    }

    @Override
    public void stop() {
        mCurrentCol = 0;
    }

    @Override
    public boolean update() {
        // With 0 columns the first call returns false.
        if (mCurrentCol == mCols) {
            return false;
        }

        // Apply transformation
        ModifierAlpha fadeAnim = new ModifierAlpha(20);
        fadeAnim.start();

        for (int i = 0; i < mRows; ++i) {
            // Start animations
            mFields[i][mCurrentCol].setVisible(true);
            mFields[i][mCurrentCol].notDone();

            // Add modifier
            mFields[i][mCurrentCol].addModifier(fadeAnim);
        }

        // Increment the column counter
        ++mCurrentCol;

        // Report to requestor whether there are more animation ticks
        return mCurrentCol != mCols;
    }
}
