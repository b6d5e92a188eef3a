/*
 * Robolectric tests edit project "1"'s sections from its category screen: plan-node progress,
 * documents, monthly reports, engineering changes and quality records. They check form validation,
 * uploaded attachments and what each section's list shows afterwards. setUp opens the category
 * screen and waits for its pager adapter. tab() switches pages and finds the page's fragment by
 * the tag the pager adapter gives it, and menuAdd and openAdd reach a form through the title bar's
 * popup add entry. Attachments are real files in a temporary folder, and images come through a
 * MediaStore provider registered by the test. Results are read back from the server's project JSON
 * through section().
 */
package com.lt.pms.yl;

import static com.lt.pms.yl.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lt.pms.yl.activity.AddMonthlyActivity;
import com.lt.pms.yl.activity.AddProjectChangeActivity;
import com.lt.pms.yl.activity.AddProjectDataActivity;
import com.lt.pms.yl.activity.AddProjectQualityActivity;
import com.lt.pms.yl.activity.NoteDetailActivity;
import com.lt.pms.yl.activity.ProjectCategoryActivity;
import com.lt.pms.yl.activity.explorer.ChooseFileActivity;
import com.lt.pms.yl.activity.explorer.ChooseImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** J19-J23: a plan node's progress, a document, a monthly report, a change, a quality record. */
@RunWith(RobolectricTestRunner.class)
public class ProjectEditTest {

	/**
	 * TemporaryFolder gives each test its own files and deletes them afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * This field is set in setUp, and the documents-first test replaces it with a different
	 * project's screen.
	 */
	private ProjectCategoryActivity cat;

	@After
	public void stopRequests() {
		cancelRequests();
	}

	@Before
	public void setUp() throws Exception {
		freshServer();
		loggedIn("zhangwei", "123456");
		cat = start(ProjectCategoryActivity.class, new Intent().putExtra("id", "1").putExtra("name", "沙河路道路改造工程"));
		final ViewPager pager = cat.findViewById(R.id.viewpager);
		// The adapter is set only after the project's section list arrives, so pages cannot be
		// switched before this.
		waitFor(() -> pager.getAdapter() != null);
	}

