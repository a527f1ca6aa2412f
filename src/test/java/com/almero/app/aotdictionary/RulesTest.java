/*
 * Checks three rules on their own, without opening a window. SizeManager clamps sizes to its
 * bounds and then drops the fraction. AOTDictionary.isKorean decides by the first Hangul or Latin
 * letter. SearchListAdapter colours the part of a row that matches the keyword.
 */
package com.almero.app.aotdictionary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.aotdictionary.adapter.SearchListAdapter;
import com.almero.app.aotdictionary.manager.SizeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void sizeIsClampedToBoundsThenTruncated() {
		// Freed before, so these bounds are the ones getInstance uses, and freed after, so other
		// tests start without them.
		SizeManager.freeInstance();
		SizeManager size = SizeManager.getInstance(100, 100, 400, 400);
		// 450.7 is clamped to the maximum of 400; 250.7 lies inside and is truncated to 250, not
		// rounded.
		size.setSize(450.7f, 250.7f);
		assertArrayEquals(new int[] {400, 250}, new int[] {size.getViewWidth(), size.getViewHeight()});
		// 20 is raised to the minimum of 100, and 100.9 truncates to 100.
		size.setSize(20f, 100.9f);
		assertArrayEquals(new int[] {100, 100}, new int[] {size.getViewWidth(), size.getViewHeight()});
		SizeManager.freeInstance();
	}

	@Test
	public void koreanIsDecidedByFirstHangulOrLatinLetter() {
		// The service is built but not created, since isKorean needs no window.
		AOTDictionary dic = Robolectric.buildService(AOTDictionary.class).get();
		// Digits are skipped, so in "1가a" the Hangul comes first; a lone jamo counts as Hangul,
		// and text with no letter, or empty text, is not Korean.
		assertTrue(dic.isKorean("1가a"));
		assertTrue(dic.isKorean("ㄱ"));
		assertFalse(dic.isKorean("a가"));
		assertFalse(dic.isKorean("123"));
		assertFalse(dic.isKorean(""));
	}

	@Test
	public void suggestionColoursCommonPrefixBlueAndRestGrey() {
		// Case is ignored: "app" covers Apple's first three letters in blue and the rest in grey.
		assertEquals("[0-3 0096be, 3-5 b2b2b2]", rowColours("app", "Apple"));
		assertEquals("[0-5 b2b2b2]", rowColours("x", "Apple"));
		// A keyword longer than the word colours only the word's two letters and leaves an empty
		// grey span at the end.
		assertEquals("[0-2 0096be, 2-2 b2b2b2]", rowColours("ABC", "ab"));
		String longWord = "a".repeat(300);
		// Colouring stops at 200 characters even though all 300 match.
		assertEquals("[0-200 0096be, 200-200 b2b2b2]", rowColours(longWord, longWord));
	}

	/**
	 * Puts one row through the adapter and lists each foreground span as start-end plus its RGB in
	 * hex, with the alpha masked off.
	 */
	private static String rowColours(String keyword, String word) {
		Context context = RuntimeEnvironment.getApplication();
		List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		rows.add(new HashMap<String, Object>());
		rows.get(0).put("word", word);
		SearchListAdapter adapter = new SearchListAdapter(context, rows, R.layout.mainlist_item,
				new String[] {"word"}, new int[] {R.id.textView_Keyword}, WidgetData.DICTYPE_ENGKOR,
				"/nonexistent", keyword);
		Spanned text = (Spanned) ((TextView) adapter.getView(0, null, new ListView(context))).getText();
		List<String> spans = new ArrayList<String>();
		for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
			spans.add(text.getSpanStart(span) + "-" + text.getSpanEnd(span) + " "
					+ String.format("%06x", span.getForegroundColor() & 0xFFFFFF));
		}
		return spans.toString();
	}
}
