package com.norletra.eastereggs2;

/**
 * Down-up-middle-out animation.
 */
public class TransitionDownUpMiddleOut extends Transition {

    // Current animation rows
    protected int mCurrentRow;
    protected int mCurrentRowBottom;

    // Middle region indices
    protected int mMiddleRow;
    protected int mMiddleRowBottom;

    public TransitionDownUpMiddleOut(FieldSprite[][] fields, int rows, int cols) {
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
        // Check border case
        if ((mCurrentRow < 0) && (mCurrentRowBottom > mRows)) {
            return false;
        }

        // Apply transformation
        ModifierAlpha fadeAnim = new ModifierAlpha(20);
        fadeAnim.start();

        // Top part (apply changes as long as there is something on top to reveal)
        if (mCurrentRow >= 0) {
            for (int i = 0; i < mCols; ++i) {
                mFields[mCurrentRow][i].setVisible(true);
                mFields[mCurrentRow][i].notDone();
                mFields[mCurrentRow][i].addModifier(fadeAnim);
            }
        }

        // Bottom part
        if (mCurrentRowBottom < mRows) {
            for (int i = 0; i < mCols; ++i) {
                mFields[mCurrentRowBottom][i].setVisible(true);
                mFields[mCurrentRowBottom][i].notDone();
                mFields[mCurrentRowBottom][i].addModifier(fadeAnim);
            }
        }

        // Decrement/increment the current rows indices
        --mCurrentRow;
        ++mCurrentRowBottom;

        return true;
    }

    /**
     * Internal initialization.
     */
    private void init() {
        // For an even row count, start the top part one row higher
        mCurrentRow = mRows / 2;
        mCurrentRowBottom = mRows - mCurrentRow;

        if (mCurrentRow == mCurrentRowBottom) {
            --mCurrentRow;
        }
    }

}
