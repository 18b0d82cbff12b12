/*
 * Turns push broadcasts into typed callbacks on an app-defined subclass, choosing a handler by
 * action in onReceive. Registration results update the agent from PushAgentFactory before the
 * matching callback runs. Tag results are split by result code into success and failure arrays,
 * and messages pass their text straight through. Any action other than the three checked is logged
 * and dropped.
 */
package com.obtatec.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obtatec.cloud.gpe.constants.Intents;
import com.obtatec.cloud.gpe.utils.LogUtils;

public abstract class AbstractPushReceiver extends BroadcastReceiver {
	private static final String TAG = "PushReceiver";

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogUtils.d(TAG, "ACTION: " + action);
		// Each action string is compared with the constant on the left, so a null action falls
		// through every branch without an exception.
		if ("com.obtatec.cloud.intent.REGISTRATION".equals(action)) {
			onReceiveRegistration(context, intent);
		} else if ("com.obtatec.cloud.intent.TAGS".equals(action)) {
			onReceiveTags(intent);
		} else if ("com.obtatec.cloud.intent.RECEIVE".equals(action)) {
			onReceiveMessage(intent);
		}

	}

	private void onReceiveMessage(Intent intent) {
		String message = intent.getStringExtra("message");
		onReceiveMessage(message);
	}

	private void onReceiveTags(Intent intent) {
		// Absent extras give 0 here and null arrays below, and those values are passed to the
		// callbacks unchanged.
		int code = intent.getIntExtra("resultcode", 0);
		LogUtils.d(TAG, "code: " + code);
		switch (code) {
		case Intents.SET_TAGS_COMPLETE:
			String[] setSuccessTags = intent
					.getStringArrayExtra("success_tags");
			String[] setFailedTags = intent
					.getStringArrayExtra("failed_tags");
			onSetTagsComplete(setSuccessTags, setFailedTags);
			break;
		case Intents.DEL_TAGS_COMPLETE:
			String[] delSuccessTags = intent
					.getStringArrayExtra("success_tags");
			String[] delFailedTags = intent
					.getStringArrayExtra("failed_tags");
			onDelTagsComplete(delSuccessTags, delFailedTags);
			break;
		// Failure-only codes read just failed_tags, so their callbacks never receive a success
		// array.
		case Intents.NO_RID:
			String[] noRidTags = intent
					.getStringArrayExtra("failed_tags");
			noRidToSetTag(noRidTags);
			break;
		case Intents.ILLEGAL_ARGUMENT:
			String[] illegalTags = intent
					.getStringArrayExtra("failed_tags");
			tagIllegalArgument(illegalTags);
			break;
		case Intents.EXCESS_TAGS_MAX_COUNT:
			String[] excessTags = intent
					.getStringArrayExtra("failed_tags");
			excessTagsMaxCount(excessTags);
			break;
		// GioneeRomAgent also sends this code itself, with success_tags, when it answers
		// getAllTags from local storage.
		case Intents.GET_ALL_TAGS_COMPLETE:
			String[] allTags = intent
					.getStringArrayExtra("success_tags");
			onGetAllTags(allTags);
			break;
		default:
			LogUtils.d(TAG, "Unknow code.");
		}

	}

	/**
	 * Extras are checked in a fixed order: a registration id wins over a cancellation id, which
	 * wins over an error. An intent with none of them produces no callback.
	 */
	private void onReceiveRegistration(Context context, Intent intent) {
		String rid = intent.getStringExtra("registration_id");
		if (rid != null) {
			AbstractPushAgent agent = (AbstractPushAgent) PushAgentFactory
					.getInstance(context);
			// The id is stored before the subclass is told, so with GioneeRomAgent getRid already
			// returns it inside onRegistrationIdSuccese.
			agent.setRid(rid);
			onRegistrationIdSuccese(rid);
		} else {
			String unregistrationId = intent.getStringExtra("cancel_RID");
			if (unregistrationId != null) {
				AbstractPushAgent agent = (AbstractPushAgent) PushAgentFactory
						.getInstance(context);
				// delRid runs before onUnregistrationIdSuccese, following the same order as the
				// registration path.
				agent.delRid();
				onUnregistrationIdSuccese(unregistrationId);
			} else {
				String error = intent.getStringExtra("error");
				if (error != null)
					onFailed(error);
			}
		}
	}

	public abstract void onRegistrationIdSuccese(String rid);

	public abstract void onUnregistrationIdSuccese(String rid);

	public abstract void onFailed(String error);

	public abstract void onSetTagsComplete(String[] successTags, String[] failedTags);

	public abstract void onDelTagsComplete(String[] successTags, String[] failedTags);

	public abstract void noRidToSetTag(String[] failedTags);

	public abstract void tagIllegalArgument(String[] failedTags);

	public abstract void excessTagsMaxCount(String[] failedTags);

	public abstract void onReceiveMessage(String message);

	public abstract void onGetAllTags(String[] tags);
}
