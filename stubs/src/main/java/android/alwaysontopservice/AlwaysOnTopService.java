/*
 * Stand-in for the device's always-on-top framework service, which no SDK or registry serves. It
 * owns one floating window (title bar, mini title bar, content area for the app's view) and has
 * only the members that the project calls.
 */
package android.alwaysontopservice;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

public abstract class AlwaysOnTopService extends Service {

	private static final Set<String> sRunning = new HashSet<String>();

	private WindowRoot mRoot;
	private LinearLayout mTitleBar, mMiniTitleBar, mContent;
	private TextView mTitleView, mMiniTitleView;
	private ImageButton mActionBtn, mCloseBtn;
	private final AlwaysOnTopWindow mWindow = new AlwaysOnTopWindow();
	private boolean mMiniMode, mViewCreated, mUseIME, mPositionFixing;

	/** Whether a window of the component (short flattened form) is alive. */
	public static boolean isRunning(String component) {
		return sRunning.contains(component);
	}

	public abstract View onCreateAlwaysOnView();

	public void onCreate() {
		super.onCreate();
		mRoot = new WindowRoot();
		View.OnClickListener close = new View.OnClickListener() {
			public void onClick(View v) {
				requestHideSelf();
			}
		};

		mTitleBar = bar();
		mTitleView = new TextView(this);
		mTitleBar.addView(mTitleView);
		mActionBtn = button(mTitleBar, null);
		mTitleBar.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1));
		button(mTitleBar, new View.OnClickListener() {
			public void onClick(View v) {
				setMiniMode(true);
				onChangeModeAlwaysOnView(true);
			}
		});
		mCloseBtn = button(mTitleBar, close);

		mMiniTitleBar = bar();
		mMiniTitleView = new TextView(this);
		mMiniTitleBar.addView(mMiniTitleView, new LinearLayout.LayoutParams(0, -2, 1));
		button(mMiniTitleBar, new View.OnClickListener() {
			public void onClick(View v) {
				setMiniMode(false);
				onChangeModeAlwaysOnView(false);
				updateAlwaysOnView();
			}
		});
		button(mMiniTitleBar, close);

		mContent = new LinearLayout(this);
		mRoot.addView(mContent, new LinearLayout.LayoutParams(-2, -2));
		setMiniMode(false);

		sRunning.add(new ComponentName(this, getClass()).flattenToShortString());
		OnRestoreState();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!mViewCreated) {
			mViewCreated = true;
			setAlwaysOnView(onCreateAlwaysOnView());
			showWindow(false);
		}
		return START_NOT_STICKY;
	}

	public IBinder onBind(Intent intent) {
		return new Binder();
	}

	public void onDestroy() {
		hideWindow();
		sRunning.remove(new ComponentName(this, getClass()).flattenToShortString());
		super.onDestroy();
	}

	/** Called by the system before it takes the window away; the base keeps nothing. */
	public void OnSaveState() {
	}

	public void OnRestoreState() {
	}

	public void onChangeModeAlwaysOnView(boolean mode) {
	}

	/** The window's touches come here first; the base hands them to the window's views. */
	public boolean dispatchTouchEvent(MotionEvent event) {
		return mRoot.dispatchToViews(event);
	}

	public View getLayoutInflater(int layoutResId) {
		return LayoutInflater.from(this).inflate(layoutResId, mContent, false);
	}

	public void setAlwaysOnView(View view) {
		if (view.getParent() == mContent) {
			view.requestLayout();
			return;
		}
		mContent.removeAllViews();
		mContent.addView(view);
	}

	public void updateAlwaysOnView() {
		setAlwaysOnView(onCreateAlwaysOnView());
	}

	public void showWindow(boolean showInput) {
		mWindow.show();
	}

	public void hideWindow() {
		mWindow.hide();
	}

	public void requestHideSelf() {
		hideWindow();
		stopSelf();
	}

	public AlwaysOnTopWindow getWindow() {
		return mWindow;
	}

	public void setUseIME(boolean useIME) {
		mUseIME = useIME;
	}

	public void setPositionFixing(boolean fixing) {
		mPositionFixing = fixing;
	}

	public boolean isMiniMode() {
		return mMiniMode;
	}

	public void setMiniMode(boolean mini) {
		mMiniMode = mini;
		mTitleBar.setVisibility(mini ? View.GONE : View.VISIBLE);
		mContent.setVisibility(mini ? View.GONE : View.VISIBLE);
		mMiniTitleBar.setVisibility(mini ? View.VISIBLE : View.GONE);
	}

	public void setTitleText(int resId) {
		mTitleView.setText(resId);
	}

	public void setActionBtnOnClickListener(View.OnClickListener listener) {
		mActionBtn.setOnClickListener(listener);
	}

	public void setActionBtnVisibility(int visibility) {
		mActionBtn.setVisibility(visibility);
	}

	public View getTitleView() {
		return mTitleView;
	}

	public View getTitleBar() {
		return mTitleBar;
	}

	public View getActionBtn() {
		return mActionBtn;
	}

	public View getCloseBtn() {
		return mCloseBtn;
	}

	public View getMiniTitleView() {
		return mMiniTitleView;
	}

	public View getMiniTitleBar() {
		return mMiniTitleBar;
	}

	/** The view that draws the window background: the window's root. */
	public View getAlwaysOnTopBG() {
		return mRoot;
	}

	private LinearLayout bar() {
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		mRoot.addView(bar, new LinearLayout.LayoutParams(-1, -2));
		return bar;
	}

	private ImageButton button(LinearLayout bar, View.OnClickListener listener) {
		ImageButton button = new ImageButton(this);
		button.setOnClickListener(listener);
		bar.addView(button);
		return button;
	}

	/** The floating window: the root view added to and removed from the window manager. */
	public class AlwaysOnTopWindow {
		public void show() {
			if (mRoot.getParent() == null) {
				WindowManager.LayoutParams params = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
						mUseIME ? 0 : WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
				params.gravity = Gravity.TOP | Gravity.LEFT;
				((WindowManager) getSystemService(WINDOW_SERVICE)).addView(mRoot, params);
			}
		}

		void hide() {
			if (mRoot.getParent() != null) {
				((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(mRoot);
			}
		}
	}

	private class WindowRoot extends LinearLayout {
		WindowRoot() {
			super(AlwaysOnTopService.this);
			setOrientation(VERTICAL);
			setBackgroundColor(Color.DKGRAY);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			return AlwaysOnTopService.this.dispatchTouchEvent(event);
		}

		boolean dispatchToViews(MotionEvent event) {
			return super.dispatchTouchEvent(event);
		}
	}
}
