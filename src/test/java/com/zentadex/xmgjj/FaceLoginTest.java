/*
 * Drives face log-in end to end. A resolvable app registered for the provider's scheme lets
 * FaceLoginActivity hand over, and the screen loads a page from the local test server into its
 * WebView. The test reads that page's hand-over link and replays it through the screen's
 * WebViewClient. The started intent's returnUrl and bizNo then form the callback, which must route
 * to FaceCheckActivity. After that screen finishes, pausing and resuming the login screen lets it
 * finish with the session stored in preferences.
 */
package com.zentadex.xmgjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.EditTextWithDel;
import com.zentadex.xmgjj.view.FaceCheckActivity;
import com.zentadex.xmgjj.view.FaceLoginActivity;
import com.zentadex.xmgjj.view.LoginCheckActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Face log-in, handed over to the verification provider (the stub's stand-in page, then its app) and completed from its callback. */
public class FaceLoginTest extends AppTestBase {

	@Test
	public void faceLogInCompletesFromProviderCallback() throws Exception {
		// the provider's app on the device, which FaceLoginActivity looks for before it hands over
		ResolveInfo provider = new ResolveInfo();
		// Only the package and class names are set, which is all the screen's lookup reads from
		// this entry.
		provider.activityInfo = new ActivityInfo();
		provider.activityInfo.packageName = "provider.app";
		provider.activityInfo.name = "provider.app.Main";
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Registered for an ACTION_VIEW intent on the bare scheme; without this entry the screen
		// would find no app to hand over to.
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://")), provider);

		LoginCheckActivity check = Robolectric.buildActivity(LoginCheckActivity.class).setup().get();
		// The face button starts FaceLoginActivity, and that intent is taken from the shadow's
		// started-activity queue, so the new screen gets exactly what LoginCheckActivity built.
		check.findViewById(R.id.face_login).performClick();
		ActivityController<FaceLoginActivity> face = Robolectric.buildActivity(FaceLoginActivity.class,
				shadowOf(check).getNextStartedActivity()).setup();
		((EditTextWithDel) face.get().findViewById(R.id.name)).setText("林晓燕");
		((EditTextWithDel) face.get().findViewById(R.id.cardId)).setText("350206199008230047");
		// Submitting with a name and ID number makes the screen load the provider's page into the
		// WebView; the load is not immediate, hence the wait below.
		face.get().findViewById(R.id.login_btn).performClick();
		WebView web = (WebView) face.get().findViewById(R.id.webview);
		waitFor("the provider's page", () -> shadowOf(web).getLastLoadedUrl() != null);
		String pageUrl = shadowOf(web).getLastLoadedUrl();
		// The page must come from the local test server's /face path with a query, so the fetch
		// below reaches that same server.
		assertTrue(pageUrl, pageUrl.startsWith("http://127.0.0.1:" + server.port() + "/face?"));

		String page;
		// The page is fetched directly over HTTP because the shadow WebView records the URL but
		// renders nothing.
		try (InputStream in = new URL(pageUrl).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The hand-over anchor is found by its id; its href is HTML-escaped, so &amp; is turned
		// back into & below, otherwise every parameter after the first would keep the entity and
		// be misread.
		Matcher link = Pattern.compile("id=\"handover\" href=\"([^\"]+)\"").matcher(page);
		assertTrue(page, link.find());
		// Replays a tap on the link: the client must intercept it and start an activity, whose
		// data URI is read next.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1).replace("&amp;", "&"));
		Uri handOver = shadowOf(face.get()).getNextStartedActivity().getData();
		// Only scheme, host and path are compared; the query carries returnUrl and bizNo, which
		// the callback reuses.
		assertEquals("alipays://platformapi/startapp", handOver.buildUpon().clearQuery().toString());
		// the provider's app (a device part) verifies the face and opens the returnUrl with the result
		Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(handOver.getQueryParameter("returnUrl")
				+ "?bizNo=" + handOver.getQueryParameter("bizNo") + "&passed=T"));
		// Resolving through the package manager checks the manifest's intent filter: the returnUrl
		// plus ?bizNo=…&passed=T must open FaceCheckActivity.
		assertEquals(FaceCheckActivity.class.getName(), pm.resolveActivity(callback, 0).activityInfo.name);

		FaceCheckActivity done = Robolectric.buildActivity(FaceCheckActivity.class, callback).setup().get();
		// FaceCheckActivity finishes on its own once it has handled the result.
		waitFor("the face check", done::isFinishing);
		// Pausing and resuming the login screen mimics returning to it from the provider's app;
		// the log-in is awaited only after this resume.
		face.pause().resume();
		waitFor("the log-in", face.get()::isFinishing);
		// The screen ends with result code 3 and stores the name typed earlier, the linked card, a
		// session and an accounting date.
		assertEquals(3, shadowOf(face.get()).getResultCode());
		assertEquals("林晓燕", prefs().getString("custName"));
		assertEquals("6217001930012345678", prefs().getString("linkCard"));
		assertTrue(!prefs().getString("sessionId").isEmpty() && !prefs().getString("acctDate").isEmpty());
	}
}
