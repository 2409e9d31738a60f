// Stand-in for the Zendesk SDK's com.zendesk.sdk.model.access.Identity, which no registry here
// serves: who uses the help centre.
package com.zendesk.sdk.model.access;

public interface Identity {
}
