/*
 * Drives the account screens end to end against the local server that AppRun.start brings up
 * before each test: login and token login at start, logout, registration, forgotten and changed
 * passwords, the mail address, feedback and the head picture. Helpers make fresh accounts straight
 * through ApiClient and read texted codes back from the server's SMS record. Screens are built
 * from the main screen's me tab or alone, and AppRun.next brings up whatever a screen started, so
 * each step checks the intent as well as the screen. Waits go through AppRun.waitFor, which runs
 * the main looper until server replies have landed.
 */
package com.alledor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alledor.userclient.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ApiClient;
import unnamed.PhotoPicker;
import unnamed.UrlFetcher;

@RunWith(RobolectricTestRunner.class)
// pictures are decoded as on a device (ImageView.setImageURI needs ImageDecoder)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

	/**
	 * Counter added to the clock in freshPhone so two numbers made in the same millisecond still
	 * differ.
	 */
	private static int serial;
	private UILApplication app;
	/**
	 * Kept by meTab so the head picture test can take the main screen through pause, stop,
	 * restart, start and resume, after which the me tab is expected to show the new picture.
	 */
	private ActivityController<MainPageViewerActivity> main;

	@Before
	public void setUp() {
		// Starts the server and grants the permissions before any screen is built, since the main
		// screen sends its start-up requests as soon as it is set up.
		AppRun.start();
		app = (UILApplication) RuntimeEnvironment.getApplication();
	}

	/** The app's start, once its start-up requests (update check, token login) have come back. */
	private MeActivity meTab() throws Exception {
		main = Robolectric.buildActivity(MainPageViewerActivity.class).setup();
		// The main screen's own executor, read by reflection; an empty task submitted to it is
		// waited for, so the start-up requests queued ahead of it are meant to have run by the
		// time get returns.
		ExecutorService executor = ReflectionHelpers.getField(main.get(), "executor");
		executor.submit(() -> { }).get();
		// A condition that is already true makes waitFor idle the main looper exactly once and
		// return, delivering what the finished requests posted back.
		AppRun.waitFor(() -> true);
		// The me tab is the child activity that the main screen's LocalActivityManager keeps under
		// the id "me".
		return (MeActivity) main.get().getLocalActivityManager().getActivity("me");
	}

	/** A phone number that no earlier test registered. */
	private static String freshPhone() {
		// Eleven digits: "139" and the last eight digits of millis*100+serial, zero-padded. With
		// millis 5000000123 and serial 2, 500000012302 mod 100000000 = 12302, giving 13900012302.
		// The factor 100 leaves room for 100 serials per millisecond before a clash with the next
		// millisecond.
		return String.format("139%08d", (System.currentTimeMillis() * 100 + serial++) % 100000000);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Asks the server's SMS record for the last message sent to the phone and decodes it as UTF-8.
	 * An I/O failure becomes an AssertionError, which is unchecked, so the lambdas given to
	 * waitFor can call this and still fail the test.
	 */
	private static String lastSms(String phone) {
		try {
			return new String(UrlFetcher.download(ApiClient.baseUrl + "/sms/last?phone=" + phone), "UTF-8");
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Only the latest toast is read, so right after an action that shows none an older toast is
	 * seen; messages that depend on a server reply are therefore polled with waitFor.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The code in the last text message that the SMS gateway took for the phone, asked of the
	 * gateway itself (the server may run in another test sandbox of this JVM).
	 */
	private static String smsCode(String phone) {
		// Polls until the record holds a message for this phone, that is until the reply is no
		// longer the text "null"; the message is then fetched once more for the match.
		assertTrue(AppRun.waitFor(() -> !"null".equals(lastSms(phone))));
		// The code is the first run of six digits in the message; the assertion fails if the
		// message has none.
		Matcher m = Pattern.compile("\\d{6}").matcher(lastSms(phone));
		assertTrue(m.find());
		return m.group();
	}

	/** A new account on the server, logged in as LoginActivity does. */
	private JSONObject newUser(String pwd) {
		return logIn(register(pwd), pwd);
	}

	private String register(String pwd) {
		String phone = freshPhone();
		// The nickname gets the last four digits of the phone (index 7 onward of eleven
		// characters), e.g. 13900012302 gives 新用户2302; the server must answer status "1".
		assertEquals("1", ApiClient.register(app, phone, "新用户" + phone.substring(7), pwd).optString("status"));
		return phone;
	}

	private JSONObject logIn(String phone, String pwd) {
		JSONObject reply = ApiClient.login(app, phone, pwd);
		assertEquals("1", reply.optString("status"));
		// The reply becomes the app's saved user and the user info is cached after it, so a screen
		// built afterwards starts logged in; build screens only after this call.
		app.saveUser(reply.toString());
		ApiClient.cacheUserInfo(app);
		return reply;
	}

	private static String loginStatus(String phone, String pwd) {
		// Asks the server directly and saves nothing, so it tells which password the server
		// accepts: "1" for accepted, "0" for refused, as the tests use it.
		return ApiClient.login(RuntimeEnvironment.getApplication(), phone, pwd).optString("status");
	}

	private static int picWidth(ImageView view) {
		// Pixel width of the bitmap the view shows, or -1 when the view holds no BitmapDrawable at
		// all, whether it has no drawable or another kind.
		return view.getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
	}

	private static void writeJpeg(File file, int width, int height) throws Exception {
		// Parent folders are made first so the write has a folder to go into; the image is a blank
		// RGB picture of the given size.
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
	}

	// ---------- login ----------

	@Test
	public void loginFromTheMeTabSavesTheUserAndTheTokenTheNextStartLogsInWith() throws Exception {
		MeActivity me = meTab();
		// Started as a guest: the logout entry is hidden, and tapping the user info area opens the
		// login screen instead of the profile.
		assertEquals(View.GONE, me.findViewById(R.id.logoutView).getVisibility());
		assertEquals("v1.0", text(me, R.id.version));
		me.userInfoAction(null);
		LoginActivity login = AppRun.next(me, LoginActivity.class);

		type(login, R.id.account, "13800000000");
		type(login, R.id.pwd, "123456");
		login.findViewById(R.id.loginBtn).performClick();
		// The login screen finishes itself once the server has accepted the password; waitFor runs
		// the looper until then.
		assertTrue(AppRun.waitFor(login::isFinishing));

		assertEquals("1", app.getUserInfo().optString("id"));
		assertEquals("归田演示用户", text(me, R.id.userName));
		assertEquals("归田一号农场", text(me, R.id.farmName));
		assertEquals(View.VISIBLE, me.findViewById(R.id.logoutView).getVisibility());
		// The demo user's head picture loads in the background and is 160 pixels wide once it
		// arrives.
		assertTrue(AppRun.waitFor(() -> picWidth((ImageView) me.findViewById(R.id.headPic)) == 160));

		// the next start logs in with the saved token (and saves the user again) and opens no login screen
		app.saveUser(null);
		MeActivity next = meTab();
		// The start-up token login saves the server's reply as the user again, so its status and
		// phone are back, and no login screen is started.
		assertEquals("1", app.getUserInfo().optString("status"));
		assertEquals("13800000000", app.getUserInfo().optString("phonenum"));
		assertNull(shadowOf(next).getNextStartedActivity());
	}

	@Test
	public void loginNeedsAccountAndPasswordAndRefusesAWrongPassword() {
		// Built alone, without the main screen; the two empty-field checks toast at once, so they
		// are read without waiting.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.loginBtn).performClick();
		assertEquals("请输入账号!", toast());
		type(login, R.id.account, "13800000000");
		login.findViewById(R.id.loginBtn).performClick();
		assertEquals("请输入密码!", toast());
		type(login, R.id.pwd, "wrong");
		login.findViewById(R.id.loginBtn).performClick();
		// A wrong password is known only once the server answers, so this check polls; the screen
		// stays open and no user is saved.
		assertTrue(AppRun.waitFor(() -> "用户名或密码错误!".equals(toast())));
		assertFalse(login.isFinishing());
		assertNull(app.getUserInfo());
	}

	// ---------- logout ----------

	@Test
	public void logoutFromTheMeTabAfterConfirmingClearsTheUserAndOpensLogin() throws Exception {
		// The account is made and logged in before the main screen, so the me tab starts with this
		// user's name.
		JSONObject user = newUser("pw1234");
		MeActivity me = meTab();
		assertEquals(user.optString("username"), text(me, R.id.userName));

		me.logoutAction(null);
		// Logout first asks for confirmation; the positive button goes on to clear the user.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("即将退出登录?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The logout completes in the background; the hidden logout entry marks its end.
		assertTrue(AppRun.waitFor(() -> me.findViewById(R.id.logoutView).getVisibility() == View.GONE));

		assertNull(app.getUserInfo());
		// The saved token is gone from preferences as well as the user, and the me tab invites a
		// new login.
		assertEquals("", ApiClient.getPreferences(app).getString("token", ""));
		assertEquals("立即登录", text(me, R.id.userName));
		// Logging out also starts the login screen.
		AppRun.next(me, LoginActivity.class);
		// the server has dropped the token too
		assertEquals("0", ApiClient.loginByToken(app, user.optString("phonenum"), user.optString("token"))
				.optString("status"));
	}

	// ---------- register ----------

	@Test
	public void registerWithTheTextedCode() throws Exception {
		MeActivity me = meTab();
		// A guest tapping feedback is sent to the login screen, which links on to registration.
		me.feedbackAction(null);
		LoginActivity login = AppRun.next(me, LoginActivity.class);
		login.regAction(null);
		RegisterActivity reg = AppRun.next(login, RegisterActivity.class);

		String phone = freshPhone();
		type(reg, R.id.phoneNum, phone);
		reg.sendCodeAction(null);
		// The code is read from the server's SMS record after sendCodeAction had the server text
		// it.
		type(reg, R.id.code, smsCode(phone));
		type(reg, R.id.nickName, "小明");
		type(reg, R.id.pwd, "abc123");
		type(reg, R.id.rePwd, "abc123");
		reg.regAction(null);
		// Registration finishes the screen once the server has created the account, and the new
		// password then logs in.
		assertTrue(AppRun.waitFor(reg::isFinishing));
		assertEquals("注册成功", toast());
		assertEquals("1", loginStatus(phone, "abc123"));
	}

	@Test
	public void registerChecksThePhoneTheFieldsInOrderAndTheCode() {
		// Built alone; every toast below is read right after the action without waiting, so each
		// check, code comparison included, has answered by the time the action returns.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		reg.sendCodeAction(null);
		assertEquals("请输入手机号！", toast());
		// A seven-digit number fails the phone format check.
		type(reg, R.id.phoneNum, "1380000");
		reg.sendCodeAction(null);
		assertEquals("请输入正确的手机号！", toast());

		type(reg, R.id.phoneNum, "");
		// The register checks run in a fixed order and each toast names the first field still
		// wrong: phone, code, nickname, password, repeated password, then whether the two
		// passwords match.
		reg.regAction(null);
		assertEquals("请输入手机号!", toast());
		String phone = freshPhone();
		type(reg, R.id.phoneNum, phone);
		reg.regAction(null);
		assertEquals("请输入验证码!", toast());
		type(reg, R.id.code, "000000");
		reg.regAction(null);
		assertEquals("请输入昵称!", toast());
		type(reg, R.id.nickName, "小明");
		reg.regAction(null);
		assertEquals("请输入密码!", toast());
		type(reg, R.id.pwd, "abc123");
		reg.regAction(null);
		assertEquals("请再次输入密码!", toast());
		type(reg, R.id.rePwd, "abc124");
		reg.regAction(null);
		assertEquals("两次输入的密码不一致!", toast());
		// no code was sent yet, so none is accepted
		type(reg, R.id.rePwd, "abc123");
		type(reg, R.id.code, "123456");
		reg.regAction(null);
		assertEquals("验证码错误!", toast());
		// The refused code leaves no account behind: the password does not log in.
		assertEquals("0", loginStatus(phone, "abc123"));
		type(reg, R.id.code, "000000");

		// the texted code (100000-999999) is not the one typed
		type(reg, R.id.rePwd, "abc123");
		// A real code is now texted while the field keeps 000000; smsCode only waits for the
		// message to exist.
		reg.sendCodeAction(null);
		smsCode(phone);
		reg.regAction(null);
		assertEquals("验证码错误!", toast());
		assertFalse(reg.isFinishing());
		assertEquals("0", loginStatus(phone, "abc123"));
		// the texted code, typed after the phone was changed
		String other = freshPhone();
		// The right code for the first phone is typed and then the phone is changed; the code
		// belongs to the number it was sent to, so it is refused for the other.
		type(reg, R.id.code, smsCode(phone));
		type(reg, R.id.phoneNum, other);
		reg.regAction(null);
		assertEquals("验证码错误!", toast());
		assertEquals("0", loginStatus(other, "abc123"));
	}

	// ---------- forgotten password ----------

	@Test
	public void forgottenPasswordIsResetWithTheTextedCode() throws Exception {
		// Registered through the server only, not logged in, so the me tab is a guest and the user
		// info area leads to login.
		String phone = register("old111");
		MeActivity me = meTab();
		me.userInfoAction(null);
		LoginActivity login = AppRun.next(me, LoginActivity.class);
		login.forgetPwdAction(null);
		ForgetPwd1Activity step1 = AppRun.next(login, ForgetPwd1Activity.class);

		type(step1, R.id.phoneNum, phone);
		step1.sendCodeAction(null);
		type(step1, R.id.code, smsCode(phone));
		// A correct code finishes step one by the time confirmAction returns and starts step two,
		// which gets the phone from the intent.
		step1.confirmAction(null);
		assertTrue(step1.isFinishing());
		ForgetPwd2Activity step2 = AppRun.next(step1, ForgetPwd2Activity.class);

		type(step2, R.id.newpwd, "new222");
		type(step2, R.id.renewpwd, "new222");
		step2.saveAction(null);
		// Saving waits for the server; afterwards only the new password logs in.
		assertTrue(AppRun.waitFor(step2::isFinishing));
		assertEquals("修改成功！", toast());
		assertEquals("1", loginStatus(phone, "new222"));
		assertEquals("0", loginStatus(phone, "old111"));
	}

	@Test
	public void forgottenPasswordRefusesACodeNotSentAndMismatchedPasswords() {
		ForgetPwd1Activity step1 = Robolectric.buildActivity(ForgetPwd1Activity.class).setup().get();
		String phone = freshPhone();
		type(step1, R.id.phoneNum, phone);
		// The phone alone is not enough; the code is asked for next.
		step1.confirmAction(null);
		assertEquals("请输入验证码!", toast());
		// No code was ever sent to this phone, so this code is refused.
		type(step1, R.id.code, "123456");
		step1.confirmAction(null);
		assertEquals("验证码错误!", toast());
		step1.sendCodeAction(null);
		smsCode(phone);
		// After a real code is texted, a different code is still refused and step one stays open.
		type(step1, R.id.code, "000000");
		step1.confirmAction(null);
		assertEquals("验证码错误!", toast());
		assertFalse(step1.isFinishing());
		// the texted code, typed after the phone was changed
		type(step1, R.id.code, smsCode(phone));
		// The code texted to one phone is refused once another phone is typed.
		type(step1, R.id.phoneNum, freshPhone());
		step1.confirmAction(null);
		assertFalse(step1.isFinishing());

		// Step two built directly with the phone extra that step one passes on; its field checks
		// answer at once.
		ForgetPwd2Activity step2 = Robolectric.buildActivity(ForgetPwd2Activity.class,
				new Intent().putExtra("phoneNum", phone)).setup().get();
		type(step2, R.id.newpwd, "new222");
		// An empty repeated password, then a mismatch, each answered by a toast.
		step2.saveAction(null);
		assertEquals("请重新输入密码！", toast());
		type(step2, R.id.renewpwd, "new223");
		step2.saveAction(null);
		assertEquals("两次输入的密码不一致！", toast());
	}

	// ---------- profile ----------

	@Test
	public void changePasswordFromTheProfile() throws Exception {
		JSONObject user = newUser("old111");
		MeActivity me = meTab();
		me.userInfoAction(null);
		UserInfoActivity info = AppRun.next(me, UserInfoActivity.class);
		// The profile shows the logged-in account's phone.
		assertEquals(user.optString("phonenum"), text(info, R.id.phone));
		info.changePwd(null);
		ChangePwdActivity change = AppRun.next(info, ChangePwdActivity.class);

		type(change, R.id.oldpwd, "old111");
		type(change, R.id.newpwd, "new222");
		type(change, R.id.renewpwd, "new222");
		// Saving has the server check the old password, then finishes with a toast; the new
		// password logs in afterwards.
		change.saveAction(null);
		assertTrue(AppRun.waitFor(change::isFinishing));
		assertEquals("修改成功", toast());
		assertEquals("1", loginStatus(user.optString("phonenum"), "new222"));
	}

	@Test
	public void changePasswordChecksItsFieldsAndTheOldPassword() {
		JSONObject user = newUser("old111");
		// Built after newUser, so the screen sees a logged-in user.
		ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
		change.saveAction(null);
		assertEquals("请输入原密码！", toast());
		type(change, R.id.oldpwd, "old000");
		type(change, R.id.newpwd, "new222");
		// A mismatch of the two new passwords is reported at once; the wrong old password is only
		// reported after the server answers, hence the poll below.
		type(change, R.id.renewpwd, "new223");
		change.saveAction(null);
		assertEquals("两次输入的密码不一致！", toast());
		type(change, R.id.renewpwd, "new222");
		change.saveAction(null);
		assertTrue(AppRun.waitFor(() -> "原密码错误".equals(toast())));
		assertFalse(change.isFinishing());
		// The refused change leaves the old password working.
		assertEquals("1", loginStatus(user.optString("phonenum"), "old111"));
	}

	@Test
	public void mailAddressIsSavedAndShownNextTime() throws Exception {
		newUser("pw1234");
		MeActivity me = meTab();
		me.userInfoAction(null);
		UserInfoActivity info = AppRun.next(me, UserInfoActivity.class);
		info.mailAddrAction(null);
		MailAddrActivity mail = AppRun.next(info, MailAddrActivity.class);

		type(mail, R.id.addr, "北京市平谷区桃源路8号");
		// The address is saved on the server, and the screen finishes with a toast once that is
		// done.
		mail.saveAction(null);
		assertTrue(AppRun.waitFor(mail::isFinishing));
		assertEquals("保存成功", toast());

		info.mailAddrAction(null);
		// A new address screen loads the saved address in the background, so the field is polled
		// until it shows it.
		MailAddrActivity again = AppRun.next(info, MailAddrActivity.class);
		assertTrue(AppRun.waitFor(() -> text(again, R.id.addr).equals("北京市平谷区桃源路8号")));
	}

	@Test
	public void feedbackIsSentFromTheMeTab() throws Exception {
		newUser("pw1234");
		MeActivity me = meTab();
		me.feedbackAction(null);
		FeedbackActivity feedback = AppRun.next(me, FeedbackActivity.class);
		// An empty feedback is refused at once with a toast.
		feedback.submitAction(null);
		assertEquals("请输入反馈内容！", toast());

		type(feedback, R.id.feedback, "草莓很甜");
		feedback.submitAction(null);
		assertTrue(AppRun.waitFor(feedback::isFinishing));
		assertEquals("感谢您的反馈", toast());
	}

	@Test
	public void feedbackOfAGuestGoesToLogin() {
		// Built without a logged-in user: the text is typed, but submitting asks to log in and
		// starts the login screen.
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		type(feedback, R.id.feedback, "草莓很甜");
		feedback.submitAction(null);
		assertEquals("请先登录！", toast());
		AppRun.next(feedback, LoginActivity.class);
	}

	@Test
	public void headPictureFromTheCameraIsCroppedUploadedAndShownOnTheMeTab() throws Exception {
		newUser("pw1234");
		// the device's media store, which the camera intent asks to scan its output file
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		MeActivity me = meTab();
		// The me tab first shows the 160-pixel picture the new account starts with.
		assertTrue(AppRun.waitFor(() -> picWidth((ImageView) me.findViewById(R.id.headPic)) == 160));
		me.userInfoAction(null);
		UserInfoActivity info = AppRun.next(me, UserInfoActivity.class);

		info.headPicAction(null);
		// The first item of the picture source dialog opens the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(info).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is told to write to the content address that MediaScan handed out for the
		// file to scan.
		assertEquals(Uri.parse("content://media/external/images/media/1"), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// Plays the camera: a 400 by 300 JPEG goes into the file the app asked the media store to
		// scan.
		writeJpeg(MediaScan.scanned, 400, 300);
		// A RESULT_OK from the camera makes the profile start the crop on that file.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);

		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(MediaScan.scanned), crop.getData());
		// Plays the crop: an 80 by 80 JPEG goes to the output path the crop intent names.
		writeJpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 80, 80);
		// Returning the crop shows the success toast right away.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
		assertEquals("头像修改成功！", toast());
		// the upload runs in the background: the server has the cropped picture once it is done
		String headpic = ((UILApplication) info.getApplicationContext()).getUserInfo().optString("headpic");
		// The saved user's headpic address is polled on the server until the picture it serves is
		// 80 pixels wide, the cropped size.
		assertTrue(AppRun.waitFor(() -> ApiClient.loadBitmap(info, headpic).getWidth() == 80));

		info.finish();
		// Taking the main screen through stop and restart brings the me tab back, which then shows
		// the uploaded 80-pixel picture.
		main.pause().stop().restart().start().resume();
		assertTrue(AppRun.waitFor(() -> picWidth((ImageView) me.findViewById(R.id.headPic)) == 80));
	}

	@Test
	public void headPictureFromTheGalleryIsCopiedForTheCrop() throws Exception {
		newUser("pw1234");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		info.headPicAction(null);
		// The second dialog item opens the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());

		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The picked address only needs readable bytes, not a real image, since the test compares
		// the copy and decodes nothing.
		byte[] picture = "gallery picture".getBytes();
		shadowOf(info.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture));
		// Returning the picked address makes the profile copy its bytes to PhotoPicker's temporary
		// file and crop that file.
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));

		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(PhotoPicker.tempUri(), crop.getData());
		// The copy holds exactly the bytes the content resolver gave.
		assertEquals(new String(picture), new String(Files.readAllBytes(new File(crop.getData().getPath()).toPath())));
	}

	/** The device's media store: a scanned file gets a content address (one file at a time here). */
	public static class MediaScan extends ContentProvider {
		/**
		 * Static so the test can read the file the app asked to scan; each call replaces it.
		 */
		static File scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = new File(arg);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * The remaining operations are inert: query and getType give null, insert gives null,
		 * delete and update report zero rows.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
