/*
 * Shows a TiltView over the source and preview bitmaps, with three mode buttons and OK and cancel
 * buttons. setBitmaps and setModel must be called before onCreateView, which reads those fields to
 * build the view. A mode button sets the mode on the view's controller and then highlights the
 * matching button. OK passes the controller's model to callback.onConfirm, while the cancel button
 * and cancel() call onCancel only when a callback is set.
 */
package com.norsato.android.tiltshift;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import beauty.plus.rainbow.live.camera.R;

public class TiltFragment extends Fragment {

    /**
     * One listener is shared by all five buttons and dispatches on the view id.
     */
    View.OnClickListener clickListener = new ClickHandler();

    /**
     * Created in onCreateView; it is null before then.
     */
    TiltView tiltView;
    /**
     * The slots follow TiltModel.Mode.getIndex(): none, radial, linear.
     */
    Button[] modeButtons = new Button[3];
    TiltCallback callback;
    /**
     * May be null, in which case onCreateView takes the highlighted mode from the controller's
     * model.
     */
    TiltModel model;
    public Bitmap sourceBitmap;
    public Bitmap previewBitmap;

    /**
     * Only valid after onCreateView has stored the buttons; before that modeButtons holds nulls.
     */
    private void highlightMode(TiltModel.Mode mode)
    {
        for(Button button : modeButtons)
        {
            button.setBackgroundResource(R.drawable.selector_btn_tilt_mode);
        }
        // Every button is reset before the chosen one is marked, so exactly one shows the pressed
        // color. getIndex() must match the array order filled in onCreateView: 0 none, 1 radial,
        // 2 linear.
        modeButtons[mode.getIndex()].setBackgroundResource(R.color.lib_footer_button_color_pressed);

    }


    /**
     * Each mode branch updates the controller before the highlight, so the highlighted button
     * matches the active mode.
     */
    class ClickHandler implements View.OnClickListener
    {
        public void onClick(View v)
        {
            int id = v.getId();
            if(id == R.id.tilt_button_none)
            {
                tiltView.controller.setMode(TiltModel.Mode.NONE);
                highlightMode(TiltModel.Mode.NONE);
            }
            else if(id == R.id.tilt_button_radial)
            {
                tiltView.controller.setMode(TiltModel.Mode.RADIAL);
                highlightMode(TiltModel.Mode.RADIAL);
            }
            else if(id == R.id.tilt_button_linear)
            {
                tiltView.controller.setMode(TiltModel.Mode.LINEAR);
                highlightMode(TiltModel.Mode.LINEAR);
            }
            else if(id == R.id.tilt_ok)
            {
                // The confirmed model is the one held by the view's controller, not the model
                // field.
                callback.onConfirm(tiltView.controller.model);
            }
            else if(id == R.id.tilt_cancel)
            {
                if(callback != null)
                    callback.onCancel();
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_tilt, container, false);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // The display's width and height are passed to TiltView along with both bitmaps and the
        // model.
        tiltView = new TiltView(getActivity(), sourceBitmap, previewBitmap, display.getWidth(), display.getHeight(), model);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        ((FrameLayout)root.findViewById(R.id.tilt_view_container)).addView(tiltView, params);
        Button noneButton = root.findViewById(R.id.tilt_button_none);
        noneButton.setOnClickListener(clickListener);
        Button radialButton = root.findViewById(R.id.tilt_button_radial);
        radialButton.setOnClickListener(clickListener);
        Button linearButton = root.findViewById(R.id.tilt_button_linear);
        linearButton.setOnClickListener(clickListener);
        modeButtons[0] = noneButton;
        modeButtons[1] = radialButton;
        modeButtons[2] = linearButton;
        // The highlight must come after modeButtons is filled, because highlightMode dereferences
        // every slot. The model field wins over the controller's model.
        if(model != null)
        {
            highlightMode(model.mode);
        }
        else if(tiltView != null && tiltView.controller != null && tiltView.controller.model != null)
        {
            highlightMode(tiltView.controller.model.mode);
        }
        root.findViewById(R.id.tilt_ok).setOnClickListener(clickListener);
        root.findViewById(R.id.tilt_cancel).setOnClickListener(clickListener);
        return root;
    }

    public interface TiltCallback
    {
        void onConfirm(TiltModel model);
        void onCancel();
    }


    /**
     * Only read when onCreateView builds the TiltView; calling this later does not reach a view
     * that already exists.
     */
    public void setBitmaps(Bitmap source, Bitmap preview)
    {
        sourceBitmap = source;
        previewBitmap = preview;

    }

    public void setModel(TiltModel model)
    {
        this.model = model;
    }

    public void setCallback(TiltCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Has the same effect as the cancel button, so a host can dismiss the fragment without a
     * click.
     */
    public void cancel()
    {
        if(callback != null)
        {
            callback.onCancel();
        }
    }
}
