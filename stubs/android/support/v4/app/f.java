package android.support.v4.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's Fragment under its shortened name. It hands on to the
 * framework's Fragment: each short name below is the framework call that its comment names.
 */
public class f extends Fragment {
    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** onAttach */
    public void a(Activity activity) {
    }

    /** onActivityCreated */
    public void h(Bundle savedInstanceState) {
    }

    /** onStart */
    public void q() {
    }

    /** onDestroyView */
    public void u() {
    }

    /** onViewStateRestored */
    public void j(Bundle savedInstanceState) {
    }

    /** onHiddenChanged */
    public void a(boolean hidden) {
    }

    /** The host activity. */
    public final g h() {
        return (g) getActivity();
    }

    public final Resources i() {
        return getResources();
    }

    public final View p() {
        return getView();
    }

    public final String a(int resId) {
        return getString(resId);
    }

    public void b(Bundle args) {
        setArguments(args);
    }

    public void b(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    /** Added to its activity and not hidden. */
    public boolean isShown() {
        return isAdded() && !isHidden();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        a(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        h(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        q();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        u();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        j(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        a(hidden);
    }
}
