/*
 * Drives the app's "my leases" screens under Robolectric against a server the tests actually
 * reach, and checks what a logged-in demo user sees. Each test logs in the same way as the login
 * screen does, then opens My farm from the Me tab and switches between its farm, tree and poultry
 * lists. From there it follows rows into detail, instruction, picture and video screens. The
 * static ApiClient.baseUrl is shared by every test and is repointed to simulate a lost network, so
 * tests that change it put it back in a finally block. Helpers read list rows by building adapter
 * views directly rather than relying on layout.
 */
package com.alledor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alledor.dealinstr.DealInstruActivity;
import com.alledor.pulltoreflesh.PullableLayout;
import com.alledor.pulltoreflesh.PullableLayout.RefreshListener;
import com.alledor.userclient.R;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.ui.PhotoSelectorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ApiClient;
import unnamed.FarmAdapter;
import unnamed.MyTreeListFragment;
import unnamed.PoultryAdapter;
import unnamed.TreeAdapter;

/** The demo user's leases, from the Me tab: lists, plot, instructions, tree and poultry. */
@RunWith(RobolectricTestRunner.class)
public class MyLeasesTest {

	/**
	 * Set by meTab(); the guest test later calls myFarmAction on it, so a test must call meTab()
	 * before using this field.
	 */
	private MainPageViewerActivity main;

	@After
	public void tearDown() {
		// Runs after every test, whether it passed or failed.
		AppRun.settle();
	}

	@Before
	public void setUp() {
		// Called before any activity is built, so each test starts from the state AppRun.start
		// sets up.
		AppRun.start();
		// The field is static and so survives from one test to the next in the same JVM; resetting
		// it keeps a tab chosen by an earlier test from changing which list a new MyFarmActivity
		// shows.
		MyFarmActivity.selectedTab = 1; // the tab a fresh start of the app shows first
	}

	@Test
	public void myLeasesListFarmsTreesAndPoultryAndOpenEach() {
		MyFarmActivity farm = openMyLeases();

		// The fixture returns two farm leases: row 0 is the paid plot and row 1 is the expired
		// one.
		View plot = row(farm, 0);
		assertEquals("蔬菜农场", text(plot, R.id.farm_type));
		assertEquals("大棚编号：A1大棚", text(plot, R.id.plot));
		assertEquals("地块编号：3", text(plot, R.id.serialnum));
		assertEquals("已支付", text(plot, R.id.statusTV));
		click(farm, 0);
		// The detail screen receives the lease as a JSON string extra, and extra() parses it, so a
		// matching id shows the clicked row was the one passed on.
		assertEquals("101", extra(AppRun.next(farm, MyFarmDetailActivity.class), "farmDetail").optString("id"));

		farm.findViewById(R.id.treeBtn).performClick();
		// The check requires both the adapter type and the row count, because right after the tab
		// switch the list can still hold the previous adapter or an empty one.
		assertTrue(AppRun.waitFor(() -> list(farm).getAdapter() instanceof TreeAdapter && list(farm).getCount() == 1));
		assertEquals("红富士苹果树", text(row(farm, 0), R.id.tree_name));
		assertEquals("地址：北京市平谷区桃源路8号", text(row(farm, 0), R.id.address));
		click(farm, 0);
		assertEquals("201", extra(AppRun.next(farm, MyTreeDetailActivity.class), "dataDetail").optString("id"));

		farm.findViewById(R.id.poultryBtn).performClick();
		assertTrue(AppRun.waitFor(() -> list(farm).getAdapter() instanceof PoultryAdapter && list(farm).getCount() == 1));
		assertEquals("芦花鸡", text(row(farm, 0), R.id.poultry_name));
		click(farm, 0);
		assertEquals("301", extra(AppRun.next(farm, MyPoultryDetailActivity.class), "dataDetail").optString("id"));
	}

