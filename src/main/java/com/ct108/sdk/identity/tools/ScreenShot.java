/*
 * Draws the dialog's decor view into an ARGB bitmap and writes it as a PNG, named after the user,
 * into the app's external Pictures directory; a failed write is logged, not thrown.
 */
package com.ct108.sdk.identity.tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.ct108.sdk.core.SDKLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a picture of a dialog, such as the one that shows a one-key account's name and password,
 * to the app's pictures.
 */
public class ScreenShot {

	public static void doScreenShotAndSave(Context context, Dialog dialog, String userName) {
		View view = dialog.getWindow().getDecorView();
		// A width of 0 means the view has not been laid out yet, and a zero-sized bitmap cannot be
		// created, so the view is measured and laid out at its natural size first.
		if (view.getWidth() == 0) {
			view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The same user name always gives the same file, so a later shot replaces the earlier one.
		File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ct108_" + userName + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			SDKLogger.error("failed to save the screenshot - " + e.toString());
		}
	}
}
