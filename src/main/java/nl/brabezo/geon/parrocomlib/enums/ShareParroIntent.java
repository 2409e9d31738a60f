/*
 * Prebuilds one share Intent per channel (SMS, mail, Twitter and WhatsApp) when the enum class
 * loads. Each constructor call takes an action, an optional target package, an optional data Uri,
 * an optional MIME type and any number of ShareExtras. It applies them all to the single Intent
 * that getIntent returns. The subject and body texts come from Constants at that load and stay
 * fixed afterwards.
 */
package nl.brabezo.geon.parrocomlib.enums;

import android.content.Intent;
import android.net.Uri;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;

public enum ShareParroIntent {
    SMS(Intent.ACTION_SENDTO, null, Uri.parse("smsto:"), null,
            new ShareExtras("sms_body", Constants.getString(R.string.share_parro_sms_body))
    ),
    /**
     * Uri.fromParts with an empty scheme-specific part yields a bare mailto: Uri, so no recipient
     * is filled in.
     */
    MAIL(Intent.ACTION_SENDTO, null, Uri.fromParts("mailto", "", null), null,
            new ShareExtras(Intent.EXTRA_SUBJECT,
                    Constants.getString(R.string.share_parro_email_subject)),
            new ShareExtras(Intent.EXTRA_TEXT,
                    Constants.getString(R.string.share_parro_email_body))
    ),
    /**
     * With ACTION_SEND and a package set, the intent targets that one app; there is no data Uri,
     * so the text/plain type describes the content.
     */
    TWITTER(Intent.ACTION_SEND, "com.twitter.android", null, "text/plain",
            new ShareExtras(Intent.EXTRA_TEXT,
                    Constants.getString(R.string.share_parro_twitter_body))),
    WHATSAPP(Intent.ACTION_SEND, "com.whatsapp", null, "text/plain",
            new ShareExtras(Intent.EXTRA_TEXT,
                    Constants.getString(R.string.share_parro_whatsapp_body)));
    private Uri uri;
    private String type;
    private ShareExtras[] extras;
    /**
     * One Intent instance per constant, returned by reference from getIntent, so any change a
     * caller makes to it is seen by every later caller.
     */
    private Intent intent;

    private ShareParroIntent(String action, String packagename, Uri uri, String type, ShareExtras... shareExtras) {
        this.uri = uri;
        this.type = type;
        this.extras = shareExtras;
        // The Uri is passed to the Intent constructor; for TWITTER and WHATSAPP it is null, so
        // only the action is set.
        this.intent = new Intent(action, uri);
        // Intent.setType clears any data Uri already set, so a constant must not pass both a Uri
        // and a type; SMS and MAIL pass only a Uri.
        if (type != null) {
            intent.setType(type);
        }
        if (packagename != null) {
            intent.setPackage(packagename);
        }
        // Each pair becomes a String extra. MAIL adds two, subject then text, and the others add
        // one each.
        for (ShareExtras shareExtra : shareExtras) {
            intent.putExtra(shareExtra.getExtra(), shareExtra.getExtraContent());
        }
    }

    public Uri getUri() {
        return uri;
    }

    public String getType() {
        return type;
    }

    public ShareExtras[] getExtras() {
        return extras;
    }

    public Intent getIntent() {
        return intent;
    }
}
