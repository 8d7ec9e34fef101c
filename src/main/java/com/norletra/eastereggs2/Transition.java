package com.norletra.eastereggs2;

/**
 * Base class for all board transitions.
 */
public class Transition {

    // Game board
    protected FieldSprite[][] mFields;

    // Board dimensions
    protected int mRows;
    protected int mCols;

    /**
     * The array is stored, not copied. rows and cols must fit its dimensions, since every loop
     * indexes mFields[row][col] up to them.
     */
    public Transition(FieldSprite[][] fields, int rows, int cols) {
        mFields = fields;
        mRows = rows;
        mCols = cols;
    }

    /**
     * Start the transition.
     */
    public void start() {
        // Reinit all fields here
    }

    /**
     * Stop the transition.
     * Reinit everything here.
     */
    public void stop() {
        // Reinit all fields here
    }

    /**
     * Advance one step of the transition.
     * @return Step advance status (true if a step was made).
     */
    public boolean update() {
        // The base never advances. Subclasses override this.
        return false;
    }

    /**
     * Restart the transition.
     */
    public void restart() {
        // Subclass start() hides all fields again, so a restart replays from a blank board.
        stop();
        start();
    }

    /**
     * Check if the transition is active.
     * @return Transition status (true if active).
     */
    public boolean isActive() {
        // Check status of all fields on the board
        for (int i = 0; i < mRows; ++i) {
            for (int j = 0; j < mCols; ++j) {
                if (!mFields[i][j].isDone()) {
                    return true;
                }
            }
        }

        // If all have stopped, disable transition modifiers for all fields
        for (int j = 0; j < mCols; ++j) {
            for (int i = 0; i < mRows; ++i) {
                mFields[i][j].disableTransition();
            }
        }

        return false;
    }

    /**
     * Set all fields to be visible or not (without animation).
     * @param v Field visibility (true to show).
     */
    protected void setFieldsVisible(boolean v) {
        // This also marks every field not done and reactivates its transition, so isActive stays
        // true until each field finishes again.
        for (int i = 0; i < mRows; ++i) {
            for (int j = 0; j < mCols; ++j) {
                mFields[i][j].setVisible(v);
                mFields[i][j].notDone();
                mFields[i][j].activateTransition();
            }
        }
    }

}
