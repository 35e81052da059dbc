/*
 * Main-thread Handler that forwards each message to an owner implementing OnReceiveMessage,
 * holding that owner only weakly.
 */
package com.quarivel.toole;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class HandlerUtil {

	/** 主线程Handler：把每条消息交给持有者的handlerMessage */
	public static class HandlerMessage extends Handler {

		/**
		 * The reference is weak so pending messages do not keep the owner alive; once the owner is
		 * collected, its messages are dropped silently.
		 */
		private final WeakReference<OnReceiveMessage> owner;

		public HandlerMessage(OnReceiveMessage owner) {
			super(Looper.getMainLooper());
			this.owner = new WeakReference<OnReceiveMessage>(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			OnReceiveMessage receiver = owner.get();
			if (receiver != null) {
				receiver.handlerMessage(msg);
			}
		}
	}

	public interface OnReceiveMessage {
		void handlerMessage(Message msg);
	}
}
