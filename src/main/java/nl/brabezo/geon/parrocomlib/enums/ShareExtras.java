/*
 * Holds one intent extra as a key and its String value; ShareParroIntent hands each pair to
 * Intent.putExtra when it builds its intents.
 */
package nl.brabezo.geon.parrocomlib.enums;

public class ShareExtras {
    private String extra;
    private String extraContent;

    public ShareExtras(String extra, String extraContent) {
        this.extra = extra;
        this.extraContent = extraContent;
    }

    public String getExtra() {
        return extra;
    }

    public String getExtraContent() {
        return extraContent;
    }
}
