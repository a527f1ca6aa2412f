/*
 * Renders the rows of a word list. Each row shows one string from the data maps, ellipsized to a
 * fixed keyword width, with the part shared with the typed keyword tinted blue and the rest tinted
 * gray, optionally in a typeface loaded from a font file. The constructor stores the data, keys,
 * view ids, keyword and font. getView reads only the first key and the first view id, then calls
 * getIndexCompare to find where the blue span ends.
 */
package com.almero.app.aotdictionary.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.almero.app.aotdictionary.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class SearchListAdapter extends SimpleAdapter {

	Context mContext = null;

	String[] mapKey;
	int[] toResId;
	String mKeyword = null;
	
	List<HashMap<String, Object>> mTotalInfoWordList;
	
	int mBasicMeanWidth = 0;
	int mDictDbType = 0;
	int mKeywordWidth = 0;
	
	Typeface mTf = null;
	
	public SearchListAdapter(Context context,
			List<HashMap<String, Object>> data, int resource, String[] from,
			int[] to, int dicType, String path, String keyword) {
		super(context, data, resource, from, to);
		mContext = context;
		mDictDbType = dicType;
		mTotalInfoWordList = data;
		mKeyword = keyword;
		
		mapKey = from;
		toResId = to;
		
		// mTf is still null here because its field initializer just ran, so each adapter loads the
		// font once. If the file is missing or loading throws, mTf stays null and rows keep the
		// default typeface.
		if(mTf == null){
			File fp = new File(path);
			if(fp.exists()){
				try{
					mTf = Typeface.createFromFile(path);
				}catch(Exception e){
					e.printStackTrace();	
				}	
			}
		}
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.mainlist_item, null);

			holder = new ViewHolder();

			// toResId[0] must name a TextView inside mainlist_item, because the holder keeps only
			// that view.
			holder.leftText = (TextView) convertView.findViewById(toResId[0]);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		// Widths are re-read on every row, and mKeywordWidth is the pixel limit that the text is
		// ellipsized to below.
		mKeywordWidth = mContext.getResources().getDimensionPixelSize(R.dimen.left_keyword_width);
		mBasicMeanWidth = display.getWidth() - mKeywordWidth;
		
		// Only the value under the first key is shown, and it must be a String or the cast throws.
		holder.leftText.setText(TextUtils.ellipsize((String)mTotalInfoWordList.get(position).get(mapKey[0]), 
						holder.leftText.getPaint(), mKeywordWidth, TextUtils.TruncateAt.MARQUEE));	
		
		//compare match character
		
		int index = getIndexCompare(mKeyword, holder.leftText.getText().toString());
		
		Spannable textSpannable = (Spannable)holder.leftText.getText();
		
		// For example, keyword "app" with row text "Apple" gives index 3, so "App" is blue and
		// "le" is gray. With index 0, the whole text is gray.
		if (index > 0){
			textSpannable.setSpan(new ForegroundColorSpan(Color.rgb(0, 150, 190)), 
					0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		// The gray span runs from index to the end, so it starts exactly where the blue span stops
		// and never overlaps it.
		textSpannable.setSpan(new ForegroundColorSpan(Color.rgb(178, 178, 178)), 
				index, textSpannable.toString().length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		holder.leftText.setText(textSpannable);
		
		if(mTf != null){
			holder.leftText.setTypeface(mTf);
		}
		
		return convertView;
	}
	
	/**
	 * Caches the row's TextView in the recycled view's tag, so findViewById runs only when a row
	 * is first inflated.
	 */
	static class ViewHolder {
		TextView leftText;
	}
	
	// Length of the case-insensitive common prefix of both strings
	private int getIndexCompare(String srcStr, String anotherStr)	{
		
		int indexNum = 0;
		
		// Compares only up to the shorter length, so neither array is read past its end. For
		// example, "cat" against "ca" stops after two characters and returns 2.
		int compareCount = srcStr.length();
		
		if(anotherStr.length() < compareCount)
			compareCount = anotherStr.length();
		
		srcStr = srcStr.toUpperCase();
		anotherStr = anotherStr.toUpperCase();
		
		char[] src = srcStr.toCharArray();
		char[] dst = anotherStr.toCharArray();
		
		// Stops at the first differing character, so a mismatch at position 0 returns 0.
		for(int i= 0; i < compareCount; i++){
			if(src[i] != dst[i])
				break;
			else
				indexNum++;
		}
		return indexNum;
	}
	
}
