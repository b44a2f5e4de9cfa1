package jp.wasabeef.blurry.internal;

/** Stand-in for the blur library's options. */
public class BlurFactor {
    /** width of the result */
    public int width;
    /** height of the result */
    public int height;
    /** blur radius in pixels */
    public int radius;
}
