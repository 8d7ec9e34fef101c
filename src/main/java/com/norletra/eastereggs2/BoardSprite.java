/*
 * Runs a tile-clearing puzzle on a rows-by-cols grid of FieldSprite tiles in one of three layouts
 * (worlds 1, 2 and 3), covering dealing, touch handling, per-frame update and rendering. A touch
 * finds the touched tile and collects its connected group of the same type with a stack-based
 * search that shares status and direction flags on each FieldSprite. The group is cleared only if
 * it has at least two tiles; before that, the types are pushed to the undo manager and particles
 * are spawned. Tiles above then fall into the gaps, straight down in worlds 1 and 2 and diagonally
 * step by step in world 3, and empty columns are closed up to the left once falling stops. The
 * types dealt at construction or by newBoard are kept in mFieldsOld so reset can bring back the
 * same deal.
 */
package com.norletra.eastereggs2;

import com.norletra.core.Core;
import com.norletra.core.Debug;
import com.norletra.core.Renderer;
import com.norletra.core.Texture;

import java.util.Random;

public class BoardSprite {

	private static final String TAG = BoardSprite.class.getSimpleName();

	/**
	 * Number of full shuffle passes in randomizeFields; each pass swaps every cell with one picked
	 * at random.
	 */
	private static final int DEF_RANDOMIZE_DEPTH = 5;

	/**
	 * Layout selector, 1, 2 or 3; the constructor replaces any other value with 1, so every later
	 * branch can rely on one of the three.
	 */
	private int mWorld;

	private int mRows;
	private int mCols;
	private int mWidth;
	private int mHeight;
	/**
	 * Indexed [row][col]; the FieldSprite objects stay in their cells for the board's life, and
	 * only their types, statuses, flags and coordinates change.
	 */
	private FieldSprite[][] mFields;
	/**
	 * Snapshot of the types right after dealing, written by saveFields and read back by reset.
	 */
	private int[][] mFieldsOld;
	/**
	 * Sized to rows*cols, which is enough because a search marks each field with status 1 before
	 * pushing it and never pushes a marked field, so each field goes in at most once.
	 */
	private FieldStack mStack;
	private UndoManager mUndoManager;
	private int mOffsetX;
	private int mOffsetY;
	private int mFieldWidth;
	private int mFieldHeight;
	private int mFieldSpace;
	private Random mRandom;
	/**
	 * Set when a falling move has been started; world 3 clears and recomputes it on every diagonal
	 * step.
	 */
	private boolean mIsMovingDown;
	/**
	 * True from a touch that cleared a group until falling and side shifting finish; while true,
	 * touches are ignored and isMovePossible reports true.
	 */
	private boolean mIsAnimating;
	/**
	 * Entry i is how many cells receive type i+1 when the board is dealt.
	 */
	private int[] mFieldsTypesCount;
	private Particles mParticles;
	private TransitionManager mTransitionManager;

	/**
	 * Icon 0 of the skin, drawn behind every non-empty cell in renderBkg.
	 */
	private Texture mEmptySkin;

	/**
	 * The steps run in a fixed order: field size needs the world and board size, the offsets are
	 * centred only once the size is known, the skin is scaled to that size, and only then are the
	 * sprites placed from the offsets. Types are dealt after the sprites exist and are snapshotted
	 * so reset can return to them.
	 */
	public BoardSprite(int world, int rows, int cols, int width, int height, int[] fieldsCount, int offsetX, int offsetY) {
		mWorld = world;
		if(mWorld != 1 && mWorld != 2 && mWorld != 3) {
			Debug.err(TAG, "Wrong world type!");
			mWorld = 1;
		}

		mRows = rows;
		mCols = cols;
		mWidth = width;
		mHeight = height;
		mFields = new FieldSprite[mRows][mCols];
		mFieldsOld = new int[mRows][mCols];
		mStack = new FieldStack(mRows * mCols);
		mUndoManager = new UndoManager(mRows, mCols);
		mOffsetX = offsetX;
		mOffsetY = offsetY;
		mFieldWidth = 0;
		mFieldHeight = 0;
		// Zero times any scale is 0, so fields touch each other and every spacing term in the size
		// and position formulas adds nothing.
		mFieldSpace = (int) (0f * Core.getScale());
		mRandom = new Random();
		mIsMovingDown = false;
		mIsAnimating = false;

		// Fetched before sizing, because calculateFieldSize reads the skin's icon factor.
		BoardSkin.getInstance();

		calculateFieldSize();

		// Divide free space between offsets
		mOffsetX += (mWidth - mCols * mFieldWidth) / 2;
		// Half of the leftover space goes before the grid. With width 480 and nine 48-pixel
		// columns, 48 pixels are left over and mOffsetX grows by 24.
		mOffsetY += (mHeight - mRows * mFieldHeight) / 2;

		generateSkin();

		calculateFields();

		mFieldsTypesCount = fieldsCount;
		randomizeFields(DEF_RANDOMIZE_DEPTH);
		// Snapshot taken right after dealing, so reset brings back this deal rather than a board
		// changed by play.
		saveFields();

		mParticles = new Particles();

		// Receives the filled mFields array, so it must be built after calculateFields.
		mTransitionManager = new TransitionManager(mFields, mRows, mCols, 50);

		// Read after generateSkin has scaled the skin to the field size.
		mEmptySkin = BoardSkin.getInstance().getFieldIcon(0);
	}

