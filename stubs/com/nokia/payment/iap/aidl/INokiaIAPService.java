// Stand-in for Nokia Store's INokiaIAPService: compiles only; no Nokia service exists, so asInterface finds none.
package com.nokia.payment.iap.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface INokiaIAPService extends IInterface {

	Bundle getBuyIntent(int apiVersion, String packageName, String productId, String type,
			String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, Bundle products,
			String continuationToken) throws RemoteException;

	abstract class Stub extends Binder implements INokiaIAPService {
		static final String DESCRIPTOR = "com.nokia.payment.iap.aidl.INokiaIAPService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The local Nokia service behind obj, or null (always null for the Play stand-in's binder). */
		public static INokiaIAPService asInterface(IBinder obj) {
			if (obj == null) return null;
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			return local instanceof INokiaIAPService ? (INokiaIAPService) local : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
