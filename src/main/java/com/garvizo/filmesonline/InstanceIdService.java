/*
 * Messaging service that hands each new registration token straight to the base class.
 */
package com.garvizo.filmesonline;

import com.google.firebase.messaging.FirebaseMessagingService;

public class InstanceIdService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }
}
