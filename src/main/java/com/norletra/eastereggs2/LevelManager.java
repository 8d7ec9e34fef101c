/*
 * Works out the layout of the current level in one of three worlds. The level number gives the
 * column and type counts, the rows are as many square cells as fit in the board height, and the
 * per-type field counts follow from those. One Level object is reused and overwritten on each
 * generation; its number is -1 until some generate call has run. The navigation methods step the
 * number and regenerate, and the level limits come from GameConfig per world.
 */
package com.norletra.eastereggs2;

import com.norletra.core.Debug;
import com.norletra.core.Misc;
import com.norletra.core.Renderer;

public class LevelManager
{
	private static final String TAG = LevelManager.class.getSimpleName();

	public static final int DEF_WORLD1_MAX_LEVELS = 70;
	public static final int DEF_WORLD2_MAX_LEVELS = 60;
	public static final int DEF_WORLD3_MAX_LEVELS = 60;
	
	protected int	     mWorld;
	/**
	 * The vertical space available to the board, in the same units as the cell size, and the upper
	 * limit for rows times cell size.
	 */
	protected int        mHeight;
	protected int        mAdHeight;

	protected Level mCurrentLevel;

	public LevelManager(int boardHeight)
	{
		mCurrentLevel = new Level();
		mHeight = boardHeight;
		
		mWorld = 1;
	}

	public void setCurrentWorld(int world)
	{
		mWorld = world;
	}

	public Level getCurrentLevel()
	{
		return mCurrentLevel;
	}

	public int getCurrentLevelNumber()
	{
		return mCurrentLevel.getNumber();
	}

	public boolean isNextLevel()
	{
		// True while the number is below the world's maximum, so it is always the exact opposite
		// of isLastLevel.
		return (mCurrentLevel.getNumber() < GameConfig.getInstance()
				.getMaxLevels(mWorld));
	}

	public boolean isPreviousLevel()
	{
		// Numbers are treated as starting at 1, so only level 2 and above have a previous level.
		return (mCurrentLevel.getNumber() > 1);
	}

	public void nextLevel()
	{
		generateLevel(mWorld, mCurrentLevel.getNumber() + 1);
	}

	public void previousLevel()
	{
		generateLevel(mWorld, mCurrentLevel.getNumber() - 1);
	}

	public void newLevel()
	{
		// Regenerates the same number. World 1 with 5 types and worlds 2 and 3 with 6 types draw
		// random divisors, so the split can come out different.
		generateLevel(mWorld, mCurrentLevel.getNumber());
	}

	public boolean isLastLevel()
	{
		return (mCurrentLevel.getNumber() >= GameConfig.getInstance()
				.getMaxLevels(mWorld));
	}

	public void generateLevel(int world, int level)
	{
		// Any other world value only logs an error and leaves the current level as it was.
		if (world == 1) generateLevelWorld1(level);
		else if (world == 2) generateLevelWorld2(level);
		else if (world == 3) generateLevelWorld3(level);
		else Debug.err(TAG, "Wrong world type!");
	}

	public void generateLevelWorld1(int level)
	{
		int x = 0, y = 0, types = 3;

		if (level < 9)
		{
			// Levels 1-8 give columns 4,4,5,5,6,6,7,7, with 2 types on odd levels and 3 on even
			// ones.
			x = (level - 1) / 2 + 4;
			if (level % 2 == 1) types = 2;
		} else if (level <= 18)
		{
			// Columns step every three levels. Level 9 gives 8/3+5 = 7 columns and 8%3+2 = 4
			// types, and level 10 gives 8 columns and 2 types.
			x = (level - 1) / 3 + 5;
			types = (level - 1) % 3 + 2;
		} else
		{
			// From level 19 on, columns start at 11 and grow every four levels, while types cycle
			// 2,3,4,5. Level 19 gives 11 columns and 2 types; level 22 gives 11 columns and 5
			// types.
			x = ((level - 1 - 18) / 4 + 11);
			types = (level - 3) % 4 + 2;
		}

		float iconFactor = BoardSkin.getInstance().getFieldIconFactor();

        // Cell size is the icon factor times the screen width per column, truncated to int.
        y = ((int)(iconFactor * (Renderer.getWidth() / x))); 

		// count how many rows of fields fit into the board height
		int rows = 0;
		// Counts up until rows * y exceeds the height, then steps back one. This gives the largest
		// row count that fits, and it needs y to be positive. Example: y = 100 and height 450 stop
		// at 5, leaving 4.
		do {
			rows++;
		} while ((rows * y) <= mHeight);
		rows--;
		Debug.inf(TAG, "rows: "+rows+", fieldWidth: "+y+"height: "+mHeight);
		
		// From here on, y holds the row count rather than the cell size.
		y = rows;

		mCurrentLevel.setRows(y);
		mCurrentLevel.setCols(x);
		mCurrentLevel.setTypesCount(types);
		mCurrentLevel.setNumber(level);

		// tworzenie tablicy
		initializeFieldsTypesWorld1();
	}

