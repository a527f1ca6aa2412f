/*
 * Handles a broadcast asking for the floating dictionary with a search word. It reads the optional
 * word and cuts it to AOTDictionary.SEARCH_WORD_MAX characters. It then asks the always-on-top
 * system service whether the dictionary window is running. If it is not, the window is started
 * with the word in a Bundle; if it is, the word is rebroadcast on the SEARCH action instead.
 */
package com.almero.app.aotdictionary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.alwaysontop.AlwaysOnTopManager;

import com.almero.app.aotdictionary.AOTDictionary;

public class StartMiniDicReceiver extends BroadcastReceiver{
	
	private static final String TAG = "AOT_Dictionary";
	private static final String MINIDICTIONARY_ID =
			"com.almero.app.aotdictionary/.AOTDictionary";
	
    private BroadcastReceiver m_BroadcastReceiver;
    /**
     * The word is held as a field, so a broadcast without the extra passes on whatever value the
     * field already holds, which is null on a fresh receiver.
     */
    private String mSearchWord;
	
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Start mini Dictionary by receiver");
        if (intent.hasExtra("words_to_search")) {
            mSearchWord = intent.getStringExtra("words_to_search");
            if (mSearchWord != null && mSearchWord.length() > AOTDictionary.SEARCH_WORD_MAX) {
            	mSearchWord = mSearchWord.substring(0, AOTDictionary.SEARCH_WORD_MAX);
            }
        }
        AlwaysOnTopManager aotm = (AlwaysOnTopManager) context.getSystemService("alwaysontop");
        // The check picks the path: the Bundle only reaches a newly started window, and the
        // broadcast reaches one that is already running.
        if (aotm.isAlwaysOnTopRunning(MINIDICTIONARY_ID) == false) {
            Bundle data = new Bundle();
            data.putString("words_to_search", mSearchWord);
            aotm.startAlwaysOnTopEx(MINIDICTIONARY_ID, data);
        } else {
            sendBroadcast(context, mSearchWord);
        }
    }

    void sendBroadcast(Context context, String keyword) {
        Intent intent = new Intent();
        intent.setAction("com.almero.app.aotdictionary.SEARCH");
        // Uses the same extra key as the launch Bundle, so the word arrives under one name on both
        // paths.
        intent.putExtra("words_to_search", keyword);
        context.sendBroadcast(intent);
    }
}
