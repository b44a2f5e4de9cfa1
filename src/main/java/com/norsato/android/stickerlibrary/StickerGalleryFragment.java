/*
 * Shows stickers in a grid, one group at a time, with a drawer list for choosing the group, and
 * lets the user mark stickers up to a cap before handing them on through a callback. The lifecycle
 * order matters. onAttach stores the context, and onCreateView binds the views and builds the nav
 * list. onActivityCreated then builds the grid and opens the drawer 600 ms later. stickerGroups is
 * shared state, and both the nav list and the grid read it. selectedStickers is also shared: grid
 * clicks add to it and remove from it, while the menu and OK buttons empty it.
 */
package com.norsato.android.stickerlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import beauty.plus.rainbow.live.camera.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.norsato.android.catalog.StickerCatalog;
import com.norsato.android.pattern.PatternCatalog;

import java.util.ArrayList;
import java.util.List;

public class StickerGalleryFragment extends Fragment implements GridView.OnItemClickListener {
    /**
     * Equals the number of fixed nav entries that loadNavItems writes after the catalog entries,
     * at offsets baseNum + 0 through baseNum + 10.
     */
    private static final int baseGroupCount = 11;
    /**
     * Cap on baseCount plus selectedStickers.size(). onItemClick enforces it, and the header text
     * shows it.
     */
    final int maxSelection = 12;
    /**
     * Static, so every instance shares it. It indexes stickerGroups for the first grid, and the
     * matching nav row is defaultGroup + 1 because the list header takes position 0.
     */
    public static int defaultGroup;
    /**
     * Catalog groups come first, then one group per pattern row. The array is built lazily by
     * loadStickerGroups.
     */
    Sticker[][] stickerGroups;
    NavItem[] navItems;
    StickerGridAdapter gridAdapter;
    /**
     * The OK handler calls applySelection only while this is zero or less, and HideProgressTask
     * acts only while it is above zero.
     */
    int pendingLoads = 0;
    /**
     * Holds the last clicked nav list position, header included. It starts at defaultGroup + 1,
     * as read when the instance is created.
     */
    int selectedNavPosition = defaultGroup + 1;
    /**
     * Screen x of the toggle button's right edge. It stays 0 until measureToggle runs.
     */
    int toggleRight = 0;
    Animation slideInAnimation;
    Animation slideOutAnimation;
    GridView gridView;
    Activity activity;
    @BindView(R.id.toggle_button)
    ImageView toggleButton;
    @BindView(R.id.progress_download)
    View progressBar;
    @BindView(R.id.textView_header)
    TextView headerText;
    @BindView(R.id.layout_gallery_fragment_drawer)
    DrawerLayout drawerLayout;
    @BindView(R.id.sticker_nav_drawer)
    ListView navList;
    @BindView(R.id.grid_content_layout)
    LinearLayout mLlBackground;
    /**
     * Last x given to the toggle button while the drawer slides. It is zero or negative for
     * offsets in 0..1.
     */
    float toggleOffset = 0;
    Context context;
    StickerSelectionCallback selectionCallback;
    private Unbinder unbinder;
    View.OnClickListener clickListener = new ButtonClickListener();


    public interface StickerSelectionCallback {
        void clearSelection();

        void applySelection(Sticker[] sticker);
    }

    /**
     * Posted from onActivityCreated with a 600 ms delay.
     */
    class OpenDrawerTask implements Runnable {

        @Override
        public void run() {
            // The view, and with it the drawer, may be gone by the time this runs.
            if (drawerLayout != null) drawerLayout.openDrawer(navList);
        }
    }

    class DrawerCallbackListener extends DrawerLayout.SimpleDrawerListener {

        @Override
        public void onDrawerStateChanged(int status) {
            if (status == DrawerLayout.STATE_SETTLING) {
                drawerLayout.isDrawerOpen(Gravity.LEFT);
            }
        }

        @Override
        @SuppressLint("NewApi")
        public void onDrawerOpened(View view) {
        }

        @Override
        @SuppressLint("NewApi")
        public void onDrawerSlide(View view, float offset) {
            if (toggleRight <= 0) {
                measureToggle();
            }
            // move the toggle button along with the drawer
            toggleOffset = -offset * toggleRight;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                toggleButton.setX(toggleOffset);
            }
        }

