package a.a.a.a;

/** Stand-in for the blur library's options under its shortened name. */
public class b_2 {
    /** width of the result */
    public int a;
    /** height of the result */
    public int b;
    /** blur radius in pixels */
    public int c;
}
