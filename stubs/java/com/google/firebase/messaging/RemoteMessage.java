// Stand-in for Firebase Cloud Messaging's message: its data are the bundle's strings.
package com.google.firebase.messaging;

import android.os.Bundle;

import androidx.collection.ArrayMap;

import java.util.Map;

public class RemoteMessage {
	private final Bundle bundle;

	public RemoteMessage(Bundle bundle) {
		this.bundle = bundle;
	}

	public Map<String, String> getData() {
		ArrayMap<String, String> data = new ArrayMap<>();
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			// Unlike Firebase's getData, reserved keys such as from and google.* stay in.
			if (value instanceof String) {
				data.put(key, (String) value);
			}
		}
		return data;
	}
}
