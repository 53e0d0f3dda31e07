/*
 * Robolectric walks through the tree and poultry lease screens as a user would, over the
 * catalogues the API serves: list tab, then a tree's or poultry's offers, then one offer, then the
 * BuyActivity intent and its extras. Each test gets a freshly built main screen. The helpers tab,
 * treeOffers and poultryOffers click through the UI, and loaded waits until a list reaches an
 * exact row count. login stores the reply of a real ApiClient.login call, which decides whether a
 * buy click leads to LoginActivity or to BuyActivity.
 */
package com.alledor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.alledor.userclient.R;
import com.photoselector.ui.PhotoPreviewActivity;
import com.yixia.camera.demo.ui.record.MediaRecorderActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.ApiClient;
import unnamed.DataCache;

@RunWith(RobolectricTestRunner.class)
public class TreesPoultryTest {

	private MainPageViewerActivity main;

	@Before
	public void setUp() {
		AppRun.start();
		TreePoultryListActivity.selectedTab = 2; // a new process starts on the tree list
		main = Robolectric.buildActivity(MainPageViewerActivity.class).setup().get();
	}

	@Test
	public void treeTabOpensATreesOffersAndOneOfferToBuy() throws Exception {
		login();
		// The tree list holds two rows, and row 0 is the apple tree whose address reappears on its
		// offer below.
		ListView trees = loaded(tab(), 2);
		assertEquals("苹果树", text(row(trees, 0), R.id.name));
		assertEquals("果树", text(row(trees, 0), R.id.type));
		assertEquals("地址：北京市平谷区桃源路8号", text(row(trees, 0), R.id.addr));

		// The row's own view, position 0 and id 0 are passed as a real click would pass them.
		// AppRun.next then gives back the TreeDetailActivity that this click started from main.
		trees.performItemClick(row(trees, 0), 0, 0);
		TreeDetailActivity treeScreen = AppRun.next(main, TreeDetailActivity.class);
		ListView offers = loaded(treeScreen, 2);
		assertEquals("树龄：5年", text(row(offers, 0), R.id.shuling));

		offers.performItemClick(row(offers, 0), 0, 0);
		TreeDetailMoreActivity offer = AppRun.next(treeScreen, TreeDetailMoreActivity.class);
		assertEquals("红富士苹果树", text(offer, R.id.name));
		assertEquals("地址：北京市平谷区桃源路8号", text(offer, R.id.address));
		GridView pictures = offer.findViewById(R.id.gridview);
		// The offer's gallery holds two pictures. The click passes a null view, so only its
		// position 1 reaches the handler and comes back as the preview's "position" extra.
		assertEquals(2, pictures.getAdapter().getCount());
		pictures.performItemClick(null, 1, 1);
		Intent preview = shadowOf(offer).getNextStartedActivity();
		assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(1, preview.getExtras().getInt("position"));

		// A null View is passed because the handler's argument is not used by what is checked.
		// Only the "addr" extra of the started intent is asserted: the buy agreement page under
		// ApiClient.baseUrl.
		offer.agreementAction(null);
		assertEquals(ApiClient.baseUrl + "/Home/Index/agreement_buy",
				shadowOf(offer).getNextStartedActivity().getStringExtra("addr"));
		offer.recodeVideo(null);
		assertEquals(MediaRecorderActivity.class.getName(),
				shadowOf(offer).getNextStartedActivity().getComponent().getClassName());
		// Starting the recorder also leaves ApiClient.mediaType set to VIDEO_MODE, a static value
		// that later tests in the same process can still see.
		assertEquals(ApiClient.VIDEO_MODE, ApiClient.mediaType);

		offer.findViewById(R.id.buybtn).performClick();
		Intent buy = shadowOf(offer).getNextStartedActivity();
		assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
		// Price is passed as a float and compared with delta 0, so 299 must arrive exactly. Sum
		// and sale arrive as strings ("10", "3"), the subtitle is the offer name followed by 租赁,
		// and "info" holds the offer's JSON with id 41.
		assertEquals(PayDemoActivity.TREE_PAY, buy.getIntExtra("payType", -1));
		assertEquals(299f, buy.getFloatExtra("price", 0), 0);
		assertEquals("10", buy.getStringExtra("sum"));
		assertEquals("3", buy.getStringExtra("sale"));
		assertEquals("红富士苹果树租赁", buy.getStringExtra("subtitle"));
		assertEquals("41", new JSONObject(buy.getStringExtra("info")).getString("id"));
	}

