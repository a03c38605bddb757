/*
 * Callback contract for setting changes, failures, stored events and ready JSON payload batches.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public interface ResultCallback extends Listener {
	void onSettingChanged(String scope, String newName);

	void onFailure(String retry);

	void onEventsReady(List<Event> storedEvents);

	void onPayloadReady(List<JSONObject> batch);
}
