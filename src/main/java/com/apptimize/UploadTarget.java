/*
 * Contract for an uploader: endpoint, start/stop lifecycle, flushing, queued requests and batch
 * upload on a given connection.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

interface UploadTarget {
	void setEndpoint(String base);

	void start();

	boolean isRunning();

	void stop();

	void flush();

	void enqueue(AbstractBuilder<?, ?> builder, Endpoint endpoint);

	void uploadBatch(List<JSONObject> batch, HttpURLConnection conn);
}
