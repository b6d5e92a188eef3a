/*
 * Robolectric tests of the project statistics chart and the qualified suppliers screen, run after
 * freshServer and loggedIn with the app database deleted. Chart tests compare the pie, the figures
 * list and the slice a tap highlights with the data ChartDao stored. They read the chart's series
 * and renderer from its saved instance state. They also cover the no-data view and the fallback to
 * cached data after a failed request. Supplier tests page the tabs' pull-to-refresh lists to the
 * end and open a detail.
 */
package com.lt.pms.yl;

import static com.lt.pms.yl.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.lt.pms.yl.activity.ChartActivity;
import com.lt.pms.yl.db.DatabaseHelper;
import com.lt.pms.yl.db.ChartDao;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshListView;

import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J39 project statistics, J40 qualified suppliers. */
@RunWith(RobolectricTestRunner.class)
public class ChartSupplierTest {

	@After
	public void stopRequests() {
		cancelRequests();
	}

	@Before
	public void setUp() throws Exception {
		freshServer();
		loggedIn("zhangwei", "123456");
		DatabaseHelper.delete(app()); // the app's database stays open across tests
	}

	/** The chart's state as the activity saves it: current_series and current_renderer. */
	private static Bundle saved(Activity chart) {
		Bundle b = new Bundle();
		// Runs the activity's onSaveInstanceState into a new Bundle, the same state a rotation
		// would keep.
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(chart, b);
		return b;
	}

	private static String shown(Activity a) {
		// Texts of the retry view, where the no-data and load-failed messages appear.
		return texts(a.findViewById(R.id.retryview));
	}

	@Test
	public void statisticsShowTheServersFiguresAsAPieAndATapSelectsASlice() throws Exception {
		Activity first = home(10);
		waitFor(() -> ((ViewGroup) first.findViewById(R.id.mainlayout)).getChildCount() > 0);
		// the screen turns: it is built again from its saved state
		Activity chart = Robolectric.buildActivity(ChartActivity.class, first.getIntent()).setup(saved(first)).get();
		ViewGroup figures = chart.findViewById(R.id.mainlayout);
		waitFor(() -> figures.getChildCount() > 0);
		// ChartDao holds the served JSON, so the expected figures come from what the app stored,
		// not from constants.
		JSONObject served = new JSONObject(new ChartDao(chart).getData());
		JSONArray pie = served.getJSONArray("pie");
		CategorySeries series = (CategorySeries) saved(chart).getSerializable("current_series");
		assertEquals(pie.length(), series.getItemCount());
		double total = 0;
		for (int i = 0; i < pie.length(); i++) {
			JSONObject p = pie.getJSONObject(i);
			assertEquals(p.getDouble("percent"), series.getValue(i), 0);
			// Each label is the name, the percent and the count: name A, percent 40.0 and num 4
			// give A 40.0% (4个).
			assertEquals(p.getString("name") + " " + p.getDouble("percent") + "% (" + p.getString("num") + "个)", series.getCategory(i));
			total += series.getValue(i);
		}
		String listed = texts(figures);
		JSONArray rect = served.getJSONArray("rectangle");
		// The figures list must show the first 16 rectangle entries as name|num| pairs.
		for (int i = 0; i < 16; i++) {
			assertTrue(listed, listed.contains(rect.getJSONObject(i).getString("name") + "|" + rect.getJSONObject(i).getString("num") + "|"));
		}
		// a tap in the middle of slice 2 (the pie starts at 180 degrees, clockwise)
		GraphicalView pieView = (GraphicalView) ((ViewGroup) chart.findViewById(R.id.chart)).getChildAt(0);
		// before is the value up to the middle of slice 2. For values 40, 30, 20 and 10, before is
		// 80 of a total of 100, so the angle is 180 + 288 = 468 degrees.
		double before = series.getValue(0) + series.getValue(1) + series.getValue(2) / 2;
		double angle = Math.toRadians(180 + before / total * 360);
		float top = 35 * 1.5f, cx = (10 + pieView.getWidth()) / 2f, cy = (top + pieView.getHeight()) / 2f;
		float r = Math.min(pieView.getWidth() - 10, pieView.getHeight() - top) / 4;
		// The touch lands half a radius from the computed centre along that angle, inside slice 2.
		float x = cx + (float) Math.cos(angle) * r / 2, y = cy + (float) Math.sin(angle) * r / 2;
		long t = SystemClock.uptimeMillis();
		pieView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		pieView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
		DefaultRenderer renderer = (DefaultRenderer) saved(chart).getSerializable("current_renderer");
		for (int i = 0; i < series.getItemCount(); i++) {
			// Only slice 2 may be highlighted after the tap.
			assertEquals("slice " + i, i == 2, renderer.getSeriesRendererAt(i).isHighlighted());
		}
	}

