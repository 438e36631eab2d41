/*
 * Builds a full-size, centred loading overlay: a vertical stack with a spinning icon, decoded from
 * embedded Base64 PNG data, above one line of text. The constructor fills the frame and adds the
 * centred container, then initViews adds the spinner before the message, so the icon sits on top.
 * addSpinner creates and starts the rotation animator during construction; onAttachedToWindow and
 * onDetachedFromWindow rely on it existing, cancelling it on detach and restarting it on attach.
 */
package cn.uc.paysdk.core.ui.app;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.common.codec.Base64Coder;
import cn.uc.paysdk.base.crypto.CryptoException;
import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;

public class LoadingView2 extends FrameLayout {
	
	private TextView messageView;
	private ImageView iconView;
	private LinearLayout container;
	private ObjectAnimator animator;
	
	public LoadingView2(Context context, String message) {
		super(context);

		LayoutParams lp1 = new LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		lp1.gravity = Gravity.CENTER;
		setLayoutParams(lp1);

		LayoutParams containerLp = new LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		container = new LinearLayout(context);
		container.setGravity(Gravity.CENTER);
		container.setLayoutParams(containerLp);
		this.addView(container);

		// Must run after container is created and added, because both the spinner and the message
		// are added to it.
		this.initViews(context, message);
	}
	
	public static Bitmap decodeBitmap(String base64string){
        // Starts empty so a failed decode still reaches decodeByteArray with length zero, which
        // returns null instead of throwing; the ImageView then shows no image.
        byte[] imageData = new byte[0]; 
        try {
            imageData = Base64Coder.decode(base64string);
        } catch (CryptoException e){
            e.printStackTrace();
        } 
        return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
    }
	
	private String getIconName() {
		return "pay_popstyle_loading.png";
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void addSpinner(Context context) {
		int loadingHeight = ActivityWindowHelper
				.dpToPx(context, 38.0F);
		LayoutParams lp = new LayoutParams(
				loadingHeight, loadingHeight);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		// The 6dp bottom margin is the gap between the icon and the message below it.
		lp.bottomMargin = ActivityWindowHelper
				.dpToPx(context, 6.0F);
		iconView = new ImageView(context);
		Bitmap loadingImg = decodeBitmap(LoadingIconData.pngBase64);
		iconView.setImageBitmap(loadingImg);
		iconView.setLayoutParams(lp);
		container.addView(iconView);

		// Starting here means isStarted is already true on first attach, so onAttachedToWindow
		// does not restart it.
		animator = ObjectAnimator.ofFloat(iconView, "rotation",
				0f, 360f);
		animator.setDuration(1000);
		// Integer.MAX_VALUE repeats of a one-second turn make the rotation effectively endless
		// while the view is attached; detaching cancels it and attaching starts it again.
		animator.setRepeatCount(Integer.MAX_VALUE);
		animator.start();
	}

	private void initViews(Context context, String message) {
		container.setOrientation(LinearLayout.VERTICAL);

		this.addSpinner(context);

		// A null or empty message falls back to a fixed default text, so the text line is added in
		// both branches.
		if (!TextUtils.isEmpty(message)) {
			this.addMessage(context, message);
		} else {
			this.addMessage(context, "加载中...");
		}
	}

	private void onIconLaidOut(ImageView mIconView) {
	}

	private void addMessage(Context context, String message) {
		LayoutParams messageLp = new LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		messageLp.gravity = Gravity.CENTER_HORIZONTAL;
		messageView = new TextView(context);
		messageView.setText(message);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		messageView.setTextColor(UiConstants.TEXT_DARK);
		messageView.setLayoutParams(messageLp);
		container.addView(messageView);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// After a detach has cancelled it, isStarted is false, so reattaching begins a fresh turn
		// from 0 degrees.
		if (!animator.isStarted()) {
			animator.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelling stops the endless repeat from running while the view is off screen.
		animator.cancel();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		onIconLaidOut(iconView);
	}
}