	@Test
	public void poultryButtonSwitchesTheListAndOpensAnOfferToBuy() throws Exception {
		login();
		PoultryDetailActivity poultryScreen = poultryOffers(0);
		// Switching to poultry leaves its two rows in DataCache under "poultryList".
		assertEquals(2, DataCache.getInstance(main).getList("poultryList").size());
		ListView offers = loaded(poultryScreen, 2);
		assertEquals("月龄：6个月", text(row(offers, 0), R.id.nianling));

		offers.performItemClick(row(offers, 0), 0, 0);
		PoultryDetailMoreActivity offer = AppRun.next(poultryScreen, PoultryDetailMoreActivity.class);
		assertEquals("家禽详情", text(offer, R.id.title));
		assertEquals("租期：6个月", text(offer, R.id.lease));
		offer.findViewById(R.id.buybtn).performClick();
		Intent buy = shadowOf(offer).getNextStartedActivity();
		assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals(PayDemoActivity.POULTRY_PAY, buy.getIntExtra("payType", -1));
		assertEquals(88f, buy.getFloatExtra("price", 0), 0);
		assertEquals("20", buy.getStringExtra("sum"));
		assertEquals("2", buy.getStringExtra("sale"));
		// The poultry subtitle ends in 购买, where the tree subtitle ended in 租赁.
		assertEquals("芦花鸡购买", buy.getStringExtra("subtitle"));

		TreePoultryListActivity page = (TreePoultryListActivity) main.getLocalActivityManager().getActivity("treepoultry");
		// The rows are read right after the click with no waitFor, unlike the poultry switch,
		// which needs about 1 s. The tree list must therefore show as soon as its button is
		// pressed.
		page.findViewById(R.id.treeBtn).performClick();
		ListView list = page.findViewById(R.id.content_view);
		assertEquals("苹果树", text(row(list, 0), R.id.name));
		assertEquals("果树", text(row(list, 0), R.id.type));
	}

	@Test
	public void soldOutOffersCannotBeBought() {
		login();
		ListView treeOffers = loaded(treeOffers(0), 2);
		// Row 1 of each offer list is sold out: its button reads 售罄 and is disabled, but the row
		// itself still opens the offer.
		Button rowBuy = row(treeOffers, 1).findViewById(R.id.buyBtn);
		assertEquals("售罄", rowBuy.getText().toString());
		assertFalse(rowBuy.isEnabled());
		treeOffers.performItemClick(row(treeOffers, 1), 1, 1);
		// The list's context is the TreeDetailActivity that holds it; it is cast to Activity
		// because AppRun.next takes the activity that started the next screen.
		TreeDetailMoreActivity tree = AppRun.next((Activity) treeOffers.getContext(), TreeDetailMoreActivity.class);
		assertEquals("售罄", text(tree, R.id.buybtn));
		// Buying a sold-out offer from its detail page only shows the toast and starts no
		// activity.
		tree.buyAction(null);
		assertEquals("已经售罄啦~", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(tree).getNextStartedActivity());

		ListView poultryOffers = loaded(poultryOffers(0), 2);
		assertFalse(row(poultryOffers, 1).findViewById(R.id.buyBtn).isEnabled());
		poultryOffers.performItemClick(row(poultryOffers, 1), 1, 1);
		PoultryDetailMoreActivity poultry = AppRun.next((Activity) poultryOffers.getContext(), PoultryDetailMoreActivity.class);
		assertEquals("售罄", text(poultry, R.id.buybtn));
		// Clearing the toast record means the check below cannot pass on the toast the tree page
		// showed earlier.
		ShadowToast.reset();
		poultry.buyAction(null);
		assertEquals("已经售罄啦~", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(poultry).getNextStartedActivity());
	}

	@Test
	public void aGuestIsSentToLoginBeforeBuying() throws Exception {
		TreeDetailActivity treeScreen = treeOffers(0);
		ListView offers = loaded(treeScreen, 2);
		// As a guest, both the row's buy button and the detail page's buy action start
		// LoginActivity, for trees and for poultry alike.
		row(offers, 0).findViewById(R.id.buyBtn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(treeScreen).getNextStartedActivity().getComponent().getClassName());
		offers.performItemClick(row(offers, 0), 0, 0);
		TreeDetailMoreActivity offer = AppRun.next(treeScreen, TreeDetailMoreActivity.class);
		offer.buyAction(null);
		assertEquals(LoginActivity.class.getName(), shadowOf(offer).getNextStartedActivity().getComponent().getClassName());
		PoultryDetailActivity poultryScreen = poultryOffers(0);
		ListView poultryOffers = loaded(poultryScreen, 2);
		row(poultryOffers, 0).findViewById(R.id.buyBtn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(poultryScreen).getNextStartedActivity().getComponent().getClassName());
		poultryOffers.performItemClick(row(poultryOffers, 0), 0, 0);
		PoultryDetailMoreActivity poultryOffer = AppRun.next(poultryScreen, PoultryDetailMoreActivity.class);
		poultryOffer.buyAction(null);
		assertEquals(LoginActivity.class.getName(), shadowOf(poultryOffer).getNextStartedActivity().getComponent().getClassName());

		login();
		// The lists are not reloaded after login(), yet the next buy click on the same position
		// now reaches BuyActivity with the same extras as in the first test.
		row(offers, 0).findViewById(R.id.buyBtn).performClick();
		Intent buy = shadowOf(treeScreen).getNextStartedActivity();
		assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals(PayDemoActivity.TREE_PAY, buy.getIntExtra("payType", -1));
		assertEquals(299f, buy.getFloatExtra("price", 0), 0);
		assertEquals("41", new JSONObject(buy.getStringExtra("info")).getString("id"));
		row(poultryOffers, 0).findViewById(R.id.buyBtn).performClick();
		buy = shadowOf(poultryScreen).getNextStartedActivity();
		assertEquals(PayDemoActivity.POULTRY_PAY, buy.getIntExtra("payType", -1));
		assertEquals(88f, buy.getFloatExtra("price", 0), 0);
	}