	@Test
	public void aStatusOfZeroShowsTheNoDataView() throws Exception {
		JsonArray projects = server().data().list("projects");
		while (projects.size() > 0) projects.remove(0);
		// With no projects there is nothing to chart: the no-data view shows and ChartDao stores
		// nothing.
		Activity chart = start(ChartActivity.class, null);
		waitFor(() -> shown(chart).contains("暂无数据"));
		assertNull(new ChartDao(chart).getData());
	}

	@Test
	public void aFailedRequestFallsBackToTheCachedChartOrTheErrorView() throws Exception {
		// Port 1 on localhost refuses connections, so the request fails. With nothing cached, the
		// error view shows.
		app().setCurrentAddress("http://127.0.0.1:1/");
		Activity none = start(ChartActivity.class, null);
		waitFor(() -> shown(none).contains("加载失败"));
		useStandIn();
		Activity first = start(ChartActivity.class, null);
		// Once a load succeeds, its figures fill the layout and its data remains for the next
		// screen.
		waitFor(() -> ((ViewGroup) first.findViewById(R.id.mainlayout)).getChildCount() > 0);
		app().setCurrentAddress("http://127.0.0.1:1/");
		Activity cached = start(ChartActivity.class, null);
		ViewGroup figures = cached.findViewById(R.id.mainlayout);
		waitFor(() -> figures.getChildCount() > 0);
		// With the address unreachable again, the chart is drawn from the cached data, which has 5
		// slices.
		assertEquals(5, ((CategorySeries) saved(cached).getSerializable("current_series")).getItemCount());
		assertTrue(shown(cached).contains("项目总数"));
	}

	/** The list of tab i once it has rows. */
	private static ListView tab(FragmentActivity a, int i) throws Exception {
		ViewPager pager = a.findViewById(R.id.viewpager);
		// FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, which is
		// how the tab's fragment is found.
		String tag = "android:switcher:" + pager.getId() + ":" + i;
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& a.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
		ListView list = ((PullToRefreshListView) f.getView().findViewById(R.id.base_pull_list)).getRefreshableView();
		// More than 2 rows means data arrived, beyond the pull header and footer.
		waitFor(() -> list.getCount() > 2);
		return list;
	}

	/** Lays out all rows, as when the user has scrolled to the last: true when that asks for the next page. */
	private static boolean scrollToEnd(ListView list) {
		shadowOf(list).populateItems();
		// A pull list that is refreshing after its last row was laid out means the next page was
		// requested.
		return ((PullToRefreshListView) list.getParent()).isRefreshing();
	}

	@Test
	public void suppliersTabsPageToTheLastPageAndOpenADetail() throws Exception {
		FragmentActivity suppliers = (FragmentActivity) home(11);
		ViewPager pager = suppliers.findViewById(R.id.viewpager);
		waitFor(() -> pager.getAdapter() != null);
		View strip = suppliers.findViewById(R.id.tabs);
		assertEquals("材料设备|供货商|", texts(strip));
		ListView goods = tab(suppliers, 0);
		assertEquals(12, goods.getCount()); // 10 rows, the pull header and the footer
		// Reaching the end of the first page requests the next one. A count of 14 means 2 more
		// rows, and after them reaching the end requests nothing.
		assertTrue(scrollToEnd(goods));
		waitFor(() -> goods.getCount() == 14);
		assertFalse(scrollToEnd(goods));
		// the second tab
		ViewGroup tabs = (ViewGroup) ((ViewGroup) strip).getChildAt(0);
		tabs.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		ListView sellers = tab(suppliers, 1);
		shadowOf(sellers).populateItems();
		String first = texts(sellers.getChildAt(1));
		// Position 1 is the first data row, after the pull header at position 0.
		sellers.performItemClick(sellers.getChildAt(1), 1, 1);
		Activity detail = next(suppliers);
		String html = html(detail);
		// The detail's HTML must hold the row's first text, up to the first |, and the contact
		// label 联系人.
		assertTrue(html, html.contains(first.substring(0, first.indexOf('|'))) && html.contains("联系人"));
	}
}
