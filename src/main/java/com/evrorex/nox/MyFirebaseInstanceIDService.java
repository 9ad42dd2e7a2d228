/*
 * Whenever Firebase refreshes the messaging token, this fetches the current token and stores it
 * through the shared preference helper under the fcm_token key.
 */
package com.evrorex.nox;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.newstand.utils.SharedPreferenceUtility;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

	@Override
	public void onTokenRefresh() {
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		SharedPreferenceUtility.getInstance(this).putString(
				"fcm_token", refreshedToken);
	}
}