        @Override
        @SuppressLint("NewApi")
        public void onDrawerClosed(View view) {
            super.onDrawerClosed(view);
        }
    }


    /**
     * Fills stickerGroups from startIndex up to, but not including, endIndex, using groupIds rows
     * 0, 1 and so on. groupIds needs at least endIndex - startIndex rows, and none of them may be null. A null groupIds leaves those
     * slots null.
     */
    private void fillStickerGroups(int startIndex, int endIndex, int[][] groupIds) {
        if (groupIds == null) {
            return;
        }
        // groupIds row offset fills slot startIndex + offset. With catalogCount 3 and 4 pattern
        // rows, pattern rows 0..3 land in slots 3..6.
        for (int groupNum = startIndex, offset = 0; groupNum < endIndex; groupNum++, offset++) {
            int[] ids = groupIds[offset];
            stickerGroups[groupNum] = new Sticker[ids.length];
            for (int i = 0; i < ids.length; i++) {
                stickerGroups[groupNum][i] = new Sticker(ids[i]);
            }
        }
    }

    /**
     * Sizes the array as catalog groups plus pattern rows. For example, 3 catalog groups and 4
     * patterns give 7 slots. A null catalog result counts as zero groups, so the patterns start at
     * slot 0.
     */
    private void loadStickerGroups() {
        int[][] catalogGroupIds = StickerCatalog.groupIds();
        int catalogCount = catalogGroupIds == null ? 0 : catalogGroupIds.length;
        int patternCount = PatternCatalog.patterns.length;
        stickerGroups = new Sticker[catalogCount + patternCount][];
        fillStickerGroups(0, catalogCount, catalogGroupIds);
        fillStickerGroups(catalogCount, stickerGroups.length, PatternCatalog.patterns);
    }


    /**
     * Calls getView(), so it must run after onCreateView has returned a view. onActivityCreated
     * calls it at that point.
     */
    private void setupGrid() {
        gridView = getView().findViewById(R.id.gridView);
        if (stickerGroups == null) {
            loadStickerGroups();
        }
        // defaultGroup must be a valid index into stickerGroups.
        gridAdapter = new StickerGridAdapter(context, stickerGroups[defaultGroup], gridView);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sticker_fragment_gallery, container, false);
        // Bound fields stay null until this call. The returned Unbinder is kept so onDestroyView()
        // can release them.
        unbinder = ButterKnife.bind(this, v);
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }

        // Starts the header at the zero-selected text, filled with the cap.
        headerText.setText(String.format(getString(R.string.bp_sticker_items_selected_zero), maxSelection));

        v.findViewById(R.id.imb_fragment_sticker_menu).setOnClickListener(clickListener);
        if ("RainbowLiveCamera".equals("FontStudioOverlay")) {
            mLlBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.bp_sticker_bar_background_font_studio_project));
        }
        v.findViewById(R.id.sticker_gallery_ok).setOnClickListener(clickListener);
        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_slide_in_left_galler_toggle);
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_slide_out_left_gallery_toggle);
        // fillAfter keeps each animation's end state on the view once it finishes.
        slideInAnimation.setFillAfter(true);
        slideOutAnimation.setFillAfter(true);

        toggleButton.setOnTouchListener(new ToggleTouchListener());
        // Posting defers the measurement until the button has been laid out, so getWidth and the
        // screen location are real values rather than 0.
        toggleButton.post(new ToggleMeasureTask());
        // Needs context, which onAttach sets.
        loadNavItems();
        StickerNavAdapter navAdapter = new StickerNavAdapter(getActivity(), navItems);
        // The header is added as not selectable, and it shifts every adapter row down by one list
        // position.
        navList.addHeaderView(inflater.inflate(R.layout.layout_sticker_header, null, false), null, false);
        navList.setAdapter(navAdapter);

        // The +1 skips the header so the checked row matches defaultGroup.
        navList.setItemChecked(defaultGroup + 1, true);
        navList.setOnItemClickListener(new NavItemClickListener());

        drawerLayout.setDrawerListener(new DrawerCallbackListener());
        return v;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = getActivity();
        this.activity = getActivity();
    }


    public void setSelectionCallback(StickerSelectionCallback selectionCallback) {
        this.selectionCallback = selectionCallback;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // gridView stays null until setupGrid has run. The grid is redrawn only when the gallery
        // is shown again.
        if (gridView != null && !hidden) {
            gridAdapter.notifyDataSetChanged();
            gridView.invalidateViews();
        }
    }

    class ToggleMeasureTask implements Runnable {

        @Override
        public void run() {
            measureToggle();
        }
    }

    /**
     * Example: a button at screen x 20 with width 100 gives toggleRight 120.
     */
    void measureToggle() {
        int[] pos = new int[2];
        toggleButton.getLocationOnScreen(pos);
        toggleRight = pos[0] + toggleButton.getWidth();
    }

    /**
     * When the drawer is open, every sticker in every group is deselected and the callback is
     * told; otherwise the drawer opens. This path needs stickerGroups loaded and selectionCallback
     * set, because it checks neither for null.
     */
    public void handleMenuClick() {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            for (int i = 0, groupLimit = stickerGroups.length; i < groupLimit; i++) {
                for (int j = 0, limit = stickerGroups[i].length; j < limit; j++) {
                    stickerGroups[i][j].selected = 0;
                }
            }
            selectedStickers.clear();
            selectionCallback.clearSelection();
        } else {
            drawerLayout.openDrawer(navList);
        }
    }

    /**
     * Both ids are tested with separate ifs rather than else-if, but a view has only one id, so at
     * most one branch runs.
     */
    class ButtonClickListener implements View.OnClickListener {
        class HideProgressTask implements Runnable {
            @Override
            public void run() {
                if (pendingLoads > 0) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    if (getActivity() != null) {
                        getActivity().getFragmentManager().beginTransaction().hide(StickerGalleryFragment.this).commitAllowingStateLoss();
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.imb_fragment_sticker_menu) {
                handleMenuClick();
            }
            if (id == R.id.sticker_gallery_ok) {
                new Handler().postDelayed(new HideProgressTask(), 30 * 1000);

                // Clears the flags on every sticker object. The same objects stay listed in
                // selectedStickers until they are copied out below.
                for (int i = 0, groupLimit = stickerGroups.length; i < groupLimit; i++) {
                    for (int j = 0, limit = stickerGroups[i].length; j < limit; j++) {
                        stickerGroups[i][j].selected = 0;
                    }
                }
                int size = selectedStickers.size();
                // Copies the list into an array and then clears the list, so the array handed to
                // the callback does not change with later grid clicks.
                Sticker[] apply = new Sticker[size];
                for (int i = 0; i < size; i++) {
                    apply[i] = selectedStickers.get(i);
                }
                selectedStickers.clear();
                // With no callback, the fragment just hides itself, and nothing is applied.
                if (selectionCallback == null) {
                    getActivity().getFragmentManager().beginTransaction().hide(StickerGalleryFragment.this).commitAllowingStateLoss();
                    return;
                }
                for (int i = 0; i < apply.length; i++) {
                    if (apply[i].flagged) {
                    }
                }
                // The selection is applied only when no loads are pending, and the progress view
                // is hidden first.
                if (pendingLoads <= 0) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    if (selectionCallback != null) {
                        selectionCallback.applySelection(apply);
                    } else {
                        getActivity().getFragmentManager().beginTransaction().hide(StickerGalleryFragment.this).commitAllowingStateLoss();
                    }
                }
            }
        }
    }

    class NavItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            drawerLayout.closeDrawer(navList);
            if ("RainbowLiveCamera".equals("FontStudioOverlay")) {
                if (pos == 1) {
                    mLlBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.bp_sticker_bar_background_font_studio_project));
                } else {
                    mLlBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.bp_sticker_bar_background));
                }
            }
            // don't reload the current selection
            if (selectedNavPosition != pos) {
                // Loads groups here as well, in case a nav click arrives before setupGrid has
                // filled them.
                if (stickerGroups == null) {
                    loadStickerGroups();
                }
                // pos - 1 removes the header offset. For example, tapping list position 3 shows
                // stickerGroups[2].
                gridAdapter.setStickers(stickerGroups[pos - 1]);
                gridView.smoothScrollToPosition(0);
                gridAdapter.notifyDataSetChanged();
            }
            // Recorded even when unchanged, so a second tap on the same row does not rebuild the
            // grid.
            selectedNavPosition = pos;
        }
    }

    class ToggleTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes every touch event (down, move and up alike), so
            // drawerLayout.openDrawer(navList) runs for each one and no click reaches the button.
            drawerLayout.openDrawer(navList);
            return true;
        }
    }

    /**
     * Hook called by onActivityCreated right after setupGrid. It does nothing here.
     */
    void afterGridSetup() {
    }

    int baseCount = 0;
    List<Sticker> selectedStickers = new ArrayList<>();

    /**
     * Stores the count of items already chosen elsewhere, which counts toward maxSelection. The
     * header is only updated while the views are bound. For example, baseCount 2 with 3 selected
     * puts "5" in front of the formatted text.
     */
    public void setBaseCount(int baseCount) {
        this.baseCount = baseCount;
        int selectSize = selectedStickers.size();
        if (headerText != null) {
            headerText.setText(this.baseCount + selectSize + String.format(getString(R.string.bp_sticker_items_selected), maxSelection));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupGrid();
        afterGridSetup();
        if (drawerLayout != null) {
            drawerLayout.postDelayed(new OpenDrawerTask(), 600);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Builds the list only once per instance. Catalog entries come first and the 11 fixed entries
     * follow them. For example, 2 catalog items give 13 slots, with the fixed entries at 2..12.
     */
    void loadNavItems() {
        if (navItems != null) {
            return;
        }
        NavItem[] items = StickerCatalog.navItems(context);
        int baseNum = 0;
        if (items != null) {
            baseNum = items.length;
            navItems = new NavItem[baseGroupCount + items.length];
            for (int i = 0; i < items.length; i++) {
                navItems[i] = items[i];
            }
        } else {
            navItems = new NavItem[baseGroupCount];
        }
        navItems[baseNum + 0] = new NavItem(context.getString(R.string.bp_sticker_navigation_name_list_accessory), R.drawable.list_sticker_cat_face_014, 101);
        navItems[baseNum + 1] = new NavItem(context.getString(R.string.bp_sticker_navigation_name_list_cat_face), R.drawable.list_sticker_dog_face_004, 102);
        navItems[baseNum + 2] = new NavItem(context.getString(R.string.bp_sticker_navigation_name_list_dog_face), R.drawable.list_sticker_cute_07, 103);
        navItems[baseNum + 3] = new NavItem(context.getString(R.string.bp_sticker_navigation_name_list_emoji), R.drawable.list_sticker_emoji_36, 104);
        navItems[baseNum + 4] = new NavItem(context.getString(R.string.bp_sticker_navigation_name_list_monster), R.drawable.list_sticker_flower_crown_18, 105);
        navItems[baseNum + 5] = new NavItem(context.getString(R.string.bp_sticker_navigation_name_list_glasses), R.drawable.list_sticker_glasses_18, 106);
        navItems[baseNum + 6] = new NavItem(context.getString(R.string.bp_sticker_navigation_name_list_hat), R.drawable.list_sticker_hair_10, 107);
        navItems[baseNum + 7] = new NavItem(context.getString(R.string.bp_sticker_navigation_name_list_flower_crown), R.drawable.list_sticker_hat_22, 108);
        navItems[baseNum + 8] = new NavItem(context.getString(R.string.bp_sticker_navigation_name_list_rainbow), R.drawable.list_sticker_love_14, 109);
        navItems[baseNum + 9] = new NavItem(context.getString(R.string.bp_sticker_navigation_name_list_text), R.drawable.list_sticker_sparkles_12, 110);
        navItems[baseNum + 10] = new NavItem(context.getString(R.string.bp_sticker_navigation_name_list_others), R.drawable.list_sticker_text_26, 111);
        // Badges are set only when the catalog returns null, in which case baseNum is 0 and slots
        // 9, 4 and 3 get the badge.
        if (items == null) {
            navItems[baseNum + 9].showBadge = true;
            navItems[baseNum + 4].showBadge = true;
            navItems[baseNum + 3].showBadge = true;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        int selectSize = selectedStickers.size();
        // At the cap, only a new selection is refused, with a dialog; an already selected sticker
        // can still be deselected. For example, baseCount 3 with 9 selected reaches 12, which
        // meets the cap.
        if (baseCount + selectSize >= maxSelection) {
            if (gridAdapter.stickers[pos].selected == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(String.format(getString(R.string.bp_sticker_choose_limit), maxSelection));
                builder.setPositiveButton("OK", new DialogClickListener());
                AlertDialog dialog = builder.create();
                dialog.show();
                return;
            }
        }
        // Toggles between 0 (not selected) and 1 (selected).
        if (gridAdapter.stickers[pos].selected == 0) {
            gridAdapter.stickers[pos].selected += 1;
        } else {
            gridAdapter.stickers[pos].selected = 0;
        }
        ImageView selectView = view.findViewById(R.id.image_view_item_selected);
        // Brings the check-mark view in line with the new state, and only changes it when it
        // disagrees.
        if (selectView.getVisibility() == View.INVISIBLE && gridAdapter.stickers[pos].selected == 1) {
            selectView.setVisibility(View.VISIBLE);
        }
        if (selectView.getVisibility() == View.VISIBLE && gridAdapter.stickers[pos].selected == 0) {
            selectView.setVisibility(View.INVISIBLE);
        }
        Sticker item = gridAdapter.stickers[pos];
        if (gridAdapter.stickers[pos].selected != 1) {
            // Matches by identity and removes only the first match.
            for (int i = 0; i < selectedStickers.size(); i++) {
                if (selectedStickers.get(i) == item) {
                    selectedStickers.remove(i);
                    break;
                }
            }
        } else {
            selectedStickers.add(gridAdapter.stickers[pos]);
        }
        // The header count is baseCount plus the list size, placed in front of the formatted text
        // with the cap.
        headerText.setText(baseCount + selectedStickers.size() + String.format(getString(R.string.bp_sticker_items_selected), maxSelection));
    }

    class DialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onDestroyView() {
        // unbind sets every bound view field to null. Calling it a second time throws, so it must
        // run once for each bind.
        super.onDestroyView();
        unbinder.unbind();
    }


}
