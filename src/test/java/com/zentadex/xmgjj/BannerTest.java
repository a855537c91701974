/*
 * Opens the main screen against the stub server and checks the home banner end to end. It checks
 * three pages in the adapter, the image version stored in preferences, Glide images on the visible
 * pages, the two kinds of tap, and the automatic page turn. The ViewPager is taken as the
 * RollPagerView's first child. Each tap's result is read from the intents started on the
 * activity's shadow.
 */
package com.zentadex.xmgjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.jude.rollviewpager.RollPagerView;
import com.zentadex.xmgjj.personal.MainActivity;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.view.ImageClickActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The home tab's banner shows the server's images, turns its pages, and a tap opens the link or the text page. */
public class BannerTest extends AppTestBase {

	/**
	 * A page counts as loaded when Glide's drawable is set directly, or when a cross-fade
	 * TransitionDrawable holds it as layer 1, the layer it fades to.
	 */
	private static boolean loaded(ImageView page) {
		Drawable d = page.getDrawable();
		return d instanceof GlideDrawable
				|| d instanceof TransitionDrawable && ((TransitionDrawable) d).getDrawable(1) instanceof GlideDrawable;
	}

	@Test
	public void bannerShowsServerImagesAndOpensLinkOrText() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RollPagerView roll = (RollPagerView) main.findViewById(R.id.roll);
		ViewPager pager = (ViewPager) roll.getChildAt(0);
		// Two children rather than three: at item 0 the pager lays out only the current page and
		// its neighbour.
		waitFor("the banners", () -> pager.getAdapter().getCount() == 3 && pager.getChildCount() == 2);
		assertEquals("3", prefs().getString("img_versionCode"));
		ImageView first = (ImageView) pager.getChildAt(0), second = (ImageView) pager.getChildAt(1);
		waitFor("the images", () -> loaded(first) && loaded(second));

		first.performClick();                                 // type 2: the banner's text page
		Intent text = shadowOf(main).getNextStartedActivity();
		assertEquals(ImageClickActivity.class.getName(), text.getComponent().getClassName());
		ImageClickActivity page = Robolectric.buildActivity(ImageClickActivity.class, text).setup().get();
		assertTrue(((TextView) page.findViewById(R.id.text)).getText().toString().startsWith("自2025年7月1日起"));

		second.performClick();                                // type 1: the link, in the browser
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://127.0.0.1:" + server.port() + "/files/banner/online.html", link.getDataString());

		// Idling three seconds of looper time runs the banner's own scheduled turn, so the pager
		// moves from page 0 to page 1 without a swipe.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);      // the banner turns to the next page by itself
		assertEquals(1, pager.getCurrentItem());
	}
}
