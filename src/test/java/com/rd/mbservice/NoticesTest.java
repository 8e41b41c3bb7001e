/*
 * Drives the notice board, article, rules, monthly bill and trial-code screens under Robolectric
 * and checks what they show and start against the data the shared server fixture answers with.
 * Each test opens a screen through start, waits with idleUntil for the asynchronous load to reach
 * its list or text view, then reads rows through rows and row. Those two helpers unwrap the header
 * and footer adapter, so their positions count data rows only. Tapping, by contrast, uses raw list
 * positions, which are offset by one for the pull header. The server is started once per class and
 * a login is made before every test, so every screen sees a logged-in user.
 */
package com.rd.mbservice;

import static com.rd.mbservice.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rd.mbservice.activity.BillActivity;
import com.rd.mbservice.activity.CaptureActivity;
import com.rd.mbservice.activity.CyclopediaActivity;
import com.rd.mbservice.activity.NoticeActivity;
import com.rd.mbservice.activity.RegulationExplainActivity;
import com.rd.mbservice.activity.TiyanRCodeActivity;
import com.rd.mbservice.config.ConfigInfo;
import com.rd.mbservice.view.listview.MyListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.imageio.ImageIO;

/** The notice board, articles, rules, monthly bill and trial-code screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

	/**
	 * Runs once, before any test of the class, so the server fixture exists before any screen
	 * makes its first request.
	 */
	@BeforeClass
	public static void startServer() {
		server();
	}

	/**
	 * Runs before every test, so each screen starts logged in; the trial-code use below is
	 * recorded against that user's id, 1001.
	 */
	@Before
	public void login() {
		loggedIn();
	}

	/**
	 * Builds an explicit intent for the screen type and reads extra as one key/value pair only
	 * when exactly two strings are given. For example, start(X.class, "newsId", "41") puts
	 * newsId=41, while any other count of strings adds no extra.
	 */
	private static <T extends Activity> T start(Class<T> type, String... extra) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), type);
		if (extra.length == 2) {
			intent.putExtra(extra[0], extra[1]);
		}
		return open(intent);
	}

	/** The rows of a MyListView, without its header and footer. */
	private static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// MyListView wraps its data adapter in a HeaderViewListAdapter to hold the pull header and
		// the load-more footer; unwrapping it makes position 0 the first data row and keeps both
		// views out of the count. A list with no header views keeps its adapter as it is.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static int count(ListView list) {
		// Returns 0 while no adapter is set yet, so idleUntil can poll it before the first page
		// arrives.
		return rows(list) == null ? 0 : rows(list).getCount();
	}

	private static String row(ListView list, int position) {
		// Inflates a fresh view for the data position and flattens its text, so the assertion sees
		// what the adapter binds, whatever part of the list is on screen.
		return texts(rows(list).getView(position, null, list));
	}

	private static View footer(ListView list) {
		// Asks the outer adapter for its last item, which is the load-more footer; the unwrapped
		// adapter from rows does not contain it.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private static String started(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.myListView);
		tapRow(list, position + 1); // row 0 follows the pull header
		// The result is an explicit screen, given as class name plus its newsId extra, or an
		// implicit intent, given as action plus data URI, so a single string comparison covers
		// both kinds.
		Intent next = nextStarted(activity);
		return next.getComponent() != null ? next.getComponent().getClassName() + " " + next.getStringExtra("newsId")
				: next.getAction() + " " + next.getData();
	}

	@Test
	public void noticeBoardShowsTheFirstPageAndOpensAnArticleRow() {
		NoticeActivity notices = start(NoticeActivity.class);
		MyListView list = (MyListView) notices.findViewById(R.id.myListView);
		// A full first page is ten rows. Row 9's date shows the page was read to its end, and row
		// 0 opens the article screen with id 41.
		idleUntil("the first page", () -> count(list) == 10);
		assertTrue(row(list, 0).contains("新生儿黄疸的家庭护理（1）"));
		assertTrue(row(list, 9).contains("2026-11-10 09:00"));
		assertEquals(CyclopediaActivity.class.getName() + " 41", started(notices, 0));
	}

	@Test
	public void linkRowsOpenTheirUrlAndATextRowOpensNothing() {
		NoticeActivity notices = start(NoticeActivity.class);
		idleUntil("the first page", () -> count((ListView) notices.findViewById(R.id.myListView)) == 10);
		assertEquals(Intent.ACTION_VIEW + " http://www.company.example/notice/2", started(notices, 1)); // type O
		assertEquals(Intent.ACTION_VIEW + " http://www.company.example/notice/4", started(notices, 3)); // no type
		ListView list = (ListView) notices.findViewById(R.id.myListView);
		// tapRow takes the raw position, so 3 here is data row 2, the plain-text O row; this
		// differs from started(notices, 3) above, which tapped data row 3.
		tapRow(list, 3); // O with plain text
		// Idles the main looper so any start the click posts has already happened before the check
		// that none did.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(notices).getNextStartedActivity());
	}

	@Test
	public void loadMoreAddsPagesUntilTheLastThenRefreshStartsOver() {
		NoticeActivity notices = start(NoticeActivity.class);
		MyListView list = (MyListView) notices.findViewById(R.id.myListView);
		idleUntil("the first page", () -> count(list) == 10);
		// The footer's content view is kept across pages; its visibility is what tells whether
		// more pages remain.
		View more = footer(list).findViewById(R.id.xlistview_footer_content);
		list.setSelection(list.getCount() - 2); // scrolled to the last row
		onScreen(footer(list)).performClick();
		// The second page adds two rows (10 + 2 = 12). That is fewer than a full page, yet the
		// footer stays visible, because only an empty page hides it.
		idleUntil("the second page", () -> count(list) == 12);
		assertEquals(View.VISIBLE, more.getVisibility());
		list.setSelection(list.getCount() - 2);
		onScreen(footer(list)).performClick();
		// The third request brings no rows; that empty reply is what hides the footer, and the
		// count stays at 12.
		idleUntil("the empty third page", () -> more.getVisibility() == View.GONE);
		assertEquals(12, count(list));

		list.setSelection(0); // back at the top, where the pull header is hidden until pulled
		// At rest the header child has a height of 0, which confirms the first visible child is
		// the collapsed header and not a row.
		assertEquals(0, onScreen(list).getChildAt(0).getHeight());
		long now = SystemClock.uptimeMillis(); // a pull from the third row down
		// Down at y 250, a move to 650, then up: a 400-pixel drag over 100 ms that shares one
		// downTime, so the list reads it as a single pull gesture.
		onScreen(list).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 250, 0));
		onScreen(list).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 650, 0));
		onScreen(list).dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 650, 0));
		// The refresh replaces the twelve rows with the first ten and shows the footer again, so
		// paging starts over.
		idleUntil("the first page again", () -> count(list) == 10 && more.getVisibility() == View.VISIBLE);
	}

	@Test
	public void articleLoadsTheServedPageForItsNewsIdAndScreen() throws Exception {
		CyclopediaActivity article = start(CyclopediaActivity.class, "newsId", "41");
		Display display = article.getWindowManager().getDefaultDisplay();
		// The WebView URL is the detail endpoint followed by the id, then the display height, then
		// the width, in that order; any other order fails the equality.
		String url = shadowOf((WebView) article.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(ConfigInfo.INFORDETAIL_URL + "fyTermNews.termNewsId=41&h=" + display.getHeight() + "&w="
				+ display.getWidth(), url);
		// Fetching the URL from the test JVM checks the page the server actually serves, not just
		// the URL string.
		assertTrue(fetch(url).contains("<h1>新生儿黄疸的家庭护理</h1>"));

		CyclopediaActivity unnamed = start(CyclopediaActivity.class); // no id: the default article
		String fallback = shadowOf((WebView) unnamed.findViewById(R.id.webview)).getLastLoadedUrl();
		// The URL is the assertion message, so a failure shows which page was loaded.
		assertTrue(fallback, fetch(fallback).contains("<h1>孕期营养指南</h1>"));
	}

	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// Reads the whole response as UTF-8, which the Chinese headings need;
			// try-with-resources closes the stream even when the read throws.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void rulesListTheServersRulesAndARowOpensItsArticle() {
		RegulationExplainActivity rules = start(RegulationExplainActivity.class);
		ListView list = (ListView) rules.findViewById(R.id.lv_regulation);
		idleUntil("the rules", () -> count(list) == 3);
		assertEquals("咨询服务规则\n", row(list, 0));
		// The tapped rule opens the shared article screen with that rule's newsId, 52, rather than
		// a screen of its own.
		tapRow(list, 2);
		Intent next = nextStarted(rules);
		assertEquals(CyclopediaActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("52", next.getStringExtra("newsId"));
	}

	private static String month(int offset) {
		Calendar day = Calendar.getInstance();
		// Pinning the day to 1 first means no month-end day ever has to be clamped; for example,
		// an offset of -1 taken on 31 March gives 1 February. The pattern yields a four-digit year
		// and a two-digit month, as the bill label shows them.
		day.set(Calendar.DATE, 1);
		day.add(Calendar.MONTH, offset);
		return new SimpleDateFormat("yyyy年MM月").format(day.getTime());
	}

	@Test
	public void billShowsLastMonthsSettlementsAndTotal() {
		BillActivity bill = start(BillActivity.class);
		ListView list = (ListView) bill.findViewById(R.id.lv_bill_info);
		// The bill opens on last month, month(-1), which has two settlements.
		idleUntil("last month's bill", () -> count(list) == 2);
		assertEquals(month(-1), text(bill, R.id.tv_bill_month));
		// The total is the sum of the two rows: 30.00 + 50.50 = 80.50.
		assertEquals("本月结算总金额：80.50元", text(bill, R.id.tv_total));
		assertTrue(row(list, 0).contains("图文咨询  30.00元  已结算"));
		assertTrue(row(list, 1).contains("电话咨询  50.50元  已结算"));
		assertEquals(View.GONE, bill.findViewById(R.id.rl_no_bill).getVisibility());

		// The step is refused locally, with a toast read at once and no wait.
		onScreen(bill.findViewById(R.id.rl_next)).performClick(); // the current month is out of range
		assertEquals("只能查询本月前6个月的结算信息", toast());
		// The label is unchanged, so a refused step must not move the month.
		assertEquals(month(-1), text(bill, R.id.tv_bill_month));
	}

	@Test
	public void theMonthSwitchShowsEachMonthsBillOrTheEmptyView() {
		BillActivity bill = start(BillActivity.class);
		ListView list = (ListView) bill.findViewById(R.id.lv_bill_info);
		idleUntil("last month's bill", () -> count(list) == 2);
		// Each tap on rl_last goes back one month; the label changes at once, before the list
		// reloads.
		onScreen(bill.findViewById(R.id.rl_last)).performClick();
		assertEquals(month(-2), text(bill, R.id.tv_bill_month));
		idleUntil("the bill of two months ago", () -> count(list) == 1);
		assertTrue(row(list, 0).contains("悬赏求助  20.00元  已结算"));
		// One settlement of 20.00 gives a total of 20.00.
		assertEquals("本月结算总金额：20.00元", text(bill, R.id.tv_total));
		onScreen(bill.findViewById(R.id.rl_last)).performClick();
		assertEquals(month(-3), text(bill, R.id.tv_bill_month));
		// Three months back has no settlements, so the empty view replaces the list.
		idleUntil("the empty view", () -> bill.findViewById(R.id.rl_no_bill).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, bill.findViewById(R.id.lv_bill_info).getVisibility());
		// The empty total reads 0 without decimals, unlike the two-decimal totals of months that
		// have rows.
		assertEquals("本月结算总金额：0元", text(bill, R.id.tv_total));
	}

	private static void check(TiyanRCodeActivity screen, String code, String answer) {
		((EditText) onScreen(screen.findViewById(R.id.et_input))).setText(code);
		onScreen(screen.findViewById(R.id.btn_query)).performClick();
		// The wait message names both the code and the expected answer, so a timeout shows which
		// case stalled.
		idleUntil(code + " " + answer, () -> answer.equals(text(screen, R.id.tv_result)));
	}

	@Test
	public void aValidTrialCodeIsUsedOnceThenAnswersUsed() {
		TiyanRCodeActivity screen = start(TiyanRCodeActivity.class);
		check(screen, "TY2026A001", "有效");
		// Only a valid answer enables the use button.
		assertTrue(screen.findViewById(R.id.btn_useCode).isEnabled());
		onScreen(screen.findViewById(R.id.btn_useCode)).performClick();
		idleUntil("the use", () -> "消费成功".equals(toast()));
		// Reading the server store directly shows that the use request reached it and was recorded
		// against user 1001, not just that a toast appeared.
		assertEquals("1001", server().store.getJSONObject("trialCodes").getJSONObject("TY2026A001").getString("usedBy"));
		// Checking the same code again now answers that it is used and disables the button, so a
		// code cannot be spent twice from this screen.
		check(screen, "TY2026A001", "已使用");
		assertFalse(screen.findViewById(R.id.btn_useCode).isEnabled());
	}

	@Test
	public void refusedTrialCodesShowTheirAnswer() {
		TiyanRCodeActivity screen = start(TiyanRCodeActivity.class);
		check(screen, "TY2015B001", "已过期");
		check(screen, "NOSUCH001", "体验码不存在");
		// A code of a different shape gets the validation answer, not the does-not-exist answer;
		// after these three refusals the use button stays disabled.
		check(screen, "TY-2026/1", "验证未通过");
		assertFalse(screen.findViewById(R.id.btn_useCode).isEnabled());
	}

	@Test
	public void aScannedPictureIsDecodedAndItsCodeChecked() throws Exception {
		TiyanRCodeActivity screen = start(TiyanRCodeActivity.class);
		// The right title button starts the capture screen for a result, not as a plain start.
		onScreen(screen.findViewById(R.id.tv_right)).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		CaptureActivity capture = open(scan.intent);

		// Encodes a trial code as a 200×200 QR matrix, the same size as the image filled below.
		BitMatrix matrix = new QRCodeWriter().encode("TY2026A002", BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				// Set modules become black (0) and the rest white (0xFFFFFF), giving a plain RGB
				// picture that the capture screen decodes from a file.
				image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		File picture = File.createTempFile("code", ".png");
		ImageIO.write(image, "png", picture);
		onScreen(capture.findViewById(R.id.tv_selectImage)).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// Returns the temporary PNG's file URI as the picker's OK result, as if the user had
		// chosen that picture.
		shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		// The capture screen finishes with OK and its result intent; the test passes that intent
		// on to the trial screen as its scan result.
		shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		assertEquals("TY2026A002", ((EditText) screen.findViewById(R.id.et_input)).getText().toString());
		// The decoded text fills the input, and the check then runs with no tap on the query
		// button.
		idleUntil("the check", () -> "有效".equals(text(screen, R.id.tv_result)));
	}
}
