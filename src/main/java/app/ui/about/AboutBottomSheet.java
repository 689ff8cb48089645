/*
 * A bottom sheet that shows a title, HTML body text and an icon, sized to the full screen height
 * in a transparent, undimmed window. Callers set aboutText, aboutTitle, iconRes and optionally
 * screenHeight before it is shown; onViewCreated applies them. The close view dismisses the sheet,
 * and the sheet's outside-tap listener is removed so tapping outside does not cancel it.
 */
package app.ui.about;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import id.co.melleno.mone.R;

public class AboutBottomSheet extends BottomSheetDialogFragment {

	/**
	 * A value below 1 means the height is measured when the view is created.
	 */
	public int screenHeight = 0;
	/**
	 * HTML markup; when empty, the layout's own text stays.
	 */
	public String aboutText = "";
	public String aboutTitle = "";
	public int iconRes = R.drawable.ic_icon_about_mg;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bottom_sheet_about, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Example: with screenHeight left at 0, the measured display height, say 1920, sizes the
		// view and the peek height.
		if(screenHeight < 1){
			screenHeight = this.getScreenHeight();
		}
		final FrameLayout.LayoutParams paramDialog = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, screenHeight
		);
		view.setMinimumHeight(screenHeight);
		view.setLayoutParams(paramDialog);
		try{
			// Setting the peek height to the full height makes the sheet open fully instead of
			// half-way. If getDialog() is not a BottomSheetDialog, the cast fails and this step is
			// silently skipped.
			final BottomSheetDialog dialog = (BottomSheetDialog)getDialog();
			if(dialog != null){
				dialog.getBehavior().setPeekHeight(screenHeight);
			}
		}catch(Exception e){

		}

		// From Android N onward, the two-argument fromHtml with legacy mode is used; older
		// versions use the one-argument form.
		if(!TextUtils.isEmpty(aboutText)){
			((TextView)view.findViewById(R.id.bottom_sheet_about_text))
				.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
					Html.fromHtml(aboutText, Html.FROM_HTML_MODE_LEGACY) :
					Html.fromHtml(aboutText));
		}
		if(!TextUtils.isEmpty(aboutTitle)){
			((TextView)view.findViewById(R.id.bottom_sheet_about_title)).setText(aboutTitle);
		}
		// This listener and the back button are the visible ways to close, since outside taps are
		// disabled below.
		view.findViewById(R.id.bottom_sheet_about_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutBottomSheet.this.dismiss();
			}
		});
		((ImageView)view.findViewById(R.id.bottom_sheet_about_icon)).setImageResource(iconRes);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme);
	}

	/**
	 * Uses the hosting Activity's display metrics. If the context is null or not an Activity (the
	 * cast throws and is swallowed), it falls back to the system display metrics.
	 */
	public int getScreenHeight() {
		try{
			Activity activity = (Activity)getContext();
			if(activity != null){
				final DisplayMetrics metrics = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				return metrics.heightPixels;
			}
		}catch(Exception e){

		}
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// Runs after the dialog exists, so its window and decor view can be changed here. Any
		// failure, such as a missing touch_outside view, is swallowed.
		super.onActivityCreated(savedInstanceState);
		try{
			final Dialog dialog = this.getDialog();
			if(dialog != null){
				final Window window = dialog.getWindow();
				final View touchOutside = window.getDecorView().findViewById(R.id.touch_outside);
				// Replacing the listener with null removes the dialog's cancel-on-outside-tap
				// action.
				touchOutside.setOnClickListener(null);
				// A transparent window with dimming cleared lets only the sheet's own layout show.
				window.setBackgroundDrawableResource(android.R.color.transparent);
				window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			}
		}catch(Exception e){

		}
	}

}
