package android.support.v4.app;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

/**
 * Stand-in for the support library's FragmentActivity under its shortened name, over the
 * framework's Activity and FragmentManager.
 */
public class g extends Activity {

    /** The fragment manager. */
    public Manager f() {
        return new Manager(getFragmentManager());
    }

    public static class Manager {
        final FragmentManager manager;

        Manager(FragmentManager manager) {
            this.manager = manager;
        }

        /** Begins a transaction. */
        public Transaction a() {
            return new Transaction(manager.beginTransaction());
        }

        /** The fragment with this tag, or null. */
        public f a(String tag) {
            return (f) manager.findFragmentByTag(tag);
        }
    }

    public static class Transaction {
        final FragmentTransaction transaction;

        Transaction(FragmentTransaction transaction) {
            this.transaction = transaction;
        }

        /** add */
        public Transaction a(int containerId, f fragment, String tag) {
            transaction.add(containerId, fragment, tag);
            return this;
        }

        /** remove */
        public Transaction a(f fragment) {
            transaction.remove(fragment);
            return this;
        }

        /** hide */
        public Transaction b(f fragment) {
            transaction.hide(fragment);
            return this;
        }

        /** show */
        public Transaction c(f fragment) {
            transaction.show(fragment);
            return this;
        }

        /** commit */
        public int b() {
            return transaction.commit();
        }

        /** commitAllowingStateLoss */
        public int c() {
            return transaction.commitAllowingStateLoss();
        }
    }
}
