/*
 * Loads, scales and caches the board field textures for the current world and hands them to
 * drawing code by numeric ID. A single shared instance from getInstance() holds them. scale() must
 * run before any getter, because every texture field stays null until then. scale() compares the
 * world and field size with the last request. Only when one differs does it release the old set
 * through gc() and load a fresh set from the row of the three resource tables that matches the
 * world.
 */
package com.norletra.eastereggs2;

import com.norletra.core.Debug;
import com.norletra.core.Texture;
import com.norletra.core.TextureManager;

/**
 * Board skins Singleton
 */
public class BoardSkin {
	/**
	 * Sole instance, created on the first getInstance() call.
	 */
	private static BoardSkin mInstance;
	
	/** Icon textures */
	private Texture mTex0;
	/**
	 * mTex0..mTex6 hold columns 0..6 of the world's row in mSkinsMain, each scaled to the field
	 * size, and getFieldIcon() returns them for item IDs 0..6.
	 */
	private Texture mTex1;
	private Texture mTex2;
	private Texture mTex3;
	private Texture mTex4;
	private Texture mTex5;
	private Texture mTex6;

	/**
	 * Columns 0..5 of the world's row in mSkinsSmall, returned for item IDs 1001..1006; they are
	 * scaled to the full field size, just like the main icons.
	 */
	private Texture mTexSmall1;
	private Texture mTexSmall2;
	private Texture mTexSmall3;
	private Texture mTexSmall4;
	private Texture mTexSmall5;
	private Texture mTexSmall6;
	
	/** Icons half values */
	private Texture mTex10;
	/**
	 * Each mTexN0/mTexN1 pair holds mSkinsHalf columns 2(N-1) and 2(N-1)+1 and is returned for
	 * half codes N*100 and N*100+1; e.g. mTex31 is column 5, returned for 301.
	 */
	private Texture mTex11;
	private Texture mTex20;
	private Texture mTex21;
	private Texture mTex30;
	private Texture mTex31;
	private Texture mTex40;
	private Texture mTex41;
	private Texture mTex50;
	private Texture mTex51;
	private Texture mTex60;
	private Texture mTex61;
	/**
	 * Unlike the other textures, these come from fixed resources shared by all worlds rather than
	 * the per-world tables; they are returned for half codes 11 and 12.
	 */
	private Texture mTexChicken;
	private Texture mTexRabbit;
	
	/**
	 * Height divided by width of the unscaled column-1 main icon, not of the scaled copy; e.g. a
	 * 120x90 source gives 0.75.
	 */
	private float mFieldIconFactor;
	/**
	 * World and field size of the last completed scale(); -1 after restore() so the next request
	 * counts as new.
	 */
	private int mOldWidth;
	private int mOldHeight;
	private int mOldWorld;
 
	/**
	 * Main field icons
	 */
	private static int[][] mSkinsMain={
			{R.drawable.skin_field_0, R.drawable.skin_field_1,  R.drawable.skin_field_2,   R.drawable.skin_field_3,  R.drawable.skin_field_4,  R.drawable.skin_field_5, R.drawable.skin_field_6},  
			{R.drawable.skin_field_0, R.drawable.skin_field_1_1,  R.drawable.skin_field_1_2,   R.drawable.skin_field_1_3,  R.drawable.skin_field_1_4,  R.drawable.skin_field_1_5, R.drawable.skin_field_1_6},  
			{R.drawable.skin_field_0, R.drawable.skin_field_2_1,  R.drawable.skin_field_2_2,   R.drawable.skin_field_2_3,  R.drawable.skin_field_2_4,  R.drawable.skin_field_2_5, R.drawable.skin_field_2_6},  
	};

	/**
	 * Half field icons
	 */
	private static int[][] mSkinsHalf={
			{R.drawable.skin_field_half_10,   R.drawable.skin_field_half_11,
			R.drawable.skin_field_half_20,   R.drawable.skin_field_half_21,
			R.drawable.skin_field_half_30,   R.drawable.skin_field_half_31,
			R.drawable.skin_field_half_40,   R.drawable.skin_field_half_41,
			R.drawable.skin_field_half_50,   R.drawable.skin_field_half_51,
			R.drawable.skin_field_half_60,   R.drawable.skin_field_half_61},  
			{R.drawable.skin_field_half_1_10,   R.drawable.skin_field_half_1_11,
			R.drawable.skin_field_half_1_20,   R.drawable.skin_field_half_1_21,
			R.drawable.skin_field_half_1_30,   R.drawable.skin_field_half_1_31,
			R.drawable.skin_field_half_1_40,   R.drawable.skin_field_half_1_41,
			R.drawable.skin_field_half_1_50,   R.drawable.skin_field_half_1_51,
			R.drawable.skin_field_half_1_60,   R.drawable.skin_field_half_1_61},  
			{R.drawable.skin_field_half_2_10,   R.drawable.skin_field_half_2_11,
			R.drawable.skin_field_half_2_20,   R.drawable.skin_field_half_2_21,
			R.drawable.skin_field_half_2_30,   R.drawable.skin_field_half_2_31,
			R.drawable.skin_field_half_2_40,   R.drawable.skin_field_half_2_41,
			R.drawable.skin_field_half_2_50,   R.drawable.skin_field_half_2_51,
			R.drawable.skin_field_half_2_60,   R.drawable.skin_field_half_2_61},  
	};

