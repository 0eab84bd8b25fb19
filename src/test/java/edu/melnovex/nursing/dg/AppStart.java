/*
 * A main method that runs the nested Robolectric class through JUnitCore, prints each failure's
 * stack trace and exits with 0 on success or 1 otherwise. The class resolves the app's launcher
 * activity, brings it up, prints an outline of the visible views and draws the window into a
 * bitmap.
 */
package edu.melnovex.nursing.dg;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (not a test): launches the launcher activity under Robolectric, the app's host
 * here, prints what its screen shows and writes a PNG of it to target/screen.png.
 */
public class AppStart {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Launch.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Launch {

		@Test
		public void launch() throws Exception {
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
					.queryIntentActivities(intent, 0);
			// The first matching activity is taken. When there is none, get(0) throws and the run
			// exits with 1.
			Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name)
					.asSubclass(Activity.class);
			// setup takes the activity through create, start, resume and visible before it is
			// printed and drawn.
			Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
			System.out.println("Screen: " + launcher.getSimpleName() + " - " + activity.getTitle());
			View root = activity.getWindow().getDecorView();
			print(root);
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
					Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// The target folder must already exist, or opening the file throws and the run fails.
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Picture of the screen: target/screen.png");
		}

		private static void print(View view) {
			// An invisible or gone view is skipped together with its whole subtree.
			if (view.getVisibility() != View.VISIBLE) {
				return;
			}
			// Order matters here. A WebView is a ViewGroup and a CompoundButton is a TextView, so
			// each is tested before the broader type.
			if (view instanceof WebView) {
				System.out.println("Page: " + shadowOf((WebView) view).getLastLoadedUrl());
			} else if (view instanceof CompoundButton) {
				System.out.println((((CompoundButton) view).isChecked() ? "[x] " : "[ ] ")
						+ ((TextView) view).getText());
			} else if (view instanceof TextView && ((TextView) view).length() > 0) {
				// Text views that are not empty print their text, in brackets when clickable.
				// Empty ones print nothing.
				System.out.println(view.isClickable() ? "[" + ((TextView) view).getText() + "]"
						: ((TextView) view).getText());
			} else if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					print(((ViewGroup) view).getChildAt(i));
				}
			}
		}
	}
}
