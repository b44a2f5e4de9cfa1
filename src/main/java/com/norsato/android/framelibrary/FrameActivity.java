/*
 * Lets the user place a photo inside a decorative frame, adjust it, decorate it with text and
 * stickers, and save the result. onCreate decodes the photo named in the launching intent, fills a
 * horizontal frame list and adds a FrameEditorView. That view draws a background picture, then the
 * photo clipped to the frame's mask, then the frame art on top. Gestures, footer buttons and the
 * crop and effect fragments change the photo's mainMatrix or its bitmaps, and resetLayout or
 * applyMatrixToViews then keeps the overlay in step. SaveImageTask renders the same drawing into
 * an offscreen bitmap, writes it to external storage, and then finishes, shares or opens the save
 * screen.
 */
package com.norsato.android.framelibrary;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import beauty.plus.rainbow.live.camera.R;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsato.android.activity.SaveActivity;
import com.norsato.android.adapter.FrameAdapter;
import com.norsato.android.ads.AdIds;
import com.norsato.android.canvas.CanvasItemData;
import com.norsato.android.canvas.ItemMatrix;
import com.norsato.android.canvas.TextData;
import com.norsato.android.canvas.TextManager;
import com.norsato.android.canvas.TextStickerView;
import com.norsato.android.common.AdSettings;
import com.norsato.android.common.BaseTask;
import com.norsato.android.crop.CropFragment;
import com.norsato.android.data.FrameRepository;
import com.norsato.android.image.ImagePicker;
import com.norsato.android.image.ImageUtils;
import com.norsato.android.squareartlibrary.BitmapCrop;
import com.norsato.android.squareartlibrary.FullEffectFragment;
import com.norsato.android.squareartlibrary.SquareArtData;
import com.norsato.android.stickerlibrary.StickerData;
import com.norsato.android.stickerlibrary.StickerManager;
import com.norsato.android.stickerlibrary.StickerView;
import com.norsato.android.util.ViewUtils;
import com.norsato.android.widget.DecorateView;
import com.norsato.android.widget.RotationDetector;
import com.google.android.gms.ads.AdSize;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import jp.wasabeef.blurry.internal.Blur;
import jp.wasabeef.blurry.internal.BlurFactor;
import permissions.dispatcher.PermissionRequest;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class FrameActivity extends Activity {
    protected static final String TAG = "FrameActivity";
    /**
     * Icons for a footer tab that is not selected, indexed like footerButtons: 0 frame, 1 layout,
     * 2 blender, 3 blur. selectTab puts these back on the tab being left and takes the selected
     * tab's icon from whiteIcons at the same index, so the two arrays must stay the same length
     * and order.
     */
    private static final int[] pinkIcons = new int[]{
            R.drawable.ic_frame_pic_pink,
            R.drawable.square_tools_pink,
            R.drawable.collage_border_pink,
            R.drawable.collage_blur_pink
    };
    private static final int[] whiteIcons = new int[]{
            R.drawable.ic_frame_pic_white,
            R.drawable.square_tools,
            R.drawable.collage_border,
            R.drawable.collage_blur
    };

    /**
     * These fields are null until ButterKnife.bind runs in onCreate, so nothing may read them
     * earlier in the lifecycle.
     */
    @BindView(R.id.rlt_pip_main)
    RelativeLayout mainLayout;
    @BindView(R.id.view_flipper)
    ViewFlipper viewFlipper;
    @BindView(R.id.rcv_ftm_frame)
    RecyclerView mRecyclerView;
    @BindView(R.id.txt_pip_blur_radius)
    TextView blurText;
    @BindView(R.id.sticker_view_container)
    FrameLayout textAndStickerViewContainer;

    /**
     * Both drawContent and showCropFragment use effectBitmap in place of sourceBitmap only while
     * this is 0 or 2. It starts at 2, so the effect copy is drawn whenever it exists and has not
     * been recycled.
     */
    int blendMode = 2;
    ImagePicker imagePicker;
    FrameEditorView editorView;
    /**
     * Overwritten in onCreate by the MAX_SIZE intent extra and then passed to
     * ImageUtils.decodeScaled as the size limit for the photo.
     */
    int maxSize = 600;
    /**
     * Save modes are set in the constructor to 3 (save and exit), 4 (save) and 5 (share).
     * SaveImageTask.onPostExecute compares its mode against them, so the three values must stay
     * distinct.
     */
    int modeSave;
    int modeShare;
    int modeSaveAndExit;
    /**
     * All four matrices map bitmap pixels to screen pixels and are rebuilt by resetLayout.
     * scaleMatrix places frameBitmap, mainMatrix the photo, frameMatrix the frame art and
     * backgroundMatrix the frame's mask. Gestures, flips and rotations change only mainMatrix.
     */
    Matrix scaleMatrix;
    Matrix mainMatrix;
    Matrix frameMatrix;
    Matrix backgroundMatrix;
    /**
     * sourceBitmap is the photo. frameBitmap is the background picture; it starts as the same
     * object as sourceBitmap, which is why recycle calls compare the two. backgroundBitmap is the
     * black mask, frameSourceBitmap the frame art, and effectBitmap a blurred or filtered copy of
     * the photo.
     */
    Bitmap sourceBitmap;
    Bitmap frameBitmap;
    Bitmap scaledBitmap;
    Bitmap backgroundBitmap;
    Bitmap effectBitmap;
    Bitmap frameSourceBitmap;
    /**
     * Frames copied from FrameRepository. Index 0 means no frame, so the photo is drawn alone.
     */
    ArrayList<Frame> frames;
    com.google.android.gms.ads.AdView adView;
    private Animation slideInLeft;
    private Animation slideOutLeft;
    private Animation slideInRight;
    private Animation slideOutRight;
    final int pickMode = 1;
    /**
     * Pixel heights derived in onCreate from 92dp and 140dp. updateSize subtracts footerHeight
     * from the screen height, and saveToFile and resetLayout place the frameless photo
     * headerHeight below the top.
     */
    float footerHeight;
    float headerHeight;
    AlertDialog saveDialog;
    CropFragment cropFragment;
    FullEffectFragment effectFragment;
    /**
     * Reused buffers. getTransformMatrix overwrites transformMatrix on every call and returns that
     * same object.
     */
    Matrix transformMatrix = new Matrix();
    Matrix extraMatrix = new Matrix();
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    int screenHeight = 0;
    int screenWidth = 0;
    /**
     * Starts at 1, so onCreate opens with the first real frame rather than the no-frame entry.
     */
    int selectedFrame = 1;

    Context appContext;
    SquareArtData squareArtData;
    ImagePicker.PickCallback loadingCallback = new ImageLoadedListener();
    Activity contextActivity = FrameActivity.this;
    /**
     * Request codes for startActivityForResult. pendingRequest holds the pick that is in progress,
     * so ImageLoadedListener can tell a new photo from a new background; -1 means none.
     */
    private final int requestSave = 357;
    private int pendingRequest = -1;
    private final int requestPickBackground = 221;
    private final int requestPickForeground = 443;
    /**
     * -1 means no footer tab is highlighted; showPanel(4) returns to this state.
     */
    private int selectedTab = -1;
    private float navBarHeight;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * The measured footer height in pixels. It stays 0 until the first global layout pass, and
     * resetLayout uses the header_height dimension instead while it is 0.
     */
    private int footerPixels;
    private FrameAdapter frameAdapter;

    // PIP
    Button[] footerButtons;
    TextManager textManager;
    int textContainerId = R.id.pip_text_view_fragment_container;
    int stickerContainerId = R.id.sticker_grid_fragment_container;
    StickerManager stickerManager;

    /**
     * Values are applied only when the finger lifts, not while dragging. The foreground and
     * background bars write their progress straight into the matching paint's alpha. The blur bar
     * maps progress to a radius of progress / 4, clamped to 0..25: progress 60 gives 15, and 120
     * gives 30, which is clamped to 25.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            int id = seekBar.getId();
            int alpha = seekBar.getProgress();
            Paint paint = null;
            if (id == R.id.skb_pip_background) {
                paint = editorView.backgroundPaint;
            } else if (id == R.id.skb_pip_foreground) {
                paint = editorView.bitmapPaint;
            } else if (id == R.id.pip_blur_seek_bar) {
                float val = alpha / 4f;
                if (val > 25) {
                    val = 25;
                }
                if (val < 0) {
                    val = 0;
                }
                // The label shows the clamped radius and stays in step with the value handed to
                // setBlurRadius.
                blurText.setText("" + (int) val);
                editorView.setBlurRadius((int) val);
            }
            // Only the two alpha bars set paint. The blur bar redraws through setBlurRadius
            // instead.
            if (paint != null) {
                paint.setAlpha(alpha);
                editorView.postInvalidate();
            }
        }
    };
    boolean ready;

    /**
     * Runs before onCreate, so appContext refers to this activity from the start and never to an
     * application context.
     */
    public FrameActivity() {
        modeSaveAndExit = 3;
        modeSave = 4;
        modeShare = 5;
        ready = true;
        appContext = this;
    }

    /**
     * Draws the source shifted by (-x, -y) onto a new w by h ARGB canvas, so the window that
     * starts at (x, y) lands at the origin. Any part of that window outside the source stays
     * transparent. The input is neither changed nor recycled, and the caller owns the result.
     */
    public static Bitmap cropBitmap(Bitmap loadedImage, int x, int y, int w, int h, boolean filter) {
        Bitmap cropped = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        Paint paint = new Paint();
        paint.setFilterBitmap(filter);
        canvas.drawBitmap(loadedImage, -x, -y, paint);
        return cropped;
    }

    /**
     * Replaces the background picture with a square, blurred image decoded at half the requested
     * size. Example: desiredSize 600 decodes at most 300; a 300x200 decode is cropped at x = 150 -
     * 100 = 50 to 200x200. Then size = 40000, the ratio is 0.25, sqrt gives 0.5, times 9 is 4.5,
     * and that rounds to a radius of 5. A 400x400 square gets radius 9.
     */
    private void loadScaledBitmap(String path, int desiredSize) {
        // Until a background is picked, frameBitmap is the photo itself, which must stay.
        if (frameBitmap != null && frameBitmap != sourceBitmap)
            frameBitmap.recycle();
        Bitmap bmp = ImageUtils.decodeScaled(path, desiredSize / 2);
        if (bmp != null) {
            frameBitmap = bmp;
            Bitmap cropped = null;
            // Centre-crops the longer side down to the shorter one. A square decode needs no crop,
            // so cropped stays null and the decode is kept as it is.
            if (frameBitmap.getWidth() > frameBitmap.getHeight()) {
                cropped = cropBitmap(frameBitmap, frameBitmap.getWidth() / 2 - frameBitmap.getHeight() / 2, 0, frameBitmap.getHeight(), frameBitmap.getHeight(), false);
            } else if (frameBitmap.getWidth() < frameBitmap.getHeight()) {
                cropped = cropBitmap(frameBitmap, 0, frameBitmap.getHeight() / 2 - frameBitmap.getWidth() / 2, frameBitmap.getWidth(), frameBitmap.getWidth(), false);
            }
            // Once cropped, the uncropped decode is recycled, because only the square copy is used
            // from here on.
            if (cropped != null && frameBitmap != cropped) {
                if (frameBitmap != null)
                    frameBitmap.recycle();
                frameBitmap = cropped;
            }
            if (scaledBitmap != null) {
                scaledBitmap.recycle();
            }
            scaledBitmap = null;
            // The width is squared because the bitmap is square at this point, so this equals its
            // area in pixels.
            float size = frameBitmap.getWidth() * frameBitmap.getWidth();
            float blurRatio = (size / (400 * 400));
            int radius = Math.round((float) Math.sqrt(blurRatio) * 9);
            // The minimum radius of 2 keeps small decodes visibly blurred; for example 100x100
            // would otherwise give round(0.25 * 9) = 2 and anything smaller 1.
            if (radius < 2) {
                radius = 2;
            }

            if (appContext != null) {
                BlurFactor options = new BlurFactor();
                options.width = frameBitmap.getWidth();
                options.height = frameBitmap.getHeight();
                options.radius = radius;
                // frameBitmap now refers to the blurred result returned by Blur.of.
                frameBitmap = Blur.of(appContext, frameBitmap, options);
            }
        }
    }

    /**
     * Returns an opaque black bitmap the same size as target and recycles target, so the caller
     * must not touch the argument afterwards. Because every pixel is filled, the mask keeps only
     * its size: drawContent clips the photo to the rectangle this bitmap covers under
     * backgroundMatrix.
     */
    private Bitmap createBlackBackground(Bitmap target) {
        Bitmap black = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(black);
        canvas.drawColor(Color.BLACK);
        target.recycle();
        return black;
    }

    /**
     * Looks up the four footer buttons once. It then restores the previous tab's look and
     * highlights tab id; with id = -1 it only clears the old highlight. id must be -1..3, the
     * range of both icon arrays.
     */
    private void selectTab(int id) {
        if (footerButtons == null) {
            footerButtons = new Button[4];
            footerButtons[0] = findViewById(R.id.button_pip);
            footerButtons[1] = findViewById(R.id.button_pip_layout);
            footerButtons[2] = findViewById(R.id.button_pip_blender);
            footerButtons[3] = findViewById(R.id.button_pip_blur);
        }
        if (selectedTab >= 0) {
            Button btn = footerButtons[selectedTab];
            btn.setBackgroundResource(R.drawable.collage_footer_button);
            btn.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, pinkIcons[selectedTab]), null, null);
            btn.setTextColor(ContextCompat.getColor(this, R.color.black_30));
        }
        if (id >= 0) {
            footerButtons[id].setBackgroundResource(R.color.red_main);
            footerButtons[id].setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, whiteIcons[id]), null, null);
            footerButtons[id].setTextColor(ContextCompat.getColor(this, R.color.white));
        }
        selectedTab = id;
    }

    private void selectFrame(int position) {
        // Negative positions count as the no-frame entry. That path keeps the current frame
        // bitmaps, because resetLayout and isWideFrame still read frameSourceBitmap.
        if (position < 0) position = 0;
        if (position == 0) {
            selectedFrame = position;
            if (editorView != null) {
                editorView.resetLayout();
                editorView.invalidate();
            }
            return;
        }

        // Clamps to the last frame: with 5 frames, position 9 becomes 4. frames must already be
        // filled, which onCreate does before its first call.
        selectedFrame = position > frames.size() - 1 ? frames.size() - 1 : position;
        if (frameSourceBitmap != null) {
            frameSourceBitmap.recycle();
        }
        // Each old bitmap is recycled just before it is replaced, so the view never draws one that
        // has been recycled while still assigned.
        frameSourceBitmap = BitmapFactory.decodeResource(getResources(), frames.get(selectedFrame).frameRes);

        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
        }
        backgroundBitmap = decodeBlackFrame(frames.get(selectedFrame).backgroundRes);
        // During onCreate's first call editorView does not exist yet. The frame is laid out later,
        // when the FrameEditorView constructor calls resetLayout.
        if (editorView != null) {
            editorView.resetLayout();
            editorView.invalidate();
        }

        ViewUtils.refresh(appContext);
    }

    /**
     * Appends every repository frame. onCreate calls it once, right after creating an empty list;
     * a second call would add each frame again.
     */
    private void loadFrames() {
        for (Frame frameItem : FrameRepository.frames) {
            frames.add(frameItem);
        }
    }

    /**
     * Positive saves in modeSave, which shows a toast and finishes. Neutral finishes without
     * saving. Negative just closes the dialog.
     */
    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setMessage(getString(R.string.bp_save_image_lib_save_image_message)).setCancelable(true).setPositiveButton(getString(R.string.positive_dialog_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SaveHelper.saveImage(FrameActivity.this, modeSave);
            }
        }).setNegativeButton(getString(R.string.negative_dialog_button), new NoOpClickListener()).setNeutralButton(getString(R.string.bp_save_image_lib_save_no), new FinishClickListener());
        saveDialog = builder.create();
        saveDialog.show();
    }

    /**
     * Sets the background picture, not the photo. onCreate passes sourceBitmap, so both fields
     * share one bitmap until a background is picked.
     */
    public void setBitmap(Bitmap bitmap) {
        this.frameBitmap = bitmap;
    }

    /**
     * For each overlay child, the item's saved matrix is set first and then replaced by its
     * current matrix post-multiplied by transformMatrix. Every caller passes getTransformMatrix(),
     * so this is the photo's current mapping. Children must be DecorateView or the cast throws,
     * and items that have no saved matrix are left alone.
     */
    void applyMatrixToViews(Matrix transform) {
        if (transform == null) return;
        if (textAndStickerViewContainer == null) return;
        if (textAndStickerViewContainer.getChildCount() <= 0) return;

        int childCount = textAndStickerViewContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            DecorateView decorateView = (DecorateView) textAndStickerViewContainer.getChildAt(i);
            CanvasItemData data = decorateView.getData();
            ItemMatrix saved = data.getSavedMatrix();
            if (saved == null) continue;
            decorateView.setMatrix(saved);

            ItemMatrix newMatrix = new ItemMatrix(data.getMatrix());
            newMatrix.postConcat(transformMatrix);
            decorateView.setMatrix(newMatrix);
            decorateView.postInvalidate();
        }
    }

    /**
     * The dialog cannot be cancelled, so the permission request always ends in either proceed or
     * cancel.
     */
    public void showPermissionRationale(final PermissionRequest callback) {
        new AlertDialog.Builder(FrameActivity.this).setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.proceed();
            }
        }).setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.cancel();
            }
        }).setTitle(R.string.permission_education_title).setCancelable(false).setMessage(R.string.permission_write_storage_rationale).show();
    }

    /**
     * Does nothing for a null path. The launch uses requestSave, so onActivityResult can show the
     * interstitial when the save screen returns.
     */
    void openSaveActivity(String uri) {
        Intent saveNav = new Intent(appContext, SaveActivity.class);
        if (uri != null) {
            saveNav.putExtra("imagePath", uri);
            saveNav.putExtra("folder", getString(R.string.directory));
            saveNav.putExtra("twitter_message", getString(R.string.hashtag_twitter) + " ");
            saveNav.putExtra("should_show_ads", !AdSettings.isPremium(appContext));
            saveNav.putExtra("show_inter_ad", true);
            startActivityForResult(saveNav, requestSave);
        }
    }

    /**
     * Shows the effect fragment only when it reports canShow, and hides it only when it is
     * visible. commitAllowingStateLoss lets these calls run even after the state is saved. The
     * container is raised in either case so it stays above the editor.
     */
    void toggleEffectFragment(boolean visible) {
        if (visible && effectFragment.canShow()) getFragmentManager().beginTransaction().show(effectFragment).commitAllowingStateLoss();
        if (!visible && effectFragment.isVisible()) getFragmentManager().beginTransaction().hide(effectFragment).commitAllowingStateLoss();
        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }

    /**
     * mode must be one of modeSave, modeShare or modeSaveAndExit; any other value still writes the
     * file but only triggers the media scan.
     */
    public void startSave(int mode) {
        new SaveImageTask().execute(mode);
    }

    /**
     * Switches the ViewFlipper to child which: 0..3 are the tab panels, and 4 is the neutral panel
     * with no tab highlighted. The tab is highlighted even when its panel is already showing, and
     * the early returns keep the slide from replaying. The animation pair depends on the current
     * child: 0 to 1 slides in from the right, while 4 to 2 slides in from the left.
     */
    void showPanel(int which) {
        if (viewFlipper != null) {
            int current = viewFlipper.getDisplayedChild();
            if (which == 0) {
                selectTab(0);
                if (current == 0) {
                    return;
                }
                viewFlipper.setInAnimation(slideInLeft);
                viewFlipper.setOutAnimation(slideOutRight);
                viewFlipper.setDisplayedChild(0);
            }
            if (which == 1) {
                selectTab(1);
                if (current == 1) {
                    return;
                }
                if (current == 0) {
                    viewFlipper.setInAnimation(slideInRight);
                    viewFlipper.setOutAnimation(slideOutLeft);
                } else {
                    viewFlipper.setInAnimation(slideInLeft);
                    viewFlipper.setOutAnimation(slideOutRight);
                }

                viewFlipper.setDisplayedChild(1);
            }
            if (which == 2) {
                selectTab(2);
                if (current == 2) {
                    return;
                }
                if (current == 4) {
                    viewFlipper.setInAnimation(slideInLeft);
                    viewFlipper.setOutAnimation(slideOutRight);
                } else {
                    viewFlipper.setInAnimation(slideInRight);
                    viewFlipper.setOutAnimation(slideOutLeft);
                }

                viewFlipper.setDisplayedChild(2);
            }
            if (which == 3) {
                selectTab(3);
                if (current == 3) {
                    return;
                }
                if (current == 4) {
                    viewFlipper.setInAnimation(slideInLeft);
                    viewFlipper.setOutAnimation(slideOutRight);
                } else {
                    viewFlipper.setInAnimation(slideInRight);
                    viewFlipper.setOutAnimation(slideOutLeft);
                }

                viewFlipper.setDisplayedChild(3);
            }

            if (which == 4) {
                selectTab(-1);
                if (current == 4) {
                    return;
                }
                viewFlipper.setInAnimation(slideInRight);
                viewFlipper.setOutAnimation(slideOutLeft);
                viewFlipper.setDisplayedChild(4);
            }
        }
    }

    /**
     * Only the decoded resource's width and height reach the result, because createBlackBackground
     * fills a same-size bitmap and recycles the decode.
     */
    Bitmap decodeBlackFrame(int resId) {
        Bitmap frame = BitmapFactory.decodeResource(getResources(), resId);
        return createBlackBackground(frame);
    }

    /**
     * Runs once per activity instance. A fragment already registered under the tag, as after
     * recreation, is reused and given the current photo; otherwise a new one gets the intent
     * extras. Either way it starts hidden. Exceptions from these transactions are ignored.
     */
    void initEffectFragment() {
        if (effectFragment == null) {
            effectFragment = (FullEffectFragment) getFragmentManager().findFragmentByTag("FULL_FRAGMENT");
            if (effectFragment == null) {
                effectFragment = new FullEffectFragment();
                effectFragment.setArguments(getIntent().getExtras());
                try {
                    getFragmentManager().beginTransaction().add(R.id.pip_effect_fragment_container, effectFragment, "FULL_FRAGMENT").commitAllowingStateLoss();
                } catch (Exception excp) {
                }
            } else {
                effectFragment.setImage(sourceBitmap, squareArtData);
            }
            try {
                getFragmentManager().beginTransaction().hide(effectFragment).commitAllowingStateLoss();
            } catch (Exception excp) {
            }
            // onApply stores the returned bitmap as effectBitmap, which drawContent then draws in
            // place of the photo. It also keeps a copy of the settings through setSquareArt and
            // hides the fragment.
            effectFragment.setListener(new FullEffectFragment.EffectListener() {
                @Override
                public void onCancel() {
                    toggleEffectFragment(false);
                    editorView.postInvalidate();
                }

                @Override
                public void onApply(Bitmap lastBitmap, SquareArtData data) {
                    effectBitmap = lastBitmap;
                    editorView.setSquareArt(data);
                    editorView.postInvalidate();
                    getFragmentManager().beginTransaction().hide(effectFragment).commitAllowingStateLoss();
                    editorView.postInvalidate();
                }
            });
            findViewById(R.id.pip_effect_fragment_container).bringToFront();
        }
    }

    /**
     * Raises the crop container and either reuses the tagged fragment or adds a new one. The
     * fragment gets the same bitmap drawContent would draw, so the crop matches what is on screen.
     */
    void showCropFragment() {
        findViewById(R.id.crop_fragment_container).bringToFront();
        cropFragment = (CropFragment) getFragmentManager().findFragmentByTag("crop_fragment");
        if (cropFragment == null) {
            cropFragment = new CropFragment();
            cropFragment.setListener(cropListener);
            if (effectBitmap != null && !effectBitmap.isRecycled() && (blendMode == 0 || blendMode == 2)) {
                cropFragment.setBitmap(effectBitmap);
            } else {
                cropFragment.setBitmap(sourceBitmap);
            }

            cropFragment.setArguments(getIntent().getExtras());

            getFragmentManager().beginTransaction().add(R.id.crop_fragment_container, cropFragment, "crop_fragment").commitAllowingStateLoss();
        } else {
            cropFragment.setListener(cropListener);
            if (effectBitmap != null && !effectBitmap.isRecycled() && (blendMode == 0 || blendMode == 2)) {
                cropFragment.setBitmap(effectBitmap);
            } else {
                cropFragment.setBitmap(sourceBitmap);
            }
        }
    }

    /**
     * Builds a new picker on every call, replacing any earlier one, and routes its result to
     * loadingCallback.
     */
    void initImagePicker() {
        imagePicker = new ImagePicker(this);
        imagePicker.setCallback(loadingCallback);
    }

    /**
     * effectFragment must already exist; onCreate sets it up through initEffectFragment.
     */
    public void showAdjustEffect() {
        effectFragment.setImage(sourceBitmap, squareArtData);
        toggleEffectFragment(true);
    }

    /**
     * extraMatrix is reset just before it is concatenated, so the result equals mainMatrix,
     * written into the shared transformMatrix.
     */
    Matrix getTransformMatrix() {
        transformMatrix.reset();
        extraMatrix.reset();
        transformMatrix.set(mainMatrix);
        transformMatrix.postConcat(extraMatrix);
        return transformMatrix;
    }

    /**
     * A single handler for button clicks. The editor transform codes are 3 for rotate left, 2 for
     * rotate right, 4 for a horizontal flip, 5 for a vertical flip and 0 to reset the layout.
     * Clicks that match no id go to the effect fragment, and only while it is visible.
     */
    public void myClickHandler(View v) {
        int vid = v.getId();

        // Replace Image
        if (vid == R.id.button_pip_replace) {
            // PickImageListener acts on index 0 (foreground) and 1 (background). Index 2 only
            // closes the dialog.
            final CharSequence[] items = {getString(R.string.bp_lib_foreground), getString(R.string.bp_lib_background), "Cancel"};
            AlertDialog.Builder builder = new AlertDialog.Builder(FrameActivity.this);
            builder.setTitle(getString(R.string.bp_lib_select_image));
            builder.setItems(items, new PickImageListener());
            builder.create().show();
        } else if (vid == R.id.button_pip_sticker) {
            showPanel(4);
            if (stickerManager != null) {
                stickerManager.open(contextActivity, textAndStickerViewContainer, stickerContainerId);
            }
        } else if (vid == R.id.button_pip_text) {
            showPanel(4);
            if (textManager != null) {
                textManager.open(contextActivity, textAndStickerViewContainer, textContainerId);
            }
        } else if (vid == R.id.button_pip_adj) {
            showPanel(4);
            showAdjustEffect();
        } else if (vid == R.id.button_pip) {
            showPanel(0);
        } else if (vid == R.id.button_save_pip_image) {
            SaveHelper.saveImage(this, modeSaveAndExit);
        } else if (vid == R.id.button_cancel_pip_image) {
            showSaveDialog();
        } else if (vid == R.id.button_pip_layout) {
            showPanel(1);
        } else if (vid == R.id.button_straighten_rotate_left) {
            editorView.applyTransform(3);
        } else if (vid == R.id.button_straighten_rotate_right) {
            editorView.applyTransform(2);
        } else if (vid == R.id.button_straighten_flip_horizontal) {
            editorView.applyTransform(4);
        } else if (vid == R.id.button_straighten_flip_vertical) {
            editorView.applyTransform(5);
        } else if (vid == R.id.nocrop_center) {
            editorView.applyTransform(0);
        } else if (vid == R.id.button_pip_crop) {
            showCropFragment();
        } else if (vid == R.id.button_pip_blur) {
            showPanel(3);
        } else if (vid == R.id.button_pip_blender) {
            showPanel(2);
        } else { // Effects
            if (effectFragment != null && effectFragment.isVisible()) {
                effectFragment.myClickHandler(v);
            }
        }
    }

    /**
     * The interstitial follows the save screen whatever its result code, and only for users who
     * are not premium. Picks are handled only on RESULT_OK, and the picker is rebuilt if it was
     * lost. pendingRequest is set before handleResult so the callback can see which pick finished.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == requestSave && !AdSettings.isPremium(appContext)) {
            ImageUtils.showInterstitial(null, interstitialAd, FrameActivity.this, "FRAME_ACT");
        }

        if (resultCode == RESULT_OK) {
            if (imagePicker == null) {
                initImagePicker();
            }
            if (requestCode == requestPickForeground) {
                pendingRequest = requestPickForeground;
                imagePicker.handleResult(intent);
            }
            if (requestCode == requestPickBackground) {
                pendingRequest = requestPickBackground;
                imagePicker.handleResult(intent);
            }
        }
    }

    /**
     * Tries each layer in turn and stops at the first that handles back: crop, text editing, the
     * text panel, stickers, then any text items in the overlay. That last check consumes back
     * while items exist without doing anything. Next comes the effect fragment. Only then does
     * back go to panel 4 or, if already there, to the save dialog.
     */
    @Override
    public void onBackPressed() {
        if (stickerManager == null) {
            stickerManager = new StickerManager();
        }

        if (textManager == null) {
            textManager = new TextManager();
        }

        if (cropFragment != null && cropFragment.isVisible()) {
            cropFragment.cancel();
        } else if (textManager != null && textManager.handleBack(contextActivity)) {
        } else if (textManager != null && textManager.dismiss(contextActivity)) {
        } else if (stickerManager != null && stickerManager.handleBack()) {
        } else if (textManager != null && textAndStickerViewContainer != null && TextManager.hasItems(textAndStickerViewContainer)) {
        } else if (effectFragment != null && effectFragment.isVisible()) {
            if (!effectFragment.handleBack()) {
                toggleEffectFragment(false);
            }
        } else {
            if (viewFlipper.getDisplayedChild() != 4) {
                showPanel(4);
            } else {
                showSaveDialog();
            }
        }
    }

    /**
     * The window feature and flags must be set before setContentView. The intent must carry extras
     * holding selectedImagePath and MAX_SIZE, because extra is used without a null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_main);
        ButterKnife.bind(this);

        float dens = this.getResources().getDisplayMetrics().density;
        headerHeight = (dens * 92);
        footerHeight = (dens * 140);

        Bundle extra = getIntent().getExtras();
        String path = extra.getString("selectedImagePath");
        maxSize = extra.getInt("MAX_SIZE");
        sourceBitmap = ImageUtils.decodeScaled(path, maxSize);
        // On a failed decode the activity finishes before any view, ad or fragment is set up.
        // onDestroy copes with this because it checks every field for null.
        if (sourceBitmap == null) {
            Toast toast = Toast.makeText(appContext, getString(R.string.bp_save_image_lib_loading_error_message), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            finish();
            return;
        }

        // The photo also serves as the background picture until the user picks one.
        setBitmap(sourceBitmap);
        WindowManager windowManager = getWindowManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            Display display = windowManager.getDefaultDisplay();
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
        mRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // Frames and the first frame's bitmaps must exist before the editor is built, because its
        // constructor's resetLayout needs backgroundBitmap and frameSourceBitmap.
        frames = new ArrayList<>();
        loadFrames();
        frameAdapter = new FrameAdapter(frames);
        frameAdapter.setListener(new FrameSelectListener());
        selectFrame(selectedFrame);
        mRecyclerView.setAdapter(frameAdapter);
        // The incoming position skips the no-frame entry at index 0, so 2 selects and scrolls to
        // list item 3. With no extra, item 1 is selected, matching selectedFrame.
        int position = extra.getInt("selected_position", -1);

        if (position == -1) {
            frameAdapter.selectPosition(1, false);
        } else {
            frameAdapter.selectPosition(position+1,false);
            layoutManager.scrollToPosition(position+1);
        }
        // The banner height in pixels. resetLayout subtracts it from the free height and uses it
        // to shift the frame's vertical centre.
        navBarHeight = AdSize.SMART_BANNER.getHeightInPixels(this);
        // Built only after the screen size, frames and sourceBitmap are set, because the
        // constructor reads all of them.
        editorView = new FrameEditorView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mainLayout.addView(editorView, params);
        slideInLeft = AnimationUtils.loadAnimation(this, R.anim.anim_slide_in_left);
        slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.anim_slide_out_left);
        slideInRight = AnimationUtils.loadAnimation(this, R.anim.anim_slide_in_right);
        slideOutRight = AnimationUtils.loadAnimation(this, R.anim.anim_slide_out_right);
        showPanel(0);
        adView = new com.google.android.gms.ads.AdView(this);
        adView.setAdUnitId(AdIds.banner(this));
        adView.setAdSize(AdSize.SMART_BANNER);
        ((FrameLayout) findViewById(R.id.fml_frame_sp)).addView(adView);
        adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(appContext);
        interstitialAd.setAdUnitId(AdIds.interstitial(this));
        interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());

        // Each bringToFront puts a view above the ones raised before it. The final stacking is the
        // overlay, flipper, decoration line, footer, header, collage decoration, then the text and
        // sticker containers on top.
        textAndStickerViewContainer.bringToFront();
        textAndStickerViewContainer.setOnHierarchyChangeListener(new HierarchyChangeListener());
        viewFlipper.bringToFront();
        findViewById(R.id.rlt_pip_decoration_line).bringToFront();
        final View footer = findViewById(R.id.pip_footer);
        // Measures the footer once, after its first layout, and then removes itself. The height
        // only affects later resetLayout calls, not the layout already made.
        footer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    footer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    footer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                footerPixels = footer.getHeight();
            }
        });

        footer.bringToFront();
        findViewById(R.id.pip_header).bringToFront();
        findViewById(R.id.rlt_collage_decoration).bringToFront();
        findViewById(textContainerId).bringToFront();
        textManager = new TextManager();
        findViewById(stickerContainerId).bringToFront();
        stickerManager = new StickerManager();
        // On recreation the text and sticker items are rebuilt into the overlay container.
        if (savedInstanceState != null) {
            if (textManager != null) {
                textManager.reattach(contextActivity, textAndStickerViewContainer, textContainerId);
            }
            if (stickerManager != null) {
                stickerManager.restore(contextActivity, textAndStickerViewContainer);
            }
        }
        ((SeekBar) findViewById(R.id.skb_pip_foreground)).setOnSeekBarChangeListener(seekListener);
        ((SeekBar) findViewById(R.id.skb_pip_background)).setOnSeekBarChangeListener(seekListener);
        ((SeekBar) findViewById(R.id.pip_blur_seek_bar)).setOnSeekBarChangeListener(seekListener);
        // Must run before initEffectFragment, which hands this data to a reused fragment.
        squareArtData = new SquareArtData();
        initEffectFragment();
    }

    @Override
    public void onDestroy() {
        // Each field is checked and cleared on its own. When frameBitmap and sourceBitmap are the
        // same object, the second recycle meets an already recycled bitmap.
        if (frameBitmap != null) {
            frameBitmap.recycle();
        }
        frameBitmap = null;

        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
        }
        backgroundBitmap = null;

        if (frameSourceBitmap != null) {
            frameSourceBitmap.recycle();
        }
        frameSourceBitmap = null;

        if (sourceBitmap != null) {
            sourceBitmap.recycle();
        }
        sourceBitmap = null;

        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // SaveHelper receives the grant results to finish a save that was waiting for storage
        // permission.
        SaveHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Fills in anything that is still null before restoring the text items into the overlay
        // container.
        if (textManager == null) {
            textManager = new TextManager();
        }
        if (stickerManager == null) {
            stickerManager = new StickerManager();
        }
        if (textAndStickerViewContainer == null) {
            textAndStickerViewContainer = findViewById(R.id.sticker_view_container);
            textAndStickerViewContainer.bringToFront();
        }
        if (textManager != null) {
            textManager.restore(contextActivity, savedInstanceState,
                    textAndStickerViewContainer, textContainerId, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Text items are written before super, so they go into the same bundle the framework
        // saves.
        if (textManager != null) {
            textManager.save(outState, textAndStickerViewContainer, null);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Draws the frame composition and turns touch, scale and rotation gestures into changes of
     * mainMatrix. Its fields are screen-space layout values that resetLayout rebuilds; saveToFile
     * reuses drawContent to render the same picture offscreen.
     */
    class FrameEditorView extends View {
        /**
         * The base output size. saveToFile scales it through ViewUtils.scaledSize and fits the
         * longer side of the saved image to the result.
         */
        int saveSize = 1280;
        RectF boundsRect = new RectF();
        RectF imageRect = new RectF();
        private int activePointerId = MotionEvent.INVALID_POINTER_ID;
        /**
         * The mask's rectangle on screen. A drag moves the photo only if it started inside this
         * rectangle.
         */
        RectF spriteRect = new RectF();
        /**
         * Converts frame pixels to screen pixels. offsetX and offsetY give the frame's top-left
         * corner on screen and are also the crop origin in saveToFile.
         */
        private float fitScale;
        private float availableHeight;
        float offsetX;
        float offsetY;
        float tolerance = .05f;
        float touchX;
        float touchY;
        Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        float[] centerPts = new float[2];
        RectF clipRect = new RectF();
        float viewHeight;
        float viewWidth;
        boolean outside = true;
        float[] matrixValues = new float[9];
        Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        float[] pointBuf = new float[2];
        private ScaleGestureDetector scaleDetector;
        private RotationDetector gestureHelper;

        /**
         * Needs screenWidth and sourceBitmap set first. Guide dashes are screenWidth / 40 long,
         * with a stroke a sixth of that: 1080 pixels gives 27-pixel dashes drawn 4.5 pixels wide.
         * The fallbacks cover a width of 0.
         */
        public FrameEditorView(Context context) {
            super(context);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            baseWidth = screenWidth;
            updateSize();
            resetLayout();
            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            imageWidth = sourceBitmap.getWidth();
            imageHeight = sourceBitmap.getHeight();
            gestureHelper = new RotationDetector(rotationListener);
            canvasRect.set(0, 0, imageWidth, imageHeight);
            float guideStrokeWidth = screenWidth / 40f;
            if (guideStrokeWidth <= 0) guideStrokeWidth = 5; //hard fallback
            float guidePathWidth = guideStrokeWidth / 6f;
            if (guidePathWidth <= 0) guidePathWidth = 5; //hard fallback
            guidePaint.setStrokeWidth(guidePathWidth);
            guidePaint.setPathEffect(new DashPathEffect(new float[]{guideStrokeWidth, guideStrokeWidth}, 0));
            guidePaint.setStyle(Paint.Style.STROKE);
            resetGuides();
        }

        /**
         * With a frame, the background picture is drawn first. Inside a layer, the black mask is
         * drawn and then the photo with SRC_IN, so the photo shows only where the mask has pixels.
         * Restoring the layer composites that result, and the frame art goes on top. Without a
         * frame, only the photo is drawn.
         */
        private void drawContent(Canvas canvas) {
            if (selectedFrame != 0) {
                clipRect.set(0, 0, screenWidth, screenHeight);
                // The background picture goes first, behind the masked photo and the frame art.
                if (frameBitmap != null && !frameBitmap.isRecycled()) {
                    canvas.drawBitmap(frameBitmap, scaleMatrix, backgroundPaint);
                }
                if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                    int layerId = canvas.saveLayer(clipRect, null, Canvas.ALL_SAVE_FLAG);
                    canvas.drawBitmap(backgroundBitmap, backgroundMatrix, backgroundPaint);
                    if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                        // Same rule as showCropFragment: the effect copy replaces the photo while
                        // it exists, is not recycled and blendMode is 0 or 2.
                        Bitmap src = effectBitmap != null && !effectBitmap.isRecycled() && (blendMode == 0 || blendMode == 2) ? effectBitmap : sourceBitmap;
                        canvas.drawBitmap(src, mainMatrix, maskPaint);
                    }
                    canvas.restoreToCount(layerId);
                }
                if (frameSourceBitmap != null && !frameSourceBitmap.isRecycled()) {
                    canvas.drawBitmap(frameSourceBitmap, frameMatrix, bitmapPaint);
                }
            } else {
                if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                    Bitmap src = effectBitmap != null && !effectBitmap.isRecycled() && (blendMode == 0 || blendMode == 2) ? effectBitmap : sourceBitmap;
                    canvas.drawBitmap(src, mainMatrix, bitmapPaint);

                }
            }

            // The guides are stored in photo coordinates and mapped through mainMatrix, so they
            // turn and move with the photo.
            if (showGuides) {
                verticalGuide.transform(mainMatrix, verticalLine);
                horizontalGuide.transform(mainMatrix, horizontalLine);
                canvas.drawPath(verticalLine, guidePaint);
                canvas.drawPath(horizontalLine, guidePaint);
            }
        }

        Path verticalLine = new Path();
        Path horizontalLine = new Path();
        boolean showGuides = false;
        private RectF canvasRect = new RectF();
        float lastAngle = 0;
        float snapAngle = 4;
        /**
         * The photo turns by lastAngle - angle, the change since the last event. Guides show when
         * currentRotation - lastAngle + angle lies within snapAngle of 0, ±90 or ±180. Example:
         * current 30, lastAngle 0, angle 58 gives 88, which is near 90, so guides show. At exactly
         * 0 with lastAngle 10 and angle 12, the gap of 2 holds the rotation still.
         */
        RotationDetector.RotationListener rotationListener = new RotationDetector.RotationListener() {
            @Override
            public void onRotate(RotationDetector detector) {
                float angle = detector.getAngle();
                float currentRotation = getRotation(mainMatrix);
                // already at a right angle and the gesture barely moved: show guides and hold the rotation
                if ((currentRotation == 0 || currentRotation == 90 || currentRotation == 180 || currentRotation == -180 || currentRotation == -90) && Math.abs(lastAngle - angle) < snapAngle) {
                    showGuides = true;
                    return;
                } else if (Math.abs(currentRotation - lastAngle + angle) < snapAngle ||
                        Math.abs(90 - (currentRotation - lastAngle + angle)) < snapAngle ||
                        Math.abs(180 - (currentRotation - lastAngle + angle)) < snapAngle ||
                        Math.abs(-180 - (currentRotation - lastAngle + angle)) < snapAngle ||
                        Math.abs(-90 - (currentRotation - lastAngle + angle)) < snapAngle) {
                    showGuides = true;
                } else {
                    showGuides = false;
                }
                PointF point = getCenterPoint();
                mainMatrix.postRotate(lastAngle - angle, point.x, point.y);
                lastAngle = angle;
                invalidate();
            }
        };
        Paint guidePaint = new Paint();
        float imageWidth;
        float imageHeight;
        public int blurRadius = 0;
        private int rotationDegrees = 0;
        Path horizontalGuide = new Path();
        Path verticalGuide = new Path();
        float baseWidth;

        /**
         * boundsRect becomes the photo's screen bounds under mainMatrix and imageRect its bitmap
         * bounds. The overlay items are then moved to follow the photo.
         */
        private void updateCropBounds() {
            boundsRect.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            mainMatrix.mapRect(boundsRect);
            imageRect.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            applyMatrixToViews(getTransformMatrix());
        }

        /**
         * Renders the screen region showing the picture into a new bitmap whose longer side is
         * scaled to imageSize, then writes it out and returns the path. Example without a frame: a
         * view of 1080x1500 and an 800x600 photo give scale 1.35 and a 1080x810 crop. With
         * imageSize 1280, saveScale is about 1.185, so the output is 1280x960.
         */
        private String saveToFile() {
            int imageSize = ViewUtils.scaledSize(appContext, saveSize);
            float cropLeft;
            float cropTop;
            float saveScale;
            Bitmap dst;
            Canvas canvas;
            Matrix matrix;
            if (selectedFrame == 0) {
                float bw = sourceBitmap.getWidth();
                float bh = sourceBitmap.getHeight();
                float scale = Math.min(viewWidth / bw, viewHeight / bh);

                // Uses the same formula as resetLayout's no-frame placement, so after a reset the
                // crop covers exactly the photo.
                cropLeft = ((viewWidth - (bw * scale)) / 2);
                cropTop = headerHeight + ((viewHeight - (bh * scale)) / 2);

                int cropWidth = (int) (bw * scale);
                int cropHeight = (int) (bh * scale);

                saveScale = imageSize / (float) Math.max(cropHeight, cropWidth);
                int scaledWidth = (int) (cropWidth * saveScale);
                int scaledHeight = (int) (cropHeight * saveScale);
                // Falls back to the unscaled crop size if scaling rounds a side down to 0.
                dst = Bitmap.createBitmap(scaledWidth > 0 ? scaledWidth : cropWidth, scaledHeight > 0 ? scaledHeight : cropHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(dst);
                matrix = new Matrix();
            } else {
                cropLeft = offsetX;
                cropTop = offsetY;

                float bw = frameSourceBitmap.getWidth();
                float bh = frameSourceBitmap.getHeight();
                // A wide frame uses its own fit-inside scale for the crop size, while a narrow one
                // uses fitScale; the crop origin stays at offsetX and offsetY.
                float scale = isWideFrame() ? Math.min(viewWidth / bw, viewHeight / bh) : fitScale;
                int cropWidth = (int) (bw * scale);
                int cropHeight = (int) (bh * scale);
                saveScale = imageSize / (float) Math.max(cropHeight, cropWidth);
                int scaledWidth = (int) (cropWidth * saveScale);
                int scaledHeight = (int) (cropHeight * saveScale);
                dst = Bitmap.createBitmap(scaledWidth > 0 ? scaledWidth : cropWidth, scaledHeight > 0 ? scaledHeight : cropHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(dst);
                matrix = new Matrix();
            }

            // The crop origin moves to (0, 0) and the scale is applied after, so every screen
            // coordinate maps into output pixels.
            matrix.reset();
            matrix.postTranslate(-cropLeft, -cropTop);
            matrix.postScale(saveScale, saveScale);
            canvas.setMatrix(matrix);
            drawContent(canvas);
            // Each overlay item gets its own canvas matrix: the item's matrix, followed by the
            // same crop shift and scale. Children of any other type are skipped.
            for (int i = 0; i < textAndStickerViewContainer.getChildCount(); i++) {
                Matrix adjust = new Matrix();
                View tmp = textAndStickerViewContainer.getChildAt(i);
                if (tmp instanceof StickerView) {
                    StickerView stickerView = (StickerView) tmp;
                    StickerData data = stickerView.getStickerData();
                    adjust.set(data.getMatrix());
                    adjust.postTranslate(-cropLeft, -cropTop);
                    adjust.postScale(saveScale, saveScale);
                    canvas.setMatrix(adjust);
                    if (stickerView.stickerBitmap != null && !stickerView.stickerBitmap.isRecycled()) {
                        canvas.drawBitmap(stickerView.stickerBitmap, data.x, data.y, stickerView.paint);
                    }
                } else if (tmp instanceof TextStickerView) {
                    TextData data = ((TextStickerView) tmp).getTextData();
                    // An empty text item keeps the identity matrix and gets only the crop shift
                    // and scale.
                    if (!data.isEmpty()) {
                        adjust.set(data.getMatrix());
                    }
                    adjust.postTranslate(-cropLeft, -cropTop);
                    adjust.postScale(saveScale, saveScale);
                    canvas.setMatrix(adjust);
                    TextManager.drawText(canvas, data, screenWidth);
                }
            }
            // If either paint has lowered alpha the output is a lossless PNG at quality 100, since
            // JPEG cannot store transparency; otherwise it is a JPEG at quality 90. The name is
            // the external storage root, the directory string and the current time in
            // milliseconds.
            boolean usePng = editorView.bitmapPaint.getAlpha() < 255 || editorView.backgroundPaint.getAlpha() < 255;
            String newImagePath = Environment.getExternalStorageDirectory().toString() + getString(R.string.directory) + System.currentTimeMillis() + (usePng ? ".png" : ".jpg");
            File file = new File(newImagePath);
            file.getParentFile().mkdirs();
            // On an I/O error the stack trace is printed and the path is still returned.
            try (OutputStream fOutputStream = new FileOutputStream(newImagePath)) {
                if (usePng)
                    dst.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
                else
                    dst.compress(Bitmap.CompressFormat.JPEG, 90, fOutputStream);

                fOutputStream.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // dst is recycled once it has been written, so the caller gets only the path.
            dst.recycle();
            return newImagePath;
        }


        /**
         * For a rotation of d degrees, MSKEW_X is -sin d and MSCALE_X is cos d, so this returns -d
         * rounded to whole degrees; after postRotate(30) it gives -30. A uniform scale scales both
         * terms alike and leaves the angle unchanged. Rounding is what lets rotationListener test
         * for exact right angles.
         */
        float getRotation(Matrix matrix) {
            float[] values = new float[9];
            matrix.getValues(values);
            float x = values[Matrix.MSKEW_X];
            float y = values[Matrix.MSCALE_X];
            return Math.round(Math.atan2(x, y) * (180 / Math.PI));
        }

        PointF centerPoint = new PointF();

        /**
         * Maps the photo's centre through mainMatrix into screen coordinates. It reuses one
         * PointF, so a caller must read the result before calling again.
         */
        PointF getCenterPoint() {
            if (centerPoint == null) {
                centerPoint = new PointF();
            }
            if (pointBuf == null) {
                pointBuf = new float[2];
            }
            pointBuf[0] = (imageWidth / 2);
            pointBuf[1] = (imageHeight / 2);
            mainMatrix.mapPoints(pointBuf);
            centerPoint.set(pointBuf[0], pointBuf[1]);
            return centerPoint;
        }

        /**
         * Runs only when the radius actually changes. Each run blurs the original sourceBitmap,
         * not the previous effect copy, so radii never stack. The blur runs on the calling thread,
         * which for the seek bar is the UI thread.
         */
        public void setBlurRadius(int radius) {
            if (radius < 0) radius = 0;
            if (blurRadius != radius) {
                BlurFactor options = new BlurFactor();
                options.width = sourceBitmap.getWidth();
                options.height = sourceBitmap.getHeight();
                options.radius = radius;
                effectBitmap = Blur.of(appContext, sourceBitmap, options);
                blurRadius = radius;
                postInvalidate();
            }
        }

        /**
         * right and bottom are clamped to the image size, and nothing changes unless the width and
         * height are both positive. Example: an 800x600 photo with cropTo(100, 50, 900, 700) is
         * clamped to right 800 and bottom 600, giving a 700x550 crop from (100, 50). Afterwards
         * the sizes, guides and layout are rebuilt through applyTransform(0).
         */
        public void cropTo(int left, int top, int right, int bottom) {
            Bitmap old = sourceBitmap;
            if (right > imageWidth) right = (int) imageWidth;
            if (bottom > imageHeight) bottom = (int) imageHeight;

            int width = right - left;
            if (width > 0) {
                int height = bottom - top;
                if (height > 0) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
                        sourceBitmap = BitmapCrop.crop(old, left, top, width, height, false);
                    } else {
                        sourceBitmap = Bitmap.createBitmap(old, left, top, width, height);
                    }

                    // createBitmap can return its input unchanged, so the old bitmap is recycled
                    // only when a new one was made, and kept while it is still the background.
                    if (old != sourceBitmap && old != frameBitmap) {
                        old.recycle();
                    }
                    // The blurred or filtered copy is drawn in place of the source, so it is
                    // cropped the same way.
                    if (effectBitmap != null && !effectBitmap.isRecycled()) {
                        effectBitmap = Bitmap.createBitmap(effectBitmap, left, top, width, height);
                    }

                    imageHeight = sourceBitmap.getHeight();
                    imageWidth = sourceBitmap.getWidth();
                    canvasRect.set(0, 0, imageWidth, imageHeight);
                    updateSize();
                    resetGuides();
                    applyTransform(0);
                }
            }
        }

        /**
         * A cover fit: the larger scale fills the view on both axes, and the overflow is centred
         * around offsetX and offsetY. Example: a 1000x800 view and a 500x500 bitmap give scale 2,
         * a 1000x1000 image and transY = offsetY - 100.
         */
        void fitMatrixTo(Matrix matrix, float bw, float bh) {
            matrix.reset();
            float scale = Math.max(viewWidth / bw, viewHeight / bh);
            float transX = offsetX + (viewWidth - (bw * scale)) / 2;
            float transY = offsetY + (viewHeight - (bh * scale)) / 2;
            matrix.postScale(scale, scale);
            matrix.postTranslate(transX, transY);
        }

        /**
         * Centre lines in photo coordinates that reach a fifth of the size past each edge. A
         * 500x400 photo gets a vertical guide from (250, -80) to (250, 480).
         */
        private void resetGuides() {
            verticalGuide.reset();
            horizontalGuide.reset();
            verticalGuide.moveTo(imageWidth / 2f, -imageHeight / 5f);
            verticalGuide.lineTo(imageWidth / 2f, imageHeight * 6f / 5f);
            horizontalGuide.moveTo(-imageWidth / 5f, imageHeight / 2f);
            horizontalGuide.lineTo(imageWidth * 6f / 5f, imageHeight / 2f);
        }

        /**
         * Stores a new SquareArtData built from art in the activity field that initEffectFragment
         * and showAdjustEffect pass back to the fragment.
         */
        void setSquareArt(SquareArtData art) {
            squareArtData = new SquareArtData(art);
        }

        /**
         * The drawing area is the full screen width and the screen height minus the footer.
         */
        void updateSize() {
            viewWidth = screenWidth;
            viewHeight = (screenHeight - footerHeight);

            resetGuides();
        }

        /**
         * Turns and flips are post-applied about the photo's current screen centre, so they act on
         * the picture as shown. Type 1 cover-fits the photo to the mask's size, and 0 rebuilds the
         * whole layout. Every type then re-syncs the overlay and redraws.
         */
        public void applyTransform(int type) {
            PointF center = getCenterPoint();
            if (type != 0) {
                if (type == 1) {

                    fitMatrixTo(mainMatrix, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
                } else if (type == 3) {
                    rotationDegrees -= 90;
                    mainMatrix.postRotate(-90, center.x, center.y);
                } else if (type == 2) {
                    rotationDegrees += 90;
                    mainMatrix.postRotate(90, center.x, center.y);
                } else if (type == 4) {
                    mainMatrix.postScale(-1.0f, 1.0f, center.x, center.y);
                } else if (type == 5) {
                    mainMatrix.postScale(1.0f, -1.0f, center.x, center.y);
                }
            } else {
                resetLayout();
            }
            applyMatrixToViews(getTransformMatrix());
            postInvalidate();
        }

        /**
         * True when the frame, scaled to the full base width, fits in the free height. Example:
         * width 1080 and a 540x800 frame give scale 2 and height 1600; with 1400 free, it is false
         * and the frame is fitted by height.
         */
        public boolean isWideFrame() {
            float scale = baseWidth / frameSourceBitmap.getWidth();
            return availableHeight >= (frameSourceBitmap.getHeight() * scale);
        }

        /**
         * Does nothing until the mask, photo and background picture all exist. Otherwise it
         * recomputes fitScale and the frame offsets, then every matrix, and finally moves the
         * overlay items to follow.
         */
        public void resetLayout() {
            if (backgroundBitmap != null && sourceBitmap != null && frameBitmap != null) {
                updateSize();
                rotationDegrees = 0;
                baseWidth = screenWidth;
                float bw = backgroundBitmap.getWidth();
                float bh = backgroundBitmap.getHeight();
                float srcWidth = sourceBitmap.getWidth();
                float srcHeight = sourceBitmap.getHeight();
                // Scale that makes the photo cover the mask. Example: a 400x400 mask and a 900x600
                // photo give max(0.444, 0.667) = 0.667, so the photo becomes 600x400.
                float coverScale = Math.max(bw / srcWidth, bh / srcHeight);
                float frameLeft;
                float footerSize = footerPixels == 0 ? getResources().getDimension(R.dimen.header_height) : footerPixels;
                // Free height is the screen minus the padding, the banner, the header and the
                // footer.
                availableHeight = screenHeight - getResources().getDimension(R.dimen.frame_editor_padding_bitmap) - navBarHeight - getResources().getDimension(R.dimen.header_height) - footerSize;
                if (isWideFrame()) {
                    fitScale = baseWidth / frameSourceBitmap.getWidth();
                    // viewWidth equals screenWidth after updateSize, so a wide frame starts at the
                    // left edge.
                    frameLeft = (int) ((screenWidth - viewWidth) / 2f);

                } else {
                    fitScale = availableHeight / frameSourceBitmap.getHeight();
                    // Centres a narrow frame horizontally. A 540-wide frame at fitScale 1.75 is
                    // 945 wide, so on a 1080 screen it starts at 67.5.
                    frameLeft = (screenWidth / 2f) - (frameSourceBitmap.getWidth() * fitScale / 2);

                }

                offsetX = frameLeft;
                // Centres the frame vertically about half a banner height below the screen's
                // middle. With a 1920 screen, a 150 banner and a 1400-high scaled frame, it starts
                // at 1035 - 700 = 335.
                offsetY = ((screenHeight + navBarHeight) / 2f) - (frameSourceBitmap.getHeight() * fitScale / 2);
                float scale;
                // Without a frame the photo fits inside the view below the header; with a frame it
                // gets the cover scale and is positioned further down.
                if (selectedFrame == 0) {
                    scale = Math.min(viewWidth / srcWidth, viewHeight / srcHeight);
                    if (mainMatrix == null) mainMatrix = new Matrix();
                    mainMatrix.reset();
                    mainMatrix.postScale(scale, scale);
                    mainMatrix.postTranslate((viewWidth - (srcWidth * scale)) / 2, headerHeight + ((viewHeight - (scale * srcHeight)) / 2));
                } else {
                    scale = coverScale;
                    if (mainMatrix == null) mainMatrix = new Matrix();
                    mainMatrix.reset();
                    mainMatrix.postScale(scale, scale);
                }

                // These are the centring offsets for the covered photo, in mask pixels, so they are
                // scaled by fitScale below. In the example above, dx = -(600 - 400) / 2 = -100 and
                // dy = 0.
                float dx = (-((srcWidth * coverScale) - bw) / 2);
                float dy = (-((coverScale * srcHeight) - bh) / 2);
                frameMatrix = new Matrix();
                frameMatrix.reset();
                frameMatrix.postScale(fitScale, fitScale);
                frameMatrix.postTranslate(offsetX, offsetY);
                // Scales the background picture to the full base width, starting at the frame's
                // corner.
                float fScale = baseWidth / frameBitmap.getWidth();
                scaleMatrix = new Matrix();
                scaleMatrix.reset();
                scaleMatrix.postScale(fScale, fScale);
                scaleMatrix.postTranslate(offsetX, offsetY);
                backgroundMatrix = new Matrix();
                backgroundMatrix.reset();
                backgroundMatrix.postScale(fitScale, fitScale);
                if (selectedFrame != 0) {
                    mainMatrix.postScale(fitScale, fitScale);
                }
                // The frame's x and y give the mask's origin in frame pixels. Example: fitScale 2,
                // mask at (50, 30) and offset (0, 100) give tx 100 and ty 160. With dx -100 the
                // photo's left edge lands at 100 - 200 = -100.
                float tx = offsetX + (frames.get(selectedFrame).x * fitScale);
                float ty = offsetY + (frames.get(selectedFrame).y * fitScale);
                backgroundMatrix.postTranslate(tx, ty);
                if (selectedFrame != 0) {
                    mainMatrix.postTranslate(tx + dx * fitScale, ty + dy * fitScale);
                }
                // Records the mask's screen rectangle for the drag hit test in onTouchEvent.
                spriteRect.set(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
                backgroundMatrix.mapRect(spriteRect);
                applyMatrixToViews(getTransformMatrix());
                mainMatrix.getValues(matrixValues);
            }
        }

        /**
         * The mask's centre on screen, used as the pivot for pinch scaling. It reuses the
         * centerPts array.
         */
        float[] getBackgroundCenter() {
            centerPts[0] = backgroundBitmap.getWidth() / 2f;
            centerPts[1] = backgroundBitmap.getHeight() / 2f;
            backgroundMatrix.mapPoints(centerPts);
            return centerPts;
        }

        @Override
        public void onDraw(Canvas canvas) {
            drawContent(canvas);
        }

        /**
         * Both detectors see every event first. Without a frame, returning false for the down
         * event stops the view from getting the rest of that gesture. Every event that is handled
         * re-syncs the overlay and redraws.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            gestureHelper.onTouchEvent(event);
            int action = event.getAction();
            if (selectedFrame == 0) {
                return false;
            }

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    float x = event.getX();
                    float y = event.getY();

                    touchX = x;
                    touchY = y;
                    activePointerId = event.getPointerId(0);
                    if (x >= spriteRect.left && x <= spriteRect.right && y >= spriteRect.top && y <= spriteRect.bottom) {
                        outside = false;
                    } else {
                        outside = true;
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (!outside) {
                        final int pointerIndex = event.findPointerIndex(activePointerId);
                        float x = event.getX(pointerIndex);
                        float y = event.getY(pointerIndex);
                        // Moves the photo by the change since the last event, then re-syncs the
                        // bounds and the overlay.
                        mainMatrix.postTranslate(x - touchX, y - touchY);
                        updateCropBounds();
                        touchX = x;
                        touchY = y;
                        invalidate();
                    } else {
                        return false;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    showGuides = false;
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    showGuides = false;
                    break;
                }
                // When the tracked pointer lifts, dragging continues with the remaining pointer so
                // the photo does not jump. lastAngle resets so the next rotation starts from zero.
                case MotionEvent.ACTION_POINTER_UP: {
                    lastAngle = 0;
                    showGuides = false;
                    final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        final int nextPointerIndex = pointerIndex == 0 ? 1 : 0;
                        touchX = event.getX(nextPointerIndex);
                        touchY = event.getY(nextPointerIndex);
                        activePointerId = event.getPointerId(nextPointerIndex);
                    }
                    break;
                }
            }

            applyMatrixToViews(getTransformMatrix());
            postInvalidate();
            return true;
        }

        /**
         * Clamps the scale factor of each event to 0.1..5 and scales about the mask's centre: a
         * factor of 1.05 enlarges the photo by 5% about that point.
         */
        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = detector.getScaleFactor();
                if (detector.isInProgress()) {
                    float[] points = getBackgroundCenter();
                    float newScale = Math.max(0.1f, Math.min(scale, 5.0f));
                    mainMatrix.postScale(newScale, newScale, points[0], points[1]);
                } else {
                    float[] points = getBackgroundCenter();
                    float newScale = Math.max(0.1f, Math.min(scale, 5.0f));
                    mainMatrix.postScale(newScale, newScale, points[0], points[1]);
                }
                updateCropBounds();
                invalidate();
                return true;
            }
        }
    }

    /**
     * Connects when constructed, scans the file once connected and disconnects when the scan
     * completes. mimeType stays null, so the scanner goes by the file extension.
     */
    final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private String mimeType;
        private String filePath;
        private MediaScannerConnection scanner;

        public MediaScanner(Context c, File f, String m) {
            this.filePath = f.getAbsolutePath();
            this.scanner = new MediaScannerConnection(c, this);
            scanner.connect();
        }

        public void onMediaScannerConnected() {
            scanner.scanFile(filePath, mimeType);
        }

        public void onScanCompleted(String path, Uri uri) {
            scanner.disconnect();
        }
    }

    /**
     * onPreExecute shows a progress dialog, doInBackground renders and writes the file through
     * saveToFile, and onPostExecute closes the dialog and acts on mode. params[0] must be an
     * Integer.
     */
    private class SaveImageTask extends BaseTask<Object, Object, Object> {
        int mode = 0;
        String imagePath = null;
        ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object... params) {
            if (params != null) {
                mode = (Integer) params[0];
            }
            imagePath = editorView.saveToFile();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            } catch (Exception e) {
            }
            // modeSave shows a toast and finishes the activity. The scan below then runs again, so
            // in this mode the file is scanned twice.
            if (mode == modeSave) {
                super.onPostExecute(result);
                Toast toast = Toast.makeText(appContext, String.format(getString(R.string.save_image_lib_image_saved_message), getString(R.string.directory)), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                new MediaScanner(getApplicationContext(), new File(imagePath), null);
                finish();
            } else if (mode == modeShare) {
                try {
                    // Create new Intent
                    Intent intent = new Intent(Intent.ACTION_SEND);

                    // Set Intent's content
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.hashtag_twitter) + " ");
                    // Limits the share to one app package. If no such app is installed,
                    // startActivity throws, and the catch falls back to the save screen.
                    intent.setPackage("com.instagram.android");
                    startActivity(intent);
                } catch (Exception e) {
                    Toast toast = Toast.makeText(appContext, getString(R.string.no_instagram_app), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    openSaveActivity(imagePath);
                }
            } else if (mode == modeSaveAndExit) {
                openSaveActivity(imagePath);
            }

            // Every mode ends with a media scan of the written file.
            new MediaScanner(getApplicationContext(), new File(imagePath), null);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(appContext);
            progressDialog.setMessage("Saving image ...");
            progressDialog.show();
        }
    }

    /**
     * Closes the activity without saving.
     */
    class FinishClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }

    class NoOpClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }

    }

    /**
     * onCrop hands the crop to the editor, then clears the fragment's bitmap before removing it.
     * These transactions use commit rather than commitAllowingStateLoss, so they must run while
     * the activity's state is not yet saved.
     */
    CropFragment.CropListener cropListener = new CropFragment.CropListener() {
        @Override
        public void onCancel() {
            getFragmentManager().beginTransaction().remove(cropFragment).commit();
        }

        @Override
        public void onCrop(int x, int y, int w, int h) {
            editorView.cropTo(x, y, w, h);
            cropFragment.setBitmap(null);
            getFragmentManager().beginTransaction().remove(cropFragment).commit();
        }
    };

    /**
     * Each choice rebuilds the picker and opens the system chooser with its own request code,
     * which onActivityResult uses to set pendingRequest.
     */
    class PickImageListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int position) {
            if (position == 0) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                initImagePicker();
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestPickForeground);
            }
            if (position == 1) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                initImagePicker();
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestPickBackground);
            }
        }
    }

    class ImageLoadedListener implements ImagePicker.PickCallback {
        @Override
        public void onImageReady() {
            // Both picks decode to the size ViewUtils.limitedSize returns for a 600 limit.
            int imageSize = ViewUtils.limitedSize(appContext, 1, 600f);
            String path = imagePicker.pickedPath;
            if (pendingRequest == requestPickForeground) {
                Bitmap bmp = ImageUtils.decodeScaled(path, imageSize);
                // A failed decode clears the pending request and returns, leaving the current
                // photo unchanged.
                if (bmp == null) {
                    pendingRequest = -1;
                    return;
                }
                // Until a background is picked, the old photo is also the background, which stays.
                if (sourceBitmap != null && sourceBitmap != frameBitmap) {
                    sourceBitmap.recycle();
                }
                sourceBitmap = bmp;
                // The old effect copy is dropped, so blur and filters start over on the new photo.
                if (effectBitmap != null) effectBitmap.recycle();
                effectBitmap = null;
                if (editorView != null) {
                    // Turns, flips and guides go by the new photo's size.
                    editorView.imageWidth = bmp.getWidth();
                    editorView.imageHeight = bmp.getHeight();
                    editorView.canvasRect.set(0, 0, bmp.getWidth(), bmp.getHeight());
                    editorView.resetLayout();
                    editorView.invalidate();
                }
                // Clearing the request here stops the background branch below from also running
                // for a foreground pick.
                pendingRequest = -1;
            }
            if (pendingRequest == requestPickBackground) {
                loadScaledBitmap(path, imageSize);
            }

            if (editorView != null) {
                editorView.resetLayout();
                editorView.invalidate();
            }
            pendingRequest = -1;
        }
    }

    /**
     * Picking the frame that is already selected does nothing unless withReset asks for a rebuild.
     */
    class FrameSelectListener implements FrameAdapter.OnFrameSelectedListener {
        @Override
        public void onFrameSelected(int position, boolean withReset) {
            if (selectedFrame != position || withReset) {
                selectFrame(position);
            }
        }
    }

    /**
     * Every view added to the overlay must be a DecorateView. On touch-up, each one gives its data
     * the current photo transform from getTransformMatrix.
     */
    class HierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {

        class DecorateTouchListener implements DecorateView.OnDecorateTouchUpListener {

            @Override
            public void onTouchUp(CanvasItemData data) {
                data.setMatrix(getTransformMatrix());
            }
        }

        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateTouchListener());
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {

        }
    }
}