	/**
	 * Small icons
	 */
	private static int[][] mSkinsSmall={
			{R.drawable.skin_field_small_1,  R.drawable.skin_field_small_2,   R.drawable.skin_field_small_3,  R.drawable.skin_field_small_4,  R.drawable.skin_field_small_5,  R.drawable.skin_field_small_6},  
			{R.drawable.skin_field_small_1_1,  R.drawable.skin_field_small_1_2,   R.drawable.skin_field_small_1_3,  R.drawable.skin_field_small_1_4,  R.drawable.skin_field_small_1_5,  R.drawable.skin_field_small_1_6},  
			{R.drawable.skin_field_small_2_1,  R.drawable.skin_field_small_2_2,   R.drawable.skin_field_small_2_3,  R.drawable.skin_field_small_2_4,  R.drawable.skin_field_small_2_5,  R.drawable.skin_field_small_2_6},  
	};
	
	
	/**
	 * Get class instance (singleton pattern)
	 * @return Class instance
	 */
	public synchronized static BoardSkin getInstance(){
		// The method is synchronized on the class, so two threads cannot both see null here and
		// construct two instances.
		if(null==mInstance)
			mInstance=new BoardSkin();
		
		return mInstance;
	}
	
	/**
	 * Constructor
	 */
	private BoardSkin(){
		// Only the cache key is reset here; the texture fields start as null by default.
		restore();
	}

	/**
	 * Restore class to default values 
	 * (private field only)
	 */
	public void restore(){
		// Resets the cache key without releasing textures; the next scale() with any world other
		// than -1 then calls gc(), which frees the old set if it is complete, and reloads.
		mOldWidth=-1;
		mOldHeight=-1;
		mOldWorld=-1;
	}
	
