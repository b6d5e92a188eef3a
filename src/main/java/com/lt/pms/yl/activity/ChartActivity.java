/*
 * Shows project statistics as an AChartEngine pie chart followed by a grid of coloured tiles.
 * onCreate sizes the chart container from the screen height, builds the chart view over the shared
 * mSeries and mRenderer, styles the renderer and then requests data. On success the response is
 * stored through ChartDao and parsed into pie slices and tiles; on failure the stored JSON is
 * parsed instead, or an error screen is shown when nothing is stored. mSeries and mRenderer go
 * into the saved instance state, and the view is rebuilt on them after restore. Tapping a slice
 * highlights only that slice.
 */
package com.lt.pms.yl.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.R;
import com.lt.pms.yl.db.ChartDao;
import com.lt.pms.yl.model.Chart;
import com.lt.pms.yl.model.ChartPie;
import com.lt.pms.yl.model.ChartRectangle;

import java.util.HashMap;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这里使用饼图
 * Function:项目的统计
 */
public class ChartActivity extends BaseActivity {
    /**
     * Passed as the request tag to get in getData.
     */
    private final String TAG = ChartActivity.class.getSimpleName();
    /**
     * Slice labels and values; the chart view reads this same object, so added slices appear on
     * the next repaint.
     */
    private CategorySeries mSeries = new CategorySeries("");

    /**
     * Display height in pixels, read in onCreate before initChartView uses it to size the chart
     * container.
     */
    private int mScreenHeight;

    private GraphicalView mChartView;
    /**
     * Holds one SimpleSeriesRenderer per slice, at the same index as the slice in mSeries; the
     * click handler relies on that alignment.
     */
    private DefaultRenderer mRenderer = new DefaultRenderer();

    private ChartDao mDao;

    private LinearLayout mMainLayout;

