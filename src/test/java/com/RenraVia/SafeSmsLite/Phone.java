package com.RenraVia.SafeSmsLite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.vending.billing.PlayBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's part of a run: it starts the services that the app binds (its own SafeService and
 * the Play Store's billing service, played by the stand-in) and hands their binders over.
 */
public final class Phone {
	public static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";

	private Phone() {
	}

	/** Returns the app's SafeService as the phone created it for MainActivity's bind. */
	public static SafeService start() {
		Application app = RuntimeEnvironment.getApplication();
		SafeService service = Robolectric.setupService(SafeService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SafeService.class),
				new ComponentName(app, SafeService.class), service.onBind(null));

		ComponentName billing = new ComponentName("com.android.vending", PlayBillingService.class.getName());
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(billing);
		shadowOf(app.getPackageManager()).addIntentFilterForService(billing, new IntentFilter(BILLING_BIND));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(BILLING_BIND).setComponent(billing), billing,
				Robolectric.setupService(PlayBillingService.class).onBind(null));
		return service;
	}
}