	@Test
	public void myLeasesKeepTheirRowsWhenARefreshFindsNoNetwork() {
		MyFarmActivity farm = openMyLeases();
		// Saved before going offline so that the finally block can restore the shared static even
		// if an assertion fails part way through.
		String server = ApiClient.baseUrl;
		try {
			offline();
			// While the request fails, the refresh must finish with refreshState back at 0 and
			// leave the two rows already loaded.
			refresh(farm);
			// Restored straight away, so that the following clicks and the detail screens they
			// open talk to the real server again.
			ApiClient.baseUrl = server;
			assertEquals(2, list(farm).getCount());
			click(farm, 0);
			assertEquals("101", extra(AppRun.next(farm, MyFarmDetailActivity.class), "farmDetail").optString("id"));

			farm.findViewById(R.id.treeBtn).performClick();
			assertTrue(AppRun.waitFor(() -> list(farm).getAdapter() instanceof TreeAdapter && list(farm).getCount() == 1));
			offline();
			refresh(farm);
			ApiClient.baseUrl = server;
			assertEquals(1, list(farm).getCount());
			click(farm, 0);
			assertEquals("201", extra(AppRun.next(farm, MyTreeDetailActivity.class), "dataDetail").optString("id"));

			farm.findViewById(R.id.poultryBtn).performClick();
			assertTrue(AppRun.waitFor(() -> list(farm).getAdapter() instanceof PoultryAdapter && list(farm).getCount() == 1));
			offline();
			refresh(farm);
			ApiClient.baseUrl = server;
			assertEquals(1, list(farm).getCount());
			click(farm, 0);
			assertEquals("301", extra(AppRun.next(farm, MyPoultryDetailActivity.class), "dataDetail").optString("id"));
		} finally {
			ApiClient.baseUrl = server;
		}
	}

	@Test
	public void myLeasesOpenedWithoutNetworkShowNoRowsAndLoadOnRefresh() {
		logIn();
		MeActivity me = meTab();
		String server = ApiClient.baseUrl;
		try {
			offline();
			// myfarmAction is called with the network already down, so the first load of each of
			// the three lists fails and the test expects an attached adapter with zero rows.
			me.myfarmAction(null);
			MyFarmActivity farm = AppRun.next(me, MyFarmActivity.class);
			assertTrue(AppRun.waitFor(() -> list(farm).getAdapter() instanceof FarmAdapter));
			assertEquals(0, list(farm).getCount());
			farm.findViewById(R.id.treeBtn).performClick();
			assertTrue(AppRun.waitFor(() -> list(farm).getAdapter() instanceof TreeAdapter));
			assertEquals(0, list(farm).getCount());
			farm.findViewById(R.id.poultryBtn).performClick();
			assertTrue(AppRun.waitFor(() -> list(farm).getAdapter() instanceof PoultryAdapter));
			assertEquals(0, list(farm).getCount());

			// Only the list currently shown, poultry, is refreshed, which is why the expected
			// count is 1 and the id is that of the poultry lease.
			ApiClient.baseUrl = server;
			refresh(farm);
			assertEquals(1, list(farm).getCount());
			click(farm, 0);
			assertEquals("301", extra(AppRun.next(farm, MyPoultryDetailActivity.class), "dataDetail").optString("id"));
		} finally {
			ApiClient.baseUrl = server;
		}
	}

	/** Sends the app's requests where nothing answers, as with no network. */
	private static void offline() {
		// Port 1 on localhost has no listener, so every request fails quickly instead of waiting
		// for a timeout.
		ApiClient.baseUrl = "http://localhost:1";
	}

	/** Pulls the shown list down, as a pull past the header does, and waits for the reload to end. */
	private static void refresh(MyFarmActivity farm) {
		// The pullable layout belongs to the current fragment's view and not to the activity, so
		// the lookup must go through getCurrentFragment().
		PullableLayout pull = (PullableLayout) farm.getCurrentFragment().getView().findViewById(R.id.pullableLayout);
		// State 1 is the value the pull-to-refresh test below reads right after a completed drag,
		// so setting it first makes the direct onRefresh call behave as though a real pull had
		// happened.
		pull.refreshState = 1;
		((RefreshListener) farm.getCurrentFragment()).onRefresh();
		// The reload is done when the state drops back to 0, which is what the code under test
		// does once the request has ended, whether it succeeded or failed.
		assertTrue(AppRun.waitFor(() -> pull.refreshState == 0));
	}

