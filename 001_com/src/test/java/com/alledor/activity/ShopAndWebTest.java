/*
 * Checks the home page, the farm-supplies market, leasing and payment, embedded web pages and QR
 * scanning, driving the app under Robolectric against a test server. Each test enters through the
 * welcome screen, and home() then loads the served home page and reports its start to the page
 * client. The page's JavaScript bridge, "jsObj", is called through reflection the same way the
 * page script calls it. follow() reads the served home page's HTML to find which screen each link
 * opens. Like the other suite, tests that simulate lost network change the static
 * ApiClient.baseUrl and restore it in finally.
 */
package com.alledor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.alledor.helper.WebViewWithProgress;
import com.alledor.userclient.R;
import com.example.qr_codescan.MipcaActivityCapture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ApiClient;
import unnamed.UrlFetcher;

/** Lease and pay, home page, farm-supplies market, web pages, QR scan. */
@RunWith(RobolectricTestRunner.class)
public class ShopAndWebTest {

	/**
	 * Built in setUp from the welcome screen, so every test can reach the embedded home and Me
	 * tabs.
	 */
	private MainPageViewerActivity main;

	@Before
	public void setUp() {
		AppRun.start();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Advances the main looper seven seconds so that the welcome screen's delayed start of the
		// main page has run before AppRun.next looks for it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		main = AppRun.next(welcome, MainPageViewerActivity.class);
	}

	// ---------- home page ----------

	@Test
	public void homePageFarmLinkOpensTheFarmDetail() throws Exception {
		HomePageActivity home = home();
		// Index 0 is the first link on the home page, and it opens farm 0 of the page's farms
		// array through openFarm.
		follow(home, 0);
		FarmDetailPageViewerActivity farm = AppRun.next(home, FarmDetailPageViewerActivity.class);
		assertEquals("1", new JSONObject(farm.getIntent().getStringExtra("farm")).optString("farm_id"));
	}

	@Test
	public void marketOpenedWithoutNetworkLoadsWhenATabIsTapped() throws Exception {
		HomePageActivity home = home();
		follow(home, -1);
		String server = ApiClient.baseUrl;
		try {
			// Set before the market activity is built, so the market's first load fails and its
			// grid starts out empty.
			ApiClient.baseUrl = "http://localhost:1"; // nothing answers there, as with no network
			AgriculturemarketActivity market = AppRun.next(home, AgriculturemarketActivity.class);
			GridView grid = (GridView) market.findViewById(R.id.gridview);
			assertTrue(AppRun.waitFor(() -> grid.getAdapter() != null));
			assertEquals(0, grid.getAdapter().getCount());
			market.findViewById(R.id.ferBtn).performClick();
			// Tapping a category shows a progress dialog; its hiding marks the end of the failed
			// request.
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(AppRun.waitFor(() -> !progress.isShowing()));
			assertEquals(0, grid.getAdapter().getCount());

			ApiClient.baseUrl = server;
			market.findViewById(R.id.seedBtn).performClick();
			// With the server back, tapping another category loads it; the waitFor goes through
			// tile(), which returns null until a row exists.
			assertTrue(AppRun.waitFor(() -> "早熟番茄种子，一袋约200粒".equals(tile(grid, 0))));
		} finally {
			ApiClient.baseUrl = server;
		}
	}

