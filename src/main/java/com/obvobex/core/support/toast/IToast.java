/*
 * Declares a chainable toast contract: every setter returns the toast so calls can be chained,
 * show() displays it and cancel() withdraws it, and ToastCustom and ToastSystem both implement it.
 */
package com.obvobex.core.support.toast;

import android.view.View;

public interface IToast {

	IToast setText(CharSequence s);
	
	IToast setView(View view);
	
	/**
	 * 系统默认  {@link android.widget.Toast#LENGTH_SHORT} {@link android.widget.Toast#LENGTH_LONG}
	 * 1: {@link android.widget.Toast#LENGTH_LONG} 0: {@link android.widget.Toast#LENGTH_SHORT} 
	 * +以上自定义
	 */
	IToast setDuration(long millis);
	
	IToast setGravity(int gravity, int xOffset, int yOffset);
	
	IToast setMargin(float horizontalMargin, float verticalMargin);
	
	void show();
	
	void cancel();
	
}
