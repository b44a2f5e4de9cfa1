package com.norsato.android.squareartlibrary;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsato.android.lightfilter.LightFilterHelper;
import com.norsato.android.tiltshift.TiltFragment;
import com.norsato.android.tiltshift.TiltModel;

import beauty.plus.rainbow.live.camera.R;
import butterknife.ButterKnife;
import jp.wasabeef.blurry.internal.Blur;
import jp.wasabeef.blurry.internal.BlurFactor;

/**
 * The effect screen: steps through the light filters and opens the tilt-shift panel, previewing
 * the result on the photo. Apply hands the result and the settings to the listener.
 */
public class FullEffectFragment extends Fragment {
    View header;
    ImageView imageView;
    TextView mTxtTitle;

    EffectListener listener;
    LightFilterHelper filterHelper;
    TiltFragment tiltFragment;
    SquareArtData data = new SquareArtData();
    // the photo as given, the photo with its filter, and that with the tilt-shift on top
    Bitmap photo;
    Bitmap filtered;
    Bitmap result;

    public interface EffectListener {
        void onCancel();

        void onApply(Bitmap bitmap, SquareArtData data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_full_effect, container, false);
        ButterKnife.bind(this, view);
        if (photo != null) render();
        return view;
    }

    public void setListener(EffectListener listener) {
        this.listener = listener;
    }

    /** Starts from this photo with a copy of these settings, so cancel leaves them as they were. */
    public void setImage(Bitmap bitmap, SquareArtData data) {
        photo = bitmap;
        this.data = new SquareArtData(data);
        if (imageView != null && photo != null) render();
    }

    public boolean canShow() {
        return photo != null;
    }

    /** Closes the tilt panel when it is open; otherwise the caller closes this screen. */
    public boolean handleBack() {
        if (tiltFragment == null) return false;
        tiltFragment.cancel();
        return true;
    }

    public void myClickHandler(View v) {
        int id = v.getId();
        // positions run -1 (none) to 48 and wrap around
        if (id == R.id.button_effect_prev) {
            data.filter = (data.filter + 50) % 50 - 1;
            render();
        } else if (id == R.id.button_effect_next) {
            data.filter = (data.filter + 2) % 50 - 1;
            render();
        } else if (id == R.id.button_effect_tilt) {
            openTilt();
        } else if (id == R.id.button_effect_apply) {
            listener.onApply(result, data);
        } else if (id == R.id.button_effect_cancel) {
            listener.onCancel();
        }
    }

    /** Rebuilds the result from the photo: the filter on a copy, then the tilt-shift. */
    void render() {
        if (filterHelper == null) filterHelper = new LightFilterHelper(getActivity());
        filtered = photo.copy(Bitmap.Config.ARGB_8888, true);
        if (data.filter >= 0) filterHelper.applyFilter(filtered, data.filter);
        result = filtered;
        if (data.tilt != null && data.tilt.mode != TiltModel.Mode.NONE) {
            result = Bitmap.createBitmap(filtered.getWidth(), filtered.getHeight(), Bitmap.Config.ARGB_8888);
            data.tilt.draw(new Canvas(result), filtered, blur(filtered));
        }
        imageView.setImageBitmap(result);
        mTxtTitle.setText(data.filter < 0 ? getString(R.string.effect_none)
                : getResources().getStringArray(R.array.effect_filter_names)[data.filter]);
    }

    Bitmap blur(Bitmap bitmap) {
        BlurFactor options = new BlurFactor();
        options.width = bitmap.getWidth();
        options.height = bitmap.getHeight();
        options.radius = Math.max(2, Math.max(options.width, options.height) / 40);
        return Blur.of(getActivity(), bitmap, options);
    }

    void openTilt() {
        tiltFragment = new TiltFragment();
        tiltFragment.setBitmaps(filtered, blur(filtered));
        tiltFragment.setModel(data.tilt);
        tiltFragment.setCallback(new TiltFragment.TiltCallback() {
            @Override
            public void onConfirm(TiltModel model) {
                data.tilt = model;
                closeTilt();
                render();
            }

            @Override
            public void onCancel() {
                closeTilt();
            }
        });
        getActivity().getFragmentManager().beginTransaction().add(R.id.effect_tilt_container, tiltFragment, "TILT_FRAGMENT").commitAllowingStateLoss();
    }

    void closeTilt() {
        getActivity().getFragmentManager().beginTransaction().remove(tiltFragment).commitAllowingStateLoss();
        tiltFragment = null;
    }
}