	/**
	 * Scale skins (if not already scaled)
	 * 
	 * @param world Current gameplay world
	 * @param fieldWidth Field width to scale to
	 * @param fieldHeight Field height to scale to
	 */
	public void scale(int world, int fieldWidth, int fieldHeight){
		// Work happens only when world, width or height differs from the previous call; a repeated
		// call with the same values keeps the existing textures and loads nothing.
		boolean scaleReq=false;

		// check previous request parameters
		if(mOldWorld!=world || fieldWidth!=mOldWidth || fieldHeight!=mOldHeight){
			// The current set is released before the replacement is loaded; gc() returns without
			// releasing when any main or half texture is null, as on the first call.
			gc();
			scaleReq=true;
		}
		
		// allocate new textures
		if(scaleReq==true){
			// World numbers 1..3 map to table rows 0..2; any other value is logged and falls back
			// to row 0, while mOldWorld still records the value passed in.
			int world_indx=0;
			
			// get the right world indicator
			switch(world){
				case 1:
					world_indx=0;
					break;
				case 2:
					world_indx=1;
					break;
				case 3:
					world_indx=2;
					break;
				default:
					Debug.err("BoardSking", "Wrong world indicator!");
					break;
			}
			
			// scale icons textures
			mTex0=TextureManager.load(mSkinsMain[world_indx][0]).scaleToTexture(fieldWidth, fieldHeight);
			
			// scale 1st icon and calculate icon factor
			Texture tex=TextureManager.load(mSkinsMain[world_indx][1]);
			mTex1=tex.scaleToTexture(fieldWidth, fieldHeight);
			mFieldIconFactor=(float)tex.getHeight()/tex.getWidth();

			mTex2=TextureManager.load(mSkinsMain[world_indx][2]).scaleToTexture(fieldWidth, fieldHeight);
			mTex3=TextureManager.load(mSkinsMain[world_indx][3]).scaleToTexture(fieldWidth, fieldHeight);
			mTex4=TextureManager.load(mSkinsMain[world_indx][4]).scaleToTexture(fieldWidth, fieldHeight);
			mTex5=TextureManager.load(mSkinsMain[world_indx][5]).scaleToTexture(fieldWidth, fieldHeight);
			mTex6=TextureManager.load(mSkinsMain[world_indx][6]).scaleToTexture(fieldWidth, fieldHeight);
			
			// scale half icons textures
			mTex10=TextureManager.load(mSkinsHalf[world_indx][0]).scaleToTexture(fieldWidth, fieldHeight);
			mTex11=TextureManager.load(mSkinsHalf[world_indx][1]).scaleToTexture(fieldWidth, fieldHeight);
			mTex20=TextureManager.load(mSkinsHalf[world_indx][2]).scaleToTexture(fieldWidth, fieldHeight);
			mTex21=TextureManager.load(mSkinsHalf[world_indx][3]).scaleToTexture(fieldWidth, fieldHeight);
			mTex30=TextureManager.load(mSkinsHalf[world_indx][4]).scaleToTexture(fieldWidth, fieldHeight);
			mTex31=TextureManager.load(mSkinsHalf[world_indx][5]).scaleToTexture(fieldWidth, fieldHeight);
			mTex40=TextureManager.load(mSkinsHalf[world_indx][6]).scaleToTexture(fieldWidth, fieldHeight);
			mTex41=TextureManager.load(mSkinsHalf[world_indx][7]).scaleToTexture(fieldWidth, fieldHeight);
			mTex50=TextureManager.load(mSkinsHalf[world_indx][8]).scaleToTexture(fieldWidth, fieldHeight);
			mTex51=TextureManager.load(mSkinsHalf[world_indx][9]).scaleToTexture(fieldWidth, fieldHeight);
			mTex60=TextureManager.load(mSkinsHalf[world_indx][10]).scaleToTexture(fieldWidth, fieldHeight);
			mTex61=TextureManager.load(mSkinsHalf[world_indx][11]).scaleToTexture(fieldWidth, fieldHeight);
			// Depends on mTex0 having been scaled just above; both sides use mTex0's width, so the
			// result is square even when the field is not, e.g. a 64x48 field yields 64x64 if
			// mTex0 comes out 64 wide.
			mTexChicken=TextureManager.load(R.drawable.skin_chicken).scaleToTexture(mTex0.getWidth(), mTex0.getWidth());
			mTexRabbit=TextureManager.load(R.drawable.skin_rabbit).scaleToTexture(mTex0.getWidth(), mTex0.getWidth());

			// scale small icons textures
			mTexSmall1=TextureManager.load(mSkinsSmall[world_indx][0]).scaleToTexture(fieldWidth, fieldHeight);
			mTexSmall2=TextureManager.load(mSkinsSmall[world_indx][1]).scaleToTexture(fieldWidth, fieldHeight);
			mTexSmall3=TextureManager.load(mSkinsSmall[world_indx][2]).scaleToTexture(fieldWidth, fieldHeight);
			mTexSmall4=TextureManager.load(mSkinsSmall[world_indx][3]).scaleToTexture(fieldWidth, fieldHeight);
			mTexSmall5=TextureManager.load(mSkinsSmall[world_indx][4]).scaleToTexture(fieldWidth, fieldHeight);
			mTexSmall6=TextureManager.load(mSkinsSmall[world_indx][5]).scaleToTexture(fieldWidth, fieldHeight);

			// store request parameters
			mOldWidth=fieldWidth;
			// The key is written only after every texture has loaded, so a call that throws
			// partway does not mark the new size as done.
			mOldHeight=fieldHeight;
			mOldWorld=world;
		}
	}
	
	/**
	 * Get field special items icon
	 * 
	 * @param item Item ID
	 * @return Texture object
	 */
	Texture getFieldIcon(int item){
		// Codes 0..6 select main icons and 1001..1006 small icons; any other code, e.g. 7 or 1000,
		// falls back to mTex0. The result is null before scale() or after gc().
		Texture ret;
		
		switch(item){
			case 0:
				ret=mTex0;
				break;
			case 1:
				ret=mTex1;
				break;
			case 2:
				ret=mTex2;
				break;
			case 3:
				ret=mTex3;
				break;
			case 4:
				ret=mTex4;
				break;
			case 5:
				ret=mTex5;
				break;
			case 6:
				ret=mTex6;
				break;
			case 1001:
				ret=mTexSmall1;
				break;
			case 1002:
				ret=mTexSmall2;
				break;
			case 1003:
				ret=mTexSmall3;
				break;
			case 1004:
				ret=mTexSmall4;
				break;
			case 1005:
				ret=mTexSmall5;
				break;
			case 1006:
				ret=mTexSmall6;
				break;
			default:
				ret=mTex0;
				break;
		}
		
		return ret;
	}
	
