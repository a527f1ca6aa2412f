/*
 * Stand-in for the device's always-on-top system service ("alwaysontop"), which no SDK or
 * registry serves: it tells whether a window is running and starts one.
 */
package android.view.alwaysontop;

import android.alwaysontopservice.AlwaysOnTopService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AlwaysOnTopManager {

	private final Context mContext;

	public AlwaysOnTopManager(Context context) {
		mContext = context;
	}

	/** @param component the short flattened name, e.g. "pkg/.Cls" */
	public boolean isAlwaysOnTopRunning(String component) {
		return AlwaysOnTopService.isRunning(component);
	}

	/** Asks the system to start the component's window with the bundle as the intent's extras. */
	public void startAlwaysOnTopEx(String component, Bundle extras) {
		Intent intent = new Intent();
		intent.setComponent(ComponentName.unflattenFromString(component));
		intent.putExtras(extras);
		mContext.startService(intent);
	}
}
