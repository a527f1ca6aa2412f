/*
 * Stand-in for the dictionary app's service, another vendor's app that can't be had: it looks
 * words up in a tiny English-Korean and Korean-English word list that it ships.
 */
package com.diotek.diodict3.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DioDictService extends Service {

	static final int DICTYPE_ENGKOR = 2820;
	static final int DICTYPE_KORENG = 2819;
	static final String FONT_PATH = "/usr/share/fonts/truetype/nanum/NanumGothic.ttf";

	/** Headword, title, meaning; the suid of an entry is its index. */
	private static final String[][] ENG_KOR = {
		{"apple", "apple [ǽpl]", "명사 1. 사과 2. 사과나무"},
		{"apply", "apply [əplái]", "동사 1. 적용하다 2. 신청하다"},
		{"approach", "approach [əpróutʃ]", "동사 다가가다\n명사 접근법"},
		{"April", "April [éiprəl]", "명사 4월"},
		{"book", "book [buk]", "명사 책\n동사 예약하다"},
		{"cat", "cat [kæt]", "명사 고양이"},
		{"dog", "dog [dɔːg]", "명사 개"},
		{"friend", "friend [frend]", "명사 친구"},
		{"happy", "happy [hǽpi]", "형용사 행복한, 기쁜"},
		{"house", "house [haus]", "명사 집, 주택"},
		{"run", "run (v)", "동사 1. 달리다 2. 운영하다"},
		{"water", "water [wɔ́ːtər]", "명사 물\n동사 물을 주다"},
	};
	private static final String[][] KOR_ENG = {
		{"사과", "사과 (沙果)", "n. apple"},
		{"사랑", "사랑 (n)", "n. love"},
		{"사람", "사람 (n)", "n. person, people"},
		{"학교", "학교 (學校)", "n. school"},
		{"물", "물 (n)", "n. water"},
		{"책", "책 (冊)", "n. book"},
		{"고양이", "고양이 (n)", "n. cat"},
		{"개", "개 (n)", "n. dog"},
		{"친구", "친구 (親舊)", "n. friend"},
		{"집", "집 (n)", "n. house, home"},
		{"행복", "행복 (幸福)", "n. happiness"},
		{"달리다", "달리다 (v)", "v. to run"},
	};

	private final IDioDictService.Stub mBinder = new IDioDictService.Stub() {
		public String getFontPath() {
			return FONT_PATH;
		}

		public Map getWordList(int dicType, String keyword, boolean isList) {
			String[][] entries = entries(dicType);
			List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
			int position = 0;
			for (int suid = 0; entries != null && suid < entries.length; suid++) {
				String word = entries[suid][0];
				boolean exact = word.equalsIgnoreCase(keyword);
				if (exact || (isList && word.toLowerCase().startsWith(keyword.toLowerCase()))) {
					if (exact) position = rows.size();
					HashMap<String, Object> row = new HashMap<String, Object>();
					row.put("word", word);
					row.put("suid", suid);
					rows.add(row);
				}
			}
			if (rows.isEmpty()) return null;
			HashMap<String, Object> result = new HashMap<String, Object>();
			result.put("List", rows);
			result.put("position", position);
			return result;
		}

		public Map getMeaning(int dicType, String keyword, int suid) {
			String[][] entries = entries(dicType);
			if (entries == null || suid < 0 || suid >= entries.length) return null;
			HashMap<String, Spanned> meaning = new HashMap<String, Spanned>();
			meaning.put("title", new SpannableString(entries[suid][1]));
			meaning.put("meaning", new SpannableString(entries[suid][2]));
			return meaning;
		}

		public int getMeanTextColor() {
			return Color.rgb(0xF2, 0xF2, 0xF2);
		}
	};

	private static String[][] entries(int dicType) {
		return dicType == DICTYPE_ENGKOR ? ENG_KOR : dicType == DICTYPE_KORENG ? KOR_ENG : null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
