/*
 * Keeps one shared view size, clamped between minimum and maximum bounds that are fixed when the
 * singleton is created. getInstance builds an instance only while none exists, so bounds passed
 * later are ignored until freeInstance clears it. setSize clamps each axis and stores truncated
 * ints, which the two getters return.
 */
package com.almero.app.aotdictionary.manager;

public class SizeManager {

	/**
	 * The bounds are static, so they belong to the class and are overwritten by each new
	 * instance's init.
	 */
	private static int mMinViewW;
	private static int mMinViewH;
	private static int mMaxViewW;
	private static int mMaxViewH;

	private static SizeManager mInstance = null;
	
	private int mViewW;
	private int mViewH;

	/**
	 * Returns the absolute difference of two coordinates; for example, 3 and 10 give 7 in either
	 * order.
	 */
	static float getSpacePoints(float start, float end) {
		if (end >= start) {
			return end - start;
		} else {
			return start - end;
		}
	}

	private SizeManager(int minW, int minH, int maxW, int maxH) {
		init(minW, minH, maxW, maxH);
	}

	public static SizeManager getInstance(int minW, int minH, int maxW, int maxH) {
		if (mInstance == null) {
			mInstance = new SizeManager(minW, minH, maxW, maxH);
		}
		return mInstance;
	}
	
	public static void freeInstance() {
		mInstance = null;
	}
	
	private void init(int minW, int minH, int maxW, int maxH) {
		mViewW = minW;
		mMinViewW = minW;
		mViewH = minH;
		mMinViewH = minH;
		mMaxViewW = maxW;
		mMaxViewH = maxH;
	}

	public void setSize(float w, float h) {
		// For example, with bounds 100 to 400, w=50 becomes 100, w=500 becomes 400, and 250.7 is
		// stored as 250.
		if (w <= mMinViewW) {
			w = mMinViewW;
		} else if (w >= mMaxViewW) {
			w = mMaxViewW;
		}
		if (h <= mMinViewH) {
			h = mMinViewH;
		} else if (h >= mMaxViewH) {
			h = mMaxViewH;
		}
		mViewW = (int) w;
		mViewH = (int) h;
	}

	public int getViewWidth() {
		return mViewW;
	}

	public int getViewHeight() {
		return mViewH;
	}

}
