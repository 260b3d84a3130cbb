/*
 * Stand-in for the binder interface of Google Play's market billing service (in-app billing API
 * version 1), served by the Play Store app. That app is not on this machine, so whatever binder the
 * host hands over (Robolectric hands none) reaches the stand-in market, MarketBillingService, in
 * this process.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMarketBillingService extends IInterface {
	Bundle sendBillingRequest(Bundle bundle) throws RemoteException;

	abstract class Stub extends Binder implements IMarketBillingService {
		public static IMarketBillingService asInterface(IBinder obj) {
			return new MarketBillingService();
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
