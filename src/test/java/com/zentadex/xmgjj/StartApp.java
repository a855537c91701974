/*
 * Walks the app from its splash through the three main tabs and, for each screen, prints its
 * visible texts and writes a PNG. Each view tree is laid out at a fixed 1080 x 1920 before being
 * read or drawn; the texts are collected by a recursive walk that skips hidden views and views
 * outside that area, so a pager's off-screen pages are not printed with the visible one.
 */
package com.zentadex.xmgjj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentadex.xmgjj.personal.MainActivity;
import com.zentadex.xmgjj.personal.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: runs the app from its launcher against the stub server, as a person would open it. The splash
 * hands over to the main screen; each screen's visible texts are printed and a PNG of it is written to
 * target/start/. Run with the README's start command (not part of the test suite).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		show("1-splash", splash);
		// Advancing the main looper's clock by two seconds lets the splash's delayed hand-over
		// fire, so it has started the next screen.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// The main screen's start-up queries are done once this preference is set.
		waitFor("the dictionary and the banner", () -> !prefs().getString("IS_FIRST_LOAD_APP").isEmpty());
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main);
		String[] tabs = { "2-main-account", "3-main-services", "4-main-about" };
		for (int i = 0; i < tabs.length; i++) {
			// false switches page without animation, so the pager's scroll is already final when
			// the tab is drawn.
			pager.setCurrentItem(i, false);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			show(tabs[i], main);
		}
	}

	/** Prints the screen's visible texts and writes its PNG. */
	private static void show(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view is measured and laid out by hand so every screen is read and drawn at the
		// same 1080 x 1920 size.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ") ==" + texts);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/start");
		// The result of mkdirs is ignored because the folder may already exist; a real failure
		// surfaces when the file is opened.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Whether the view lies within the 1080 x 1920 screen (a pager's other pages lie beside it). */
	private static boolean onScreen(View view) {
		int x = 0;
		int y = 0;
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			// Each ancestor's scroll moves its children, so it is subtracted; the view's own
			// scroll moves only its content, so it is skipped. A page laid out at left 1080 in a
			// pager scrolled to 1080 sums to x = 0 and counts as on screen.
			x += v.getLeft() - (v == view ? 0 : v.getScrollX());
			y += v.getTop() - (v == view ? 0 : v.getScrollY());
		}
		// Partly visible views count: any overlap with the screen rectangle is enough.
		return x + view.getWidth() > 0 && x < 1080 && y + view.getHeight() > 0 && y < 1920;
	}

	private static void collect(View view, StringBuilder texts) {
		// Returning here also skips every descendant, since a hidden or off-screen group shows
		// none of its children.
		if (view.getVisibility() != View.VISIBLE || !onScreen(view)) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field shows its hint instead, so the hint is what gets printed.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				texts.append("\n  ").append(shown);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