	/** Shows the tab of a section (project 1 has all nine, so position = type) and returns its page. */
	private View tab(int type) throws Exception {
		((ViewPager) cat.findViewById(R.id.viewpager)).setCurrentItem(type);
		settle();
		// FragmentPagerAdapter tags each fragment "android:switcher:<pager id>:<position>". With
		// all nine sections present, position equals type, so type 5 is looked up with a tag
		// ending in ":5".
		return cat.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + type).getView();
	}

	/** The section's "添加" from the title bar's menu: the intent it started. */
	private Intent menuAdd(int type) throws Exception {
		tab(type);
		cat.findViewById(R.id.base_more_btn).performClick();
		// The popup's content is searched depth-first for its first ListView, which holds the menu
		// rows.
		ListView menu = find(shadowOf(app()).getLatestPopupWindow().getContentView(), ListView.class);
		shadowOf(menu).populateItems();
		// texts joins a row's texts with "|", so the first piece is the row's label, which must be
		// the add entry.
		assertEquals("添加", texts(menu.getChildAt(0)).split("\\|")[0]);
		shadowOf(menu).performItemClick(0);
		return shadowOf(cat).getNextStartedActivity();
	}

	private Activity openAdd(int type) throws Exception {
		Intent i = menuAdd(type);
		assertEquals("1", i.getStringExtra("id"));
		// The form class is taken from the started intent, so callers can assert which form the
		// section actually opened.
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
	}

	/** The section's list (its rows laid out, groups opened) shows the text. */
	private void listShows(int type, String text) throws Exception {
		View page = tab(type);
		AbsListView list = find(page, AbsListView.class);
		// Each poll expands every group and forces a measure and a layout at a large fixed size,
		// so all rows exist as child views before texts reads them. measure(0, 0) passes
		// UNSPECIFIED for both dimensions.
		waitFor(() -> {
			if (list instanceof ExpandableListView)
				for (int g = 0; g < ((ExpandableListView) list).getExpandableListAdapter().getGroupCount(); g++)
					((ExpandableListView) list).expandGroup(g);
			list.measure(0, 0);
			list.layout(0, 0, 1080, 8000);
			return texts(list).contains(text);
		});
	}

	/**
	 * Depth-first search that includes v itself. It returns the first view of the class, or null
	 * when there is none.
	 */
	private static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) return cls.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null) return t;
			}
		return null;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Picks a row of the BaseListViewDialog shown last. */
	private static void pick(int position) {
		// Reads the list of whichever dialog was shown last, so the call must follow the click
		// that opened that dialog.
		ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_listview);
		shadowOf(lv).populateItems();
		shadowOf(lv).performItemClick(position);
	}

	private static void date(View field, int y, int m, int d) {
		field.performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so the 1-based month argument is reduced by one. For
		// example, month 7 is passed as 6.
		dialog.updateDate(y, m - 1, d);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the date-set callback posted, so the field shows
		// the new date before the next step.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static JsonArray section(String key) throws Exception {
		// Each section of project "1" is a JSON array under its own key in the server's project
		// object.
		return server().data().find("projects", "id", "1").getAsJsonArray(key);
	}

	@Test
	public void updateAPlanNodesProgress() throws Exception {
		ExpandableListView list = find(tab(1), ExpandableListView.class);
		list.expandGroup(1);
		// The packed position of child 2 in group 1 is converted to a flat position, which counts
		// group headers and expanded children. That is why group 1 is expanded first.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 2));
		list.performItemClick(null, flat, list.getItemIdAtPosition(flat));
		Intent i = shadowOf(cat).getNextStartedActivity();
		assertEquals("主体结构", i.getStringExtra("title"));
		NoteDetailActivity note = (NoteDetailActivity) Robolectric.buildActivity(NoteDetailActivity.class, i).setup().get();
		waitFor(() -> note.findViewById(R.id.click_tv).hasOnClickListeners());
		note.findViewById(R.id.click_tv).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		form.findViewById(R.id.status_tv).performClick();
		// Row 2 of the status dialog is chosen, and the status field must then show that choice.
		pick(2);
		assertEquals("完成", ((TextView) form.findViewById(R.id.status_tv)).getText().toString());
		date(form.findViewById(R.id.start_time_tv), 2015, 7, 28);
		// The end date is set one day before the start date, so the send is refused with the
		// ordering toast.
		date(form.findViewById(R.id.end_time_tv), 2015, 7, 27);
		form.findViewById(R.id.send_btn).performClick();
		assertEquals("开始时间还能大于结束时间么？数学是音乐老师教的么？", ShadowToast.getTextOfLatestToast());
		// Moving the start earlier fixes the ordering, but the actual end still falls after the
		// planned end, which reveals the reason field.
		date(form.findViewById(R.id.start_time_tv), 2015, 7, 2);
		// later than the planned end (2015-7-25): an overtime reason is asked for
		assertEquals(View.VISIBLE, form.findViewById(R.id.reason_layout).getVisibility());
		form.findViewById(R.id.send_btn).performClick();
		assertEquals("需要填写超时原因", ShadowToast.getTextOfLatestToast());
		// Plan index 7 on the server still holds its earlier status, showing that neither refused
		// send reached the server.
		assertEquals("在办", server().data().find("projects", "id", "1").getAsJsonArray("plan").get(7).getAsJsonObject().get("handleStatus").getAsString());
		((EditText) form.findViewById(R.id.reason_et)).setText("模板周转不足");
		form.findViewById(R.id.send_btn).performClick();
		waitFor(note::isFinishing);
		JsonObject node = section("plan").get(7).getAsJsonObject();
		assertEquals("完成", node.get("handleStatus").getAsString());
		assertEquals("2015-7-2~2015-7-27", node.get("actualTime").getAsString());
		assertEquals("模板周转不足", node.get("reason").getAsString());
		// Each plan row joins its status, planned range, actual range and reason, separated by
		// "|".
		listShows(1, "主体结构|完成|计划时间：2015-7-1~2015-7-25|实际时间：2015-7-2~2015-7-27|原因：模板周转不足");
	}

	@Test
	public void aFinishedNodeOffersNoEdit() throws Exception {
		NoteDetailActivity note = start(NoteDetailActivity.class, new Intent().putExtra("id", "1001").putExtra("title", "项目建议书批复"));
		// For a finished node the edit area is hidden once the node has loaded.
		waitFor(() -> note.findViewById(R.id.click_layout).getVisibility() == View.GONE);
	}

	/** A JPEG in the temp folder that the device's image store (MediaStore) lists, as the gallery and the camera see it. */
	private File imageInMediaStore(String name) throws Exception {
		File img = tmp.newFile(name);
		try (FileOutputStream out = new FileOutputStream(img)) {
			// A real 64×48 JPEG is written so that anything decoding or uploading the file gets
			// valid image bytes.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The provider answers every query with a single row whose DATA column is this file's
		// path, and insert returns the given URI with "1" appended. Both the camera and the
		// gallery flows therefore resolve to this file.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
				c.addRow(new Object[] {img.getAbsolutePath()});
				return c;
			}
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return Uri.withAppendedPath(u, "1"); }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		return img;
	}

	@Test
	public void updateANodeWithAPhotoFromTheCamera() throws Exception {
		imageInMediaStore("管线.jpg");
		// External storage is reported as mounted before the camera option is used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NoteDetailActivity note = start(NoteDetailActivity.class, new Intent().putExtra("id", "1009").putExtra("title", "管线敷设"));
		waitFor(() -> note.findViewById(R.id.click_tv).hasOnClickListeners());
		note.findViewById(R.id.click_tv).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		form.findViewById(R.id.add_image_iv).performClick();
		// Row 1 of the image-source dialog starts the camera intent, while row 0 (used in the
		// change test) opens the album screen.
		pick(1);
		Intent camera = shadowOf(note).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result carries no data intent, so the image has to be found through the
		// registered provider.
		shadowOf(note).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(1, ((ViewGroup) form.findViewById(R.id.imagelayout)).getChildCount());
		form.findViewById(R.id.send_btn).performClick();
		waitFor(note::isFinishing);
		JsonObject a = section("plan").get(8).getAsJsonObject().getAsJsonArray("attachments").get(0).getAsJsonObject();
		assertTrue(a.get("name").getAsString().endsWith(".jpg"));
		// The attachment is downloaded again from the URL the server recorded, and must not be
		// empty.
		try (InputStream in = new URL(a.get("url").getAsString()).openStream()) {
			assertTrue(readAll(in).length > 0);
		}
	}

	@Test
	public void updateANodeWithOnlyAFile() throws Exception {
		File file = tmp.newFile("试压记录.txt");
		Files.write(file.toPath(), "管道试压合格".getBytes("UTF-8"));
		NoteDetailActivity note = start(NoteDetailActivity.class, new Intent().putExtra("id", "1009").putExtra("title", "管线敷设"));
		waitFor(() -> note.findViewById(R.id.click_tv).hasOnClickListeners());
		note.findViewById(R.id.click_tv).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		form.findViewById(R.id.add_file_iv).performClick();
		// The file chooser's result is a plain file path given as the URI's data.
		shadowOf(note).receiveResult(shadowOf(note).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse(file.getAbsolutePath())));
		form.findViewById(R.id.send_btn).performClick();
		waitFor(note::isFinishing);
		JsonObject a = section("plan").get(8).getAsJsonObject().getAsJsonArray("attachments").get(0).getAsJsonObject();
		assertEquals("试压记录.txt", a.get("name").getAsString());
	}

	@Test
	public void aProjectWhoseFirstSectionIsItsDocumentsOffersTheMenuThere() throws Exception {
		// This handler makes the section list hold only the documents section, type 2. The more
		// button must then be visible on that single first page.
		server().register("getProjectNavigations", r -> JsonParser.parseString("{\"status\":\"1\",\"result\":[{\"type\":2,\"name\":\"项目资料\",\"isadd\":1}]}").getAsJsonObject());
		cat = start(ProjectCategoryActivity.class, new Intent().putExtra("id", "12").putExtra("name", "北环线道路拓宽工程"));
		waitFor(() -> ((ViewPager) cat.findViewById(R.id.viewpager)).getAdapter() != null);
		assertEquals(View.VISIBLE, cat.findViewById(R.id.base_more_btn).getVisibility());
	}

	@Test
	public void addADocument() throws Exception {
		Activity add = openAdd(2);
		assertTrue(add instanceof AddProjectDataActivity);
		TextView category = add.findViewById(R.id.category_tv);
		// The default category is filled in asynchronously, so the test waits for it before
		// opening the picker.
		waitFor(() -> category.getText().toString().equals("前期资料"));
		category.performClick();
		pick(1);
		type(add, R.id.title_et, "地勘报告");
		type(add, R.id.content_et, "补充地勘");
		add.findViewById(R.id.send_btn).performClick();
		waitFor(add::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		JsonObject d = section("data").get(0).getAsJsonObject();
		assertEquals("地勘报告", d.get("title").getAsString());
		// pick(1) chose the category whose group id is "2".
		assertEquals("2", d.get("groupid").getAsString());
		assertEquals("张伟", d.get("people").getAsString());
		listShows(2, "施工资料|地勘报告|张伟");
	}

	@Test
	public void addADocumentWithAFileThatCanBeDownloadedAgain() throws Exception {
		File file = tmp.newFile("钻孔记录.txt");
		Files.write(file.toPath(), "孔号 ZK1 深度 12m".getBytes("UTF-8"));
		Activity add = openAdd(2);
		waitFor(() -> ((TextView) add.findViewById(R.id.category_tv)).getText().length() > 0);
		add.findViewById(R.id.add_file_iv).performClick();
		Intent choose = shadowOf(add).getNextStartedActivity();
		assertEquals(ChooseFileActivity.class.getName(), choose.getComponent().getClassName());
		shadowOf(add).receiveResult(choose, Activity.RESULT_OK, new Intent().setData(Uri.parse(file.getAbsolutePath())));
		assertEquals("钻孔记录.txt|", texts(add.findViewById(R.id.imagelayout)));
		type(add, R.id.title_et, "钻孔记录");
		type(add, R.id.content_et, "地勘钻孔原始记录");
		add.findViewById(R.id.send_btn).performClick();
		waitFor(add::isFinishing);
		JsonObject a = section("data").get(0).getAsJsonObject().getAsJsonArray("attachments").get(0).getAsJsonObject();
		assertEquals("钻孔记录.txt", a.get("name").getAsString());
		try (InputStream in = new URL(a.get("url").getAsString()).openStream()) {
			assertEquals("孔号 ZK1 深度 12m", new String(readAll(in), "UTF-8"));
		}
		listShows(2, "钻孔记录|张伟");
	}

	private static byte[] readAll(InputStream in) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Reads until read returns a value that is not positive; end of stream returns -1.
		for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
		return out.toByteArray();
	}

	@Test
	public void addAMonthlyReport() throws Exception {
		Intent i = menuAdd(5);
		assertEquals("5", i.getStringExtra("type"));
		AddMonthlyActivity add = Robolectric.buildActivity(AddMonthlyActivity.class, i).setup().get();
		// The investment total appears only after the form's defaults load.
		waitFor(() -> ((TextView) add.findViewById(R.id.invest_tv)).getText().toString().equals("10255.92"));
		add.findViewById(R.id.month_tv).performClick();
		// Month row 2 is chosen, and the summary label changes to match that month.
		pick(2);
		assertEquals("3月总结", ((TextView) add.findViewById(R.id.summary_tv)).getText().toString());
		type(add, R.id.summary_content_et, "完成沥青面层摊铺");
		type(add, R.id.problem_et, "无");
		type(add, R.id.summary_money_et, "210");
		type(add, R.id.plan_content_et, "交通标线施划");
		type(add, R.id.plan_money_et, "80");
		add.findViewById(R.id.save_btn).performClick();
		waitFor(add::isFinishing);
		// The stored times carry the current year, so the expected strings are built from it.
		int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
		JsonArray months = section("monthly");
		// One save appends two entries, a summary and then a plan, so the last two elements are
		// read in that order.
		JsonObject plan = months.get(months.size() - 1).getAsJsonObject(), summary = months.get(months.size() - 2).getAsJsonObject();
		assertEquals(year + "/3/1 总结 210", summary.get("time").getAsString() + " " + summary.get("type").getAsString() + " " + summary.get("price").getAsString());
		assertEquals(year + "/4/1 计划 交通标线施划", plan.get("time").getAsString() + " " + plan.get("type").getAsString() + " " + plan.get("detail").getAsString());
		listShows(5, "完成沥青面层摊铺|实际投资：210.0万元|计划投资：0万元|" + year + "年3月");
	}

	@Test
	public void addAnEngineeringChangeWithAnImageFromTheGallery() throws Exception {
		File img = imageInMediaStore("现场照片.jpg");
		// The controller is kept so the album's result intent can later be delivered to this same
		// instance.
		ActivityController<AddProjectChangeActivity> c = Robolectric.buildActivity(AddProjectChangeActivity.class, menuAdd(6)).setup();
		AddProjectChangeActivity add = c.get();
		waitFor(() -> add.findViewById(R.id.save_btn).isEnabled());
		// The form pre-fills the change number once its defaults load.
		assertEquals("12", ((TextView) add.findViewById(R.id.change_number_et)).getText().toString());
		add.findViewById(R.id.code_tv).performClick();
		pick(1);
		// Choosing a code row also fills in the change rate.
		assertEquals("3%", ((TextView) add.findViewById(R.id.change_rate_tv)).getText().toString());
		add.findViewById(R.id.add_image_iv).performClick();
		pick(0);
		Activity album = next(add);
		assertTrue(album instanceof ChooseImageActivity);
		ListView folders = album.findViewById(R.id.folder_listview);
		shadowOf(folders).populateItems();
		// The first folder is opened, then the first image in its grid is tapped.
		shadowOf(folders).performItemClick(0);
		Activity show = next(album);
		GridView grid = show.findViewById(R.id.gridview);
		grid.performItemClick(null, 0, 0);
		// The album returns its choice by starting the change form again. c.newIntent hands that
		// intent to the existing instance instead of building a new one.
		Intent back = shadowOf(show).getNextStartedActivity();
		assertEquals(AddProjectChangeActivity.class.getName(), back.getComponent().getClassName());
		c.newIntent(back);
		waitFor(() -> ((ViewGroup) add.findViewById(R.id.imagelayout)).getChildCount() == 1);
		date(add.findViewById(R.id.change_time_layout), 2015, 6, 18);
		type(add, R.id.change_content_et, "增设检查井");
		type(add, R.id.change_estimate_et, "12.5");
		add.findViewById(R.id.save_btn).performClick();
		waitFor(add::isFinishing);
		JsonObject ch = section("change").get(0).getAsJsonObject();
		// The estimate typed as "12.5" is stored with two decimals, as "12.50".
		assertEquals("BG-02-12 增设检查井 12.50 2015-6-18", ch.get("code").getAsString() + " " + ch.get("detail").getAsString() + " "
				+ ch.get("evaluate").getAsString() + " " + ch.get("time").getAsString());
		JsonObject a = ch.getAsJsonArray("attachments").get(0).getAsJsonObject();
		assertEquals("现场照片.jpg", a.get("name").getAsString());
		try (InputStream in = new URL(a.get("url").getAsString()).openStream()) {
			// The downloaded attachment must match the original file byte for byte.
			assertArrayEquals(Files.readAllBytes(img.toPath()), readAll(in));
		}
		listShows(6, "BG-02-12|增设检查井");
	}

	@Test
	public void formsRefuseAnEmptyRequiredFieldBeforeSending() throws Exception {
		// Section sizes are recorded first and compared at the end, so none of the refused forms
		// may add a record.
		String sizes = section("data").size() + " " + section("monthly").size() + " " + section("change").size() + " " + section("quality").size();
		Intent project = new Intent().putExtra("id", "1");
		AddProjectDataActivity data = start(AddProjectDataActivity.class, project);
		waitFor(() -> ((TextView) data.findViewById(R.id.category_tv)).getText().length() > 0);
		type(data, R.id.content_et, "内容");
		data.findViewById(R.id.send_btn).performClick();
		assertEquals("请输入资料标题", ShadowToast.getTextOfLatestToast());
		type(data, R.id.title_et, "标题");
		type(data, R.id.content_et, "");
		data.findViewById(R.id.send_btn).performClick();
		assertEquals("请输入资料内容", ShadowToast.getTextOfLatestToast());

		AddMonthlyActivity monthly = start(AddMonthlyActivity.class, new Intent(project).putExtra("type", "5"));
		settle();
		type(monthly, R.id.summary_content_et, "完成");
		type(monthly, R.id.problem_et, "无");
		type(monthly, R.id.summary_money_et, "1");
		type(monthly, R.id.plan_content_et, "计划");
		monthly.findViewById(R.id.save_btn).performClick();
		assertEquals("有未填项", ShadowToast.getTextOfLatestToast());

		AddProjectChangeActivity change = start(AddProjectChangeActivity.class, project);
		waitFor(() -> change.findViewById(R.id.save_btn).isEnabled());
		type(change, R.id.change_estimate_et, "3");
		change.findViewById(R.id.save_btn).performClick();
		assertEquals("变更事由需要填写", ShadowToast.getTextOfLatestToast());

		AddProjectQualityActivity quality = start(AddProjectQualityActivity.class, project);
		waitFor(() -> quality.findViewById(R.id.save_btn).isEnabled());
		quality.findViewById(R.id.save_btn).performClick();
		// The empty quality form is refused with the same toast text the change form uses.
		assertEquals("变更事由需要填写", ShadowToast.getTextOfLatestToast());

		settle();
		// No form may finish after a refusal.
		assertFalse(data.isFinishing() || monthly.isFinishing() || change.isFinishing() || quality.isFinishing());
		assertEquals(sizes, section("data").size() + " " + section("monthly").size() + " " + section("change").size() + " " + section("quality").size());
	}

	@Test
	public void aSectionShownAgainAfterThePagerDroppedItsViewKeepsOneRefreshReceiver() throws Exception {
		// Refresh actions are indexed by section type. Only types 2, 5 and 8 are exercised, and
		// each has an action name.
		String[] actions = {"", "", "data", "", "", "monthly", "", "", "quality"};
		for (int type : new int[] {2, 5, 8}) {
			tab(type);
			// Switching away and back lets the pager drop and recreate the section's view. Exactly
			// one receiver must then match the refresh intent, so a second registration without an
			// unregister would make the count 2.
			tab(0);
			tab(type);
			Intent refresh = new Intent("com.lt.pms.yulin." + actions[type] + ".refresh");
			assertEquals(actions[type], 1, shadowOf(app()).getReceiversForIntent(refresh).size());
		}
	}

	@Test
	public void formsWhoseDefaultsFailToLoadOfferOnlyWhatTheyHave() throws Exception {
		// With the address unreachable, the forms cannot load their defaults. The document form
		// falls back to a category list of its own, and the quality form's source field stays
		// disabled.
		app().setCurrentAddress("http://127.0.0.1:1/");
		Intent project = new Intent().putExtra("id", "1");
		AddProjectQualityActivity quality = start(AddProjectQualityActivity.class, project);
		AddProjectDataActivity data = start(AddProjectDataActivity.class, project);
		TextView category = data.findViewById(R.id.category_tv);
		waitFor(() -> category.getText().toString().equals("项目文件"));
		assertFalse(quality.findViewById(R.id.source_tv).isEnabled());
		category.performClick();
		pick(1);
		assertEquals("设计资料", category.getText().toString());
		useStandIn();
		type(data, R.id.title_et, "初步设计图");
		type(data, R.id.content_et, "道路平面图");
		data.findViewById(R.id.send_btn).performClick();
		waitFor(data::isFinishing);
		// The category picked from the fallback list is saved with group id "2".
		assertEquals("2", section("data").get(0).getAsJsonObject().get("groupid").getAsString());
	}

	@Test
	public void addAQualityRecord() throws Exception {
		Activity add = openAdd(8);
		assertTrue(add instanceof AddProjectQualityActivity);
		waitFor(() -> add.findViewById(R.id.save_btn).isEnabled());
		add.findViewById(R.id.source_tv).performClick();
		// Choosing source row 3 also sets the status field.
		pick(3);
		assertEquals("是", ((TextView) add.findViewById(R.id.status_tv)).getText().toString());
		type(add, R.id.des_et, "基坑临边防护缺失");
		add.findViewById(R.id.save_btn).performClick();
		waitFor(add::isFinishing);
		JsonObject q = section("quality").get(0).getAsJsonObject();
		assertEquals("基坑临边防护缺失", q.get("des").getAsString());
		assertEquals("安全专项检查", q.get("source").getAsString());
		// The record's code is assigned by the server, so the expected list text is built from the
		// stored value.
		listShows(8, q.get("code").getAsString() + "|处理情况：已处理|安全专项检查|张伟");
	}
}
