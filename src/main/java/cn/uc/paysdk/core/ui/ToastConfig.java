package cn.uc.paysdk.core.ui;

import cn.uc.paysdk.core.ui.customviews.ToastHelper;

/**
 * Options of the custom toast shown by {@link ToastHelper#show}.
 */
public class ToastConfig {

	/** 0 hides the icon; any other value shows the loading icon. */
	public int iconMode = ToastHelper.FLAG_ON;

	/** 1 rotates the icon; any other value leaves it still. */
	public int animationMode = ToastHelper.FLAG_OFF;

	/** Title line (white); empty hides it. */
	public String title;

	/** Message line (grey) under the title; empty hides it. */
	public String message;

	/** Padding in dp around the content; 0 uses the default of 20dp. */
	public int padding = 0;

	/** {@link ToastHelper#DURATION_SHORT} or {@link ToastHelper#DURATION_LONG}. */
	public int duration = ToastHelper.DURATION_SHORT;
}
