/*
 * Hosts a crop view over a bitmap from the caller, lets the user pick one of eleven crop modes,
 * and reports the chosen rectangle or a cancel to a CropListener. Callers pass in the bitmap and
 * the listener through the setters before the fragment starts, because onStart() builds the
 * CropView from cropBitmap and the OK and cancel paths call the listener. onStart() also collects
 * the buttons into menuButtons and points them all at one ClickForwarder, which sends each click
 * to myClickHandler. That handler switches the mode, updates the highlight, or notifies the
 * listener, using the cropView, menuButtons and cropEnabled state they share.
 */
package com.norsato.android.crop;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import beauty.plus.rainbow.live.camera.R;

public class CropFragment extends Fragment {

	CropView cropView;
	CropListener listener;
	Bitmap cropBitmap;

	String imagePath;
	String outputPath;
	Button[] menuButtons;
	Context context;
	Activity activity;
	/**
	 * Stays false until onStart() runs, so clicks on OK, apply or cancel before then report nothing
	 * to the listener.
	 */
	boolean cropEnabled = false;

	/**
	 * One forwarder instance serves every button, so all click handling goes through
	 * myClickHandler, which tells the buttons apart by view id.
	 */
	View.OnClickListener clickListener = new ClickForwarder();

	private void notifyCancel() {
		if (cropEnabled)
			listener.onCancel();
	}

	private void notifyCrop() {
		// Reads the four edges from cropView at click time, so the listener gets whatever
		// rectangle the view holds then; setListener must have been called first, because listener
		// is used without a null check.
		if (cropEnabled)
			listener.onCrop(cropView.getLeftPos(), cropView.getTopPos(), cropView.getRightPos(), cropView.getBottomPos());
	}

	/**
	 * Implemented by the caller to receive either the final crop edges, in left, top, right,
	 * bottom order, or a cancel.
	 */
	public interface CropListener {
		void onCrop(int left, int top, int right, int bottom);
		void onCancel();
	}

	// Inflates the crop layout.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment_crop, group, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both fields hold the same host activity, taken from getActivity() once super.onAttach
		// has attached it.
		context = getActivity();
		this.activity = getActivity();
	}

	public void setBitmap(Bitmap cropBitmap) {
		this.cropBitmap = cropBitmap;
	}

	public void setListener(CropListener listener) {
		this.listener = listener;
	}

	/**
	 * Unlike notifyCancel, this calls the listener whether or not onStart() has run.
	 */
	public void cancel() {
		listener.onCancel();
	}

	/**
	 * Resets all eleven buttons to the plain style before marking one, so exactly one looks
	 * selected. The index must be 0 to 10, and onStart() must have filled menuButtons first.
	 */
	void highlightButton(int index) {
		for (int i = 0; i < menuButtons.length; i++) {
			menuButtons[i].setBackgroundResource(R.drawable.crop_border);
			menuButtons[i].setTextColor(ContextCompat.getColor(getActivity(), R.color.black_50));
		}

		menuButtons[index].setBackgroundResource(R.drawable.crop_border_selected);
		menuButtons[index].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Button N selects mode N-1 and highlights the same index, so the array order in onStart() must
	 * match these ids. OK and apply both send the crop.
	 */
	public void myClickHandler(View view) {
		int viewId = view.getId();
		if (viewId == R.id.button1) {
			cropView.setMode(0);
			highlightButton(0);
		} else if (viewId == R.id.button2) {
			cropView.setMode(1);
			highlightButton(1);
		} else if (viewId == R.id.button3) {
			cropView.setMode(2);
			highlightButton(2);
		} else if (viewId == R.id.button4) {
			cropView.setMode(3);
			highlightButton(3);
		} else if (viewId == R.id.button5) {
			cropView.setMode(4);
			highlightButton(4);
		} else if (viewId == R.id.button6) {
			cropView.setMode(5);
			highlightButton(5);
		} else if (viewId == R.id.button7) {
			cropView.setMode(6);
			highlightButton(6);
		} else if (viewId == R.id.button8) {
			cropView.setMode(7);
			highlightButton(7);
		} else if (viewId == R.id.button9) {
			cropView.setMode(8);
			highlightButton(8);
		} else if (viewId == R.id.button10) {
			cropView.setMode(9);
			highlightButton(9);
		} else if (viewId == R.id.button11) {
			cropView.setMode(10);
			highlightButton(10);
		} else if (viewId == R.id.button_ok || viewId == R.id.button_apply_action) {
			notifyCrop();
		} else if (viewId == R.id.button_cancel_action) {
			notifyCancel();
		}
	}


	// Builds the crop view and wires up the mode and action buttons.
	@Override
	public void onStart() {
		super.onStart();
		imagePath = null;
		outputPath = null;
		// Setting this here means notifyCrop and notifyCancel reach the listener from this point
		// on.
		cropEnabled = true;

		// The view gets the full screen size in pixels from the display metrics, along with the
		// bitmap set through setBitmap.
		cropView = new CropView(context, imagePath,
				getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels,
				cropBitmap,
				1);

		RelativeLayout cropViewContainer = getView().findViewById(R.id.crop_view_container);
		// WRAP_CONTENT together with both centering rules keeps the crop view centered in its
		// container at whatever size it reports.
		RelativeLayout.LayoutParams cropLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		cropLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		cropLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		cropViewContainer.addView(cropView, cropLayoutParams);

		menuButtons = new Button[11];
		menuButtons[0] = getView().findViewById(R.id.button1);
		menuButtons[1] = getView().findViewById(R.id.button2);
		menuButtons[2] = getView().findViewById(R.id.button3);
		menuButtons[3] = getView().findViewById(R.id.button4);
		menuButtons[4] = getView().findViewById(R.id.button5);
		menuButtons[5] = getView().findViewById(R.id.button6);
		menuButtons[6] = getView().findViewById(R.id.button7);
		menuButtons[7] = getView().findViewById(R.id.button8);
		menuButtons[8] = getView().findViewById(R.id.button9);
		menuButtons[9] = getView().findViewById(R.id.button10);
		menuButtons[10] = getView().findViewById(R.id.button11);

		// Only the eleven mode buttons are in this array, so highlightButton restyles just those;
		// the OK, apply and cancel buttons are wired separately below.
		for (Button btn : menuButtons) {
			btn.setOnClickListener(clickListener);
		}

		Button okBtn = getView().findViewById(R.id.button_ok);
		okBtn.setOnClickListener(clickListener);

		getView().findViewById(R.id.button_apply_action).setOnClickListener(clickListener);
		getView().findViewById(R.id.button_cancel_action).setOnClickListener(clickListener);

		// Starts in mode 0 with button1 marked, the same state that a click on button1 produces.
		highlightButton(0);
		cropView.setMode(0);
	}


	class ClickForwarder implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			myClickHandler(view);
		}

	}

}