	private void initializeFieldsTypesWorld1()
	{
		// 4 types get the uneven split, 5 types the random one, and every other count an even
		// split.
		if (mCurrentLevel.getTypesCount() == 4) initializeFieldsTypesWorld1With4Types();
		else if (mCurrentLevel.getTypesCount() == 5) initializeFieldsTypesWorld1With5Types();
		else initializeFieldsTypesWorld1Evenly();
	}

	private void initializeFieldsTypesWorld1With4Types()
	{
		// Example with 70 fields: 17 each, plus the remainder makes the last 19. The last is
		// halved to 9, and the 10 removed give 3 each to the others. The remaining 1 goes to the
		// first, giving 21,20,20,9.
		int maxFields = mCurrentLevel.getRows() * mCurrentLevel.getCols();
		int allFields = 0;
		int[] fields = new int[mCurrentLevel.getTypesCount()];

		// calculate
		int average = maxFields / mCurrentLevel.getTypesCount();

		for (int i = 0; i < mCurrentLevel.getTypesCount(); i++)
		{
			fields[i] = average;
			allFields += fields[i];
		}

		// check
		if (allFields != maxFields)
		{
			// Integer division leaves up to types-1 fields unassigned, and the last type takes
			// them.
			fields[mCurrentLevel.getTypesCount() - 1] += maxFields - allFields;
		}

		// organize
		int modify = fields[mCurrentLevel.getTypesCount() - 1];
        
		fields[mCurrentLevel.getTypesCount() - 1] /= 2;
		modify -= fields[mCurrentLevel.getTypesCount() - 1];

		for (int i = 0; i < mCurrentLevel.getTypesCount() - 1; i++)
		{
			fields[i] += modify
					/ (mCurrentLevel.getTypesCount() - 1);
		}

		// final check
		allFields = 0;
		for (int i = 0; i < mCurrentLevel.getTypesCount(); i++)
			allFields += fields[i];

		if (allFields != maxFields)
		{
			// The leftover from the second division goes to the first type, so the counts always
			// add up to rows times columns.
			fields[0] += maxFields - allFields;
		}

		// end
		mCurrentLevel.setFieldsTypesCount(fields);
	}

	private void initializeFieldsTypesWorld1With5Types()
	{
		int maxFields = mCurrentLevel.getRows() * mCurrentLevel.getCols();
		int allFields = 0;
		int[] fields = new int[mCurrentLevel.getTypesCount()];

		// calculate
		int average = maxFields / mCurrentLevel.getTypesCount();

		for (int i = 0; i < mCurrentLevel.getTypesCount(); i++)
		{
			fields[i] = average;
			allFields += fields[i];
		}

		// check
		if (allFields != maxFields)
		{
			fields[mCurrentLevel.getTypesCount() - 1] += maxFields - allFields;
		}

		// organize
		int divide = Misc.nextIntMinMax(2, 4);
		fields[mCurrentLevel.getTypesCount() - 2] /= divide;
		divide = Misc.nextIntMinMax(4, 7);
		fields[mCurrentLevel.getTypesCount() - 1] /= divide;

		int rest = maxFields;

		for (int i = 0; i < mCurrentLevel.getTypesCount(); i++)
			rest -= fields[i];

		// Only the first types-2 entries share what was freed; any remainder from this division is
		// added to the first below.
		for (int i = 0; i < mCurrentLevel.getTypesCount() - 2; i++)
		{
			fields[i] += rest / (mCurrentLevel.getTypesCount() - 2);
		}

		// final check
		allFields = 0;
		for (int i = 0; i < mCurrentLevel.getTypesCount(); i++)
			allFields += fields[i];

		if (allFields != maxFields)
		{
			fields[0] += maxFields - allFields;
		}

		// end
		mCurrentLevel.setFieldsTypesCount(fields);
	}

	private void initializeFieldsTypesWorld1Evenly()
	{
		// Example: 20 fields with 3 types give 6,6,8, the last type taking the remainder.
		int maxFields = mCurrentLevel.getRows() * mCurrentLevel.getCols();
		int allFields = 0;
		int[] fields = new int[mCurrentLevel.getTypesCount()];

		// calculate
		int average = maxFields / mCurrentLevel.getTypesCount();

		for (int i = 0; i < mCurrentLevel.getTypesCount(); i++)
		{
			fields[i] = average;
			allFields += fields[i];
		}

		// check
		if (allFields != maxFields)
		{
			fields[mCurrentLevel.getTypesCount() - 1] += maxFields - allFields;
		}

		// end
		mCurrentLevel.setFieldsTypesCount(fields);
	}

	public void generateLevelWorld2(int level)
	{
		int x = 0, y = 0, types = 0;

		// Levels 1-20 use four levels per column count (4 to 8) with types 2-5. From 21 on, five
		// levels per count with types 2-6: level 21 gives 8 columns and 2 types, and level 25
		// gives 8 and 6.
		if (level < 21)
		{
			x = ((level - 1) / 4 + 4);
			types = (level - 1) % 4;
		} else
		{
			x = ((level - 1) / 5 + 4);
			types = (level - 1) % 5;
		}

		types += 2;

        float iconFactor = BoardSkin.getInstance().getFieldIconFactor();
        // Same cell size and row count steps as world 1.
        y = ((int)(iconFactor * (Renderer.getWidth() / x))); 

        int rows = 0;
		do {
			rows++;
		} while ((rows * y) <= mHeight);
		rows--;
		Debug.inf(TAG, "rows: "+rows+", fieldWidth: "+y+"height: "+mHeight);
		y = rows;

		mCurrentLevel.setRows(y);
		mCurrentLevel.setCols(x);
		mCurrentLevel.setTypesCount(types);
		mCurrentLevel.setNumber(level);

		initializeFieldsTypesWorld2();
	}