	/**
	 * Get half icon texture
	 * 
	 * @param half Half icon indicator
	 * @return Texture object
	 */
	Texture getFieldIconHalf(int half){
		// Half codes are the icon number times 100 plus 0 or 1, e.g. 401 gives mTex41; 11 and 12
		// give chicken and rabbit; 0 and any unmatched code give mTex11.
		Texture ret;
		
		switch(half){
			case 11:
				ret=mTexChicken;
				break;
			case 12:
				ret=mTexRabbit;
				break;
			case 0:
				ret=mTex11;
				break;
			case 100:
				ret=mTex10;
				break;
			case 101:
				ret=mTex11;
				break;
			case 200:
				ret=mTex20;
				break;
			case 201:
				ret=mTex21;
				break;
			case 300:
				ret=mTex30;
				break;
			case 301:
				ret=mTex31;
				break;
			case 400:
				ret=mTex40;
				break;
			case 401:
				ret=mTex41;
				break;
			case 500:
				ret=mTex50;
				break;
			case 501:
				ret=mTex51;
				break;
			case 600:
				ret=mTex60;
				break;
			case 601:
				ret=mTex61;
				break;
			default:
				ret=mTex11;
				break;
		}
		
		return ret;
	}
	
	/**
	 * Get small icon width in pixels
	 * @return width
	 */
	public int getFieldIconSmallWidth(){
		// Reads the scaled mTex11, the half icon for code 101, not one of the mTexSmall textures.
		return mTex11.getWidth();
	}
	
	/**
	 * Get small icon height in pixels
	 * @return height
	 */
	public int getFieldIconSmallHeight(){
		return mTex11.getHeight();
	}
	
	/**
	 * Get icon width in pixels
	 * @return width
	 */
	public int getFieldIconWidth(){
		// Size of the scaled column-1 main icon; calling this before scale() or after gc() throws
		// NullPointerException, since mTex1 is null then.
		return mTex1.getWidth();
	}
	
	/**
	 * Get icon height in pixels
	 * @return height
	 */
	public int getFieldIconHeight(){
		return mTex1.getHeight();
	}
	
	/**
	 * Get the icon width/height factor
	 * @return Width/height factor
	 */
	public float getFieldIconFactor(){
		// Set only by scale(); it reads 0 before the first scale(), the default for a float field.
		return mFieldIconFactor;
	}
	
	/**
	 * Release allocated textures
	 */
	public void gc(){
		// If any main or half texture is missing, as before the first scale(), nothing is
		// released. Empty, small, chicken and rabbit textures are not checked; they are released on
		// the assumption that they were loaded in the same scale() call.
		if(null==mTex1||null==mTex2||null==mTex3||null==mTex4||null==mTex5||null==mTex6||
			null==mTex10||null==mTex11||null==mTex20||null==mTex21||null==mTex30||null==mTex31||
			null==mTex40||null==mTex41||null==mTex50||null==mTex51||null==mTex60||null==mTex61)
			return;
		
		// Each texture is released before its field is nulled; nulling makes the guard above
		// return early on a second gc() call, so no texture is released twice.
		mTex0.release();
		mTex1.release();
	    mTex2.release();
	    mTex3.release();
	    mTex4.release();
	    mTex5.release();
	    mTex6.release();
		mTex6=null;
	    mTex5=null;
	    mTex4=null;
	    mTex3=null;
	    mTex2=null;
	    mTex1=null;
	    mTex0=null;

		mTexSmall1.release();
	    mTexSmall2.release();
	    mTexSmall3.release();
	    mTexSmall4.release();
	    mTexSmall5.release();
	    mTexSmall6.release();
		mTexSmall6=null;
	    mTexSmall5=null;
	    mTexSmall4=null;
	    mTexSmall3=null;
	    mTexSmall2=null;
	    mTexSmall1=null;
	    
	    mTexChicken.release();
	    mTexChicken=null;
	    mTexRabbit.release();
	    mTexRabbit=null;
	    
	    mTex10.release();
	    mTex11.release();
	    mTex20.release();
	    mTex21.release();
	    mTex30.release();
	    mTex31.release();
	    mTex40.release();
	    mTex41.release();
	    mTex50.release();
	    mTex51.release();
	    mTex60.release();
	    mTex61.release();
	    mTex11=null;
	    mTex10=null;
	    mTex21=null;
	    mTex20=null;
	    mTex31=null;
	    mTex30=null;
	    mTex41=null;
	    mTex40=null;
	    mTex51=null;
	    mTex50=null;
	    mTex61=null;
	    mTex60=null;

	    // Runtime.gc() only asks the JVM for a collection; it neither waits for one nor guarantees
	    // it happens.
	    Runtime.getRuntime().gc();
	}
}
