package com.norsato.android.squareartlibrary;

import com.norsato.android.tiltshift.TiltModel;

/** The effect settings last chosen, so the effect screen opens where it was left. */
public class SquareArtData {
    // light filter position in LightFilterHelper, -1 for none
    public int filter = -1;
    // tilt-shift focus, null until one is confirmed
    public TiltModel tilt;

    public SquareArtData() {
    }

    public SquareArtData(SquareArtData data) {
        filter = data.filter;
        tilt = data.tilt == null ? null : new TiltModel(data.tilt);
    }
}
