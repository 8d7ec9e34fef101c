/*
 * Holds one level's board shape: rows, columns, number of field types, level number and how many
 * fields each type gets. Each new instance takes the next id from a counter shared by all
 * instances, and starts as a 5x5 board with 3 types and number -1 until it is set.
 */
package com.norletra.eastereggs2;

public class Level
{
	private int	mId;

	/**
	 * Shared by every instance and incremented before it is assigned, so the first Level created
	 * gets id 1.
	 */
	private static int	mNextId;

	private int	mRows;

	private int	mCols;

	private int	mTypesCount;

	private int	mNumber;

	private int[]	mFieldsTypesCount;

	public Level()
	{
		mNextId++;
		mId = mNextId;

		mRows = 5;
		mCols = 5;
		mTypesCount = 3;
		mNumber = -1;
	}

	public void setId(int id)
	{
		mId = id;
	}

	public int getId()
	{
		return mId;
	}

	public void setRows(int rows)
	{
		mRows = rows;
	}

	public int getRows()
	{
		return mRows;
	}

	public void setCols(int cols)
	{
		mCols = cols;
	}

	public int getCols()
	{
		return mCols;
	}

	public void setTypesCount(int typesCount)
	{
		mTypesCount = typesCount;
	}

	public int getTypesCount()
	{
		return mTypesCount;
	}

	public void setNumber(int number)
	{
		mNumber = number;
	}

	public int getNumber()
	{
		return mNumber;
	}

	public void setFieldsTypesCount(int[] fieldsTypesCount)
	{
		// The array must have exactly one entry per type, so setTypesCount has to run first. An
		// array of the wrong length is ignored and the previous array is kept.
		if (fieldsTypesCount.length != mTypesCount) return;

		mFieldsTypesCount = fieldsTypesCount;
	}

	public int[] getFieldsTypesCount()
	{
		// Returns the stored array itself, which stays null until an array of matching length has
		// been set.
		return mFieldsTypesCount;
	}
}
