/*
 * Gives the tests the Android side of a window start. register installs the "alwaysontop" manager
 * and the dictionary binding. askFor sends a request to StartMiniDicReceiver. runRequestedStart
 * builds AOTDictionary from the intent that request started. They must be called in that order,
 * since without a prior request getNextStartedService returns null and there is no intent to build
 * from.
 */
package com.almero.app.aotdictionary;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.alwaysontop.AlwaysOnTopManager;

import com.almero.app.aotdictionary.receiver.StartMiniDicReceiver;
import com.diotek.diodict3.service.DioDictService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Android's part under Robolectric: the stand-ins registered, a word sent, the start run. */
class Host {

	/** Registers the always-on-top manager and the dictionary app's service binder. */
	static Application register() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setSystemService("alwaysontop", new AlwaysOnTopManager(app));
		Intent dict = new Intent().setClassName(WidgetData.PACKAGE, WidgetData.SERVICE_CLASS);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(dict, dict.getComponent(),
				Robolectric.buildService(DioDictService.class).create().get().onBind(dict));
		return app;
	}

	/** Another app asks StartMiniDicReceiver for a word. */
	static void askFor(String word) {
		Application app = RuntimeEnvironment.getApplication();
		// Clearing first means the next started service read afterwards is the one this request
		// caused.
		shadowOf(app).clearStartedServices();
		Intent intent = new Intent().setClass(app, StartMiniDicReceiver.class);
		app.sendBroadcast(word == null ? intent : intent.putExtra(AOTDictionary.SEARCH_WORD_EXTRA, word));
		shadowOf(getMainLooper()).idle();
	}

	/** Runs the start that the manager asked for, and lets the dictionary connect. */
	static ServiceController<AOTDictionary> runRequestedStart() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		ServiceController<AOTDictionary> window =
				Robolectric.buildService(AOTDictionary.class, intent).create().bind().startCommand(0, 1);
		shadowOf(getMainLooper()).idle();
		return window;
	}
}
