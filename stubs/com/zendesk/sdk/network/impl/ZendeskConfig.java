// Stand-in for the Zendesk SDK's com.zendesk.sdk.network.impl.ZendeskConfig, which no registry here
// serves. Only the members the app calls. The stand-in support screens talk to no help centre
// server, so the settings and the identity have nothing to act on.
package com.zendesk.sdk.network.impl;

import android.content.Context;

import com.zendesk.sdk.model.access.Identity;

public enum ZendeskConfig {
    INSTANCE;

    public void init(Context context, String zendeskUrl, String applicationId, String oauthClientId) {
    }

    public void setIdentity(Identity identity) {
    }
}
