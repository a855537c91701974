/*
 * Exercises attaching materials under Robolectric: a withdrawal screen opens RyRyActivity for a
 * result, each material row opens SelectingActivity, which sends the picked images to the test
 * server under the batch's uniqueNo, and each screen's result is handed back with receiveResult.
 * The device gallery is faked by writing small real PNG files and passing their paths to
 * TakePhotoActivity.setDeviceImages, and the network type is set on the ConnectivityManager
 * shadow. Popups are found as the newest window root, and the recycler rows are read only after
 * idling the main looper. Each test ends by comparing the server store, listed as fileType and
 * device file name, with what the screens showed.
 */
package com.zentadex.xmgjj;

import static com.zentadex.xmgjj.DrawScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jph.takephoto.app.TakePhotoActivity;
import com.zentadex.xmgjj.image.RyRyActivity;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.photopicker.pactivity.AlbumActivity;
import com.zentadex.xmgjj.photopicker.pactivity.MainActivityPhoto;
import com.zentadex.xmgjj.photopicker.putil.ImageItem;
import com.zentadex.xmgjj.view.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Attaching materials: pick images, preview and delete one, upload, see a sample, send the application. */
public class MaterialsTest extends AppTestBase {

	/**
	 * The member every test logs in as.
	 */
	private static final String CHEN = "350203198805120031";

