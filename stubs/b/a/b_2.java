package b.a;

/** Stand-in for the permission library's request under its shortened name. */
public interface b_2 {
    /** proceed: ask for the permission */
    void a();

    /** cancel */
    void b();
}
