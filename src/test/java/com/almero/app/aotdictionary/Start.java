/*
 * Nothing is asserted, so the run passes whatever the window shows. NATIVE graphics mode makes
 * Canvas drawing produce real pixels for the picture.
 */
package com.almero.app.aotdictionary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: mvn -q test -Dtest=Start -Dword=WORD. Another app asks for the word, the window opens
 * with it; prints what the window shows and draws it to target/window.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Host.register();
		Host.askFor(System.getProperty("word", "apple"));
		AOTDictionary window = Host.runRequestedStart().get();
		View root = window.getAlwaysOnTopBG();
		System.out.println("title bar: " + ((TextView) window.getTitleView()).getText());
		for (int id : new int[] {R.id.aotDicEditText, R.id.aotDicKeywordTtextview, R.id.aotDicFullmeanView}) {
			System.out.println(root.getResources().getResourceEntryName(id) + ": "
					+ ((TextView) root.findViewById(id)).getText());
		}
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

		// The bitmap takes the root's laid-out size; a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, and the target folder must
		// already exist or opening the stream fails.
		File png = new File("target/window.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + png.getAbsolutePath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
	}
}
