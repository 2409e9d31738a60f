/*
 * Carries one AppVersion value, stored by the constructor and read back through getAppVersion.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.enums.AppVersion;

public class VersionNotSupportedEvent {
    private AppVersion appVersion;

    public VersionNotSupportedEvent(AppVersion appVersion) {
        this.appVersion = appVersion;
    }

    public AppVersion getAppVersion() {
        return appVersion;
    }
}