	@Test
	public void aReopenedListOpensTreesThoughThePoultryTabWasChosenLast() throws Exception {
		// Choosing poultry once and then building a new main screen must still show trees first.
		// The first tree's "treeInfo" extra carries id 1.
		poultryOffers(0);
		main = Robolectric.buildActivity(MainPageViewerActivity.class).setup().get();
		ListView trees = loaded(tab(), 2);
		assertEquals("苹果树", text(row(trees, 0), R.id.name));
		trees.performItemClick(row(trees, 0), 0, 0);
		assertEquals("1", new JSONObject(AppRun.next(main, TreeDetailActivity.class).getIntent()
				.getStringExtra("treeInfo")).getString("id"));
	}

	@Test
	public void offerListsPageOnPullUpAndKeepTheirLengthOnPullDown() throws Exception {
		TreeDetailActivity treeScreen = treeOffers(1);
		// The second tree's first page shows 10 offers. onLoadMore brings the 11th, and onRefresh
		// keeps all 11 instead of dropping back to one page. Row 10 is the offer with id 53, and
		// for poultry the offer with id 63.
		ListView offers = loaded(treeScreen, 10);
		treeScreen.onLoadMore();
		loaded(treeScreen, 11);
		treeScreen.onRefresh();
		loaded(treeScreen, 11);
		offers.performItemClick(row(offers, 10), 10, 10);
		assertEquals("53", new JSONObject(AppRun.next(treeScreen, TreeDetailMoreActivity.class).getIntent()
				.getStringExtra("data")).getString("id"));

		PoultryDetailActivity poultryScreen = poultryOffers(1);
		offers = loaded(poultryScreen, 10);
		poultryScreen.onLoadMore();
		loaded(poultryScreen, 11);
		poultryScreen.onRefresh();
		loaded(poultryScreen, 11);
		offers.performItemClick(row(offers, 10), 10, 10);
		assertEquals("63", new JSONObject(AppRun.next(poultryScreen, PoultryDetailMoreActivity.class).getIntent()
				.getStringExtra("data")).getString("id"));
	}

	private TreePoultryListActivity tab() {
		// Clicking the third bottom button shows the list page, which is then looked up in the
		// LocalActivityManager under the tag "treepoultry".
		main.findViewById(R.id.buttom_tv_3).performClick();
		return (TreePoultryListActivity) main.getLocalActivityManager().getActivity("treepoultry");
	}

	private TreeDetailActivity treeOffers(int tree) {
		// Waits for both trees, so the index may only be 0 or 1, then returns the detail screen
		// that the click started from main.
		ListView trees = loaded(tab(), 2);
		trees.performItemClick(row(trees, tree), tree, tree);
		return AppRun.next(main, TreeDetailActivity.class);
	}

	private PoultryDetailActivity poultryOffers(int poultry) {
		// The tree list is waited for first, so the poultry switch starts from a loaded page.
		TreePoultryListActivity page = tab();
		loaded(page, 2);
		page.findViewById(R.id.poultryBtn).performClick();
		ListView list = page.findViewById(R.id.content_view);
		// the switched list shows after a 1 s delay
		assertTrue(AppRun.waitFor(() -> {
			// Each poll advances the main looper by 500 ms and then rebuilds row 0. The 1 s delay
			// therefore takes at least two polls before the first row reads 散养土鸡.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return "散养土鸡".equals(text(row(list, 0), R.id.name));
		}));
		assertEquals("家禽", text(row(list, 0), R.id.type));
		list.performItemClick(row(list, poultry), poultry, poultry);
		return AppRun.next(main, PoultryDetailActivity.class);
	}

	/** The screen's list once it holds count rows. */
	private static ListView loaded(Activity screen, int count) {
		ListView list = screen.findViewById(R.id.content_view);
		// The count must match exactly, so a list that has already grown past count when it is
		// checked is not accepted.
		assertTrue(AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count));
		return list;
	}

	private void login() {
		UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
		// A real login is sent with the fixed phone number and password. The reply JSON is saved
		// as the current user before cacheUserInfo runs, the same order ApiClientTest uses before
		// it reads the token from preferences.
		app.saveUser(ApiClient.login(app, "13800000000", "123456").toString());
		ApiClient.cacheUserInfo(app);
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a new view on each call, so two calls never
		// return the same object, and a click on it reaches only the listeners that the adapter
		// set.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * A second overload is needed because Activity is not a View, though both look up the TextView
	 * by id.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
