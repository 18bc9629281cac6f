/*
 * Launcher activity that passes itself to Wrapper.initWrapper, then keeps a fresh IabHelper in the
 * static mHelper, which each onCreate replaces.
 */
package com.funeasygame.google.seafunmatch;

import android.os.Bundle;

import com.util.IabHelper;
import com.wrapper.Wrapper;

import org.cocos2dx.lib.Cocos2dxActivity;

// the game's launcher activity
public class PZPlayer extends Cocos2dxActivity {

	public static String inAppProductID = "removeads";
	public static IabHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Wrapper.initWrapper(this);
		mHelper = new IabHelper(this);
	}
}
