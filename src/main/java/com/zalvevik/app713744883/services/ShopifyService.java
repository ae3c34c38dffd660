/*
 * A bound service whose binder is a Messenger. Every incoming Message is passed to
 * AppInfoHelper.handleMessage with this service as the context. Handler's default handling is used
 * only when that call returns false. onStartCommand returns START_STICKY, so the system may
 * recreate the service after killing it.
 */
package com.zalvevik.app713744883.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.zalvevik.app713744883.checkout.AppInfoHelper;

public class ShopifyService extends Service {

	Messenger messenger;
	AppInfoHelper hub;

	@Override
	public void onCreate() {
		super.onCreate();
		// The Messenger is created once in onCreate, so every onBind hands out the same binder.
		messenger = new Messenger(new IncomingHandler());
		hub = AppInfoHelper.getInstance();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onStart(Intent intent, int startId) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	/**
	 * The no-argument Handler constructor binds the handler to the looper of the creating thread,
	 * here the main thread in onCreate, so messages are handled there.
	 */
	private class IncomingHandler extends Handler {

		@Override
		public void handleMessage(final Message msg) {

			if (!hub.handleMessage(ShopifyService.this, msg)) {
				super.handleMessage(msg);
			}
		}
	}
}
