/*
 * Drives the farm list tab and a farm's detail screen against the fixed data of the local server:
 * the farm rows, the three detail pages (greenhouse list, farm info web page, real-time media
 * grid), buying, and pull-to-refresh with load-more by synthetic drags. Each test gets a new main
 * screen after AppRun.start, and tearDown fails a test that leaves background tasks running. Child
 * pages are looked up by id in the LocalActivityManager of the screen that holds them, and lists
 * are waited on until their adapter is set.
 */
package com.alledor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.alledor.pulltoreflesh.PullableLayout;
import com.alledor.userclient.R;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.ui.PhotoSelectorActivity;
import com.yixia.camera.demo.ui.record.MediaRecorderActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.ApiClient;

@RunWith(RobolectricTestRunner.class)
public class FarmsTest {

	private MainPageViewerActivity main;

	@After
	public void tearDown() {
		AppRun.settle();
	}

	@Before
	public void setUp() {
		AppRun.start();
		// Setting up the main screen creates its tab pages, the farm list among them, which start
		// loading at once.
		main = Robolectric.buildActivity(MainPageViewerActivity.class).setup().get();
	}

	private FarmListActivity farmList() {
		FarmListActivity list = (FarmListActivity) main.getLocalActivityManager().getActivity("farmlist");
		// The list has no adapter until the farm reply arrives, so the looper runs until it has
		// one.
		assertTrue(AppRun.waitFor(() -> listOf(list).getAdapter() != null));
		return list;
	}

	private static ListView listOf(Activity page) {
		return (ListView) page.findViewById(R.id.content_view);
	}

	private static View row(ListView list, int position) {
		// Builds the row from the adapter with no recycled view, so any position works, on screen
		// or not, without touching the list's own children.
		return list.getAdapter().getView(position, null, list);
	}

	/** Opens the farm of the given row from the farm list tab. */
	private FarmDetailPageViewerActivity openFarm(int position) {
		FarmListActivity list = farmList();
		ListView listView = listOf(list);
		// The row's position doubles as its id.
		listView.performItemClick(row(listView, position), position, position);
		return AppRun.next(list, FarmDetailPageViewerActivity.class);
	}

	private <T extends Activity> T page(FarmDetailPageViewerActivity farm, String id) {
		@SuppressWarnings("unchecked")
		T page = (T) farm.getLocalActivityManager().getActivity(id);
		return page;
	}

	private FarmDetail_GreenHouseActivity greenhouses(FarmDetailPageViewerActivity farm) {
		FarmDetail_GreenHouseActivity page = page(farm, "greenhouse");
		assertTrue(AppRun.waitFor(() -> listOf(page).getAdapter() != null));
		return page;
	}

	private static void logIn() {
		// Logs the demo account in through the server, with no screen, and saves it the way the
		// login screen does; call it before building screens that check for a user.
		android.app.Application app = RuntimeEnvironment.getApplication();
		JSONObject reply = ApiClient.login(app, "13800000000", "123456");
		((UILApplication) app).saveUser(reply.toString());
		ApiClient.cacheUserInfo(app);
	}