	/** An image file on the device (in dir, or the app's cache), as the camera or gallery would hold it. */
	private static String image(File dir, String name) throws Exception {
		// A null dir writes into the app's cache directory.
		File f = new File(dir != null ? dir : RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
		// The public pictures directory may not exist yet in the test's file system.
		f.getParentFile().mkdirs();
		// A real 4 by 4 RGB PNG, so any code decoding it gets a valid image.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", f);
		return f.getPath();
	}

	private static void onWifi(boolean wifi) {
		// Marks a connected network of wifi or mobile type; mobile data is what makes the picker
		// advise using wifi.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The view of a list's row, once the list is laid out. */
	private static View row(View list, int position) {
		// Idling first lets the RecyclerView lay out its rows; findViewHolderForAdapterPosition
		// gives null for a row that is not laid out, and the chained itemView would then throw.
		ShadowLooper.idleMainLooper();
		return ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView;
	}

	/** The thumbnail of a material's image on the materials page. */
	private static View thumbnail(RyRyActivity ryry, int material, int image) {
		// Two levels: the material's row in the page's list, then the image's row in that
		// material's own horizontal list.
		return row(row(ryry.findViewById(R.id.recylcerview), material).findViewById(R.id.item_recyclerview), image)
				.findViewById(R.id.imageview_item);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A view of the topmost window, e.g. of a popup menu just shown. */
	private static View window(int id) {
		// Root names are in order of adding, so the last one is the newest window, such as the
		// popup just shown.
		String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
		return WindowManagerGlobal.getInstance().getRootView(names[names.length - 1]).findViewById(id);
	}

	/** Runs the screen that the caller started for a result. */
	private static <T extends Activity> T child(Activity caller, Class<T> screen) {
		// Checking the target class makes a wrong screen fail here, with the class names, rather
		// than later on a missing view.
		Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	/** Hands the finished child's result back to its caller. */
	private static void back(Activity caller, Activity child) {
		// The child must already have finished, or it has set no final result to hand back.
		assertTrue(child.isFinishing());
		// The child's original intent serves as the request, so the caller matches the result to
		// its own startActivityForResult.
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The materials page of the withdrawal for moving residence out, opened from the withdrawal menu. */
	private static RyRyActivity materials(ResidenceOutActivity residence) {
		// This view of the residence-out screen opens the materials page for a result.
		residence.findViewById(R.id.draw_residence_out_cailiao_ed304).performClick();
		return child(residence, RyRyActivity.class);
	}

	/** Taps an add button, which opens the picker, and picks the device's images there from the gallery. */
	private static SelectingActivity pick(Activity caller, View add, String... paths) {
		add.performClick();
		SelectingActivity selecting = child(caller, SelectingActivity.class);
		// The device images are set after the picker has started, but before the gallery is chosen
		// in the popup below.
		TakePhotoActivity.setDeviceImages(Arrays.asList(paths));
		selecting.findViewById(R.id.adds).performClick();
		// The popup is a separate window, so its button is found through window rather than
		// through the activity.
		window(R.id.pop_choose_btn).performClick();
		// Lets the picker receive the gallery's pick before the caller goes on.
		ShadowLooper.idleMainLooper();
		return selecting;
	}

	private static SelectingActivity pick(RyRyActivity ryry, int material, String... paths) {
		// The add button of one material's row on the materials page.
		return pick(ryry, row(ryry.findViewById(R.id.recylcerview), material).findViewById(R.id.btnPickBySelect), paths);
	}

	/** Uploads the picked images and returns to the caller. */
	private static void upload(Activity caller, SelectingActivity selecting) {
		selecting.findViewById(R.id.main_photo_send_btn).performClick();
		// The picker finishes only once the server has answered the upload.
		waitFor("the upload", selecting::isFinishing);
		back(caller, selecting);
	}

	/** Opens the preview of an image by its thumbnail, deletes it and waits for the reply. */
	private static DialogActivity delete(Activity caller, View thumbnail) {
		thumbnail.performClick();
		DialogActivity preview = child(caller, DialogActivity.class);
		// The preview finishes after the server's answer to the deletion, whether it succeeded or
		// not.
		preview.findViewById(R.id.delete).performClick();
		waitFor("the deletion", preview::isFinishing);
		return preview;
	}

	/** The files stored under uniqueNo, each as its fileType and the name of the device's file. */
	private static List<String> stored(String uniqueNo) {
		// The stored name ends with an underscore and the device's file name; the greedy pattern
		// removes everything up to the last underscore, so for example "X_b.png" becomes "b.png".
		return server.store().uploads(uniqueNo).stream()
				.map(f -> f.getString("fileType") + " " + f.getString("fileName").replaceAll(".*_", "")).collect(Collectors.toList());
	}

	@Test
	public void pickTwoDeleteOneAndOnlyTheOtherIsSentWithTheApplication() throws Exception {
		start(CHEN, "abc12345");
		onWifi(true);
		// Item 6 of the withdrawal menu opens ResidenceOutActivity.
		ResidenceOutActivity residence = open(ResidenceOutActivity.class, fromMenu(6));
		RyRyActivity ryry = materials(residence);
		// The sample button of the first material opens YantuActivity with a plain start, not for
		// a result.
		row(ryry.findViewById(R.id.recylcerview), 0).findViewById(R.id.yantu).performClick();
		YantuActivity sample = Robolectric.buildActivity(YantuActivity.class, shadowOf(ryry).getNextStartedActivity()).setup().get();
		ImageView shown = (ImageView) sample.findViewById(R.id.yan_image);
		waitFor("the sample image", () -> shown.getDrawable() != null);
		assertEquals(420, shown.getDrawable().getIntrinsicWidth()); // sample/contract.png
		// Two images for the first material and one for the second, each uploaded and handed back
		// in turn.
		upload(ryry, pick(ryry, 0, image(null, "a"), image(null, "b")));
		upload(ryry, pick(ryry, 1, image(null, "c")));
		assertEquals("2", text(row(ryry.findViewById(R.id.recylcerview), 0), R.id.image_num));
		// Deletes the first thumbnail of the first material, which leaves only b under that
		// material.
		back(ryry, delete(ryry, thumbnail(ryry, 0, 0)));
		assertEquals("1", text(row(ryry.findViewById(R.id.recylcerview), 0), R.id.image_num));
		ryry.findViewById(R.id.btn_sure).performClick();
		// 确定 on the complete page finishes it and returns the batch to the residence screen.
		back(residence, ryry);
		residence.findViewById(R.id.draw_residence_out_rl400).performClick();
		// Confirms the submit dialog; accept then clears the pledge that follows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		accept();
		assertTrue(reply().startsWith("提交成功"));
		// The first material's images are stored under fileType 31 and the second's under 30, in
		// the order the store lists them.
		assertEquals(List.of("31 b.png", "30 c.png"), stored(lastDraw(CHEN).getString("uniqueNo")));
	}

	@Test
	public void materialsPageRulesAndTheServersAnswers() throws Exception {
		start(CHEN, "abc12345");
		// Mobile data, so that sending triggers the wifi advice further down.
		onWifi(false);
		RyRyActivity ryry = materials(open(ResidenceOutActivity.class, fromMenu(6)));
		// Picking with no device images leaves nothing to send.
		SelectingActivity selecting = pick(ryry, 0);
		selecting.findViewById(R.id.main_photo_send_btn).performClick();
		assertEquals("请选择材料", ShadowToast.getTextOfLatestToast());
		selecting = pick(ryry, 0, image(null, "a"), image(null, "b"));
		// Tapping a picked image in the grid asks whether to delete it.
		row(selecting.findViewById(R.id.id_recyclerview_gridview), 0).performClick();
		assertEquals("是否删除该图片", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		selecting.findViewById(R.id.adds).performClick();
		// The camera step needs no device path of its own.
		window(R.id.pop_camera_btn).performClick(); // the camera takes a (the device's first image)
		ShadowLooper.idleMainLooper();
		selecting.findViewById(R.id.main_photo_send_btn).performClick();
		assertEquals("建议在WIFI环境下使用", ShadowToast.getTextOfLatestToast());
		// Choosing this option lets the upload go ahead on mobile data this one time.
		ShadowDialog.getLatestDialog().findViewById(R.id.isThisTimeLinear).performClick(); // upload this time on mobile data
		upload(ryry, selecting);
		ryry.findViewById(R.id.btn_sure).performClick();
		// Only the first material has images, so confirming the page is refused.
		assertEquals("请提交完整材料!", ShadowToast.getTextOfLatestToast());
		prefs().putString("sessionId", "stale");
		// The deletion request goes out with a stale session, so the preview gets the timeout and
		// starts the login screen.
		DialogActivity preview = delete(ryry, thumbnail(ryry, 0, 0));
		assertEquals("操作超时,请重新登录!", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
		// The picker's intent carries the batch's uniqueNo under which its images were stored.
		String uniqueNo = selecting.getIntent().getStringExtra("uniqueNo");
		// Under fileType 31 the store holds b.png and one file named by digits ending in .jpg;
		// every gallery file here is a PNG, so the .jpg can only come from the camera step.
		assertTrue(String.join(",", stored(uniqueNo)).matches("31 b\\.png,31 [0-9]+\\.jpg"));
		// A sample request for a material type that has no sample makes the screen toast and
		// finish.
		YantuActivity none = Robolectric.buildActivity(YantuActivity.class, new Intent().putExtra("imgTypeNo", "99")).setup().get();
		waitFor("the reply", none::isFinishing);
		assertEquals("该材料暂无样图", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void buildingMaterialsPageDeletesTheImageOfItsSection() throws Exception {
		start(CHEN, "abc12345");
		onWifi(true);
		// SimpleActivity is given its batch number directly as an extra, with no screen before it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleActivity.class).putExtra("uniqueNo", "S1");
		SimpleActivity simple = Robolectric.buildActivity(SimpleActivity.class, intent).setup().get();
		// Each section has its own add button, count and horizontal list; these ids belong to one
		// section.
		upload(simple, pick(simple, simple.findViewById(R.id.btnPickBySelect4aaa), image(null, "a"), image(null, "b")));
		assertEquals("2", text(simple.getWindow().getDecorView(), R.id.image_num4aa));
		// The thumbnail row is clicked directly to open the preview for deletion.
		back(simple, delete(simple, row(simple.findViewById(R.id.id_recyclerview_horizontal4aa), 0)));
		assertEquals("1", text(simple.getWindow().getDecorView(), R.id.image_num4aa));
		// Only b remains under S1, stored with fileType 34.
		assertEquals(List.of("34 b.png"), stored("S1"));
	}

	@Test
	public void albumPicksShowInThePickersGridAndGoUp() throws Exception {
		start(CHEN, "abc12345");
		// The album reads the public pictures directory, so these images are written there and not
		// into the cache.
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		String a = image(pictures, "a"), b = image(pictures, "b");
		// b is made a minute older than a, so the album lists a at position 0 and b at position 1.
		new File(b).setLastModified(new File(a).lastModified() - 60000); // the album lists the newest first
		// FILE_CODE becomes the stored fileType and FILE_UNICODE the batch number under which the
		// files are stored.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivityPhoto.class).putExtra("FILE_UNICODE", "P1")
				.putExtra("FILE_CODE", "29").putExtra("FILE_NAME", "调离本市证明材料").putExtra("ACTIVITY_TEMP_FLAG", "5");
		ActivityController<MainActivityPhoto> photo = Robolectric.buildActivity(MainActivityPhoto.class, intent).setup();
		// Picking both album images leaves three grid cells: the two images and the add tile.
		assertEquals(3, fromAlbum(photo, 0, 1).getCount());
		photo.get().findViewById(R.id.main_photo_send_btn).performClick();
		waitFor("the upload", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// The two uploads are stored as 1.png and 2.png under fileType 29, named by their place
		// rather than by the device file.
		assertEquals(List.of("29 1.png", "29 2.png"), stored("P1"));
		// Destroyed before the second picker is built.
		photo.destroy();
		ActivityController<MainActivityPhoto2> photo2 = Robolectric.buildActivity(MainActivityPhoto2.class).setup();
		// Picks only b, then clicks the first cell of the grid, which opens its preview with the
		// image's path.
		fromAlbum(photo2, 1).performItemClick(null, 0, 0);
		assertEquals(b, shadowOf(photo2.get()).getNextStartedActivity().getStringExtra("myImgUrl"));
		photo2.get().findViewById(R.id.main_photo_send_btn).performClick();
		// The second picker returns its picks in the result intent instead of uploading them.
		List<ImageItem> sent = shadowOf(photo2.get()).getResultIntent().getParcelableArrayListExtra("data_photo");
		assertEquals(b, sent.get(0).getPath());
	}

	/** Taps the picker grid's add tile, opens the album, checks its images at the positions, confirms; returns the grid. */
	private static AdapterView<?> fromAlbum(ActivityController<? extends Activity> picker, int... positions) {
		// The last cell of the grid is the add tile, so getCount() - 1 always reaches it, whatever
		// has been picked.
		AdapterView<?> grid = (AdapterView<?>) picker.get().findViewById(R.id.main_photo_gridView);
		grid.performItemClick(null, grid.getCount() - 1, 0);
		window(R.id.pop_choose_btn).performClick();
		// The album is started with a plain startActivity, so the intent comes from the ordinary
		// started queue.
		Intent started = shadowOf(picker.get()).getNextStartedActivity();
		// The picker is paused and stopped as if the album covered it, so that restarting it below
		// runs its return path.
		picker.pause().stop();
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, started).setup().get();
		// The album's content view is built in code, without ids: the bar at index 0, a text at 1
		// and the image grid at 2.
		ViewGroup page = (ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0); // bar, text, grid
		for (int p : positions) {
			((GridView) page.getChildAt(2)).performItemClick(null, p, p);
		}
		((ViewGroup) page.getChildAt(0)).getChildAt(2).performClick(); // 完成
		assertTrue(album.isFinishing());
		// Restarting and resuming the picker lets it show the album's picks in its grid before the
		// caller counts them.
		picker.restart().start().resume();
		return grid;
	}
}
