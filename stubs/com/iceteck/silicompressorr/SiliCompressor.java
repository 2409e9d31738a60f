// Stand-in for com.iceteck:silicompressor (SiliCompressor), which no registry here serves. Only the
// members the app calls: the app subclasses it (ParroVideoCompressor) with its own Builder and
// compressVideo, which hands the conversion to ParroMediaController, so all the base class gives
// is the constructor.
package com.iceteck.silicompressorr;

import android.content.Context;

public class SiliCompressor {

    public SiliCompressor(Context context) {
    }
}