	@Test
	public void anExpiredLeaseIsMarkedAndOpensNothing() {
		MyFarmActivity farm = openMyLeases();

		View expired = row(farm, 1);
		assertEquals("B1大棚", text(expired, R.id.plot).substring(5));
		assertEquals("已过期", text(expired, R.id.statusTV));
		click(farm, 1);
		// No intent is recorded after the click, so tapping an expired row starts no activity.
		assertNull(shadowOf(farm).getNextStartedActivity());
	}

	@Test
	public void myTreesPageOnFromTheRowsShown() {
		MyFarmActivity farm = openMyLeases();
		farm.findViewById(R.id.treeBtn).performClick();
		assertTrue(AppRun.waitFor(() -> list(farm).getAdapter() instanceof TreeAdapter && list(farm).getCount() == 1));

		// Pulling up asks for what follows the one row shown: nothing (not the first page again).
		((MyTreeListFragment) farm.getCurrentFragment()).onLoadMore();
		// The toast is the only visible result of asking for the next page; the row count that
		// follows shows the list was neither cleared nor filled again with the same row.
		assertTrue(AppRun.waitFor(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(1, list(farm).getCount());
	}

	@Test
	public void aGuestIsSentToLoginAndMyLeasesCloseUnlessALoginFollows() {
		// No logIn() here, so the Me tab sees a guest.
		MeActivity me = meTab();
		me.myfarmAction(null);
		assertEquals(LoginActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());

		// My leases opened by a guest (the main screen's myFarmAction) put the login screen on top.
		main.myFarmAction(null);
		// The intent main started is used to build the MyFarmActivity by hand, which lets the test
		// drive that activity's lifecycle.
		ActivityController<MyFarmActivity> left = Robolectric.buildActivity(MyFarmActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		assertEquals(LoginActivity.class.getName(), shadowOf(left.get()).getNextStartedActivity().getComponent().getClassName());
		// pause, stop and restart imitate coming back from the login screen; with no login in
		// between, the activity finishes.
		left.pause().stop().restart();
		assertTrue(left.get().isFinishing());

		main.myFarmAction(null);
		ActivityController<MyFarmActivity> back = Robolectric.buildActivity(MyFarmActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		// The farm list is requested while still a guest, so it loads with no rows.
		back.get().findViewById(R.id.farmBtn).performClick();
		assertTrue(AppRun.waitFor(() -> list(back.get()).getAdapter() != null));
		assertEquals(0, list(back.get()).getCount());
		logIn();
		// This time logIn() has run before the restart, so the restart reloads the list (two rows)
		// and the activity stays open.
		back.pause().stop().restart();
		assertTrue(AppRun.waitFor(() -> list(back.get()).getCount() == 2));
		assertFalse(back.get().isFinishing());
	}

	@Test
	public void myPlotShowsTheLeaseCallsTheFarmAndShowsItsPictures() {
		MyFarmActivity farm = openMyLeases();
		click(farm, 0);
		MyFarmDetailActivity detail = AppRun.next(farm, MyFarmDetailActivity.class);
		// These values come from the lease JSON passed in from row 0 of the farm list.
		assertEquals("单价：12.5元/㎡", text(detail, R.id.price));
		assertEquals("购买日期：2099-03-01 09:00:00", text(detail, R.id.datetime));
		assertEquals("农场地址：北京市顺义区归田路1号", text(detail, R.id.address));

		detail.callAction(null);
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the dialog is what places the call; the looper is then idled so that any work
		// posted by the click runs before the started intent is checked.
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:010-60000001", dial.getData().toString());

		detail.farmPicsAction(null);
		assertEquals(FarmDetail_RealTimeActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// The picture screen is handed the detail activity and the farm info through static fields
		// rather than intent extras, so those statics are checked directly.
		assertSame(detail, FarmDetail_RealTimeActivity.farmActivity);
		assertEquals("1", FarmDetail_RealTimeActivity.farmInfo.optString("farm_id"));

		detail.myPlotPicsAction(null);
		MyFarmPlotPicsActivity pics = AppRun.next(detail, MyFarmPlotPicsActivity.class);
		AdapterView<?> grid = (AdapterView<?>) pics.findViewById(R.id.gridview);
		assertTrue(AppRun.waitFor(() -> grid.getCount() == 2));
		// Grid item 1 is a video and opens the web view with its address, made from baseUrl plus
		// the path; item 0 is an image and opens the photo preview.
		grid.performItemClick(null, 1, 1);
		assertEquals(ApiClient.baseUrl + "/video/plot101b.mp4",
				AppRun.next(pics, WebviewActivity.class).getIntent().getStringExtra("addr"));
		grid.performItemClick(null, 0, 0);
		Intent preview = shadowOf(pics).getNextStartedActivity();
		assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
		// The preview receives a serialized list of PhotoModel; its first entry's original path is
		// the full image URL.
		assertEquals(ApiClient.baseUrl + "/img/plot101a.png",
				((ArrayList<PhotoModel>) preview.getSerializableExtra("photos")).get(0).getOriginalPath());
	}

	@Test
	public void anInstructionIsSentAndAnsweredWithPicturesAndARemark() throws Exception {
		MyFarmActivity farm = openMyLeases();
		click(farm, 0);
		MyFarmDetailActivity detail = AppRun.next(farm, MyFarmDetailActivity.class);
		detail.instructionAction(null);
		InstructionActivity instructions = AppRun.next(detail, InstructionActivity.class);
		ListView rows = (ListView) instructions.findViewById(R.id.content_view);
		// The instruction list loads asynchronously; an attached adapter shows the first load has
		// finished.
		assertTrue(AppRun.waitFor(() -> rows.getAdapter() != null));

		// Sending with an empty field must be refused with a toast and must not reach the server.
		instructions.sendInstructionAction(null);
		assertEquals("请输入指令！", ShadowToast.getTextOfLatestToast());
		// The nanoTime suffix makes each sent text unique, so the server's newest row can be told
		// apart from rows that earlier runs left behind.
		String text = "请浇水" + System.nanoTime();
		((EditText) instructions.findViewById(R.id.instruction)).setText(text);
		instructions.sendInstructionAction(null);
		// Sending first shows a ProgressDialog; the wait lasts until the newest dialog is a
		// different one that is showing, which is the sent confirmation.
		assertTrue(AppRun.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("指令已发送，农场会尽快处理", shadowOf(sent).getMessage().toString());
		sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming reloads the list; the new instruction is expected in row 0, so the server
		// lists the newest first.
		assertTrue(AppRun.waitFor(() -> rows.getCount() > 0 && text.equals(text(row(rows, 0), R.id.tv_instructioin))));
		assertEquals("未完成", text(row(rows, 0), R.id.tv_isdone));
		assertEquals("A1大棚 3号", text(row(rows, 0), R.id.tv_plot));

		rows.performItemClick(null, 0, 0);
		ActivityController<InstructionDetailActivity> shown = Robolectric.buildActivity(
				InstructionDetailActivity.class, shadowOf(instructions).getNextStartedActivity()).setup();
		InstructionDetailActivity instr = shown.get();
		assertEquals(text, text(instr, R.id.instruction));
		assertEquals("13800000000", text(instr, R.id.phoneNum));
		ImageView avatar = (ImageView) instr.findViewById(R.id.headPic);
		// The avatar begins as the headpic placeholder resource and changes once the user's
		// picture has been fetched; waiting for that shows the image load finished.
		assertTrue(AppRun.waitFor(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.headpic));

		instr.picAction(null);
		Intent picker = shadowOf(instr).getNextStartedActivity();
		assertEquals(PhotoSelectorActivity.class.getName(), picker.getComponent().getClassName());
		ArrayList<PhotoModel> chosen = new ArrayList<PhotoModel>();
		// Each PhotoModel points at a real PNG that picture() writes into the cache directory, so
		// the upload has files it can read.
		chosen.add(new PhotoModel(picture("a.png")));
		chosen.add(new PhotoModel(picture("b.png")));
		// Delivers the two chosen photos as the picker's result, which leads the detail screen to
		// start DealInstruActivity.
		shadowOf(instr).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("photos", chosen));
		DealInstruActivity upload = AppRun.next(instr, DealInstruActivity.class);
		View screen = upload.getWindow().getDecorView();
		find(screen, EditText.class).setText("已浇水");
		ArrayList<View> send = new ArrayList<View>();
		// More than one view can carry the upload text, and the test clicks the last one it finds.
		screen.findViewsWithText(send, "上传", View.FIND_VIEWS_WITH_TEXT);
		send.get(send.size() - 1).performClick();
		// The upload screen finishes once the request succeeds, which the test takes as a finished
		// upload.
		assertTrue(AppRun.waitFor(() -> upload.isFinishing()));

		// Restarting the detail activity makes it load the instruction again, now showing the
		// uploaded pictures, the done state and the remark.
		shown.pause().stop().restart();
		assertTrue(AppRun.waitFor(() -> ((AdapterView<?>) instr.findViewById(R.id.gridview)).getCount() == 2));
		assertEquals("已完成", text(instr, R.id.isDone));
		assertEquals("已浇水", text(instr, R.id.mark));
		((AdapterView<?>) instr.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
		Intent tapped = shadowOf(instr).getNextStartedActivity();
		assertEquals(PhotoPreviewActivity.class.getName(), tapped.getComponent().getClassName());
		// The preview opens at the tapped position (1) with both pictures, and each path is
		// baseUrl joined to the item's relative url.
		assertEquals(1, tapped.getIntExtra("position", -1));
		ArrayList<PhotoModel> shown2 = (ArrayList<PhotoModel>) tapped.getSerializableExtra("photos");
		assertEquals(2, shown2.size());
		assertEquals(ApiClient.baseUrl + instr.items.get(1).optString("url"), shown2.get(1).getOriginalPath());
	}

	@Test
	public void instructionsKeepTheirRowsWhenTheAccountIsLoggedInElsewhere() {
		MyFarmActivity farm = openMyLeases();
		click(farm, 0);
		MyFarmDetailActivity detail = AppRun.next(farm, MyFarmDetailActivity.class);
		detail.instructionAction(null);
		InstructionActivity instructions = AppRun.next(detail, InstructionActivity.class);
		ListView rows = list(instructions);
		assertTrue(AppRun.waitFor(() -> rows.getAdapter() != null));
		((EditText) instructions.findViewById(R.id.instruction)).setText("请除草" + System.nanoTime());
		instructions.sendInstructionAction(null);
		assertTrue(AppRun.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppRun.waitFor(() -> rows.getCount() > 0));
		// Counted after the new row appears, so a later refresh can be compared against it.
		int shown = rows.getCount();

		// A second login with the same account from outside the app, which the test treats as the
		// account being logged in elsewhere, so the session the screen holds is no longer the
		// latest.
		ApiClient.login(RuntimeEnvironment.getApplication(), "13800000000", "123456");
		PullableLayout pull = (PullableLayout) instructions.findViewById(R.id.pullableLayout);
		// A real drag: down at y=50, then moves to 60 and to 400, a pull of 350 pixels, far enough
		// to start a refresh on release.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 60, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 50, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 50, 400, 0));
		// State 1 straight after ACTION_UP shows the gesture itself started the refresh.
		assertEquals(1, pull.refreshState);
		assertTrue(AppRun.waitFor(() -> pull.refreshState == 0));
		// The refresh is rejected for the replaced session, but the rows loaded earlier stay and
		// can still be opened.
		assertEquals(shown, rows.getCount());
		rows.performItemClick(null, 0, 0);
		assertEquals(InstructionDetailActivity.class.getName(),
				shadowOf(instructions).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myTreeAndMyPoultryShowTheLeaseAndOpenItsVideo() {
		MyFarmActivity farm = openMyLeases();
		farm.findViewById(R.id.treeBtn).performClick();
		assertTrue(AppRun.waitFor(() -> list(farm).getAdapter() instanceof TreeAdapter && list(farm).getCount() == 1));
		click(farm, 0);
		MyTreeDetailActivity tree = AppRun.next(farm, MyTreeDetailActivity.class);
		assertEquals("树龄：5年", text(tree, R.id.age));
		assertEquals("地址：北京市平谷区桃源路8号", text(tree, R.id.address));
		AdapterView<?> grid = (AdapterView<?>) tree.findViewById(R.id.gridview);
		assertTrue(AppRun.waitFor(() -> grid.getCount() == 2));
		// Grid item 1 holds the video, so tapping it opens the web view with baseUrl plus the
		// tree's video path; the poultry detail below follows the same layout.
		grid.performItemClick(null, 1, 1);
		assertEquals(ApiClient.baseUrl + "/video/tree201b.mp4",
				AppRun.next(tree, WebviewActivity.class).getIntent().getStringExtra("addr"));

		farm.findViewById(R.id.poultryBtn).performClick();
		assertTrue(AppRun.waitFor(() -> list(farm).getAdapter() instanceof PoultryAdapter && list(farm).getCount() == 1));
		click(farm, 0);
		MyPoultryDetailActivity poultry = AppRun.next(farm, MyPoultryDetailActivity.class);
		assertEquals("月龄：6个月", text(poultry, R.id.age));
		AdapterView<?> pgrid = (AdapterView<?>) poultry.findViewById(R.id.gridview);
		assertTrue(AppRun.waitFor(() -> pgrid.getCount() == 2));
		pgrid.performItemClick(null, 1, 1);
		assertEquals(ApiClient.baseUrl + "/video/poultry301b.mp4",
				AppRun.next(poultry, WebviewActivity.class).getIntent().getStringExtra("addr"));
	}

	// ---------- helpers ----------

	private MeActivity meTab() {
		// A fresh main screen is built for each call and kept in main; the Me tab is an embedded
		// activity, found through the local activity manager under the id "me".
		main = Robolectric.buildActivity(MainPageViewerActivity.class).setup().get();
		return (MeActivity) main.getLocalActivityManager().getActivity("me");
	}

	/** Logs in as LoginActivity does, then opens My farm from the Me tab, farm leases shown. */
	private MyFarmActivity openMyLeases() {
		// Logs in first, because otherwise myfarmAction sends the user to the login screen, as the
		// guest test shows.
		logIn();
		MeActivity me = meTab();
		me.myfarmAction(null);
		MyFarmActivity farm = AppRun.next(me, MyFarmActivity.class);
		// The farm tab is clicked explicitly, and the wait requires FarmAdapter with two rows, so
		// callers receive a list that is fully loaded.
		farm.findViewById(R.id.farmBtn).performClick();
		assertTrue(AppRun.waitFor(() -> list(farm).getAdapter() instanceof FarmAdapter && list(farm).getCount() == 2));
		return farm;
	}

	private static void logIn() {
		Application app = RuntimeEnvironment.getApplication();
		// Logs in against the test server with the fixed demo account, then stores the reply and
		// caches the user info the same way the app does after logging in.
		JSONObject reply = ApiClient.login(app, "13800000000", "123456");
		((UILApplication) app).saveUser(reply.toString());
		ApiClient.cacheUserInfo(app);
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.content_view);
	}

	private static View row(Activity activity, int position) {
		return row(list(activity), position);
	}

	private static View row(ListView list, int position) {
		// Calls the adapter directly with no view to reuse, so rows can be read even if the
		// ListView has not been laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private static void click(Activity activity, int position) {
		// Passes the position as the id too; the screens under test read the row from the
		// position.
		list(activity).performItemClick(null, position, position);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static JSONObject extra(Activity activity, String name) {
		try {
			// A missing extra or bad JSON turns into an AssertionError, so the test fails at that
			// point rather than returning null.
			return new JSONObject(activity.getIntent().getStringExtra(name));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Depth-first search in child order that returns the first view of the type, possibly the view
	 * itself, or null when none is found.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String picture(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Writes a plain 40×30 ARGB bitmap as PNG; only a real, readable image file is needed,
			// not any particular content.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}
}