	/**
	 * Sets the type of chanceOfMoving randomly picked cells, possibly the same cell twice, to a
	 * value from rangeMin up to rangeMin+rangeMax-1; Random.nextInt throws unless rangeMax is
	 * positive. mFieldsOld is left alone, so reset undoes these changes.
	 */
	public void randomize(int chanceOfMoving, int rangeMin, int rangeMax) {
		for(int i = 0; i < chanceOfMoving; i++) {
			int row = mRandom.nextInt(mRows);
			int col = mRandom.nextInt(mCols);
			mFields[row][col].setFieldType(mRandom.nextInt(rangeMax) + rangeMin);
		}
	}

	/**
	 * Drops the search stack and all undo history, then puts back the types dealt last and returns
	 * every sprite to its resting place.
	 */
	public void reset() {
		Debug.inf(TAG, "Board reset");
		mStack.clear();
		mUndoManager.clean();

		restoreFields();
	}

	/**
	 * Deals a fresh shuffle of the same type counts and makes it the new reset target.
	 */
	public void newBoard() {
		Debug.inf(TAG, "New board");
		mStack.clear();
		mUndoManager.clean();

		randomizeFields(DEF_RANDOMIZE_DEPTH);
		saveFields();
	}

	/**
	 * While a transition runs, only the transition and the plain sprite updates advance; falling,
	 * side shifting and particles wait until it ends.
	 */
	public void update() {
		if(mTransitionManager.isActive()) {
			mTransitionManager.update();
			callUpdateFields();
		} else {
			updateFields();
			mParticles.update();
		}
	}

	public void render() {
		renderBkg();
		renderFields();
		mParticles.render();
	}

	/**
	 * Returns true only when the touch cleared a group and started an animation; touches during a
	 * transition or an ongoing animation are ignored and return false.
	 */
	public boolean touch(float x, float y) {
		if(mTransitionManager.isActive()) {
			return false;
		}
		if(!isAnimating()) {
			mIsAnimating = proceedFields(x, y);
			return isAnimating();
		}
		return false;
	}

	public void setFieldsVisible(boolean visible) {
		for(int row = 0; row < mRows; row++) {
			for(int col = 0; col < mCols; col++) {
				FieldSprite field = mFields[row][col];
				field.setVisible(visible);
			}
		}
	}

	public void startFieldsTransition() {
		mTransitionManager.next();
		mTransitionManager.restart();
	}

	public int getRows() {
		return mRows;
	}

