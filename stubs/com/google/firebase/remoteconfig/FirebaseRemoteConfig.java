// Stand-in for com.google.firebase:firebase-config (FirebaseRemoteConfig), which no registry here
// serves. Only the members the app calls. It answers with the in-app defaults (an XML defaults
// map: <defaultsMap><entry><key/><value/></entry>...</defaultsMap>) and never fetches: fetch
// tasks complete without changing a value.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {

    private static final long DEFAULT_VALUE_FOR_LONG = 0L;
    private static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;

    private static final Pattern BOOLEAN_TRUE_PATTERN = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;

    private final Context context;
    private final Map<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    /**
     * Like the real one, which takes the context of the default FirebaseApp, this takes no
     * context: it uses the application of this process.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            // No initialized FirebaseApp is needed here, unlike the library's getInstance, which
            // throws without one.
            instance = new FirebaseRemoteConfig(ActivityThread.currentApplication());
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // The settings are ignored; the library applies them, such as the fetch timeout and
        // minimum fetch interval.
        return Tasks.forResult(null);
    }

    /**
     * Reads the defaults map from the given XML resource. The values are in place when this
     * returns.
     */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> parsed = new HashMap<>();
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        try {
            String key = null;
            String value = null;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if ("key".equals(parser.getName())) {
                        key = parser.nextText();
                    } else if ("value".equals(parser.getName())) {
                        value = parser.nextText();
                    }
                } else if (eventType == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    if (key != null && value != null) {
                        parsed.put(key, value);
                    }
                    key = null;
                    value = null;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // A parse failure fails the task and leaves the old defaults; the library logs it and
            // goes on with the entries read so far.
            return Tasks.forException(e);
        } finally {
            parser.close();
        }
        synchronized (defaults) {
            defaults.clear();
            defaults.putAll(parsed);
        }
        return Tasks.forResult(null);
    }

    /**
     * Nothing is fetched, so nothing is activated: the task answers false.
     */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public long getLong(String key) {
        String value = getValue(key);
        if (value == null) {
            return DEFAULT_VALUE_FOR_LONG;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return DEFAULT_VALUE_FOR_LONG;
        }
    }

    public boolean getBoolean(String key) {
        String value = getValue(key);
        if (value == null) {
            return DEFAULT_VALUE_FOR_BOOLEAN;
        }
        return BOOLEAN_TRUE_PATTERN.matcher(value.trim()).matches();
    }

    private String getValue(String key) {
        synchronized (defaults) {
            return defaults.get(key);
        }
    }
}
