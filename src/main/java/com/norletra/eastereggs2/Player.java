/*
 * Holds one player's progress counters: current level, moves, remaining blocks and eggs. It starts
 * on level 1 with the other counters at zero, and it does no checking of its own.
 */
package com.norletra.eastereggs2;

public class Player {
    private int mLevel;
    private int mMoves;
    private int mRemainedBlocks;
    private int mEggs;

    public Player () {
        mLevel = 1;
        mMoves = 0;
        mRemainedBlocks = 0;
        mEggs = 0;
    }

    public void setCurrentLevel (int level) {
        mLevel = level;
    }

    public int getLevel () {
        return mLevel;
    }

    public void setMoves (int moves) {
        mMoves = moves;
    }

    public int getMoves () {
        return mMoves;
    }

    /**
     * Adds a delta to the move count rather than replacing it. Negative deltas subtract, and there
     * is no bound or overflow check.
     */
    public void updateMoves (int numMoves) {
        mMoves += numMoves;
    }

    public void setRemainedBlocks (int blocks) {
        mRemainedBlocks = blocks;
    }

    public int getRemainedBlocks () {
        return mRemainedBlocks;
    }

    public void setEggs (int eggs) {
        mEggs = eggs;
    }

    public int getEggs () {
        return mEggs;
    }
}
