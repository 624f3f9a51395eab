package com.lantemex.core;

import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

final class DispatcherHandler extends Handler {
	private final Dispatcher dispatcher;

	public DispatcherHandler(Looper looper, Dispatcher dispatcher) {
		super(looper);
		this.dispatcher = dispatcher;
	}

	@Override
	public final void handleMessage(final Message msg) {
		switch (msg.what) {
		case 1: {
			Action action = (Action) msg.obj;
			RequestHandler hunter = (RequestHandler) dispatcher.hunterMap.get(action.key);
			if (hunter != null) {
				hunter.attach(action);
				break;
			}
			if (!dispatcher.service.isShutdown()) {
				RequestHandler newHunter = RequestHandler.forRequest(dispatcher.context, action.utils,
						dispatcher, dispatcher.cache, dispatcher.callbackHandler, action, dispatcher.stats);
				newHunter.future = dispatcher.service.submit(newHunter);
				dispatcher.hunterMap.put(action.key, newHunter);
			}
			break;
		}
		case 2: {
			Action action = (Action) msg.obj;
			String key = action.key;
			RequestHandler hunter = (RequestHandler) dispatcher.hunterMap.get(key);
			if (hunter != null) {
				hunter.detach(action);
				if (hunter.cancel()) {
					dispatcher.hunterMap.remove(key);
				}
			}
			break;
		}
		case 4: {
			RequestHandler hunter = (RequestHandler) msg.obj;
			dispatcher.dispatchComplete(hunter);
			break;
		}
		case 5: {
			RequestHandler hunter = (RequestHandler) msg.obj;
			dispatcher.dispatchRetry(hunter);
			break;
		}
		case 6: {
			RequestHandler hunter = (RequestHandler) msg.obj;
			dispatcher.dispatchFailed(hunter);
			break;
		}
		case 7: {
			// Hand the collected batch over to the main thread
			ArrayList copy = new ArrayList(dispatcher.batch);
			dispatcher.batch.clear();
			dispatcher.mainHandler.sendMessage(dispatcher.mainHandler.obtainMessage(8, copy));
			break;
		}
		case 9: {
			NetworkInfo info = (NetworkInfo) msg.obj;
			dispatcher.networkInfo = info;
			if (dispatcher.service instanceof NetworkAwareExecutorService) {
				((NetworkAwareExecutorService) dispatcher.service).adjustThreadCount(info);
			}
			break;
		}
		case 10: {
			dispatcher.airplaneMode = msg.arg1 == 1;
			break;
		}
		default:
			Utils.mainThreadHandler.post(new Runnable() {
				public void run() {
					throw new AssertionError("Unknown handler message received: "
							+ msg.what);
				}
			});
		}
	}
}
