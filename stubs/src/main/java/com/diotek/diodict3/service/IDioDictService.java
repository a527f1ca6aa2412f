/*
 * Stand-in for the dictionary app's service interface, another vendor's AIDL interface that can't
 * be had: the members that the project calls, with an in-process Stub.
 */
package com.diotek.diodict3.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface IDioDictService extends IInterface {

	String getFontPath() throws RemoteException;

	/** isList true: suggestions by prefix; false: the exact headword. Null when nothing matches. */
	Map getWordList(int dicType, String keyword, boolean isList) throws RemoteException;

	Map getMeaning(int dicType, String keyword, int suid) throws RemoteException;

	int getMeanTextColor() throws RemoteException;

	abstract class Stub extends Binder implements IDioDictService {
		private static final String DESCRIPTOR = "com.diotek.diodict3.service.IDioDictService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A binder from another process gives null here, unlike generated AIDL code, which wraps
		 * it in a Proxy.
		 */
		public static IDioDictService asInterface(IBinder binder) {
			return binder == null ? null : (IDioDictService) binder.queryLocalInterface(DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