	@Test
	public void bridgeOpensScreensOnlyFromServerPagesAndShowsMessages() throws Exception {
		HomePageActivity home = home();
		// A "msg" call shows the param's msg as a toast.
		changePage(home, "msg", "", "");
		assertEquals("欢迎", ShadowToast.getTextOfLatestToast());

		WebView web = webView(home);
		// Reports a page start on a host other than the server's; after that, changePage opens
		// nothing, so the bridge acts only for server pages.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://other.example:18080/home.html", null);
		changePage(home, "changePage", "com.alledor.activity.AgriculturemarketActivity", "");
		assertNull(shadowOf(home).getNextStartedActivity());
		// a first argument that is no JSON opens nothing
		assertEquals("Html call Java", call(shadowOf(web).getJavascriptInterface("jsObj"), "changePage", "", "", ""));
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	// ---------- market ----------

	@Test
	public void marketShowsEachCategoryAndBuysAFertiliserOnItsOrderPage() throws Exception {
		HomePageActivity home = home();
		follow(home, -1);
		AgriculturemarketActivity market = AppRun.next(home, AgriculturemarketActivity.class);
		GridView grid = (GridView) market.findViewById(R.id.gridview);
		// The market first shows seeds, two tiles, before any tab is tapped.
		assertTrue(AppRun.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
		assertEquals("早熟番茄种子，一袋约200粒", tile(grid, 0));

		market.findViewById(R.id.ferBtn).performClick();
		assertTrue(AppRun.waitFor(() -> "发酵羊粪有机肥，20公斤".equals(tile(grid, 0))));
		grid.performItemClick(null, 0, 0);
		NZWebviewActivity page = AppRun.next(market, NZWebviewActivity.class);
		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals(ApiClient.wapUrl + "fertlizerindex/fertilizer_id/3", url);
		// The served product page really contains the buynow call the test imitates next, using
		// the same first argument.
		assertTrue(fetch(url).contains("jsObj.buynow('45',"));

		// Logged in just before buying, so buynow goes to the order page instead of the login
		// screen.
		logIn();
		call(shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("jsObj"), "buynow", "45", "2");
		SheetDetailWebviewActivity sheet = AppRun.next(page, SheetDetailWebviewActivity.class);
		String sheetUrl = shadowOf((WebView) sheet.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals(ApiClient.wapUrl + "fertlizerindex/fertilizer_id/3", sheetUrl);
		assertTrue(fetch(sheetUrl).contains("有机肥"));
	}

	@Test
	public void marketServesSeedsFromCacheAndSendsGuestsToLogin() throws Exception {
		HomePageActivity home = home();
		follow(home, -1);
		AgriculturemarketActivity market = AppRun.next(home, AgriculturemarketActivity.class);
		GridView grid = (GridView) market.findViewById(R.id.gridview);
		assertTrue(AppRun.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
		market.findViewById(R.id.toolBtn).performClick();
		// The tools tab is loaded in between, so that switching back to seeds below must come from
		// a cache.
		assertTrue(AppRun.waitFor(() -> "锰钢锄头，带木柄".equals(tile(grid, 0))));
		market.findViewById(R.id.seedBtn).performClick();
		// No wait is used here: the seed tiles are expected at once, which is only possible if
		// they come from what was loaded earlier.
		assertEquals("耐寒黄瓜种子，一袋约100粒", tile(grid, 1));

		grid.getAdapter().getView(1, null, grid).findViewById(R.id.buyBtn).performClick();
		NZWebviewActivity page = AppRun.next(market, NZWebviewActivity.class);
		assertEquals(ApiClient.wapUrl + "seedindex/seed_id/2",
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		call(shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("jsObj"), "buynow", "7.5", "1");
		// No logIn() in this test, so a guest's buynow opens the login screen.
		AppRun.next(page, LoginActivity.class);
	}

	// ---------- lease and pay ----------

	@Test
	public void greenhouseLeaseGoesToPaymentWhichAnswersUnpaid() throws Exception {
		logIn();
		HomePageActivity home = home();
		follow(home, 0);
		FarmDetailPageViewerActivity farm = AppRun.next(home, FarmDetailPageViewerActivity.class);
		// The greenhouse list is an embedded activity of the farm detail screen, found under the
		// id "greenhouse".
		Activity houses = farm.getLocalActivityManager().getActivity("greenhouse");
		ListView list = (ListView) houses.findViewById(R.id.content_view);
		assertTrue(AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
		list.getAdapter().getView(0, null, list).findViewById(R.id.buyBtn).performClick();

		BuyActivity buy = AppRun.next(houses, BuyActivity.class);
		// Remaining area is the lease's total minus what has been sold, shown to one decimal
		// place.
		assertEquals("剩余：70.0㎡", text(buy, R.id.countshow));
		((EditText) buy.findViewById(R.id.area)).setText("4");
		// The total updates as the area is typed: 4 m² × 12.5 per m² = 50.0.
		assertEquals("支付金额：￥50.0", text(buy, R.id.sum));
		buy.buyAction(null);
		// BuyActivity finishes as it starts the payment screen, so going back does not return to
		// the form.
		assertTrue(buy.isFinishing());

		PayDemoActivity pay = AppRun.next(buy, PayDemoActivity.class);
		Intent order = pay.getIntent();
		assertEquals("4", order.getStringExtra("count"));
		assertEquals("50.0", order.getStringExtra("totle"));
		assertEquals(PayDemoActivity.FARM_PAY, order.getIntExtra("payType", -1));
		assertEquals("归田一号农场", order.getStringExtra("title"));
		assertEquals("番茄租赁", order.getStringExtra("subtitle"));
		assertEquals("11", new JSONObject(order.getStringExtra("info")).optString("id"));
		// Without a completed payment, the payment screen's result stays RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
	}

	@Test
	public void buyChecksAmountAgainstStockPerPayType() {
		// price 12.5, sum "100.0", sale "30.0": 100.0 − 30.0 leaves 70.0 m², so 70.5 is refused,
		// 0.5 is under the 1 m² minimum, and "" or "." are not numbers.
		BuyActivity farm = buy(PayDemoActivity.FARM_PAY, 12.5f, "100.0", "30.0");
		assertEquals("请输入购买面积", buyWith(farm, ""));
		assertEquals("请输入购买面积", buyWith(farm, "."));
		assertEquals("1㎡起租", buyWith(farm, "0.5"));
		assertEquals("购买面积超出剩余面积，请重新输入", buyWith(farm, "70.5"));

		// Trees are counted whole: 8 − 3 = 5 left, so 6 is too many, and 0 or 1.5 get the same
		// minimum-one message.
		BuyActivity tree = buy(PayDemoActivity.TREE_PAY, 300f, "8", "3");
		assertEquals("剩余：5棵", text(tree, R.id.countshow));
		assertEquals("请输入购买数量，最低1棵", buyWith(tree, ""));
		assertEquals("购买数量超出剩余数量，请重新输入", buyWith(tree, "6"));
		assertEquals("请输入购买数量，最低1棵", buyWith(tree, "0"));
		assertEquals("请输入购买数量，最低1棵", buyWith(tree, "1.5"));

		// 15 − 10 = 5 poultry left; 5, exactly the remainder, is accepted and is the only case
		// here that starts PayDemoActivity.
		BuyActivity poultry = buy(PayDemoActivity.POULTRY_PAY, 80f, "15", "10");
		assertEquals("剩余：5只", text(poultry, R.id.countshow));
		assertEquals("请输入购买数量，最低1只", buyWith(poultry, ""));
		assertEquals("购买数量超出剩余数量，请重新输入", buyWith(poultry, "6"));
		assertEquals("请输入购买数量，最低1只", buyWith(poultry, "0.5"));
		assertNull(shadowOf(poultry).getNextStartedActivity());
		buyWith(poultry, "5");
		assertEquals(PayDemoActivity.class.getName(),
				shadowOf(poultry).getNextStartedActivity().getComponent().getClassName());
	}

	// ---------- QR scan, web page ----------

	@Test
	public void scannedAddressOpensInTheWebPage() {
		MeActivity me = (MeActivity) main.getLocalActivityManager().getActivity("me");
		me.saomaAction(null);
		// The scanner is started for a result, so the test takes it from the list of activities
		// started for results and answers with the scanned text under "result".
		Intent scan = shadowOf(me).getNextStartedActivityForResult().intent;
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		String scanned = ApiClient.baseUrl + "/Home/Index/agreement_buy";
		shadowOf(me).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", scanned));

		WebviewActivity web = AppRun.next(me, WebviewActivity.class);
		assertEquals("扫一扫", ((Button) web.findViewById(R.id.title)).getText().toString());
		assertEquals(scanned, shadowOf(webView(web)).getLastLoadedUrl());
	}

	/**
	 * Native graphics mode gives real pixel data, so the scanner can decode the drawn code from
	 * the PNG.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void scannerReadsTheQrCodeInAPictureOnTheDevice() throws Exception {
		String text = "http://localhost:18080/Home/Index/agreement_buy";
		// Each matrix cell is drawn as one black or white pixel in a 240×240 bitmap, then saved as
		// PNG in the cache directory for the picker to return.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 240; x++) {
			for (int y = 0; y < 240; y++) {
				picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
		LinearLayout root = (LinearLayout) ((android.view.ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
		// The test clicks the root layout's second child, which must start an ACTION_PICK picker;
		// answering with the PNG's file Uri makes the scanner decode it and finish with the text.
		root.getChildAt(1).performClick();
		Intent pick = shadowOf(capture).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		assertEquals(text, shadowOf(capture).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void webPageShowsTitleAndAddressAndGoesBackThroughItsHistory() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.agreementAction(null);
		WebviewActivity web = AppRun.next(login, WebviewActivity.class);
		assertEquals("用户服务协议", ((Button) web.findViewById(R.id.title)).getText().toString());
		WebView view = webView(web);
		String first = ApiClient.baseUrl + "/Home/Index/agreement_login";
		assertEquals(first, shadowOf(view).getLastLoadedUrl());
		assertTrue(fetch(first).contains("用户服务协议"));

		String second = ApiClient.baseUrl + "/Home/Index/agreement_buy";
		// a link on the page; the device keeps both pages in the WebView's history
		shadowOf(view).pushEntryToHistory(first);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, second);
		shadowOf(view).pushEntryToHistory(second);
		assertEquals(second, shadowOf(view).getLastLoadedUrl());
		// The first Back returns to the previous page and keeps the screen open; once the history
		// is at its start, the second Back finishes the activity.
		back(web);
		assertEquals(first, view.getOriginalUrl());
		assertTrue(!web.isFinishing());
		back(web);
		assertTrue(web.isFinishing());

		// Starting a download opens a fixed download address instead of the reported URL, so the
		// data checked is that address.
		web.onDownloadStart("http://localhost:18080/app.apk", "", "", "application/vnd.android.package-archive", 1);
		assertEquals(Uri.parse("https://app-download.example/client"), shadowOf(web).getNextStartedActivity().getData());
	}

	@Test
	public void meOpensTheTaoYuanMingPage() throws Exception {
		MeActivity me = (MeActivity) main.getLocalActivityManager().getActivity("me");
		me.taoyuanmingAction(null);
		TaoYuanMingActivity tao = AppRun.next(me, TaoYuanMingActivity.class);
		String url = shadowOf(webView(tao)).getLastLoadedUrl();
		assertEquals(ApiClient.baseUrl + "/Home/MobileWebview/showTaoYuanMing", url);
		assertTrue(fetch(url).contains("归园田居"));
	}

	// ---------- helpers ----------

	private HomePageActivity home() {
		// Embedded under the id "home"; it must have loaded the server's home.html.
		HomePageActivity home = (HomePageActivity) main.getLocalActivityManager().getActivity("home");
		WebView web = webView(home);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(ApiClient.baseUrl + "/home.html", url);
		// the device reports the page start to the page's client
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		return home;
	}

	/** Follows link i of the served home page (-1: the last, the market) as its script calls changePage. */
	private static void follow(HomePageActivity home, int i) throws Exception {
		// Reads the served page so that the links come from the real HTML rather than values fixed
		// in the test.
		String html = fetch(ApiClient.baseUrl + "/home.html");
		// Captures the JSON array that follows "var farms=" up to the first "];function", matched
		// lazily.
		Matcher farms = Pattern.compile("var farms=(\\[.*?\\]);function").matcher(html);
		assertTrue(farms.find());
		JSONArray list = new JSONArray(farms.group(1));
		// The path that openFarm passes to go(); each farm link uses it together with that farm's
		// JSON.
		Matcher open = Pattern.compile("function openFarm\\(i\\)\\{go\\('([^']+)'").matcher(html);
		assertTrue(open.find());
		List<String[]> links = new ArrayList<>();
		// Each onclick is either openFarm(n), giving group 2, or go('path','farm'), giving groups
		// 3 and 4; both become a path and farm pair, kept in page order.
		Matcher clicks = Pattern.compile("onclick=\"(openFarm\\((\\d+)\\)|go\\('([^']+)','([^']*)'\\))\"").matcher(html);
		while (clicks.find()) {
			links.add(clicks.group(2) != null
					? new String[] { open.group(1), list.getJSONObject(Integer.parseInt(clicks.group(2))).toString() }
					: new String[] { clicks.group(3), clicks.group(4) });
		}
		// A negative i counts back from the end: with 4 links, −1 selects index 3.
		String[] link = links.get(i < 0 ? links.size() + i : i);
		changePage(home, "changePage", link[0], link[1]);
	}

	private static void changePage(HomePageActivity home, String type, String path, String farm) throws Exception {
		// The page's first argument is JSON carrying the call type, the path of the screen to open
		// and the toast message.
		JSONObject param = new JSONObject().put("type", type).put("path", path).put("msg", "欢迎");
		call(shadowOf(webView(home)).getJavascriptInterface("jsObj"), "changePage", param.toString(), farm, "");
	}

	private static Object call(Object bridge, String name, String... args) throws Exception {
		// Picks the first public method with the right name and argument count, so overloads are
		// told apart only by how many arguments they take.
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(bridge, (Object[]) args);
			}
		}
		throw new AssertionError("no bridge method " + name);
	}

	private static void back(Activity activity) {
		// Sends both the down and the up event, as a real key press would.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static WebView webView(Activity activity) {
		// Each web screen wraps its WebView in WebViewWithProgress under the id webview.
		return ((WebViewWithProgress) activity.findViewById(R.id.webview)).getWebView();
	}

	private static String tile(GridView grid, int position) {
		// Returns null instead of throwing while the grid is empty or shorter than expected, so it
		// can be polled inside waitFor.
		if (grid.getAdapter() == null || grid.getAdapter().getCount() <= position) {
			return null;
		}
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.decr)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static BuyActivity buy(int payType, float price, String sum, String sale) {
		// Builds the purchase form directly, with the stock given as total "sum" and sold "sale"
		// strings and a float price.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyActivity.class).putExtra("payType", payType)
				.putExtra("info", "{}").putExtra("title", "t").putExtra("subtitle", "s").putExtra("price", price)
				.putExtra("sum", sum).putExtra("sale", sale);
		return Robolectric.buildActivity(BuyActivity.class, intent).setup().get();
	}

	private static String buyWith(BuyActivity buy, String amount) {
		((EditText) buy.findViewById(R.id.area)).setText(amount);
		buy.buyAction(null);
		// Each attempt is reported by its most recent toast, so a refused amount returns its
		// message.
		return ShadowToast.getTextOfLatestToast();
	}

	private static void logIn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Same login as the app's: the reply is stored as the saved user and the user info is
		// cached.
		JSONObject reply = ApiClient.login(app, "13800000000", "123456");
		((UILApplication) app).saveUser(reply.toString());
		ApiClient.cacheUserInfo(app);
	}

	private static String fetch(String url) throws Exception {
		// Downloads the whole page and decodes it as UTF-8, so that Chinese text on the page can
		// be matched.
		return new String(UrlFetcher.download(url), StandardCharsets.UTF_8);
	}
}