	private void initializeFieldsTypesWorld2()
	{
		// Drawn even when the type count is not 6 and the divisor is not used.
		int divide = Misc.nextIntMinMax(2, 4);

		int maxFields = mCurrentLevel.getRows() * mCurrentLevel.getCols();
		int allFields = 0;
		int[] fields = new int[mCurrentLevel.getTypesCount()];

		// calculate
		int average = maxFields / mCurrentLevel.getTypesCount();

		for (int i = 0; i < mCurrentLevel.getTypesCount(); i++)
		{
			fields[i] = average;
			allFields += fields[i];
		}

		// check
		if (allFields != maxFields)
		{
			fields[mCurrentLevel.getTypesCount() - 1] += maxFields - allFields;
		}

		// organize
		if (mCurrentLevel.getTypesCount() == 6)
		{
			// Only 6 types are reshuffled. Example: 72 fields at 12 each with divisor 3 leave the
			// last at 4. The 8 freed give 1 to each of the other five, and the first takes the
			// remaining 3, for 16,13,13,13,13,4.
			int modify = fields[5];

			fields[5] /= divide;
			modify -= fields[5];

			for (int i = 0; i < mCurrentLevel.getTypesCount() - 1; i++)
			{
				fields[i] += modify
						/ (mCurrentLevel.getTypesCount() - 1);
			}

			// final check
			allFields = 0;
			for (int i = 0; i < mCurrentLevel.getTypesCount(); i++)
				allFields += fields[i];

			if (allFields != maxFields)
			{
				// Keeps the total at rows times columns after the integer divisions.
				fields[0] += maxFields - allFields;
			}
		}

		// end
		mCurrentLevel.setFieldsTypesCount(fields);
	}

	public void generateLevelWorld3(int level)
	{
		int x = 0, y = 0, types = 0;

		if (level < 21)
		{
			x = ((level - 1) / 4 + 4);
			types = (level - 1) % 4;
		} else
		{
			x = ((level - 1) / 5 + 4);
			types = (level - 1) % 5;
		}

		types += 2;

        float iconFactor = BoardSkin.getInstance().getFieldIconFactor();
        		// Same as world 2, but the cell size is based on one more column than is used, so
        		// cells are smaller and more rows fit.
        		y = ((int)(iconFactor * (Renderer.getWidth() / (x+1)))); 

        int rows = 0;
		do {
			rows++;
		} while ((rows * y) <= mHeight);
		rows--;
		Debug.inf(TAG, "rows: "+rows+", fieldWidth: "+y+"height: "+mHeight);
		y = rows;

		mCurrentLevel.setRows(y);
		mCurrentLevel.setCols(x);
		mCurrentLevel.setTypesCount(types);
		mCurrentLevel.setNumber(level);

		initializeFieldsTypesWorld3();
	}

	private void initializeFieldsTypesWorld3()
	{
		// Same split as world 2: only 6 types are reshuffled, using this random divisor.
		int divide = Misc.nextIntMinMax(2, 4);

		int maxFields = mCurrentLevel.getRows() * mCurrentLevel.getCols();

		int allFields = 0;
		int[] fields = new int[mCurrentLevel.getTypesCount()];

		// calculate
		int average = maxFields / mCurrentLevel.getTypesCount();

		for (int i = 0; i < mCurrentLevel.getTypesCount(); i++)
		{
			fields[i] = average;
			allFields += fields[i];
		}

		// check
		if (allFields != maxFields)
		{
			fields[mCurrentLevel.getTypesCount() - 1] += maxFields - allFields;
		}

		// organize
		if (mCurrentLevel.getTypesCount() == 6)
		{
			int modify = fields[5];

			fields[5] /= divide;
			modify -= fields[5];

			for (int i = 0; i < mCurrentLevel.getTypesCount() - 1; i++)
			{
				fields[i] += modify
						/ (mCurrentLevel.getTypesCount() - 1);
			}

			// final check
			allFields = 0;
			for (int i = 0; i < mCurrentLevel.getTypesCount(); i++)
				allFields += fields[i];

			if (allFields != maxFields)
			{
				fields[0] += maxFields - allFields;
			}
		}

		// end
		mCurrentLevel.setFieldsTypesCount(fields);
	}

   private int getBoardHeight(int level)
   {
	   // After level 4, a third of mAdHeight is taken off the board height; the level argument
	   // does not enter the result.
	   int height = mHeight;
	   if(getCurrentLevelNumber() > 4)
		   height -= mAdHeight/3;
	   
	   return height;
   }
}
