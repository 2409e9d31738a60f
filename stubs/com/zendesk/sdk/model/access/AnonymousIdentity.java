// Stand-in for the Zendesk SDK's com.zendesk.sdk.model.access.AnonymousIdentity, which no registry
// here serves: a help centre user without name or e-mail.
package com.zendesk.sdk.model.access;

public class AnonymousIdentity implements Identity {

    private AnonymousIdentity() {
    }

    public static class Builder {

        public Identity build() {
            return new AnonymousIdentity();
        }
    }
}
