package com.lantemex.core;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Handler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

final class Dispatcher {
	private static final int BATCH_DELAY = 200;
	final Context context;
	final ExecutorService service;
	final Cache cache;
	final Downloader stats;
	final DispatcherThread dispatcherThread;
	final Handler dispatcherHandler;
	final Handler mainHandler;
	final Stats callbackHandler;
	final List batch;
	final Map hunterMap;
	boolean airplaneMode;
	NetworkInfo networkInfo;
	final NetworkBroadcastReceiver networkReceiver;

	Dispatcher(Context context, ExecutorService service, Handler mainHandler,
			Downloader imageLoadStats, Cache cache, Stats callbackHandler) {
		this.dispatcherThread = new DispatcherThread();
		this.dispatcherThread.start();
		this.context = context;
		this.service = service;
		this.hunterMap = new LinkedHashMap();
		this.dispatcherHandler = new DispatcherHandler(
				this.dispatcherThread.getLooper(), this);
		this.stats = imageLoadStats;
		this.mainHandler = mainHandler;
		this.cache = cache;
		this.callbackHandler = callbackHandler;
		this.batch = new ArrayList(4);
		this.airplaneMode = IoUtils.isAirplaneModeOn(this.context);
		this.networkReceiver = new NetworkBroadcastReceiver(this, this.context);
		this.networkReceiver.register();
	}

	void dispatchSubmit(RequestHandler imageLoadHunter) {
		this.dispatcherHandler.sendMessage(this.dispatcherHandler
				.obtainMessage(6, imageLoadHunter));
	}

	void dispatchRetry(RequestHandler imageLoadHunter) {
		if (imageLoadHunter.isCancelled()) {
			return;
		}
		if (this.service.isShutdown()) {
			dispatchFailed(imageLoadHunter);
			return;
		}
		boolean assumeOffline = this.airplaneMode;
		NetworkInfo info = this.networkInfo;
		if (imageLoadHunter.canRetry(info)) {
			imageLoadHunter.future = this.service.submit(imageLoadHunter);
			return;
		}
		dispatchFailed(imageLoadHunter);
	}

	void dispatchComplete(RequestHandler imageLoadHunter) {
		if (!imageLoadHunter.skipsCache()) {
			this.cache.set(imageLoadHunter.getKey(),
					imageLoadHunter.getResult());
		}
		this.hunterMap.remove(imageLoadHunter.getKey());
		enqueueAndDelay(imageLoadHunter);
	}

	private void enqueueAndDelay(RequestHandler imageLoadHunter) {
		if ((imageLoadHunter.isCancelled())) {
			return;
		}
		this.batch.add(imageLoadHunter);
		if (!this.dispatcherHandler.hasMessages(7)) {
			this.dispatcherHandler.sendEmptyMessageDelayed(7, BATCH_DELAY);
		}
	}

	void dispatchFailed(RequestHandler imageLoadHunter) {
		this.hunterMap.remove(imageLoadHunter.getKey());
		enqueueAndDelay(imageLoadHunter);
	}
}
