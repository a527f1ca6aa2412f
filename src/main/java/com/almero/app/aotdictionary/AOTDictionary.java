/*
 * Runs a floating, always-on-top dictionary window with an edit box, a pop-up suggestion list and
 * a meaning pane, all backed by a remote dictionary service bound through m_connection. Typing
 * goes through onTextChanged, which picks the Korean or English direction from the script of the
 * text and refreshes suggestions through updateWordList. A search action, a list choice or a
 * broadcast from another app ends in loadMeanView, which asks the service for the styled title and
 * meaning. The text, keyword, direction and mini-mode flag are written to SharedPreferences by
 * OnSaveState and read back once by OnRestoreState. Views live in static fields that onDestroy
 * nulls. While the size knob is held, dispatchTouchEvent turns drag moves into new sizes through
 * SizeManager.
 */
package com.almero.app.aotdictionary;

import android.alwaysontopservice.AlwaysOnTopService;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.diotek.diodict3.service.IDioDictService;
import com.almero.app.aotdictionary.adapter.SearchListAdapter;
import com.almero.app.aotdictionary.manager.SizeManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * The service registers itself as the edit box's TextWatcher, so every edit, including setText
 * calls made here, runs onTextChanged.
 */
public class AOTDictionary extends AlwaysOnTopService
								implements TextWatcher {
	public static final String TAG = "AOT_Dictionary";
	/**
	 * Used as the LengthFilter limit on the edit box, so at most 50 characters can be typed or
	 * pasted.
	 */
	public static final int SEARCH_WORD_MAX = 50;

	/**
	 * The extra key read both by onBind and by the broadcast receiver to get the word to look up.
	 */
	public static final String SEARCH_WORD_EXTRA = "words_to_search";

	private static final String  preferences_name = "AOT_DICTIONARY";
	/**
	 * These four keys form a one-shot snapshot: OnSaveState writes them and OnRestoreState reads
	 * them, then resets them to defaults.
	 */
	private static final String prefKey_edit = "EditSring";
	private static final String prefKey_keyword = "SearchedKeyword";
	private static final String prefKey_DicType = "DicType";
	private static final String prefKey_isMiniMode = "IsMiniMode";
	/**
	 * Unlike the snapshot keys, this one survives destruction; saveDicType writes it in onDestroy
	 * and getLastDicTypeIndex reads it in onCreate.
	 */
	private static final String prefKey_LastDicType = "LastDicType";

	private SharedPreferences mPreferences;
	private Animation mListOpenAni = null, mListCloseAni = null;
	private IDioDictService mDictService;
	/**
	 * Rows from the last full search; searchKeyword shows only the first row.
	 */
	private List<HashMap<String,Object>> mWordList;
	/**
	 * Rows behind the current suggestion adapter; list positions index into this list, never into
	 * mWordList.
	 */
	private List<HashMap<String,Object>> mWordListByList;
	private SearchListAdapter mWordListAdapter;	
	private BroadcastReceiver m_BroadcastReceiver;
	
	private SizeManager mSizeMgr = null;
	/**
	 * The last title and meaning are kept so resumeMeanView can redraw them after the view is
	 * rebuilt for a mode change.
	 */
	private Spannable   mTitleSpanned = null, mMeaningSpanned = null;
	/**
	 * mEditStr carries the edit box text across view rebuilds, and mSearchedKeyword is the word
	 * whose meaning was last searched for.
	 */
	private String 	mEditStr = null, mSearchedKeyword=null;
	/**
	 * Views are static so the static helpers setAllBtnClickable and setDicTypeBtnImg can reach
	 * them; each helper checks for null, because onDestroy clears them.
	 */
	private static View  mMainView = null;
	private static ImageButton mActionBtn = null, mMinBtn = null,
	 				mCloseBtn = null, mBtnChangeDic = null, 
					mBtnEraseAll = null, mBtnSizeNob = null;
	private static EditText mEditBox = null;
	private static ScrollView mMeanScrollView = null;
	private static LinearLayout mListLayout = null;
	private static ListView mWordListView = null;

	/**
	 * Pixel sizes read from resources in onCreate, before the SizeManager is created with the four
	 * bounds.
	 */
	private static int VIEW_WIDTH_MIN;
	private static int VIEW_HEIGHT_MIN;
	private static int VIEW_WIDTH_MAX; 
	private static int VIEW_HEIGHT_MAX;  
	/**
	 * mDicTypeIndex is 0 (English to Korean) or 1 (Korean to English), and mDicType holds the
	 * matching ID from WidgetData.mDicTypeID.
	 */
	private static int mDicTypeIndex;
	private static int mDicType;
	private static int TITLE_HEIGHT;
	private static int MINI_TITLE_HEIGHT;

	
	/**
	 * Position in mWordListByList of the selected or closest suggestion.
	 */
	private int  mKeyWordPosition;
	private Boolean mIsMiniMode = false;
	/**
	 * True from ACTION_DOWN on the size knob until the finger lifts; while it is set,
	 * dispatchTouchEvent consumes every touch.
	 */
	private Boolean mNobBtnDown = false;
	/**
	 * Set when the service's font path does not exist as a file; searchKeyword then shows a toast
	 * instead of searching.
	 */
	private Boolean mNoDB = false;
	/**
	 * Whether the edit box should get focus back when the view is rebuilt or resized.
	 */
	private Boolean mEditBoxFocused = true;
	private Boolean mStartByVideo = false;

	private TextView mMeanView = null;
	private TextView mTitleText = null;
	
	/**
	 * Set by OnSaveState, so onDestroy keeps the SizeManager instance and the window size survives
	 * the restore.
	 */
	private boolean  mIsRestore = false;
	String mFontPath = null;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * The order matters here: the last direction is read before any view exists, and the
	 * dimensions are read before SizeManager.getInstance uses them.
	 */
	public void onCreate() {
		super.onCreate();
		Log.d(TAG,"OnCreate");
		setUseIME(true);
		mDicTypeIndex = getLastDicTypeIndex();
		// The receiver is registered before the two broadcasts below are sent, so any later
		// broadcast with its actions reaches actionSearchByOtherApp.
		setBroadcastReceiver();
		
		VIEW_WIDTH_MIN = getResources().getDimensionPixelSize(R.dimen.main_default_width);
		VIEW_HEIGHT_MIN = getResources().getDimensionPixelSize(R.dimen.main_default_height);
		VIEW_WIDTH_MAX = getResources().getDimensionPixelSize(R.dimen.main_max_width);
		VIEW_HEIGHT_MAX = getResources().getDimensionPixelSize(R.dimen.main_max_height);
		TITLE_HEIGHT = getResources().getDimensionPixelSize(R.dimen.main_title_height);
		MINI_TITLE_HEIGHT = getResources().getDimensionPixelSize(R.dimen.minimum_title_height);
		
		// A shared instance bounded by the minimum and maximum view sizes; updateLaySize reads its
		// current width and height.
		mSizeMgr = SizeManager.getInstance(VIEW_WIDTH_MIN, VIEW_HEIGHT_MIN, 
				VIEW_WIDTH_MAX, VIEW_HEIGHT_MAX);

		Intent intent = new Intent();
		// Sent on every creation, together with the app-start broadcast below.
		intent.setAction("com.almero.app.video.dic.GET_CAPTION_WORD");		
		sendBroadcast(intent);
		
		Intent startIntent = new Intent();
		startIntent.setAction("com.almero.app.aotdictionary.action.APP_START");
		sendBroadcast(startIntent);
	}
	
	/**
	 * A binding intent can carry a word to look up; a null word changes nothing (see
	 * actionSearchByOtherApp).
	 */
	public IBinder onBind(Intent intent) {
		String word = intent.getExtras().getString(SEARCH_WORD_EXTRA);
		actionSearchByOtherApp(word);
		return super.onBind(intent);
	}
	
	/**
	 * Inflates the layout, sizes it from the SizeManager, then wires the buttons, meaning pane,
	 * list and animations before the saved state is put back into the new views.
	 */
	public View onCreateAlwaysOnView() {
		Log.d(TAG,"onCreateAlwaysOnView");
		
		mMainView = getLayoutInflater(R.layout.main);
		LinearLayout.LayoutParams layParams = (LinearLayout.LayoutParams) mMainView.getLayoutParams();
		layParams.width = mSizeMgr.getViewWidth();
		layParams.height = mSizeMgr.getViewHeight();

		setBtnListener();
		setMeanTextView();
		setListLayout();
		setAnimation();
	       
		// Kept spans mean the view is being rebuilt for a mode change; if there are no spans but
		// only saved text or a keyword, it is coming back after OnRestoreState, and both cases
		// restore the same way.
		if(mTitleSpanned != null || mMeaningSpanned != null){
			Log.d(TAG,"onCreateAlwaysOnView : change mode");
			resumeMeanView();
		}else if(mEditStr != null || mSearchedKeyword != null){
			Log.d(TAG,"onCreateAlwaysOnView : after call");
			resumeMeanView();
		}

		if(!isMiniMode()){
			setMaxTitleBar();
			// The focus request is delayed 100 ms and checks for null, because the view may have
			// been destroyed before the Runnable runs.
			if(mEditBoxFocused){
				Handler handler = new Handler();
	            handler.postDelayed(new Runnable(){
					@Override
					public void run() {
						if(mEditBox!=null){
							mEditBox.requestFocus();	
						}
					}
					
				}, 100);
			}else{	
				mMeanScrollView.requestFocus();
				closeListPop();
			}
		}
		// Binds on every view creation; when the service connects, m_connection re-runs the stored
		// search.
		bindService();
		// With no saved text, the suggestion list starts hidden.
		if(mEditStr == null) closeListPop();
		setBGColor(Color.TRANSPARENT);
		setBGImg();
		return mMainView;
	}
	/**
	 * Reads the snapshot and then writes defaults back at once, so a later start without a save
	 * finds nothing stale to restore; a saved mini mode is applied again here.
	 */
	public void OnRestoreState() {
		mPreferences = getSharedPreferences(preferences_name, MODE_PRIVATE);
        mEditStr = mPreferences.getString(prefKey_edit, null);
        mSearchedKeyword = mPreferences.getString(prefKey_keyword, null);
        mDicTypeIndex = mPreferences.getInt(prefKey_DicType, 0);
        mIsMiniMode = mPreferences.getBoolean(prefKey_isMiniMode, false);
		SharedPreferences.Editor editor = mPreferences.edit();  
		editor.putString(prefKey_edit,null);
		editor.putString(prefKey_keyword,null);
		editor.putInt(prefKey_DicType, 0);
		editor.putBoolean(prefKey_isMiniMode, false);
		editor.commit();
		
		if(mIsMiniMode){
			setMiniMode(true);
		}
		Log.d(TAG,"OnRestoreState");
		Log.d(TAG,"OnRestoreState : prefKey_edit="+mEditStr);
		Log.d(TAG,"OnRestoreState : prefKey_keyword="+mSearchedKeyword);
		Log.d(TAG,"OnRestoreState : mSearchedKeyword="+Integer.toString(mDicTypeIndex));
		Log.d(TAG,"OnRestoreState : mIsMiniMode="+Boolean.toString(mIsMiniMode));
	}
	
	/**
	 * Copies the current edit text and mini-mode flag into fields before committing them, and
	 * marks mIsRestore so onDestroy keeps the SizeManager.
	 */
	public void OnSaveState() {
		mIsRestore = true;
		mPreferences = getSharedPreferences(preferences_name, MODE_PRIVATE);
		if(mEditBox!=null){
			mEditStr = mEditBox.getText().toString();
		}
		mIsMiniMode = isMiniMode();

		SharedPreferences.Editor editor = mPreferences.edit();	
		editor.putString(prefKey_edit, mEditStr);
		editor.putString(prefKey_keyword, mSearchedKeyword);
		editor.putInt(prefKey_DicType,mDicTypeIndex);
		editor.putBoolean(prefKey_isMiniMode, mIsMiniMode);
		editor.commit();
		Log.d(TAG,"OnSaveState");
		Log.d(TAG,"OnSaveState : prefKey_edit="+mEditStr);
		Log.d(TAG,"OnSaveState : prefKey_keyword="+mSearchedKeyword);
		Log.d(TAG,"OnSaveState : mSearchedKeyword="+Integer.toString(mDicTypeIndex));
	}

	/**
	 * A true mode means the switch is from the full view to mini mode: the text and focus are
	 * remembered, the keyboard is hidden and a resume-playback broadcast is sent.
	 */
	public void onChangeModeAlwaysOnView(boolean mode) {
		super.onChangeModeAlwaysOnView(mode);
		if(mode){
			Log.d(TAG,"onChangeModeAlwaysOnView : max mode -> mini mode");
			setMiniTitleBar();
			setBGColor(Color.TRANSPARENT);
			if(mEditBox != null){
				if(mEditBox.getText() != null){
					mEditStr = mEditBox.getText().toString();
				}
				
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditBox.getWindowToken(), 0);
				// Remembered so that onCreateAlwaysOnView knows whether to focus the edit box or
				// the meaning pane when the full view comes back.
				mEditBoxFocused = mEditBox.isFocused();
			}
			Intent intent = new Intent();
			intent.setAction("com.almero.app.video.dic.RESUME_VIDEOPLAY");			
			sendBroadcast(intent);
		}else{
			Log.d(TAG,"onChangeModeAlwaysOnView : mini mode -> max mode");
		}

	}
	
	/**
	 * Unbinds, keeps or frees the SizeManager, saves the direction, clears the carried state,
	 * unregisters the receiver and nulls every static view reference.
	 */
	public void onDestroy() {
		Log.d(TAG,"onDestroy");
		
		// Unbinds whenever a view creation has bound, connected or not.
		if(mMainView != null)
			unbindService(m_connection);
		// keep the size manager when the state was saved for a restore
		if(!mIsRestore){
			SizeManager.freeInstance();  
			mSizeMgr = null;
		}
		// Persists the direction that getLastDicTypeIndex reads on the next onCreate.
		saveDicType();
		mNobBtnDown = false;
		mTitleSpanned = null;
		mMeaningSpanned = null;
		mEditStr = null;
		mSearchedKeyword = null;
		mIsMiniMode = false;
		
		// The receiver is registered once in onCreate, so it is unregistered once here.
		unregisterReceiver(m_BroadcastReceiver);
		m_BroadcastReceiver = null;

		// The same resume-playback broadcast as when switching to mini mode.
		Intent intent = new Intent();
		intent.setAction("com.almero.app.video.dic.RESUME_VIDEOPLAY");			
		sendBroadcast(intent);
		
		// Nulling the statics keeps the static helpers from touching views of a destroyed window.
		mMainView = null;
		mBtnChangeDic = null;
		mBtnEraseAll = null;
		mBtnSizeNob = null;
		mEditBox = null;
		mMeanScrollView = null;
		mListLayout= null;
		mWordListView = null;
		mActionBtn = null;
		mMinBtn = null;
		mCloseBtn = null;
		super.onDestroy();
	}
	
	public void hideWindow() {
		super.hideWindow();
	};
	
	/**
	 * Saves the edit text, then rebuilds the full view or restyles the mini title bar.
	 */
	public void onConfigurationChanged(Configuration newConfig) { 
		super.onConfigurationChanged(newConfig);
		if(mEditBox!=null && mEditBox.getText()!=null){
			mEditStr= mEditBox.getText().toString();
		}
		
		if(!isMiniMode()){
			
			if(mEditBox != null){
				mEditBoxFocused = mEditBox.isFocused();
			}
			updateAlwaysOnView();
		}else{
			setMiniTitleBar();
		}

		// A knob press still held during a configuration change is released just as the ACTION_UP
		// branch of dispatchTouchEvent would release it.
		if(mNobBtnDown){
			mNobBtnDown = false;
			mBtnChangeDic.setClickable(true);
			mBtnEraseAll.setClickable(true);
			setPositionFixing(false); 
			updateLaySize();
		}
	}
	
	/**
	 * Hides the soft keyboard first, while the edit box still has a window token.
	 */
	public void requestHideSelf() {
		if(mEditBox != null){
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditBox.getWindowToken(), 0);
		}
		super.requestHideSelf();
	};
	
	private void showSoftInput() {
		InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if(imm != null && mEditBox != null){
			imm.showSoftInput(mEditBox, 0);
		}
	}
	
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if(imm != null && mEditBox != null){
			imm.hideSoftInputFromWindow(mEditBox.getWindowToken(), 0);
		}
	}
	
	/**
	 * Looks up each control in mMainView and attaches its listener; the edit box is found only
	 * after setDicType runs, so setImeOptions is called again once it exists.
	 */
	private void setBtnListener() {
		if(mMainView == null) mMainView = getLayoutInflater(R.layout.main);
		setActionBtnOnClickListener(mListener_ActionBtn);
		
		mBtnChangeDic = (ImageButton)mMainView.findViewById(R.id.aotDicTypeChangeBtnID);
		mBtnChangeDic.setOnClickListener(mListener_ChangeDicTypeBtn);
		// Sets mDicType from the stored index and the matching image on the direction button.
		setDicType(mDicTypeIndex);
		
		mBtnEraseAll = (ImageButton)mMainView.findViewById(R.id.aotDicEraseBtnID);
		mBtnEraseAll.setOnClickListener(mListener_EraseAllBtn);
		
		mBtnSizeNob = (ImageButton)mMainView.findViewById(R.id.sizeNobBtn);
		mBtnSizeNob.setOnTouchListener(mListener_SizeNobBtnListener);
		if(mNobBtnDown) mBtnSizeNob.setBackgroundResource(R.drawable.aot_knob_press);
		else mBtnSizeNob.setBackgroundResource(R.drawable.aot_knob_normal);
		
		mEditBox = (EditText)mMainView.findViewById(R.id.aotDicEditText);
		mEditBox.setFilters(new InputFilter[]{new InputFilter.LengthFilter(SEARCH_WORD_MAX)});
		mEditBox.setOnTouchListener(mListener_EditBoxTouchListener);
		// Called explicitly because setDicType calls setImeOptions only when the dictionary type
		// ID changes.
		setImeOptions();
		mEditBox.addTextChangedListener(this);

		// DPAD down on ACTION_DOWN moves focus to the list when it is visible, otherwise to the
		// meaning pane; the key is consumed only when both views exist.
		mEditBox.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean retvalue = false;
				
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_DOWN:
					if(event.getAction() == KeyEvent.ACTION_DOWN){
						if(mWordListView == null || mMeanScrollView == null){
							retvalue = false;
						}else{
							if(mListLayout!=null){
								if(mListLayout.getVisibility() == View.VISIBLE){
									mWordListView.requestFocus();
								}else{
									mMeanScrollView.requestFocus();
								}
							}
							retvalue = true;	
						}
					}
					break;
				}
				return retvalue;
			}
		});

		// The search action or Enter runs a full search, then hides the keyboard and focuses the
		// meaning pane, whose focus listener closes the list.
		mEditBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if(actionId == EditorInfo.IME_ACTION_SEARCH || 
						(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
					searchKeyword(false);

					if(mEditBox != null && mMeanScrollView != null){
						InputMethodManager imm = (InputMethodManager) getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mEditBox.getWindowToken(), 0);
						mMeanScrollView.requestFocus();	
					}
					handled = true;	
				}
				return handled;
			}
		});
		
		// Gaining focus with text opens the list and refreshes the suggestions; losing focus
		// closes the list, unless the focus moved into the list itself.
		mEditBox.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if(mEditBox==null || mWordListView==null){
					return;
				}
				if(hasFocus){
					if(mStartByVideo){
						mStartByVideo = false;
					}
					if(mEditBox.getText().length() > 0){
						openListPop();
						updateWordList(mEditBox.getText().toString());
					}else{
						closeListPop();
					}
				}else{
					if(!mWordListView.isFocused()){
						closeListPop();
					}
				}
			}
		});
	}
	
	/**
	 * Flips the direction: from Korean to English, the index becomes 0; from any other type it
	 * becomes 1. The text and meaning are then cleared and the view is rebuilt with the edit box
	 * focused.
	 */
	View.OnClickListener mListener_ChangeDicTypeBtn = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d(TAG,"press ChangeDicTypeBtn");
			if(mDicType == WidgetData.mDicTypeID[DICTYPE_INDEX_KORENG]){
				mDicTypeIndex = DICTYPE_INDEX_ENGKOR;
				Log.d(TAG,"ChangeDicTypeBtn : Eng->Kor");
			}else{
				mDicTypeIndex = DICTYPE_INDEX_KORENG;
				Log.d(TAG,"ChangeDicTypeBtn : Kor->Eng");
			}
			setDicType(mDicTypeIndex);
			clearAll();
			mEditBoxFocused = true;
			updateAlwaysOnView();
		}
	};
	
	/**
	 * Empties the edit box, the title and the meaning and drops the kept spans, so a later rebuild
	 * has nothing to restore.
	 */
	View.OnClickListener mListener_EraseAllBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d(TAG,"press EraseAllBtn");
			
			EditText edit = (EditText)mMainView.findViewById(R.id.aotDicEditText);
            if(edit.getTextSize() != 0){
                edit.setText(null);
            }
			if(mMeanView != null && mTitleText != null){
				mMeanView.setText(null);
				mTitleText.setText(null);
				mTitleSpanned = null;
				mMeaningSpanned = null;
			}
			closeListPop();
		}
	};
	
	/**
	 * Returns false, so the edit box still handles the touch itself after the list opens.
	 */
	View.OnTouchListener mListener_EditBoxTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if(mEditBox.getText().length()>0){
				openListPop();
			}
			return false;
		}
	};
	
	View.OnTouchListener mListener_SizeNobBtnListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {	
			// Only single-pointer events are handled. ACTION_DOWN returns true to claim the
			// gesture, and the moves then go to dispatchTouchEvent because mNobBtnDown is set.
			boolean result = false;
			
			// only single-finger touches resize the view
			if(event.getPointerCount() == 1){
				switch(event.getAction()){
			    case MotionEvent.ACTION_DOWN:
			    	Log.d(TAG,"Nob Btn DOWN: X="+Float.toString(event.getX()) 
			    			+ " Y="+Float.toString(event.getY()));
			    	// Two buttons are disabled while resizing and enabled again where the knob is
			    	// released.
			    	mBtnChangeDic.setClickable(false);
			    	mBtnEraseAll.setClickable(false);
			    	mEditBoxFocused = mEditBox.isFocused();
			    	mNobBtnDown = true;
			    	result = true;
			        break;
			    case MotionEvent.ACTION_UP:
			    	mNobBtnDown = false;
			    	break;
			    }
			}
			return result;
		}
	};
	
	/**
	 * Every button is disabled before the launch; callDictionaryApp enables them again when the
	 * launch is refused or fails.
	 */
	View.OnClickListener mListener_ActionBtn = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			Log.d(TAG,"press ActionBtn");
			AOTDictionary.setAllBtnClickable(false);
			callDictionaryApp();
		}
	};
	
	/**
	 * A tap stores the position and shows that row's meaning; it does nothing until the service is
	 * connected.
	 */
	AdapterView.OnItemClickListener mListener_ListItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			mKeyWordPosition = position;
			if(mDictService == null || mMeanScrollView == null){
				return;
			}
			loadMeanViewByPos(mKeyWordPosition);

			mMeanScrollView.requestFocus();	
			InputMethodManager imm = (InputMethodManager)getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditBox.getWindowToken(), 0);
		}
	};
	
	/**
	 * Enter or DPAD center on ACTION_DOWN loads the selected row; DPAD left closes the list. The
	 * matching ACTION_UP and any other key return false, so they are not consumed.
	 */
	View.OnKeyListener mListener_ListItemKey = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean retvalue = true;
			switch(keyCode){
                 case KeyEvent.KEYCODE_ENTER:
                 case KeyEvent.KEYCODE_DPAD_CENTER:
                	 if(event.getAction() == KeyEvent.ACTION_DOWN){
                		 if(mWordListView == null || mMeanScrollView == null
                				 || mEditBox == null){
                			 retvalue = false;
                		 }else{
                    		 mKeyWordPosition = mWordListView.getSelectedItemPosition();
                			 if(mDictService != null){
                				 loadMeanViewByPos(mKeyWordPosition);
                				 mMeanScrollView.requestFocus();	
                    
                    			 InputMethodManager imm = (InputMethodManager)getSystemService(
                    					 Context.INPUT_METHOD_SERVICE);
                    			 imm.hideSoftInputFromWindow(mEditBox.getWindowToken(), 0);
                			 }
                    	 }
                	 }else{
                		 retvalue = false;
                	 }
                 break;
                 case KeyEvent.KEYCODE_DPAD_LEFT:
                	 if(event.getAction() == KeyEvent.ACTION_DOWN){
                		 if(mWordListView != null) mKeyWordPosition = mWordListView.getSelectedItemPosition();

             			 closeListPop();
             		 }else{
             			 retvalue = false;
             		 }
                 break;
                 default:
                	 retvalue = false;
	             break;	                   
			}
			return retvalue;
		}
	};
	 
	/**
	 * Takes the service's font path as the test for whether dictionary data exists. In full mode
	 * with a kept keyword, the last search is re-run in restore mode once the service is
	 * connected.
	 */
	private final ServiceConnection m_connection = new ServiceConnection(){
		public void onServiceConnected(ComponentName name, IBinder service) {
			mDictService = IDioDictService.Stub.asInterface(service);
			if (mDictService != null) {
				Log.d(TAG,"ServiceConnected");
				try {
					mFontPath = mDictService.getFontPath();
					File file = new File(mFontPath);
					if(!file.exists()){
                        Log.e(TAG,"No DB");
						mNoDB = true;
					}else{
						mNoDB = false;
					}
					if(mSearchedKeyword != null && !isMiniMode() 
							&& mMeanScrollView != null){
						searchKeyword(true);
						mMeanScrollView.requestFocus();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}else{
				Log.e(TAG,"ServiceConnect fail");
			}
		}

		// With the service null, updateWordList closes the list, and searchKeyword and list
		// choices do nothing.
		public void onServiceDisconnected(ComponentName name) {
			mDictService = null;
			Log.d(TAG,"ServiceDisconnected");
		}
	};
	  
	/**
	 * While the knob is held, every event is consumed: a move passes its coordinates to
	 * mSizeMgr.setSize and pins the window's position while it relayouts, and an up ends the
	 * resize; any other action is only logged.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent motion) {
		boolean result = true;
        
		if(mNobBtnDown){
			if(motion.getAction() == MotionEvent.ACTION_MOVE){
				Log.d(TAG,"Nob Btn MOVE: X="+Float.toString(motion.getX()) 
	    				+ " Y="+Float.toString(motion.getY()));
				mSizeMgr.setSize(motion.getX(), motion.getY());
				setPositionFixing(true);
				updateLaySize();
			}else if(motion.getAction() == MotionEvent.ACTION_UP){
				Log.d(TAG,"Nob Btn UP: X="+Float.toString(motion.getX()) 
	    				+ " Y="+Float.toString(motion.getY()));
				mNobBtnDown = false;
				mBtnChangeDic.setClickable(true);
				mBtnEraseAll.setClickable(true);
				setPositionFixing(false); 
				updateLaySize();
			}else{
				Log.d(TAG,"dispatch: action=" + Integer.toString(motion.getAction()));
			}
		}else {
			result = super.dispatchTouchEvent(motion);
		}

		return result;
    }
	
	public void afterTextChanged(Editable arg0) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Runs on every change to the edit box, including setText calls made in this class; empty text
	 * closes the list.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {	
		if(mEditBox == null){
			if(mMainView == null){
				return;
			}else{
				mEditBox = (EditText)mMainView.findViewById(R.id.aotDicEditText);
			}
		}
		// The direction button is looked up lazily here, because this callback can run before
		// setBtnListener has stored it.
		if(mBtnChangeDic == null){
			mBtnChangeDic = (ImageButton)mMainView.findViewById(R.id.aotDicTypeChangeBtnID);	
		}
      	String inputString = mEditBox.getText().toString();
      	if(inputString.isEmpty()){
      		closeListPop();
      	}else{
      		// The script of the text chooses the direction, for example "사과" gives index 1 and
      		// "apple" gives index 0; setDicType then does nothing more than refresh the button if
      		// the type is already right.
      		if(isKorean(inputString)){
      			if(mDicType != WidgetData.DICTYPE_KORENG){
      				mDicTypeIndex = DICTYPE_INDEX_KORENG;
      			}   			
      		}else{
      			if(mDicType != WidgetData.DICTYPE_ENGKOR){
      				mDicTypeIndex = DICTYPE_INDEX_ENGKOR;
      			}  		
      		}
      		setDicType(mDicTypeIndex);
      		// Suggestions are refreshed only while the edit box has focus, so setText calls made
      		// while it is unfocused do not pop up the list.
      		if(mEditBox.isFocused()){
      			updateWordList(inputString);
      		}
      	}
	}
	
	/**
	 * Asks the service for suggestions with the flag set to true. The result holds the rows under
	 * "List" and the closest entry under "position"; a new adapter is built each time and scrolled
	 * to that entry, and a null result closes the list.
	 */
	private void updateWordList(String input) {
		if(mWordListView != null){		    	
       		HashMap<String,Object> totalInfoWordList = null;
       		String[] mapKey = {"word"};
       		int[] toResId = {R.id.textView_Keyword};
       		
        	if(mDictService == null){
        		closeListPop();
        	}else{
        		try {
        			totalInfoWordList = (HashMap<String, Object>)mDictService.getWordList(
        					mDicType, input, true);
        			if(totalInfoWordList == null){
        				closeListPop();
        				return;
        			}
        			mWordListByList = (List<HashMap<String, Object>>) totalInfoWordList.get("List");
				} catch (RemoteException e) {
					e.printStackTrace();
				}

	       		if(totalInfoWordList != null){
	       			openListPop();
	       			mKeyWordPosition = (Integer) totalInfoWordList.get("position");

	       			mWordListAdapter = new SearchListAdapter(this, mWordListByList, 
                            R.layout.mainlist_item, mapKey, toResId, mDicType,
                            mFontPath, input);
	       			mWordListView.setAdapter(mWordListAdapter);
	       			mWordListAdapter.notifyDataSetChanged();
	       			mWordListView.setSelection(mKeyWordPosition);
	       			mWordListView.invalidate();
	       		}
        	}
			
		}
	}
	
	/**
	 * Applies the SizeManager's current size and the knob image, then re-sets the view so the new
	 * size takes effect, and restores focus to the edit box if it had it.
	 */
	private void updateLaySize() {    
		LinearLayout.LayoutParams layParams = (LinearLayout.LayoutParams) mMainView.getLayoutParams();
		layParams.width = mSizeMgr.getViewWidth();
		layParams.height = mSizeMgr.getViewHeight();
		if(mBtnSizeNob != null){
			if(mNobBtnDown) mBtnSizeNob.setBackgroundResource(R.drawable.aot_knob_press);
			else mBtnSizeNob.setBackgroundResource(R.drawable.aot_knob_normal);
		}
		
		setAlwaysOnView(mMainView);
		if(mEditBoxFocused) mEditBox.requestFocus();
	}

	/**
	 * Passes the input method a private option string that selects English or Korean entry for the
	 * current index; nothing happens before the edit box exists.
	 */
	private void setImeOptions() {
		if(mEditBox != null){
			mEditBox = (EditText)mMainView.findViewById(R.id.aotDicEditText);
			if(mDicTypeIndex == DICTYPE_INDEX_ENGKOR){
				mEditBox.setPrivateImeOptions("com.almero.skyime.mode=engl;com.almero.skyime.noEmoji");
			}else{
				mEditBox.setPrivateImeOptions("com.almero.skyime.mode=kor;com.almero.skyime.noEmoji");
			}
			Log.d(TAG,"setImeOptions : mDicTypeIndex = "+mDicTypeIndex);
		}
	}
	
	/**
	 * Indexes outside 0..1 are ignored; the IME options change only when the type ID changes, but
	 * the button image is refreshed on every valid call.
	 */
	private void setDicType(int dicTypeIndex) {
		if(dicTypeIndex < DICTYPE_INDEX_ENGKOR || dicTypeIndex > DICTYPE_INDEX_KORENG){
			return;
		}

		if(WidgetData.mDicTypeID[dicTypeIndex] != mDicType){
			mDicType = WidgetData.mDicTypeID[dicTypeIndex];
			setImeOptions();
		}
		setDicTypeBtnImg();
		Log.d(TAG,"setDicType : mDicTypeIndex = "+mDicTypeIndex);
	}
	
	/**
	 * Static so it works from anywhere; it finds the button lazily and leaves the image unchanged
	 * for an unknown type.
	 */
	private static void setDicTypeBtnImg() {
		if(mBtnChangeDic == null){
			if(mMainView == null){
				return;
			}else{
				mBtnChangeDic = (ImageButton) mMainView.findViewById(R.id.aotDicTypeChangeBtnID);
			}	
		}
		
		switch (mDicType) {
		case WidgetData.DICTYPE_KORENG:
			mBtnChangeDic.setBackgroundResource(R.drawable.dic_type_kor_eng);
			break;
		case WidgetData.DICTYPE_ENGKOR:
			mBtnChangeDic.setBackgroundResource(R.drawable.dic_type_eng_kor);
			break;
		default:
			break;
		}
	}
		
	/**
	 * Also clears mEditStr, so the rebuild that follows does not restore the old text.
	 */
	private void clearAll() {
		if(mEditBox != null){
			mEditStr = null;
			if(mEditBox.getTextSize() != 0){
				mEditBox.setText(null);
			}
			if(mMeanView != null && mTitleText != null){
				mMeanView.setText(null);
				mTitleText.setText(null);
				mTitleSpanned = null;
				mMeaningSpanned = null;
			}
		}
	}
	
	/**
	 * The two direction indexes; they bound the checks in setDicType and index
	 * WidgetData.mDicTypeID.
	 */
	private final int DICTYPE_INDEX_ENGKOR = 0;
	private final int DICTYPE_INDEX_KORENG = 1;
 
	private void saveDicType() {   
		mPreferences = getSharedPreferences(preferences_name, MODE_PRIVATE);
		if(mPreferences == null){
			Log.e(TAG,"saveDicType : mPreferences == null");
		}else{
			SharedPreferences.Editor editor = mPreferences.edit();  
			editor.putInt(prefKey_LastDicType, mDicTypeIndex);
			editor.commit();
		}
	}
	  
	/**
	 * Falls back to 0, the English-to-Korean direction, when nothing was saved.
	 */
	private int getLastDicTypeIndex() { 
		int index = 0;
		mPreferences = getSharedPreferences(preferences_name, MODE_PRIVATE);
		if(mPreferences == null){
			Log.e(TAG,"getLastDicTypeIndex : mPreferences == null");
		}else{
			index = mPreferences.getInt(prefKey_LastDicType, 0);
		}
		return index;
	}
	  
	/**
	 * With isRestore false, it searches the edit text in the current direction and stores it as
	 * the keyword; with true, it re-searches the stored keyword in the direction its script
	 * implies. The first result row is then shown.
	 */
	private void searchKeyword(boolean isRestore) {
		int searchedDicType;
		
		if(mEditBox == null){
			return;
		}
		if(mDictService == null){
			Log.e(TAG,"searchKeyword : mDictService == null");
    		return;
		}
		
		if(mNoDB){
			Toast.makeText(this, R.string.no_db, Toast.LENGTH_SHORT).show();
	        return;
	    }
		
        Log.d(TAG,"searchKeyword : isRestore == "+Boolean.toString(isRestore));
		try { 
            // The meaning views are looked up again, because the view may have been rebuilt since
            // they were last found.
            setMeanTextView();

			HashMap<String,Object> totalInfoWordList = null;
			
			if(!isRestore){
				searchedDicType = mDicType;
				mSearchedKeyword = mEditBox.getText().toString();
			}else{
				if(mSearchedKeyword == null){
					return;
				}
				if(isKorean(mSearchedKeyword)){
					searchedDicType = WidgetData.mDicTypeID[DICTYPE_INDEX_KORENG];
				}else{
					searchedDicType = WidgetData.mDicTypeID[DICTYPE_INDEX_ENGKOR];
				}
			}

   			totalInfoWordList = (HashMap<String, Object>)mDictService.getWordList(
   					searchedDicType, mSearchedKeyword, false);         

   			// A null result gives a no-result toast, but not for an empty keyword.
   			if(totalInfoWordList == null){
   				if(mSearchedKeyword.length() != 0){
   					Toast.makeText(this, R.string.no_result, Toast.LENGTH_SHORT).show();
   				}
   			}else{
    			mWordList = (List<HashMap<String, Object>>) totalInfoWordList.get("List");	
    			// Only the first row of the full search is shown, with its word and suid passed on
    			// to loadMeanView.
    			HashMap<String,Object> wordInfo = mWordList.get(0);
    			loadMeanView(searchedDicType, (String)wordInfo.get("word"),(Integer) wordInfo.get("suid"));
   			}
   			 
		} catch (DeadObjectException e) {
			Log.e(TAG,"DeadObjectException");
			Toast.makeText(this, R.string.no_db, Toast.LENGTH_SHORT).show();
		}catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	  
	/**
	 * Focus moving down or right stays in the list, and moving left goes to the meaning pane.
	 */
	private void setListLayout() {
		if(mMainView == null){
			Log.e(TAG,"setListLayout : mMainView == null");
			return;
		}else{
			mWordListView = (ListView) mMainView.findViewById(R.id.ListView);
			mWordListView.setOnItemClickListener(mListener_ListItemClick);
			mWordListView.setOnKeyListener(mListener_ListItemKey);
			mWordListView.setNextFocusDownId(R.id.ListView);
			mWordListView.setNextFocusRightId(R.id.ListView);
			mWordListView.setNextFocusLeftId(R.id.aotDicMeanScrollView);
			
			mListLayout = (LinearLayout) mMainView.findViewById(R.id.search_list);
		}
	}

	private void setAnimation() {
		mListOpenAni = AnimationUtils.loadAnimation(this, R.anim.list_open_ani);
		mListCloseAni = AnimationUtils.loadAnimation(this, R.anim.list_close_ani);
	}

	/**
	 * The list animates only when its visibility really changes, so repeated calls do not restart
	 * the animation.
	 */
	private void closeListPop() {    
		if(mListLayout != null && mListLayout.getVisibility() != View.GONE){
			mListLayout.setVisibility(View.GONE);
			mListLayout.startAnimation(mListCloseAni);
		}
	}

	private void openListPop() {
	 	if(mListLayout != null && mListLayout.getVisibility() != View.VISIBLE){	
					mListLayout.setVisibility(View.VISIBLE);
	 		mListLayout.startAnimation(mListOpenAni);
	 	}
	}
	
	/**
	 * Finds the meaning views and installs their listeners again on each call; it returns false
	 * only when there is no main view.
	 */
	private boolean setMeanTextView() {   
		if(mMainView == null){
			Log.e(TAG,"setMeanTextView : mMainView == null");
			return false;
		}else{
			mMeanScrollView = (ScrollView) mMainView.findViewById(R.id.aotDicMeanScrollView);
			mMeanScrollView.setOnTouchListener(new View.OnTouchListener() {
	            public boolean onTouch(View v, MotionEvent event) {
	            	if(mMeanScrollView == null || mEditBox == null){
	            		return false;
	            	}
	            	mMeanScrollView.requestFocus();
					InputMethodManager imm = (InputMethodManager)getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEditBox.getWindowToken(), 0);
	                return false;
	            }
	        });

			mMeanScrollView.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					
					// The meaning pane taking focus always closes a visible suggestion list.
					if(hasFocus && mListLayout != null && mListLayout.getVisibility() == View.VISIBLE){
						closeListPop();
					}
				} 
			});
			mMeanScrollView.setNextFocusUpId(R.id.aotDicEditText);
			mMeanScrollView.setNextFocusDownId(R.id.aotDicMeanScrollView);
			mMeanScrollView.setNextFocusLeftId(R.id.aotDicMeanScrollView);
			mMeanScrollView.setNextFocusRightId(R.id.aotDicMeanScrollView);
			
			mMeanView = (TextView)mMainView.findViewById(R.id.aotDicFullmeanView);
	    	mTitleText = (TextView)mMainView.findViewById(R.id.aotDicKeywordTtextview);

			return true;
		}

	}
	
	/**
	 * Gets a map with "title" and "meaning" spans. The title is coloured from its first '[' (or,
	 * if it has none, its first '(') to the end; for example, in "apple [ǽpl]" the span runs from
	 * index 6 to 11. The typeface is loaded from the service's font path.
	 */
	private void loadMeanView(int dicType, String keyword, int suid) {
		if(mMeanView == null || mTitleText == null){
	    		if(!setMeanTextView()) return;
		}	    	
		HashMap<String,Spanned> meanMap;
		try {
			meanMap = (HashMap<String, Spanned>)mDictService.getMeaning(dicType, keyword, suid); 
			if(meanMap == null){
				Log.e(TAG,"loadMeanView : meanMap == null");
			}else{
				if(mMeanScrollView != null){
					// Scrolls back to the top, so a new entry does not open at the old scroll
					// position.
					mMeanScrollView.setScrollY(0);

					mTitleSpanned = (Spannable)meanMap.get("title");
					String titleStr = mTitleSpanned.toString();
					if(titleStr.contains("[")){					
						mTitleSpanned.setSpan(new ForegroundColorSpan(Color.rgb(0xA5, 0xAD, 0x91)),
								titleStr.indexOf("["), mTitleSpanned.length(),
				               Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}else if(titleStr.contains("(")){
						mTitleSpanned.setSpan(new ForegroundColorSpan(Color.rgb(0xA5, 0xAD, 0x91)),
								titleStr.indexOf("("), mTitleSpanned.length(),
				                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);					
					}
					
					mMeaningSpanned = (Spannable)meanMap.get("meaning");
					
					mTitleText.setText(mTitleSpanned);
					mMeanView.setText(mMeaningSpanned);
					mTitleText.setSelected(true); 
					
					mFontPath = mDictService.getFontPath();
					Typeface face = Typeface.createFromFile(mFontPath);
					mTitleText.setTypeface(face);
					mTitleText.setTextColor(mDictService.getMeanTextColor());
					mMeanView.setTypeface(face);
					mMeanView.setTextColor(mDictService.getMeanTextColor());
				}
			}	
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}		
	}
	
	private void loadMeanViewByPos(int listItemPos) {
		String keyword;
        int suid;
        
		// listItemPos indexes mWordListByList, the rows behind the current adapter, so it must
		// come from that list view.
		HashMap<String,Object> wordInfoMap = mWordListByList.get(listItemPos);
		// The row's word and suid together pick the entry passed to getMeaning.
		keyword =(String) wordInfoMap.get("word");
		suid = (Integer) wordInfoMap.get("suid");
		
		setMeanTextView();
		// setText runs onTextChanged, which can reopen the list while the edit box is focused;
		// that is why the list is closed after this line.
		if(mEditBox != null) mEditBox.setText(keyword);
		mSearchedKeyword = keyword;
		if(mListLayout.getVisibility() == View.VISIBLE){
			closeListPop();
		}
		loadMeanView(mDicType, mSearchedKeyword, suid);
	}
	
	/**
	 * Restores the edit text with the cursor at the end. The spans are redrawn only while the
	 * service is connected, because the typeface comes from its font path.
	 */
	private void resumeMeanView() {
		
		if(mEditStr != null && mEditBox != null){
			mEditBox.setText(mEditStr);
			mEditBox.setSelection(mEditStr.length(), mEditStr.length());
		}
		
		if(mDictService != null){
			if(mFontPath == null){
				try {
					mFontPath = mDictService.getFontPath();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			Typeface face = Typeface.createFromFile(mFontPath);
			if(mTitleSpanned != null){
				mTitleText.setText(null);
				mTitleText.setText(mTitleSpanned);
			}
			if(mMeaningSpanned != null){
				mMeanView.setText(null);
				mMeanView.setText(mMeaningSpanned);

				if(mDictService != null){
					try {
						mTitleText.setTypeface(face);
						mTitleText.setTextColor(mDictService.getMeanTextColor());
						mMeanView.setTypeface(face);
						mMeanView.setTextColor(mDictService.getMeanTextColor());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}	
			}
		}
		
	}
	
	/**
	 * Passes the current direction and the edit text to the full app. Launching is refused in safe
	 * mode; when it is refused or fails, the buttons are enabled again.
	 */
	private void callDictionaryApp() { 
		try {
			// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context; the
			// direction and the current edit text go along as extras.
			Intent intent = new Intent();
			intent.setClassName("com.diotek.diodict3.phone.almero.skydict",
								"com.diotek.diodict3.phone.DioAuthActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.putExtra("wordinfo_dict_type", mDicType);
			intent.putExtra("wordinfo_keyword", mEditBox.getText().toString());
            if (getPackageManager().isSafeMode()) {
                Toast.makeText(this, R.string.error_excute_app_in_safemode, Toast.LENGTH_SHORT).show();
                setAllBtnClickable(true);
            }else{
                try {
                    startActivity(intent);
                } catch(ActivityNotFoundException e) {
                    Toast.makeText(this, R.string.error_excute_app, Toast.LENGTH_SHORT).show();
                    setAllBtnClickable(true);
                }
            }
		} catch (ActivityNotFoundException e) {
			Log.d(TAG, "ActivityNotFoundException");
		}				
	}

	/**
	 * Returns true when a Hangul syllable (U+AC00–U+D7A3) or compatibility jamo (U+3131–U+318E)
	 * comes before any ASCII letter. Other characters are skipped, so "3개" is true and "a가" is
	 * false; an empty string is false.
	 */
	public boolean isKorean(String word){
		boolean result = false;
		int size = word.length();
		
		for(int i = 0; i < size; i++){
			if(('\uAC00' <= word.charAt(i)&& word.charAt(i) <= '\uD7A3')
					|| ('\u3131' <= word.charAt(i)&& word.charAt(i) <= '\u318E')){
				result = true;
				break;
			}else if(('A' <= word.charAt(i)&& word.charAt(i) <= 'Z')
					|| ('a' <= word.charAt(i)&& word.charAt(i) <= 'z')){
				break;
			}
		}		
		return result;
	}

	/**
	 * Binds to the dictionary service by its explicit component with BIND_AUTO_CREATE; the result
	 * tells only whether the bind request was accepted.
	 */
	protected boolean bindService()  {
		boolean result = true;
		
		Intent intent = new Intent();
		intent.setClassName("com.diotek.diodict3.service", 
                     		"com.diotek.diodict3.service.DioDictService");
		boolean bServiceBind = bindService(intent, m_connection, BIND_AUTO_CREATE);
		if(bServiceBind){
			Log.d(TAG,"Bind Service Success");
		}else{
			Log.e(TAG,"Bind Service Failed");
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Styles the base title bar for the full view: its text, height, margins in dip and the images
	 * on the action, minimize and close buttons. The minimize button is taken as the fourth child
	 * of the title layout.
	 */
	private void setMaxTitleBar() {
		setTitleText(R.string.title_text);
		TextView titleView = (TextView)getTitleView();
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
		titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		titleView.setTextColor(Color.parseColor("#ffffff"));
		titleView.setShadowLayer(0.1f, 1, 2,Color.parseColor("#73000000"));
		
		LinearLayout.LayoutParams layParams = (LinearLayout.LayoutParams)titleView.getLayoutParams();
		layParams.setMargins(getPxFromDip(8), getPxFromDip(0), 0, 0);
		   
		LinearLayout titleLayout = (LinearLayout) getTitleBar();
		LinearLayout.LayoutParams layParam = (LinearLayout.LayoutParams)titleLayout .getLayoutParams();
		layParam.height = TITLE_HEIGHT;

		mActionBtn = (ImageButton) getActionBtn();
		LinearLayout.LayoutParams actionBtnLayParam
				= (LinearLayout.LayoutParams)mActionBtn.getLayoutParams();
		actionBtnLayParam.leftMargin = getPxFromDip(10);
		actionBtnLayParam.topMargin = getPxFromDip(1);
		mActionBtn.setLayoutParams(actionBtnLayParam);
		mActionBtn.setImageDrawable(null);
		mActionBtn.setBackgroundResource(R.drawable.aot_icon_actoin);
		mActionBtn.setNextFocusDownId(R.id.aotDicTypeChangeBtnID);
		setActionBtnVisibility(View.VISIBLE);
		
		mMinBtn = (ImageButton) titleLayout.getChildAt(3);
		LinearLayout.LayoutParams minBtnLayParam
				= (LinearLayout.LayoutParams)mMinBtn.getLayoutParams();
		minBtnLayParam.rightMargin = getPxFromDip(5);
		minBtnLayParam.topMargin = getPxFromDip(2);
		mMinBtn.setImageDrawable(null);
		mMinBtn.setBackgroundResource(R.drawable.aot_icon_min);

		mCloseBtn = (ImageButton) getCloseBtn();
		LinearLayout.LayoutParams closeBtnLayParam
				= (LinearLayout.LayoutParams)mCloseBtn.getLayoutParams();
		closeBtnLayParam.rightMargin = getPxFromDip(5);
		closeBtnLayParam.topMargin = getPxFromDip(2);
		mCloseBtn.setImageDrawable(null);
		mCloseBtn.setBackgroundResource(R.drawable.aot_icon_del);
		mCloseBtn.setNextFocusDownId(R.id.aotDicEditText);
		mCloseBtn.setNextFocusRightId(R.id.aotDicTypeChangeBtnID);
		
		// Sets the background alpha to 100 out of 255.
		getAlwaysOnTopBG().getBackground().setAlpha(100);
	}

	/**
	 * Styles the mini title bar at VIEW_WIDTH_MIN by MINI_TITLE_HEIGHT; its second and third
	 * children are taken as the maximize and close buttons, and the maximize button gets focus.
	 */
	private void setMiniTitleBar() {
		TextView miniTitleView = (TextView) getMiniTitleView();
		miniTitleView.setText(R.string.title_text);
		miniTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
		miniTitleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		miniTitleView.setTextColor(Color.parseColor("#ffffff"));
		miniTitleView.setShadowLayer(0.1f, 1, 2,Color.parseColor("#73000000"));
		LinearLayout.LayoutParams layParams = (LinearLayout.LayoutParams) miniTitleView.getLayoutParams();
		layParams.setMargins(getPxFromDip(6), 0, 0, 0);

		LinearLayout miniTitleLayout = (LinearLayout) getMiniTitleBar();  
		miniTitleLayout.setLayoutParams(new LinearLayout.LayoutParams(VIEW_WIDTH_MIN, MINI_TITLE_HEIGHT));
		miniTitleLayout.setBackgroundResource(R.drawable.aot_title_minimum_bg);
		
		ImageButton maxBtn = (ImageButton) miniTitleLayout.getChildAt(1);
		LinearLayout.LayoutParams maxBtnLayParam
				= (LinearLayout.LayoutParams)maxBtn.getLayoutParams();
		maxBtnLayParam.rightMargin = getPxFromDip(5);
		maxBtnLayParam.topMargin = getPxFromDip(0);
		maxBtn.setImageDrawable(null);
		maxBtn.setBackgroundResource(R.drawable.aot_icon_max);
		maxBtn.requestFocus();
				
		ImageButton miniCloseBtn = (ImageButton) miniTitleLayout.getChildAt(2);
		LinearLayout.LayoutParams closeBtnLayParam
				= (LinearLayout.LayoutParams)miniCloseBtn.getLayoutParams();
		closeBtnLayParam.rightMargin = getPxFromDip(5);
		closeBtnLayParam.topMargin = getPxFromDip(0);
		miniCloseBtn.setImageDrawable(null);
		miniCloseBtn.setBackgroundResource(R.drawable.aot_icon_del);
		
		getAlwaysOnTopBG().getBackground().setAlpha(100);
	}

	/**
	 * Static so button listeners can call it; each button is checked for null, since the views may
	 * be gone after onDestroy.
	 */
	public static void setAllBtnClickable(boolean bEnable) {
		if(mActionBtn != null){
			mActionBtn.setClickable(bEnable);
		}
		if(mCloseBtn != null){
			mCloseBtn.setClickable(bEnable);
		}
		if(mMinBtn != null){
			mMinBtn.setClickable(bEnable);
		}
		if(mBtnChangeDic != null){
			mBtnChangeDic.setClickable(bEnable);
		}
		if(mBtnEraseAll != null){
			mBtnEraseAll.setClickable(bEnable);
		}
		if(mBtnSizeNob != null){
			mBtnSizeNob.setClickable(bEnable);
		}
		Log.d(TAG,"setAllBtnClickable = " + Boolean.toString(bEnable));
	}
	
	private void setBGColor(int color) {
		getAlwaysOnTopBG().setBackgroundColor(color);
	}

	private void setBGImg() {
		getAlwaysOnTopBG().setBackgroundResource(R.drawable.aot_bg);
	}

	/**
	 * Truncates dip times density, for example 5 dip at density 1.5 gives 7 px, not 8.
	 */
	private int getPxFromDip(float dip){
		float density = getResources().getDisplayMetrics().density;
		return (int)(dip * density);
	}
	
	/**
	 * A null word is ignored. The word is always stored as both keyword and edit text, so a view
	 * built later restores it and the service connection re-runs the search. When the views exist,
	 * the window leaves mini mode, the text is set, the direction comes from the script and the
	 * search runs at once.
	 */
	private void actionSearchByOtherApp(String word) {
		if(word != null){
			if(isMiniMode()){
				setMiniMode(false);
				onChangeModeAlwaysOnView(false);
				showWindow(true);	
			}
			mSearchedKeyword = word;
			mEditStr = word;
			mEditBoxFocused = false;
			mStartByVideo = true;
			if(mEditBox != null && mMeanScrollView != null){
				mEditBox.setText(mSearchedKeyword);
				mEditBox.setSelection(mEditBox.length());
				// Focusing the meaning pane closes any list that the setText above opened through
				// onTextChanged.
				mMeanScrollView.requestFocus();	
				
				if(isKorean(mSearchedKeyword)){
					if(mDicType != WidgetData.DICTYPE_KORENG){
						mDicTypeIndex = DICTYPE_INDEX_KORENG;
						
					}   			
				}else{
					if(mDicType != WidgetData.DICTYPE_ENGKOR){
						mDicTypeIndex = DICTYPE_INDEX_ENGKOR;
					}  		
				}
				setDicType(mDicTypeIndex);
				// Called again because setDicType updates the IME options only when the type ID
				// changes.
				setImeOptions();
				searchKeyword(false);
				getWindow().show();
			}
		}
	}
	
	/**
	 * Both actions route to actionSearchByOtherApp, but only for intents that carry
	 * SEARCH_WORD_EXTRA.
	 */
	void setBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.almero.app.video.dic.VIEW");
		intentFilter.addAction("com.almero.app.aotdictionary.SEARCH");

		m_BroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null) {
					String action = intent.getAction();
				
					if(action != null){
						if(action.equals("com.almero.app.video.dic.VIEW")
								|| action.equals("com.almero.app.aotdictionary.SEARCH")){
	                		if (intent.hasExtra(SEARCH_WORD_EXTRA)){
	                		    actionSearchByOtherApp(intent.getStringExtra(SEARCH_WORD_EXTRA));
	                		}
						}
					}

				}
			}
		};
		registerReceiver(m_BroadcastReceiver, intentFilter); 
	}
}