	public int getCols() {
		return mCols;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	/**
	 * Counts cells whose type is not 0, the value used for an empty cell throughout the class.
	 */
	public int getRemainedBlocks() {
		int amount = 0;
		for(int row = 0; row < mRows; row++) {
			for(int col = 0; col < mCols; col++) {
				FieldSprite field = mFields[row][col];
				if(field.getFieldType() != 0) {
					amount++;
				}
			}
		}
		return amount;
	}

	public int getFieldsCount() {
		return mRows * mCols;
	}

	/**
	 * Scans every non-empty cell for a same-type neighbour; false means no group of two or more is
	 * left to clear.
	 */
	public boolean isMovePossible() {
		if(isAnimating()) {
			return true; // we assume, that the move is possible until animation done
		}
		for(int row = 0; row < mRows; row++) {
			for(int col = 0; col < mCols; col++) {
				FieldSprite field = mFields[row][col];
				int type = field.getFieldType();
				if(type != 0) {
					if(checkMove(row, col, type)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean isAnimating() {
		return mIsAnimating;
	}

	/**
	 * Uses the same neighbour set as proceedFoundField, so true here means touching this cell
	 * would clear at least two tiles. All worlds check the four side neighbours. In world 2, even
	 * columns sit a quarter field higher, so they also meet the neighbouring columns one row up,
	 * while odd columns sit lower and meet them one row down; for example, cell (3, 2) also checks
	 * (2, 1) and (2, 3). World 3 applies the same idea to rows shifted left and right.
	 */
	private boolean checkMove(int row, int col, int type) {
		if(row > 0 && mFields[row - 1][col].getFieldType() == type) {
			return true;
		}
		if(col + 1 < mCols && mFields[row][col + 1].getFieldType() == type) {
			return true;
		}
		if(row + 1 < mRows && mFields[row + 1][col].getFieldType() == type) {
			return true;
		}
		if(col > 0 && mFields[row][col - 1].getFieldType() == type) {
			return true;
		}
		if(mWorld == 2) {
			if(col % 2 == 0) {
				// Vertical Colums - Odd numbers
				if(col > 0 && row > 0 && mFields[row - 1][col - 1].getFieldType() == type) {
					return true;
				}
				if(col + 1 < mCols && row > 0 && mFields[row - 1][col + 1].getFieldType() == type) {
					return true;
				}
			} else {
				// Vertical Colums - Even numbers
				if(col > 0 && row + 1 < mRows && mFields[row + 1][col - 1].getFieldType() == type) {
					return true;
				}
				if(col + 1 < mCols && row + 1 < mRows && mFields[row + 1][col + 1].getFieldType() == type) {
					return true;
				}
			}
		}
		if(mWorld == 3) {
			if(row % 2 == 0) {
				// Horizontal Colums - Odd numbers
				if(col > 0 && row > 0 && mFields[row - 1][col - 1].getFieldType() == type) {
					return true;
				}
				if(col > 0 && row + 1 < mRows && mFields[row + 1][col - 1].getFieldType() == type) {
					return true;
				}
			} else {
				// Horizontal Colums - Even numbers
				if(col + 1 < mCols && row > 0 && mFields[row - 1][col + 1].getFieldType() == type) {
					return true;
				}
				if(col + 1 < mCols && row + 1 < mRows && mFields[row + 1][col + 1].getFieldType() == type) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True while any particle is still alive.
	 */
	public boolean areParticlesActive() {
		return mParticles.getSize() != 0;
	}

	private void saveFields() {
		for(int row = 0; row < mRows; row++) {
			for(int col = 0; col < mCols; col++) {
				mFieldsOld[row][col] = mFields[row][col].getFieldType();
			}
		}
	}

	/**
	 * Besides the types, direction flags are re-enabled so the next search starts with every link
	 * open.
	 */
	private void restoreFields() {
		for(int row = 0; row < mRows; row++) {
			for(int col = 0; col < mCols; col++) {
				mFields[row][col].setFieldType(mFieldsOld[row][col]);
				mFields[row][col].enableDirs();
				// A field stopped mid-fall goes back to its own place.
				mFields[row][col].setCoordsXY(mFields[row][col].getOriginalCoordsX(), mFields[row][col].getOriginalCoordsY());
			}
		}
	}

	/**
	 * Plain per-sprite update used during transitions, without the falling bookkeeping of
	 * updateFields.
	 */
	private void callUpdateFields() {
		for(int row = 0; row < mRows; row++) {
			for(int col = 0; col < mCols; col++) {
				mFields[row][col].update();
			}
		}
	}

	/**
	 * Runs only during an animation and only after the particle nodes report done, so tiles start
	 * falling after the clearing effect. The side shift runs on the first call where mIsMovingDown
	 * is false, which in worlds 1 and 2 is once every sprite reports done. In world 3, each
	 * finished step starts the next diagonal step, and after side shifting one more step is tried
	 * because shifted columns can leave new gaps; the animation ends only when that step moves
	 * nothing.
	 */
	private void updateFields() {
		if(mIsAnimating && mParticles.areNodesDone()) {
			boolean isAllFieldsDone = true;
			for(int row = 0; row < mRows; row++) {
				for(int col = 0; col < mCols; col++) {
					FieldSprite field = mFields[row][col];
					field.update();
					if(!field.isDone()) {
						isAllFieldsDone = false;
					}
				}
			}

			if(isAllFieldsDone == true) {
				if(mWorld == 3) {
					moveFieldsDownHorizontally();
				} else {
					mIsMovingDown = false;
				}
			}
			if(!mIsMovingDown) {
				Debug.inf(TAG, "Moving to side!");
				moveFieldsToSide();
				if(mWorld == 3) {
					moveFieldsDownHorizontally();
					if(!mIsMovingDown) {
						mIsAnimating = false;
					}
				} else {
					mIsAnimating = false;
				}
			}
		}
	}

	private void renderFields() {
		for(int row = 0; row < mRows; row++) {
			for(int col = 0; col < mCols; col++) {
				renderField(mFields[row][col]);
			}
		}
	}

	/**
	 * Gives worlds 2 and 3 their staggered layout. A quarter of the field size is passed to
	 * updateCoordsXY: upward for even columns and downward for odd ones in world 2, and left for
	 * even rows and right for odd ones in world 3. The results are stored as original coordinates.
	 * With a 48-pixel field the offset is 12. The mMovedLeft and mMovedRight flags let
	 * moveFieldsDownHorizontally tell the two row kinds apart.
	 */
	private void updateFieldsPositions() {
		if(mWorld == 2) {
			for(int row = 0; row < mRows; row++) {
				for(int col = 0; col < mCols; col++) {
					FieldSprite field = mFields[row][col];
					if(col % 2 == 0) {
						// Vertical Colums - Odd numbers
						field.updateCoordsXY(0, -field.getHeight() / 4);
					} else {
						// Vertical Colums - Even numbers
						field.updateCoordsXY(0, field.getHeight() / 4);
					}
					field.setOriginalCoordsXY(field.getCoordsX(), field.getCoordsY());
				}
			}
		}
		if(mWorld == 3) {
			for(int row = 0; row < mRows; row++) {
				for(int col = 0; col < mCols; col++) {
					FieldSprite field = mFields[row][col];
					if(row % 2 == 0) {
						// Horizontal Colums - Odd numbers (start from 0)
						field.updateCoordsXY(-field.getWidth() / 4, 0);
						field.mMovedLeft = true;
					} else {
						// Horizontal Colums - Even numbers
						field.updateCoordsXY(field.getWidth() / 4, 0);
						field.mMovedRight = true;
					}
					field.setOriginalCoordsXY(field.getCoordsX(), field.getCoordsY());
					// Increase speed
					field.setSpeedFactor(4f);
				}
			}
		}
	}

	/**
	 * Called before the group's types are zeroed, so the snapshot holds the board as it was before
	 * the move.
	 */
	private void saveFieldsToUndo() {
		mUndoManager.push(mFields);
	}

	public boolean isUndoAvailable() {
		return mUndoManager.isAvailable();
	}

	/**
	 * Only types are restored; coordinates, statuses and mFieldsOld are left as they are. An empty
	 * history gives null and leaves the board unchanged.
	 */
	public void undo() {
		int[][] old = mUndoManager.pop();
		if(old == null) {
			Debug.err(TAG, "No undo elements!");
			return;
		}
		for(int row = 0; row < mRows; row++) {
			for(int col = 0; col < mCols; col++) {
				mFields[row][col].setFieldType(old[row][col]);
			}
		}
	}

	private void renderField(FieldSprite field) {
		field.render();
	}

	/**
	 * Uses original coordinates, so a cell's backing stays in place while a sprite slides in from
	 * elsewhere.
	 */
	private void renderBkg() {
		for(int row = 0; row < mRows; row++) {
			for(int col = 0; col < mCols; col++) {
				FieldSprite field = mFields[row][col];
				if(field.getFieldType() != 0) {
					Renderer.drawTexture(mEmptySkin, field.getOriginalCoordsX(), field.getOriginalCoordsY());
				}
			}
		}
	}

	/**
	 * World 1 splits the full width over the columns. Worlds 2 and 3 divide by cols + 1 and rows +
	 * 1 to leave room for the quarter-field shifts. Example: width 480 and 9 columns give 48. The
	 * smaller side is kept and the other side follows from the icon factor.
	 */
	private void calculateFieldSize() {
		if(mWorld == 1) {
			mFieldWidth = (mWidth - (mCols - 1) * mFieldSpace) / mCols;
			mFieldHeight = (int) (mFieldWidth * BoardSkin.getInstance().getFieldIconFactor());
		} else if(mWorld == 2) {
			mFieldWidth = (mWidth - (mCols - 1) * mFieldSpace) / (mCols + 1);
			mFieldHeight = (mHeight - (mRows - 1) * mFieldSpace) / (mRows + 1);
			// Example: width 480 over 9 columns gives 48 and height 640 over 12 rows gives 49.
			// Width is the smaller side, so height is recomputed from 48 and the icon factor.
			if(mFieldWidth < mFieldHeight) {
				mFieldHeight = (int) (mFieldWidth * BoardSkin.getInstance().getFieldIconFactor());
			} else {
				mFieldWidth = (int) (mFieldHeight / BoardSkin.getInstance().getFieldIconFactor());
			}
		} else if(mWorld == 3) {
			mFieldWidth = (mWidth - (mCols - 1) * mFieldSpace) / (mCols + 1);
			mFieldHeight = (mHeight - (mRows - 1) * mFieldSpace) / (mRows + 1);
			if(mFieldWidth < mFieldHeight) {
				mFieldHeight = (int) (mFieldWidth * BoardSkin.getInstance().getFieldIconFactor());
			} else {
				mFieldWidth = (int) (mFieldHeight / BoardSkin.getInstance().getFieldIconFactor());
			}
		}

		Debug.inf(TAG, "mFieldWidth: " + mFieldWidth);
		Debug.inf(TAG, "mFieldHeight: " + mFieldHeight);
	}

	private void generateSkin() {
		Debug.inf(TAG, "Generating skin");
		BoardSkin.getInstance().scale(mWorld, mFieldWidth, mFieldHeight);
	}

	/**
	 * Places sprites row by row from the centred offsets and resets x at each new row. With offset
	 * 24 and width 48, column 2 starts at 120. mRow and mCol are stored here because the search
	 * and the diagonal fall look up neighbours through them.
	 */
	private void calculateFields() {
		Debug.inf(TAG, "fieldWidth: " + mFieldWidth + ", fieldHeight: " + mFieldHeight);
		int x = mOffsetX;
		int y = mOffsetY;
		for(int row = 0; row < mRows; row++) {
			for(int col = 0; col < mCols; col++) {
				FieldSprite field = new FieldSprite(x, y);
				field.setCoordsXY(x, y);
				field.setOriginalCoordsXY(x, y);
				field.mRow = row;
				field.mCol = col;
				mFields[row][col] = field;
				x += mFieldWidth + mFieldSpace;
			}
			y += mFieldHeight + mFieldSpace;
			x = mOffsetX;
		}

		// Worlds 2 and 3 use shifted field positions
		if(mWorld == 2 || mWorld == 3) {
			updateFieldsPositions();
		}
	}

	/**
	 * Deals the types in order, then does randomizeDepth passes in which each cell swaps its type
	 * with a random cell. Swapping keeps the number of tiles of each type exactly as dealt.
	 */
	private void randomizeFields(int randomizeDepth) {
		initFieldsTypes();

		int type = 0;
		for(int i = 0; i < randomizeDepth; i++) {
			for(int row = 0; row < mRows; row++) {
				for(int col = 0; col < mCols; col++) {
					type = mFields[row][col].getFieldType();
					int r = mRandom.nextInt(mRows);
					int c = mRandom.nextInt(mCols);
					mFields[row][col].setFieldType(mFields[r][c].getFieldType());
					mFields[r][c].setFieldType(type);
				}
			}
		}
	}

	/**
	 * Fills cells row by row: the first count[0] cells get type 1, the next count[1] cells get
	 * type 2, and so on. Counts {3, 2} give 1, 1, 1, 2, 2. Boards with more than 160 cells add
	 * 1000 to every type. The array needs an entry for each type reached before the last cell.
	 */
	private void initFieldsTypes() {
		int offset = 0;
		if((mRows * mCols) > (10 * 16)) {
			offset = 1000;
		} else {
			offset = 0;
		}

		int type = 1;
		int i = 0;
		for(int row = 0; row < mRows; row++) {
			for(int col = 0; col < mCols; col++) {
				mFields[row][col].setFieldType(type + offset);
				i++;
				if(i >= mFieldsTypesCount[type - 1]) {
					type++;
					i = 0;
				}
			}
		}
	}

	/**
	 * Clears every status and re-enables all direction flags, because both were left set by the
	 * previous search.
	 */
	private void setReadyStatus() {
		for(int row = 0; row < mRows; row++) {
			for(int col = 0; col < mCols; col++) {
				mFields[row][col].setStatus(0);
				mFields[row][col].enableDirs();
			}
		}
	}

	/**
	 * The first sprite in row-major order whose collision area holds the point is taken as
	 * touched. A touch on an empty cell or outside every sprite does nothing. If the group has
	 * only one tile, the touched field's mark is removed again so no status 1 is left behind. The
	 * return value becomes mIsAnimating in touch.
	 */
	private boolean proceedFields(float touchX, float touchY) {
		mStack.clear();

		setReadyStatus();

		boolean isClicked = false;
		FieldSprite touchedField = null;
		for(int row = 0; row < mRows; row++) {
			for(int col = 0; col < mCols; col++) {
				touchedField = mFields[row][col];
				if(touchedField.isCollisionPoint(touchX, touchY)) {
					isClicked = true;
					break;
				}
			}
			if(isClicked) {
				break;
			}
		}

		boolean isNeedAnimation = false;
		if(isClicked && touchedField.getFieldType() != 0) {
			proceedFoundField(touchedField);
			isNeedAnimation = proceedProcessingFields();
			if(isNeedAnimation == false) {
				touchedField.setStatus(0);
			} else {
				if(mWorld == 3) {
					moveFieldsDownHorizontally();
				} else {
					moveFieldsDown();
				}
			}
		}

		return isNeedAnimation;
	}

	/**
	 * Depth-first flood fill with an explicit stack over fields of the touched type. A field is
	 * marked with status 1 before it is pushed, so none is pushed twice. When a link between two
	 * same-type fields is seen, the direction flag on both ends is cleared so the pair is not
	 * examined again from the other side; a direction that leaves the board is cleared too. The
	 * diagonal links for worlds 2 and 3 match checkMove. Afterwards, status 1 marks the whole
	 * group.
	 */
	private void proceedFoundField(FieldSprite field) {
		int type = field.mFieldType;
		field.setStatus(1);

		// Depth search algorithm
		mStack.push(field);
		while(mStack.getCurrentSize() > 0) {
			FieldSprite fieldCur = mStack.pop();

			if(fieldCur.mDirLeft) {
				if(fieldCur.mCol > 0) {
					FieldSprite fieldNext = mFields[fieldCur.mRow][fieldCur.mCol - 1];
					if(fieldNext.mStatus != 1) {
						if(fieldNext.mFieldType == type) {
							fieldNext.mStatus = 1;
							mStack.push(fieldNext);
							fieldCur.mDirLeft = false;
							fieldNext.mDirRight = false;
						}
					} else {
						if(fieldNext.mFieldType == type) {
							fieldCur.mDirLeft = false;
							fieldNext.mDirRight = false;
						}
					}
				} else {
					fieldCur.mDirLeft = false;
				}
			}
			if(fieldCur.mDirRight) {
				if(fieldCur.mCol + 1 < mCols) {
					FieldSprite fieldNext = mFields[fieldCur.mRow][fieldCur.mCol + 1];
					if(fieldNext.mStatus != 1) {
						if(fieldNext.mFieldType == type) {
							fieldNext.mStatus = 1;
							mStack.push(fieldNext);
							fieldCur.mDirRight = false;
							fieldNext.mDirLeft = false;
						}
					} else {
						if(fieldNext.mFieldType == type) {
							fieldCur.mDirRight = false;
							fieldNext.mDirLeft = false;
						}
					}
				} else {
					fieldCur.mDirRight = false;
				}
			}
			if(fieldCur.mDirUp) {
				if(fieldCur.mRow > 0) {
					FieldSprite fieldNext = mFields[fieldCur.mRow - 1][fieldCur.mCol];
					if(fieldNext.mStatus != 1) {
						if(fieldNext.mFieldType == type) {
							fieldNext.mStatus = 1;
							mStack.push(fieldNext);
							fieldCur.mDirUp = false;
							fieldNext.mDirDown = false;
						}
					} else {
						if(fieldNext.mFieldType == type) {
							fieldCur.mDirUp = false;
							fieldNext.mDirDown = false;
						}
					}
				} else {
					fieldCur.mDirUp = false;
				}
			}
			if(fieldCur.mDirDown) {
				if(fieldCur.mRow + 1 < mRows) {
					FieldSprite fieldNext = mFields[fieldCur.mRow + 1][fieldCur.mCol];
					if(fieldNext.mStatus != 1) {
						if(fieldNext.mFieldType == type) {
							fieldNext.mStatus = 1;
							mStack.push(fieldNext);
							fieldCur.mDirDown = false;
							fieldNext.mDirUp = false;
						}
					} else {
						if(fieldNext.mFieldType == type) {
							fieldCur.mDirDown = false;
							fieldNext.mDirUp = false;
						}
					}
				} else {
					fieldCur.mDirDown = false;
				}
			}

			if(mWorld == 2) {
				if(fieldCur.mCol % 2 == 0) {
					// Vertical Colums - Odd numbers
					if(fieldCur.mDirUpLeft) {
						if(fieldCur.mRow > 0 && fieldCur.mCol > 0) {
							FieldSprite fieldNext = mFields[fieldCur.mRow - 1][fieldCur.mCol - 1];
							if(fieldNext.mStatus != 1) {
								if(fieldNext.mFieldType == type) {
									fieldNext.mStatus = 1;
									mStack.push(fieldNext);
									fieldCur.mDirUpLeft = false;
									fieldNext.mDirDownRight = false;
								}
							} else {
								if(fieldNext.mFieldType == type) {
									fieldCur.mDirUpLeft = false;
									fieldNext.mDirDownRight = false;
								}
							}
						} else {
							fieldCur.mDirUpLeft = false;
						}
					}
					if(fieldCur.mDirUpRight) {
						if(fieldCur.mRow > 0 && fieldCur.mCol + 1 < mCols) {
							FieldSprite fieldNext = mFields[fieldCur.mRow - 1][fieldCur.mCol + 1];
							if(fieldNext.mStatus != 1) {
								if(fieldNext.mFieldType == type) {
									fieldNext.mStatus = 1;
									mStack.push(fieldNext);
									fieldCur.mDirUpRight = false;
									fieldNext.mDirDownLeft = false;
								}
							} else {
								if(fieldNext.mFieldType == type) {
									fieldCur.mDirUpRight = false;
									fieldNext.mDirDownLeft = false;
								}
							}
						} else {
							fieldCur.mDirUpRight = false;
						}
					}
				} else {
					// Vertical Colums - Even numbers
					if(fieldCur.mDirDownLeft) {
						if(fieldCur.mRow + 1 < mRows && fieldCur.mCol > 0) {
							FieldSprite fieldNext = mFields[fieldCur.mRow + 1][fieldCur.mCol - 1];
							if(fieldNext.mStatus != 1) {
								if(fieldNext.mFieldType == type) {
									fieldNext.mStatus = 1;
									mStack.push(fieldNext);
									fieldCur.mDirDownLeft = false;
									fieldNext.mDirUpRight = false;
								}
							} else {
								if(fieldNext.mFieldType == type) {
									fieldCur.mDirDownLeft = false;
									fieldNext.mDirUpRight = false;
								}
							}
						} else {
							fieldCur.mDirDownLeft = false;
						}
					}
					if(fieldCur.mDirDownRight) {
						if(fieldCur.mRow + 1 < mRows && fieldCur.mCol + 1 < mCols) {
							FieldSprite fieldNext = mFields[fieldCur.mRow + 1][fieldCur.mCol + 1];
							if(fieldNext.mStatus != 1) {
								if(fieldNext.mFieldType == type) {
									fieldNext.mStatus = 1;
									mStack.push(fieldNext);
									fieldCur.mDirDownRight = false;
									fieldNext.mDirUpLeft = false;
								}
							} else {
								if(fieldNext.mFieldType == type) {
									fieldCur.mDirDownRight = false;
									fieldNext.mDirUpLeft = false;
								}
							}
						} else {
							fieldCur.mDirDownRight = false;
						}
					}
				}
			}

			if(mWorld == 3) {
				if(fieldCur.mRow % 2 == 0) {
					// Horizontal Colums - Odd numbers
					if(fieldCur.mDirUpLeft) {
						if(fieldCur.mRow > 0 && fieldCur.mCol > 0) {
							FieldSprite fieldNext = mFields[fieldCur.mRow - 1][fieldCur.mCol - 1];
							if(fieldNext.mStatus != 1) {
								if(fieldNext.mFieldType == type) {
									fieldNext.mStatus = 1;
									mStack.push(fieldNext);
									fieldCur.mDirUpLeft = false;
									fieldNext.mDirDownRight = false;
								}
							} else {
								if(fieldNext.mFieldType == type) {
									fieldCur.mDirUpLeft = false;
									fieldNext.mDirDownRight = false;
								}
							}
						} else {
							fieldCur.mDirUpLeft = false;
						}
					}
					if(fieldCur.mDirDownLeft) {
						if(fieldCur.mRow + 1 < mRows && fieldCur.mCol > 0) {
							FieldSprite fieldNext = mFields[fieldCur.mRow + 1][fieldCur.mCol - 1];
							if(fieldNext.mStatus != 1) {
								if(fieldNext.mFieldType == type) {
									fieldNext.mStatus = 1;
									mStack.push(fieldNext);
									fieldCur.mDirDownLeft = false;
									fieldNext.mDirUpRight = false;
								}
							} else {
								if(fieldNext.mFieldType == type) {
									fieldCur.mDirDownLeft = false;
									fieldNext.mDirUpRight = false;
								}
							}
						} else {
							fieldCur.mDirDownLeft = false;
						}
					}
				} else {
					// Horizontal Colums - Even numbers
					if(fieldCur.mDirUpRight) {
						if(fieldCur.mRow > 0 && fieldCur.mCol + 1 < mCols) {
							FieldSprite fieldNext = mFields[fieldCur.mRow - 1][fieldCur.mCol + 1];
							if(fieldNext.mStatus != 1) {
								if(fieldNext.mFieldType == type) {
									fieldNext.mStatus = 1;
									mStack.push(fieldNext);
									fieldCur.mDirUpRight = false;
									fieldNext.mDirDownLeft = false;
								}
							} else {
								if(fieldNext.mFieldType == type) {
									fieldCur.mDirUpRight = false;
									fieldNext.mDirDownLeft = false;
								}
							}
						} else {
							fieldCur.mDirUpRight = false;
						}
					}
					if(fieldCur.mDirDownRight) {
						if(fieldCur.mRow + 1 < mRows && fieldCur.mCol + 1 < mCols) {
							FieldSprite fieldNext = mFields[fieldCur.mRow + 1][fieldCur.mCol + 1];
							if(fieldNext.mStatus != 1) {
								if(fieldNext.mFieldType == type) {
									fieldNext.mStatus = 1;
									mStack.push(fieldNext);
									fieldCur.mDirDownRight = false;
									fieldNext.mDirUpLeft = false;
								}
							} else {
								if(fieldNext.mFieldType == type) {
									fieldCur.mDirDownRight = false;
									fieldNext.mDirUpLeft = false;
								}
							}
						} else {
							fieldCur.mDirDownRight = false;
						}
					}
				}
			}
		}
	}

	/**
	 * Counts the fields marked by the search and clears them only when there are at least two. One
	 * particle style and one gravity setting are drawn at random and used for the whole group.
	 * Each cleared field returns to status 0 and type 0, which the falling code treats as a gap.
	 */
	private boolean proceedProcessingFields() {
		boolean isProceedAvailable = false;
		int amount = 0;
		for(int row = 0; row < mRows; row++) {
			for(int col = 0; col < mCols; col++) {
				FieldSprite field = mFields[row][col];
				if(field.getStatus() == 1) {
					amount++;
				}
			}
		}

		if(amount > 1) {
			isProceedAvailable = true;
			saveFieldsToUndo();

			int particlesType = Core.getRandom().nextInt(3);
			boolean gravity = Core.getRandom().nextBoolean();
			for(int row = 0; row < mRows; row++) {
				for(int col = 0; col < mCols; col++) {
					FieldSprite field = mFields[row][col];
					if(field.getStatus() == 1) {
						switch(particlesType) {
							case Particles.TYPE_1:
								// The first style centres the smaller icon inside the field. The
								// other two start at the field's corner.
								mParticles.addParticles(field.getCoords().x + (field.getWidth() - BoardSkin.getInstance().getFieldIconSmallWidth()) / 2,
										field.getCoords().y + (field.getHeight() - BoardSkin.getInstance().getFieldIconSmallHeight()) / 2,
										field.getFieldType(),
										particlesType,
										gravity);
								break;
							case Particles.TYPE_2:
							case Particles.TYPE_3:
								mParticles.addParticles(field.getCoords().x,
										field.getCoords().y,
										field.getFieldType(),
										particlesType,
										gravity);
								break;
							default:
								Debug.err(TAG, "Unsupported type!");
								break;
						}
						field.setStatus(0);
						field.setFieldType(0);
					}
				}
			}
		} else {
			Debug.inf(TAG, "Not enough the same fields: " + amount);
		}
		return isProceedAvailable;
	}

	/**
	 * Works column by column from the bottom. Each empty cell takes the nearest non-empty tile
	 * above it, and the source becomes empty, so the next gap up picks up the following tile.
	 * Column [A, 0, B, 0] from the top ends as [0, 0, A, B]. Row 0 is never a destination. The
	 * whole drop is settled in one call, and each moved sprite animates from its source's position
	 * to its own.
	 */
	private void moveFieldsDown() {
		for(int col = 0; col < mCols; col++) {
			for(int row = mRows - 1; row > 0; row--) {
				FieldSprite fieldDest = mFields[row][col];
				if(fieldDest.getFieldType() == 0) {
					for(int r = row - 1; r >= 0; r--) {
						FieldSprite fieldSrc = mFields[r][col];
						if(fieldSrc.getFieldType() != 0) {
							Debug.inf(TAG, "col: " + col + ", row: " + row + ", r: " + r);
							fieldDest.setFieldType(fieldSrc.getFieldType());
							Debug.inf(TAG, "srcX: " + fieldSrc.getCoordsX() + ", srcY: " + fieldSrc.getCoordsY());
							Debug.inf(TAG, "desX: " + fieldDest.getCoordsX() + ", desY: " + fieldDest.getCoordsY());
							// Restore correct position for new field
							fieldDest.setDestCoords(fieldDest.getCoordsX(), fieldDest.getCoordsY());
							fieldDest.setCoordsXY(fieldSrc.getCoordsX(), fieldSrc.getCoordsY());
							fieldDest.calcSteps();
							fieldSrc.setFieldType(0);
							mIsMovingDown = true;
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Performs one diagonal falling step for world 3. Rows are processed from the bottom, and each
	 * empty cell takes a tile from the row above: one of the two upper diagonals or the cell
	 * straight above, in an order set by mMovedLeft and by the candidate's own shift flag. The
	 * emptied source is filled only when its own row is processed later, so each call moves a tile
	 * at most one row. updateFields calls this again after every step until mIsMovingDown stays
	 * false.
	 */
	private void moveFieldsDownHorizontally() {
		mIsMovingDown = false;

		for(int row = mRows - 1; row > 0; row--) {
			int counter = 0;
			for(int col = 0; col < mCols; col++) {
				FieldSprite fieldDest = mFields[row][col];
				if(fieldDest.getFieldType() == 0) {
					if(!fieldDest.mMoving && !fieldDest.mMoving) {
						FieldSprite fieldSrc = null;
						int r = fieldDest.mRow - 1;
						if(fieldDest.mMovedLeft) {
							if(col > 0) {
								FieldSprite field = mFields[r][col - 1];
								if(field.getFieldType() != 0 && field.mMovedRight) {
									fieldSrc = field;
								}
							}
							if(fieldSrc == null && col < mCols - 1) {
								FieldSprite field = mFields[r][col + 1];
								if(field.getFieldType() != 0 && field.mMovedLeft) {
									fieldSrc = field;
								}
							}
							if(fieldSrc == null) {
								FieldSprite field = mFields[r][col];
								if(field.getFieldType() != 0) {
									fieldSrc = field;
								}
							}
						} else {
							if(col < mCols - 1) {
								FieldSprite field = mFields[r][col + 1];
								if(field.getFieldType() != 0 && field.mMovedLeft) {
									fieldSrc = field;
								}
							}
							if(fieldSrc == null) {
								FieldSprite field = mFields[r][col];
								if(field.getFieldType() != 0) {
									fieldSrc = field;
								}
							}
							if(fieldSrc == null && col > 0) {
								FieldSprite field = mFields[r][col - 1];
								if(field.getFieldType() != 0 && field.mMovedRight) {
									fieldSrc = field;
								}
							}
						}
						// The tile's type goes to the destination, and the sprite then animates
						// from the source's coordinates down to its own.
						if(fieldSrc != null && fieldSrc.getFieldType() != 0) {
							fieldDest.setFieldType(fieldSrc.getFieldType());
							fieldDest.mMoving = true;
							// Restore correct position for new field
							fieldDest.setDestCoords(fieldDest.getCoordsX(), fieldDest.getCoordsY());
							fieldDest.setCoordsXY(fieldSrc.getCoordsX(), fieldSrc.getCoordsY());
							fieldDest.calcSteps();
							fieldDest.setDelay(0L);
							fieldSrc.setFieldType(0);
							fieldSrc.mMoving = false;
							mIsMovingDown = true;
							counter++;
						}
					}
				}

				if(counter > 3) { // Limit the number of moved fields per row
					break;
				}
			}
		}

		// Reset moving flag
		for(int row = mRows - 1; row > 0; row--) {
			for(int col = 0; col < mCols; col++) {
				mFields[row][col].mMoving = false;
			}
		}
	}

	/**
	 * For every empty column except the last, copies the column to its right into it, and repeats
	 * whole passes until a pass moves nothing. Columns [X, 0, 0, Y] take three passes to become
	 * [X, Y, 0, 0]. Only types move; sprite coordinates are not touched, so this shift is not
	 * animated.
	 */
	private void moveFieldsToSide() {
		// Repeat until no column is shifted left anymore
		boolean isRun = true;
		boolean isMovedToLeft = false;
		while(isRun) {
			isRun = false;
			for(int col = 0; col < mCols - 1; col++) {
				boolean isCleared = true;
				for(int row = 0; row < mRows; row++) {
					FieldSprite field = mFields[row][col];
					if(field.getFieldType() != 0) {
						isCleared = false;
						break;
					}
				}
				if(isCleared) {
					isMovedToLeft = moveFieldsToLeft(col);
					if(isMovedToLeft) {
						isRun = true;
					}
				}
			}
		}
	}

	/**
	 * The caller guarantees column col is empty, so copying the non-empty cells of col+1
	 * overwrites nothing. Returns whether any tile moved.
	 */
	private boolean moveFieldsToLeft(int col) {
		boolean isMovedToLeft = false;
		for(int row = 0; row < mRows; row++) {
			FieldSprite fieldDest = mFields[row][col];
			FieldSprite fieldSrc = mFields[row][col + 1];
			if(fieldSrc.getFieldType() != 0) {
				fieldDest.setFieldType(fieldSrc.getFieldType());
				fieldSrc.setFieldType(0);
				isMovedToLeft = true;
			}
		}
		return isMovedToLeft;
	}

	/**
	 * Array-backed last-in-first-out stack used by the group search; mIndex is both the item count
	 * and the next free slot.
	 */
	public class FieldStack {
		private FieldSprite[] mItems;
		private int mIndex;
		private int mSize;

		public FieldStack(int size) {
			mItems = new FieldSprite[size];
			mIndex = 0;
			mSize = size;
		}

		public void push(FieldSprite item) {
			mItems[mIndex] = item;
			mIndex++;
		}

		/**
		 * Popping an empty stack returns null and leaves the index at 0; a popped slot is set to
		 * null.
		 */
		public FieldSprite pop() {
			mIndex--;
			if(mIndex < 0) {
				mIndex = 0;
				return null;
			}
			FieldSprite temp = mItems[mIndex];
			mItems[mIndex] = null;
			return temp;
		}

		public FieldSprite peek() {
			if(mIndex > 0) {
				return mItems[mIndex - 1];
			} else {
				return null;
			}
		}

		/**
		 * Only rewinds the index; slots above it keep their references until they are overwritten.
		 */
		public void clear() {
			mIndex = 0;
		}

		public FieldSprite[] getItems() {
			return mItems;
		}

		public void setItems(FieldSprite[] items) {
			mItems = items;
		}

		public void setSize(int size) {
			mSize = size;
		}

		/**
		 * mSize is only stored and returned; push and pop work from mIndex alone.
		 */
		public int getSize() {
			return mSize;
		}

		public int getCurrentSize() {
			return mIndex;
		}

		public void setCurrentSize(int size) {
			mIndex = size;
		}
	}
}