	@Test
	public void farmTabListsTheFarmsAndARowOpensTheFarmWithItsThreePages() {
		ListView list = listOf(farmList());
		// Three farms in the fixture; the first row's name and its counts line come from the
		// server's data.
		assertEquals(3, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("归田一号农场", ((TextView) first.findViewById(R.id.farm_name)).getText().toString());
		assertEquals("128浏览/12农场主/4.8评分", ((TextView) first.findViewById(R.id.others)).getText().toString());

		// Position 1 is the second farm; its info page loads the web address built from the base
		// url and farm id 2.
		FarmDetailPageViewerActivity farm = openFarm(1);
		assertEquals("桃源果蔬农场", ((TextView) farm.findViewById(R.id.title)).getText().toString());
		assertEquals(1, listOf(greenhouses(farm)).getAdapter().getCount());
		FarmDetail_FarmInfoActivity info = page(farm, "farminfo");
		assertEquals(ApiClient.baseUrl + "/Home/MobileWebview/showFarmInfo/farm_id/2",
				shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/** A finger drag on the pull layout, from one height to another. */
	private static void drag(PullableLayout pull, int fromY, int toY) {
		// The first move goes 10 pixels in the drag's direction before jumping to the end, e.g. 50
		// to 400 moves to 60 then 400, and 250 to 50 moves to 240 then 50; events are 10 ms apart.
		int step = toY > fromY ? 10 : -10;
		// MotionEvent.obtain takes down time, event time, action, x, y and meta state; x stays at
		// 50.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, fromY + step, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 50, toY, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	/** Pulls the list's top down past the header and waits for the refresh to finish. */
	private static void pullDown(Activity page) {
		PullableLayout pull = (PullableLayout) page.findViewById(R.id.pullableLayout);
		drag(pull, 50, 400);
		// refreshState reads 1 while a refresh runs after the release and returns to 0 once the
		// reply has come back; 2 marks a load of more.
		assertEquals(1, pull.refreshState);
		assertTrue(AppRun.waitFor(() -> pull.refreshState == 0));
	}

	/** Scrolls to the last item, pulls up past the footer and waits for the load to finish. */
	private static void pullUp(Activity page, AbsListView list) {
		PullableLayout pull = (PullableLayout) page.findViewById(R.id.pullableLayout);
		int last = list.getAdapter().getCount() - 1;
		list.setSelection(last);
		// The wait lets the list lay out the selection until the last row is visible, which the
		// helper needs before dragging up from 250 to 50.
		assertTrue(AppRun.waitFor(() -> list.getLastVisiblePosition() == last));
		drag(pull, 250, 50);
		assertEquals(2, pull.refreshState);
		assertTrue(AppRun.waitFor(() -> pull.refreshState == 0));
	}

	@Test
	public void farmListPullsToRefreshAndLoadsMoreWithoutRepeatingFarms() {
		FarmListActivity list = farmList();
		ListView listView = listOf(list);
		// a short pull that the system cancels springs back, and the next pull refreshes
		PullableLayout pull = (PullableLayout) list.findViewById(R.id.pullableLayout);
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 60, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 50, 100, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_CANCEL, 50, 100, 0));
		// The cancelled pull refreshes nothing and leaves the layout at its rest position.
		assertEquals(0, pull.getScrollY());
		pullDown(list);
		// Refreshing keeps the same three farms and loading more adds none, so no farm appears
		// twice; the third row is still the last farm of the fixture.
		assertEquals(3, listView.getAdapter().getCount());
		pullUp(list, listView);
		assertEquals(3, listView.getAdapter().getCount());
		assertEquals("山南生态农场", ((TextView) row(listView, 2).findViewById(R.id.farm_name)).getText().toString());
	}

	@Test
	public void greenhouseRowOpensItsDetailAndBuyOpensThePurchaseForALoggedInUser() throws Exception {
		// Logged in first, so the buy button starts the purchase instead of the login screen.
		logIn();
		FarmDetail_GreenHouseActivity page = greenhouses(openFarm(0));
		ListView list = listOf(page);
		assertEquals(3, list.getAdapter().getCount());
		View first = row(list, 0);
		// Each row shows rented and free area from the fixture.
		assertEquals("已/待租面积(㎡)：30/70", ((TextView) first.findViewById(R.id.rented)).getText().toString());

		first.findViewById(R.id.buyBtn).performClick();
		Intent buy = shadowOf(page).getNextStartedActivity();
		assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
		// The list's buy button passes the pay type, the greenhouse JSON, farm and plot titles,
		// unit price and area figures; price is a float compared exactly, sum and sale are
		// strings.
		assertEquals(PayDemoActivity.FARM_PAY, buy.getIntExtra("payType", -1));
		assertEquals("11", new JSONObject(buy.getStringExtra("info")).optString("id"));
		assertEquals("归田一号农场", buy.getStringExtra("title"));
		assertEquals("番茄租赁", buy.getStringExtra("subtitle"));
		assertEquals(12.5f, buy.getFloatExtra("price", 0), 0);
		assertEquals("100.0", buy.getStringExtra("sum"));
		assertEquals("30.0", buy.getStringExtra("sale"));

		first.performClick();
		GreenHouseDetailActivity detail = AppRun.next(page, GreenHouseDetailActivity.class);
		assertEquals("大棚编号：A1大棚", ((TextView) detail.findViewById(R.id.area_name)).getText().toString());
		detail.findViewById(R.id.buybtn).performClick();
		buy = shadowOf(detail).getNextStartedActivity();
		assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("100.0", buy.getStringExtra("sum"));
		// The detail's buy button starts the same purchase with the same sum but without a pay
		// type.
		assertFalse(buy.hasExtra("payType"));
	}

	@Test
	public void greenhouseDetailPreviewsItsPhotosShowsTheAgreementPicksPhotosAndRecordsVideo() {
		FarmDetail_GreenHouseActivity page = greenhouses(openFarm(0));
		row(listOf(page), 0).performClick();
		GreenHouseDetailActivity detail = AppRun.next(page, GreenHouseDetailActivity.class);

		GridView grid = (GridView) detail.findViewById(R.id.gridview);
		assertEquals(3, grid.getAdapter().getCount());
		// Clicking the second photo opens the preview with the whole photo list and position 1;
		// photo paths are full addresses on the server.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		PhotoPreviewActivity preview = AppRun.next(detail, PhotoPreviewActivity.class);
		@SuppressWarnings("unchecked")
		List<PhotoModel> photos = (List<PhotoModel>) preview.getIntent().getSerializableExtra("photos");
		assertEquals(ApiClient.baseUrl + "/img/gh11b.png", photos.get(1).getOriginalPath());
		assertEquals(1, preview.getIntent().getIntExtra("position", -1));

		// The agreement opens in the in-app web screen at the server's agreement address.
		detail.agreementAction(null);
		WebviewActivity agreement = AppRun.next(detail, WebviewActivity.class);
		assertEquals(ApiClient.baseUrl + "/Home/Index/agreement_buy", agreement.getIntent().getStringExtra("addr"));

		// Picking photos and recording video each start their own screen.
		detail.picAction(null);
		AppRun.next(detail, PhotoSelectorActivity.class);
		detail.recodeVideo(null);
		AppRun.next(detail, MediaRecorderActivity.class);
	}

	@Test
	public void realTimePageOpensVideosInTheWebViewAndPhotosInThePreview() {
		FarmDetailPageViewerActivity farm = openFarm(0);
		FarmDetail_RealTimeActivity realtime = page(farm, "realtime");
		GridView grid = (GridView) realtime.findViewById(R.id.gridview);
		// The grid fills in the background and holds three items once loaded.
		assertTrue(AppRun.waitFor(() -> grid.getAdapter().getCount() == 3));
		// Inside the farm screen the real-time page hides its own title bar.
		assertEquals(View.GONE, realtime.findViewById(R.id.titlebar).getVisibility());

		// Item 1 is a video, played in the web screen; item 2 is a photo, shown in the preview at
		// its position.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		WebviewActivity video = AppRun.next(realtime, WebviewActivity.class);
		assertEquals(ApiClient.baseUrl + "/video/f1m2.mp4", video.getIntent().getStringExtra("addr"));

		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		PhotoPreviewActivity preview = AppRun.next(realtime, PhotoPreviewActivity.class);
		assertEquals(2, preview.getIntent().getIntExtra("position", -1));

		// The live video entry answers with a toast.
		realtime.showVideoAction(null);
		assertEquals("农场直播建设中...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void farmPagesRefreshAndLoadMoreWithoutRepeatingPlotsOrMedia() {
		FarmDetailPageViewerActivity farm = openFarm(0);
		FarmDetail_GreenHouseActivity greenhouse = greenhouses(farm);
		ListView plots = listOf(greenhouse);
		// The greenhouse list refreshes and loads more without repeating plots: still three rows,
		// the last one the fixture's B1 plot.
		pullDown(greenhouse);
		pullUp(greenhouse, plots);
		assertEquals(3, plots.getAdapter().getCount());
		assertEquals("B1大棚", ((TextView) row(plots, 2).findViewById(R.id.house_name)).getText().toString());

		FarmDetail_RealTimeActivity realtime = page(farm, "realtime");
		GridView grid = (GridView) realtime.findViewById(R.id.gridview);
		assertTrue(AppRun.waitFor(() -> grid.getAdapter().getCount() == 3));
		// The real-time grid does the same with its media, and an item still opens after the
		// reloads.
		pullDown(realtime);
		pullUp(realtime, grid);
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		AppRun.next(realtime, WebviewActivity.class);
	}

	@Test
	public void soldOutGreenhouseCannotBeBought() {
		logIn();
		FarmDetail_GreenHouseActivity page = greenhouses(openFarm(0));
		// The second row is sold out: its buy button reads as sold out and is disabled.
		View soldOut = row(listOf(page), 1);
		Button buy = (Button) soldOut.findViewById(R.id.buyBtn);
		assertEquals("售罄", buy.getText().toString());
		assertFalse(buy.isEnabled());

		// The detail screen of a sold-out plot keeps its buy button tappable but answers with a
		// toast and starts nothing.
		soldOut.performClick();
		GreenHouseDetailActivity detail = AppRun.next(page, GreenHouseDetailActivity.class);
		assertEquals("售罄", ((Button) detail.findViewById(R.id.buybtn)).getText().toString());
		detail.findViewById(R.id.buybtn).performClick();
		assertEquals("已经售罄啦~", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void guestIsSentToLoginInsteadOfBuying() {
		// Without a logged-in user, buying from the row and from the detail screen each starts the
		// login screen.
		FarmDetail_GreenHouseActivity page = greenhouses(openFarm(0));
		View first = row(listOf(page), 0);
		first.findViewById(R.id.buyBtn).performClick();
		AppRun.next(page, LoginActivity.class);

		first.performClick();
		GreenHouseDetailActivity detail = AppRun.next(page, GreenHouseDetailActivity.class);
		detail.findViewById(R.id.buybtn).performClick();
		AppRun.next(detail, LoginActivity.class);
	}
}
