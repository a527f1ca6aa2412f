/*
 * Drives the floating dictionary window end to end under Robolectric. Each test has Host send a
 * word request through StartMiniDicReceiver and builds the service that the request started. It
 * then types, clicks, sends keys and touches through the window's views, and checks texts,
 * drawables, toasts, broadcasts and saved preferences. Lookups are answered from DioDictService's
 * word tables, bound in setUp through Host.register, so the expected titles and meanings come from
 * those tables. A test that destroys the window itself sets the controller to null, so tearDown
 * never destroys it a second time.
 */
package com.almero.app.aotdictionary;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.aotdictionary.receiver.StartMiniDicReceiver;
import com.diotek.diodict3.service.IDioDictService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AOTDictionaryTest {

	private Application app;
	/**
	 * Controller of the service under test: start sets it, and tests that destroy the window early
	 * clear it, which tearDown relies on.
	 */
	private ServiceController<AOTDictionary> window;

	@Before
	public void setUp() {
		// Runs before every test, so the manager and the dictionary binding exist before any
		// request is sent.
		app = Host.register();
	}

	@After
	public void tearDown() {
		if (window != null) window.destroy();
	}

	/** Another app asks for the word (null: none); the window starts through the manager. */
	private AOTDictionary start(String word) {
		// askFor must come first, because runRequestedStart takes the next started service intent,
		// and only this broadcast leads to one.
		Host.askFor(word);
		window = Host.runRequestedStart();
		settle();
		return window.get();
	}

	private void settle() {
		// idleFor advances the main looper's clock by 200 ms, so delayed posts due in that time
		// also run, which a plain idle would leave pending.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private <T extends View> T view(int id) {
		// Views are looked up from the window root each time rather than kept, because some
		// actions rebuild the content and old views go stale, as the assertNotSame checks show.
		return window.get().getAlwaysOnTopBG().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void type(String text) {
		EditText edit = view(R.id.aotDicEditText);
		edit.requestFocus();
		edit.setText(text);
		settle();
	}

	private void search() {
		((EditText) view(R.id.aotDicEditText)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
	}

	private static void key(View v, int keyCode) {
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	private static int image(View v) {
		// Identifies a background by the drawable resource id Robolectric recorded when loading
		// it, so it can be compared with R.drawable constants.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private List<String> broadcasts() {
		List<String> actions = new ArrayList<String>();
		// Collects the actions of every broadcast sent so far; tests that want only later ones
		// call clearBroadcastIntents first.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) actions.add(intent.getAction());
		return actions;
	}

	private SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE; this is the file where the window's saved state is expected to
		// be found.
		return app.getSharedPreferences("AOT_DICTIONARY", 0);
	}

	@Test
	public void opensWindowWithItsViewsAndLastDirection() {
		// Seeds the last direction before the window opens; value 1 is expected to bring up the
		// Korean-English button, as the drawable check at the end asserts.
		prefs().edit().putInt("LastDicType", 1).commit();
		AOTDictionary dic = start(null);

		assertTrue(dic.getAlwaysOnTopBG().isAttachedToWindow());
		assertEquals("Dictionary", ((TextView) dic.getTitleView()).getText().toString());
		for (int id : new int[] {R.id.aotDicTypeChangeBtnID, R.id.aotDicEditText, R.id.aotDicEraseBtnID,
				R.id.aotDicMeanScrollView, R.id.aotDicKeywordTtextview, R.id.aotDicFullmeanView,
				R.id.sizeNobBtn, R.id.search_list, R.id.ListView}) {
			assertNotNull(view(id));
		}
		assertEquals(R.drawable.aot_icon_actoin, image(dic.getActionBtn()));
		// A single bound connection shows that the window binds to the dictionary service exactly
		// once while it starts.
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		assertTrue(broadcasts().contains("com.almero.app.video.dic.GET_CAPTION_WORD"));
		assertTrue(broadcasts().contains("com.almero.app.aotdictionary.action.APP_START"));
		assertEquals(R.drawable.dic_type_kor_eng, image(view(R.id.aotDicTypeChangeBtnID)));
		assertTrue(view(R.id.aotDicEditText).isFocused());
	}

	@Test
	public void typingListsMatchingHeadwords() {
		start(null);
		// For "ap", DioDictService's list mode matches the prefix ignoring case, giving apple,
		// apply, approach and April in table order: four rows, with April at index 3.
		type("ap");
		ListView list = view(R.id.ListView);
		assertEquals(View.VISIBLE, view(R.id.search_list).getVisibility());
		assertEquals(4, list.getAdapter().getCount());
		TextView row = (TextView) list.getAdapter().getView(3, null, list);
		assertEquals("April", row.getText().toString());
		// The first letter is expected in the typed-prefix colour, the same colour RulesTest
		// writes as 0096be.
		assertEquals(Color.rgb(0, 150, 190), colourAt(row.getText(), 0));
		// getWordList moves its position only for an exact match, so with none for "ap" it stays 0
		// and the first row is selected.
		assertEquals(0, list.getSelectedItemPosition());

		// Empty text and a prefix with no headwords both hide the list; for "apx", getWordList
		// returns null.
		type("");
		assertEquals(View.GONE, view(R.id.search_list).getVisibility());
		type("apx");
		assertEquals(View.GONE, view(R.id.search_list).getVisibility());
	}

	/**
	 * Uses the last span getSpans returns for the character; if no span covers it, the array is
	 * empty and indexing it throws.
	 */
	private static int colourAt(CharSequence text, int index) {
		ForegroundColorSpan[] spans = ((Spanned) text).getSpans(index, index + 1, ForegroundColorSpan.class);
		return spans[spans.length - 1].getForegroundColor();
	}

	@Test
	public void directionFollowsScriptOfText() {
		start(null);
		EditText edit = view(R.id.aotDicEditText);
		// The direction follows the script of the text, not the button: Hangul is expected to
		// select Korean-English and ask the keyboard for Korean mode, and a Latin letter switches
		// both back.
		type("사");
		assertEquals(R.drawable.dic_type_kor_eng, image(view(R.id.aotDicTypeChangeBtnID)));
		assertTrue(edit.getPrivateImeOptions().contains("mode=kor"));
		type("a");
		assertEquals(R.drawable.dic_type_eng_kor, image(view(R.id.aotDicTypeChangeBtnID)));
		assertTrue(edit.getPrivateImeOptions().contains("mode=engl"));
	}

	@Test
	public void pickingSuggestionShowsItsMeaning() {
		start(null);
		type("app");
		ListView list = view(R.id.ListView);
		// Position 1 is apply: "app" matches apple, apply and approach, while April fails at its
		// third letter.
		list.performItemClick(null, 1, 1);
		assertEquals("apply", text(R.id.aotDicEditText));
		assertEquals(View.GONE, view(R.id.search_list).getVisibility());
		TextView title = view(R.id.aotDicKeywordTtextview);
		assertEquals("apply [əplái]", title.getText().toString());
		// Index 6 falls in the pronunciation after "apply ", which is expected in its own colour,
		// distinct from the headword.
		assertEquals(Color.rgb(0xA5, 0xAD, 0x91), colourAt(title.getText(), 6));
		assertEquals("동사 1. 적용하다 2. 신청하다", text(R.id.aotDicFullmeanView));
		// The title colour is expected to come from getMeanTextColor, and the typeface family from
		// the file named by getFontPath.
		assertEquals(Color.rgb(0xF2, 0xF2, 0xF2), title.getCurrentTextColor());
		assertEquals("NanumGothic.ttf", shadowOf(title.getTypeface()).getFontDescription().getFamilyName());

		type("사");
		// DPAD_DOWN moves focus into the list and ENTER takes the selected row; for "사" that is
		// 사과, the first of 사과, 사랑 and 사람.
		key(view(R.id.aotDicEditText), KeyEvent.KEYCODE_DPAD_DOWN);
		key(list, KeyEvent.KEYCODE_ENTER);
		assertEquals("사과 (沙果)", text(R.id.aotDicKeywordTtextview));
		assertEquals("n. apple", text(R.id.aotDicFullmeanView));
	}

	@Test
	public void searchShowsMeaningOrToastsNoResult() {
		start(null);
		// The capitalised "Water" still finds water, because the service compares headwords
		// ignoring case.
		type("Water");
		search();
		assertEquals("water [wɔ́ːtər]", text(R.id.aotDicKeywordTtextview));
		assertTrue(view(R.id.aotDicMeanScrollView).isFocused());

		type("zebra");
		search();
		// zebra is in neither table, so getWordList returns null and the window is expected to
		// toast.
		assertEquals("No result", ShadowToast.getTextOfLatestToast());
		// Resetting lets the empty search below prove that it shows no toast at all.
		ShadowToast.reset();
		type("");
		search();
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchWithoutFontFileToastsNoDb() {
		// Binds the dictionary intent again, to a binder whose font file does not exist; this is
		// expected to replace the binder registered in setUp.
		Intent dict = new Intent().setClassName(WidgetData.PACKAGE, WidgetData.SERVICE_CLASS);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(dict, dict.getComponent(),
				new IDioDictService.Stub() {
					public String getFontPath() { return "/nonexistent/font.ttf"; }
					public Map getWordList(int dicType, String keyword, boolean isList) { return null; }
					public Map getMeaning(int dicType, String keyword, int suid) { return null; }
					public int getMeanTextColor() { return 0; }
				});
		start(null);
		type("apple");
		search();
		// With the font file missing, the search is expected to report a missing database rather
		// than a missing word.
		assertEquals("No dictionary database", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void directionButtonTogglesAndClears() {
		start(null);
		type("cat");
		search();
		View oldView = view(R.id.aotDicEditText);
		view(R.id.aotDicTypeChangeBtnID).performClick();
		// A new edit box instance shows that switching direction rebuilds the content view.
		assertNotSame(oldView, view(R.id.aotDicEditText));
		// Typing "cat" left English-Korean selected, so the first click goes to Korean-English and
		// clears text and meaning, and a second click goes back.
		assertEquals(R.drawable.dic_type_kor_eng, image(view(R.id.aotDicTypeChangeBtnID)));
		assertEquals("", text(R.id.aotDicEditText));
		assertEquals("", text(R.id.aotDicFullmeanView));
		view(R.id.aotDicTypeChangeBtnID).performClick();
		assertEquals(R.drawable.dic_type_eng_kor, image(view(R.id.aotDicTypeChangeBtnID)));
	}

	@Test
	public void eraseButtonClearsAll() {
		start(null);
		type("dog");
		search();
		// Typing after the search reopens the suggestion list, so erase is checked to close the
		// list as well as clear all three texts.
		type("do");
		view(R.id.aotDicEraseBtnID).performClick();
		assertEquals("", text(R.id.aotDicEditText));
		assertEquals("", text(R.id.aotDicKeywordTtextview));
		assertEquals("", text(R.id.aotDicFullmeanView));
		assertEquals(View.GONE, view(R.id.search_list).getVisibility());
	}

	@Test
	public void draggingKnobResizesWithinDimens() {
		AOTDictionary dic = start(null);
		View knob = view(R.id.sizeNobBtn);
		View changeBtn = view(R.id.aotDicTypeChangeBtnID);
		// Pressing the knob is expected to make the title buttons unclickable, so a drag cannot
		// trigger them.
		knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertFalse(changeBtn.isClickable());
		assertFalse(view(R.id.aotDicEraseBtnID).isClickable());

		View root = dic.getAlwaysOnTopBG();
		// The knob's parent carries the window size that the drag changes.
		ViewGroup.LayoutParams size = ((View) knob.getParent()).getLayoutParams();
		// Moves are sent to the root, which passes every touch through the service's
		// dispatchTouchEvent; 300.7 by 250.2 is expected to truncate to 300 by 250.
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300.7f, 250.2f, 0));
		assertEquals(300, size.width);
		assertEquals(250, size.height);
		assertEquals(R.drawable.aot_knob_press, image(knob));
		// 5000 by 1 lies outside the bounds, so width is expected at main_max_width and height at
		// main_default_height.
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5000, 1, 0));
		assertEquals(dic.getResources().getDimensionPixelSize(R.dimen.main_max_width), size.width);
		assertEquals(dic.getResources().getDimensionPixelSize(R.dimen.main_default_height), size.height);
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5000, 1, 0));
		assertTrue(changeBtn.isClickable());
		assertEquals(R.drawable.aot_knob_normal, image(knob));

		knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// A configuration change in the middle of a drag is expected to show the knob in its
		// normal image on the rebuilt view.
		dic.onConfigurationChanged(new Configuration());
		assertEquals(R.drawable.aot_knob_normal, image(view(R.id.sizeNobBtn)));
	}

	@Test
	public void minimizeAndMaximizeKeepTextAndMeaning() {
		AOTDictionary dic = start(null);
		type("book");
		search();
		InputMethodManager keyboard = dic.getSystemService(InputMethodManager.class);
		keyboard.showSoftInput(view(R.id.aotDicEditText), 0);
		// The keyboard is shown and earlier broadcasts are cleared, so the checks below see only
		// what minimising does; child 3 of the title bar is the minimise button, after the title,
		// action button and spacer.
		shadowOf(app).clearBroadcastIntents();
		((ViewGroup) dic.getTitleBar()).getChildAt(3).performClick();
		assertTrue(dic.isMiniMode());
		assertEquals("Dictionary", ((TextView) dic.getMiniTitleView()).getText().toString());
		ViewGroup miniBar = (ViewGroup) dic.getMiniTitleBar();
		assertEquals(R.drawable.aot_title_minimum_bg, image(miniBar));
		// Child 1 of the mini bar is the button that restores the full window.
		assertEquals(R.drawable.aot_icon_max, image(miniBar.getChildAt(1)));
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
		assertTrue(broadcasts().contains("com.almero.app.video.dic.RESUME_VIDEOPLAY"));

		View oldView = view(R.id.aotDicEditText);
		miniBar.getChildAt(1).performClick();
		assertFalse(dic.isMiniMode());
		// Maximising rebuilds the content, giving a new edit box, yet the text and meaning from
		// before come back.
		assertNotSame(oldView, view(R.id.aotDicEditText));
		assertEquals("book", text(R.id.aotDicEditText));
		assertEquals("book [buk]", text(R.id.aotDicKeywordTtextview));
		assertEquals("명사 책\n동사 예약하다", text(R.id.aotDicFullmeanView));
	}

	@Test
	public void actionButtonOpensFullDictionaryApp() {
		AOTDictionary dic = start(null);
		type("cat");
		dic.getActionBtn().performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		// 2820 is DICTYPE_ENGKOR in DioDictService, the direction that typing "cat" selects.
		assertEquals("com.diotek.diodict3.phone.DioAuthActivity", intent.getComponent().getClassName());
		assertEquals(2820, intent.getIntExtra("wordinfo_dict_type", 0));
		assertEquals("cat", intent.getStringExtra("wordinfo_keyword"));
		// While the other app starts, the close button and the knob are expected to stay disabled.
		assertFalse(dic.getCloseBtn().isClickable());
		assertFalse(view(R.id.sizeNobBtn).isClickable());

		// With checkActivities(true), startActivity throws for an intent no installed activity
		// handles, so this click takes the failure path and the buttons are re-enabled.
		shadowOf(app).checkActivities(true);
		dic.getActionBtn().callOnClick();
		assertEquals("Cannot start the dictionary app", ShadowToast.getTextOfLatestToast());
		assertTrue(dic.getCloseBtn().isClickable());
		// Safe mode changes the failure message; the knob is expected to be re-enabled then as
		// well.
		shadowOf(app.getPackageManager()).setSafeMode(true);
		dic.getActionBtn().callOnClick();
		assertEquals("Cannot start the dictionary app in safe mode", ShadowToast.getTextOfLatestToast());
		assertTrue(view(R.id.sizeNobBtn).isClickable());
	}

	@Test
	public void otherAppsSearchBroadcastShowsWordInMaxMode() {
		AOTDictionary dic = start(null);
		((ViewGroup) dic.getTitleBar()).getChildAt(3).performClick();
		// The window is minimised first, so the test shows the broadcast bringing it back to full
		// size; "친구" is Hangul, so the direction turns Korean-English.
		app.sendBroadcast(new Intent("com.almero.app.video.dic.VIEW").putExtra("words_to_search", "친구"));
		settle();
		assertFalse(dic.isMiniMode());
		assertEquals("친구", text(R.id.aotDicEditText));
		assertEquals(R.drawable.dic_type_kor_eng, image(view(R.id.aotDicTypeChangeBtnID)));
		assertEquals("n. friend", text(R.id.aotDicFullmeanView));
		assertTrue(view(R.id.aotDicMeanScrollView).isFocused());
	}

	@Test
	public void receiverStartsWindowWithCappedWordOrSendsSearch() {
		// A request carrying an explicit null word must still start a service.
		app.sendBroadcast(new Intent().setClass(app, StartMiniDicReceiver.class)
				.putExtra(AOTDictionary.SEARCH_WORD_EXTRA, (String) null));
		shadowOf(getMainLooper()).idle();
		assertNotNull(shadowOf(app).getNextStartedService());
		// A 65-character word is expected to reach the start intent cut to its first 50
		// characters.
		String longWord = "apple" + "x".repeat(60);
		Host.askFor(longWord);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(longWord.substring(0, 50), started.getStringExtra("words_to_search"));
		// A fresh request; askFor cleared the long-word intent, so runRequestedStart takes this
		// one.
		AOTDictionary dic = start("apple");
		assertEquals("apple", text(R.id.aotDicEditText));
		assertEquals("명사 1. 사과 2. 사과나무", text(R.id.aotDicFullmeanView));

		// With the window alive, a new request starts no service, and the word is expected to
		// reach the running window directly.
		Host.askFor("cat");
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals("cat", text(R.id.aotDicEditText));
		assertEquals("명사 고양이", text(R.id.aotDicFullmeanView));
	}

	@Test
	public void dpadMovesBetweenEditBoxListAndMeaning() {
		start(null);
		type("ca");
		// "ca" lists only cat; DPAD_LEFT from the list closes it, and DPAD_DOWN with no list
		// showing is expected to reach the meaning area.
		key(view(R.id.aotDicEditText), KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(view(R.id.ListView).isFocused());
		key(view(R.id.ListView), KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(View.GONE, view(R.id.search_list).getVisibility());
		key(view(R.id.aotDicEditText), KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(view(R.id.aotDicMeanScrollView).isFocused());
	}

	@Test
	public void savedStateIsRestoredByNextWindow() {
		AOTDictionary dic = start(null);
		// A Korean headword, so that after the restore the direction can be checked as
		// Korean-English.
		type("고양이");
		search();
		View knob = view(R.id.sizeNobBtn);
		knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// 300 by 300 lies within the bounds, so the size is kept as it is for the next window.
		dic.getAlwaysOnTopBG().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 300, 0));
		knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		((ViewGroup) dic.getTitleBar()).getChildAt(3).performClick();
		// Saving is called by hand, as the system would before it takes the window away, and it
		// must come before destroy.
		dic.OnSaveState();
		window.destroy();
		window = null;

		dic = start(null);
		assertTrue(dic.isMiniMode());
		// The saved text and keyword are expected to be gone once read, while the mini flag is
		// stored as false; a missing key would return the default true.
		assertNull(prefs().getString("EditSring", null));
		assertNull(prefs().getString("SearchedKeyword", null));
		assertFalse(prefs().getBoolean("IsMiniMode", true));
		((ViewGroup) dic.getMiniTitleBar()).getChildAt(1).performClick();
		settle();
		// Maximising the restored window brings back the searched word, meaning, direction and
		// size.
		assertEquals("고양이", text(R.id.aotDicEditText));
		assertEquals("n. cat", text(R.id.aotDicFullmeanView));
		assertEquals(R.drawable.dic_type_kor_eng, image(view(R.id.aotDicTypeChangeBtnID)));
		ViewGroup.LayoutParams size = ((View) view(R.id.sizeNobBtn).getParent()).getLayoutParams();
		assertEquals(300, size.width);
		assertEquals(300, size.height);
	}

	@Test
	public void configurationChangeRebuildsOrRestyles() {
		AOTDictionary dic = start(null);
		type("house");
		View oldView = view(R.id.aotDicEditText);
		// Outside mini mode a configuration change rebuilds the content and keeps both the typed
		// text and the focus.
		dic.onConfigurationChanged(new Configuration());
		settle();
		assertNotSame(oldView, view(R.id.aotDicEditText));
		assertEquals("house", text(R.id.aotDicEditText));
		assertTrue(view(R.id.aotDicEditText).isFocused());

		((ViewGroup) dic.getTitleBar()).getChildAt(3).performClick();
		((TextView) dic.getMiniTitleView()).setText(null);
		// In mini mode it only restyles: the mini title, cleared just before, gets its text back.
		dic.onConfigurationChanged(new Configuration());
		assertEquals("Dictionary", ((TextView) dic.getMiniTitleView()).getText().toString());
	}

	@Test
	public void closeHidesStopsAndCleansUp() {
		AOTDictionary dic = start(null);
		view(R.id.aotDicTypeChangeBtnID).performClick();
		shadowOf(app).clearBroadcastIntents();
		// The close button hides the window and stops the service; destroying the controller
		// afterwards runs the rest of the cleanup.
		dic.getCloseBtn().performClick();
		settle();
		assertFalse(dic.getAlwaysOnTopBG().isAttachedToWindow());
		assertTrue(shadowOf(dic).isStoppedBySelf());

		window.destroy();
		window = null;
		// After destroy the dictionary binding is released, the direction from the one click is
		// saved as 1 (the value that opens Korean-English in the first test), the search receiver
		// is gone, and playback is told to resume.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		assertEquals(1, prefs().getInt("LastDicType", 0));
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("com.almero.app.aotdictionary.SEARCH")));
		assertTrue(broadcasts().contains("com.almero.app.video.dic.RESUME_VIDEOPLAY"));
	}
}