    /**
     * Slice colours, reused in a cycle: the sixth slice (index 5) gets 5 % 5 = 0, the first colour
     * again.
     */
    private static int[] COLORS = new int[]{0xFFACD052, 0xFF43B8D2, 0xFF498ED2, 0xFF8964C0, 0xFFDF5B5B};
    /**
     * Set once network or stored data has been drawn; from then on getData sends no request.
     */
    protected boolean mInitSuccess;

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        mSeries = (CategorySeries) savedState.getSerializable("current_series");
        mRenderer = (DefaultRenderer) savedState.getSerializable("current_renderer");
        // onCreate built the chart view on the objects just replaced, so it is built again on these.
        ((LinearLayout) findViewById(R.id.chart)).removeView(mChartView);
        initChartView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onRestoreInstanceState reads back.
        outState.putSerializable("current_series", mSeries);
        outState.putSerializable("current_renderer", mRenderer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chart);
        mDao = new ChartDao(this);
        // The height must be measured before initChartView, which sets the container to this
        // height minus 100.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mScreenHeight = metric.heightPixels;
        initTitleLayout(getString(R.string.pms_chart_title));
        init();
        // The chart view must exist before any data arrives, because addChart repaints it after
        // each slice.
        initChartView();
        // Styles the renderer object the view was just built on.
        initChart();
        // Must be looked up before data arrives, since createView adds its rows to this layout.
        mMainLayout = (LinearLayout) findViewById(R.id.mainlayout);
        getData();
    }

    /**
     * 初始化图表样式
     */
    private void initChart() {
        mRenderer.setZoomButtonsVisible(false);
        // The first slice starts at 180 degrees instead of the default angle.
        mRenderer.setStartAngle(180);
        mRenderer.setDisplayValues(true);
        mRenderer.setZoomEnabled(false);
        mRenderer.setLegendTextSize(30);
        mRenderer.setChartTitle(getString(R.string.pms_chart_title2));
        mRenderer.setChartTitleTextSize(35);
        mRenderer.setLabelsColor(Color.BLACK);
        mRenderer.setLabelsTextSize(30);
        mRenderer.setPanEnabled(false);
        // Needed for getCurrentSeriesAndPoint in the click handler to report a slice.
        mRenderer.setClickEnabled(true);
        // AChartEngine orders margins top, left, bottom, right, so this gives only a 10 pixel left
        // margin.
        mRenderer.setMargins(new int[]{0, 10, 0, 0});
    }

    /**
     * 给饼图添加数据
     */
    private void initChartData(List<ChartPie> list) {
        // Adds one slice per entry. The label shows name, percent and count, and the slice size
        // comes from the percent. A pie restored after a rotation already has its slices.
        if (mSeries.getItemCount() > 0) {
            return;
        }
        int count = list.size();
        for (int i = 0; i < count; i++) {
            ChartPie cp = list.get(i);
            // The percent is the slice value and the pie sizes each slice by its share of the
            // total; name "A", percent 25, count 3 gives the label "A 25% (3个)".
            addChart(cp.getPercent(), cp.getName() + " " + cp.getPercent() + "% (" + cp.getNum() + "个)");
        }
    }

    /**
     * Appends the slice and its renderer together so their indices stay equal; after the add the
     * count minus 1 is the new slice's index, which picks its colour.
     */
    private void addChart(double value, String title) {
        mSeries.add(title, value);
        SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
        renderer.setColor(COLORS[(mSeries.getItemCount() - 1) % COLORS.length]);
        mRenderer.addSeriesRenderer(renderer);
        mChartView.repaint();
    }

    /**
     * Sets the container height to the screen height minus 100 (1920 px gives 1820 px), then
     * creates a pie view over the current mSeries and mRenderer.
     */
    private void initChartView() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.chart);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mScreenHeight - 100);
        layout.setLayoutParams(params);
        mChartView = ChartFactory.getPieChartView(this, mSeries, mRenderer);
        // Repeated here because onRestoreInstanceState calls this method without calling
        // initChart.
        mRenderer.setClickEnabled(true);
        mChartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null when the last touch hit no slice; then nothing changes.
                SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
                if (seriesSelection != null) {
                    for (int i = 0; i < mSeries.getItemCount(); i++) {
                        // Highlights the chosen slice and clears every other one, so at most one
                        // slice is highlighted at a time.
                        mRenderer.getSeriesRendererAt(i).setHighlighted(i == seriesSelection.getPointIndex());
                    }
                    mChartView.repaint();
                }
            }
        });
        layout.addView(mChartView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void getData() {
        if(!mInitSuccess) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("username", getUsername());
            params.put("password", getPassword());
            params.put("method", "getChartData");
            get(ChartActivity.this, params, TAG, false, new VolleyHttpCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    String status = response.optString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("0")) {//失败
                        showNoData();
                    } else {
                        // The old copy is deleted first, so the store holds only the latest
                        // successful response.
                        mDao.delete();
                        mDao.saveData(response.toString());
                        Chart chart = Chart.parse(response);
                        initChartData(chart.getPieList());
                        createView(chart.getRectangleList());
                        showContent();
                        mInitSuccess = true;
                    }
                }

                @Override
                public void onFailure() {
                    // The copy saved by an earlier successful request, or null if none has
                    // succeeded.
                    String cached = mDao.getData();
                    if (cached != null) {
                        try {
                            JSONObject response = new JSONObject(cached);
                            Chart chart = Chart.parse(response);
                            initChartData(chart.getPieList());
                            createView(chart.getRectangleList());
                            showContent();
                            mInitSuccess = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showError();
                    }
                }

            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null-checked before repainting the chart on resume.
        if (mChartView != null) {
            mChartView.repaint();
        }
    }

    /**
     * Uses the list entries in a fixed order: index 0 a full-width tile, 1–4 four tiles, 5–6 two
     * tiles, 7 a full-width tile, 8–11 four tiles, 12–15 four tiles. The list needs at least 16
     * entries, or list.get throws IndexOutOfBoundsException.
     */
    private void createView(List<ChartRectangle> list){
        int i = 0;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 10, 0);
        //初始化主layout
        mMainLayout.setLayoutParams(params);
        //第一条
        LinearLayout row1 = createBigView(0xff007AC0, list.get(i++));
        mMainLayout.addView(row1);
        //第二条
        int[] row2Colors = {0xfff8b617, 0xfff37928, 0xff2dabc1, 0xff03953f};
        LinearLayout.LayoutParams row2Params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout row2 = new LinearLayout(this);
        row2.setLayoutParams(row2Params);
        int j = 0;
        // i carries on from the first row, so this takes indices 1 to 4, and j walks the four
        // colours in step.
        while (i < 5) {
            LinearLayout linearLayout = createSmallView(row2Colors[j++], list.get(i++));
            row2.addView(linearLayout);
        }
        mMainLayout.addView(row2);
        //第三条
        int[] row3Colors = {0xff963d93, 0xff07a9bc};
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout row3 = new LinearLayout(this);
        row3.setLayoutParams(rowParams);
        j = 0;
        // Takes indices 5 and 6.
        while (i < 7) {
            LinearLayout linearLayout = createSmallView(row3Colors[j++], list.get(i++));
            row3.addView(linearLayout);
        }
        mMainLayout.addView(row3);
        //第四条
        LinearLayout row4 = createBigView(0xff82c92f, list.get(i++));
        mMainLayout.addView(row4);
        //第五条
        int[] row5Colors = {0xffc83c21, 0xff007AC0, 0xfff8b617, 0xfff37928};
        rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout row5 = new LinearLayout(this);
        row2.setLayoutParams(rowParams);
        j = 0;
        // Takes indices 8 to 11.
        while (i < 12) {
            LinearLayout linearLayout = createSmallView(row5Colors[j++], list.get(i++));
            row5.addView(linearLayout);
        }
        mMainLayout.addView(row5);
        //第六条
        int[] row6Colors = {0xff2dabc1, 0xff03953f, 0xff963d93, 0xff07a9bc};
        rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout row6 = new LinearLayout(this);
        row2.setLayoutParams(rowParams);
        j = 0;
        // Takes indices 12 to 15.
        while (i < 16) {
            LinearLayout linearLayout = createSmallView(row6Colors[j++], list.get(i++));
            row6.addView(linearLayout);
        }
        mMainLayout.addView(row6);
    }

    /**
     * Full-width tile with the name above the number in white, both centred.
     */
    private LinearLayout createBigView(int color,ChartRectangle cr){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 10, 0, 0);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setPadding(0, 20, 0, 20);
        linearLayout.setLayoutParams(params);
        linearLayout.setBackgroundColor(color);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView nameTv = new TextView(this);
        nameTv.setTextColor(Color.WHITE);
        nameTv.setText(cr.getName());
        nameTv.setLayoutParams(nameParams);
        LinearLayout.LayoutParams numParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView numTv = new TextView(this);
        numTv.setTextColor(Color.WHITE);
        numTv.setText(cr.getNum());
        numParams.setMargins(0, 20, 0, 0);
        numTv.setLayoutParams(numParams);
        linearLayout.addView(nameTv);
        linearLayout.addView(numTv);
        return linearLayout;
    }

    private LinearLayout createSmallView(int color,ChartRectangle cr){
        // Zero width with weight 1, so the tiles in one row split its width equally, four tiles
        // taking a quarter each.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(10, 10, 0, 0);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setPadding(0, 20, 0, 20);
        linearLayout.setLayoutParams(params);
        linearLayout.setBackgroundColor(color);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView nameTv = new TextView(this);
        nameTv.setTextColor(Color.WHITE);
        nameTv.setText(cr.getName());
        nameTv.setLayoutParams(nameParams);
        LinearLayout.LayoutParams numParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView numTv = new TextView(this);
        numTv.setTextColor(Color.WHITE);
        // The number is kept to a single line.
        numTv.setLines(1);
        numTv.setText(cr.getNum());
        numParams.setMargins(0, 20, 0, 0);
        numTv.setLayoutParams(numParams);
        linearLayout.addView(nameTv);
        linearLayout.addView(numTv);
        return linearLayout;
    }

}
