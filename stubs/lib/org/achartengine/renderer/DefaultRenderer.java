/*
 * Stand-in for AChartEngine's org.achartengine.renderer.DefaultRenderer (not served by any registry).
 * Own code written from the app's calls: keeps the settings it is given and one SimpleSeriesRenderer
 * per slice. The zoom, pan, click, legend and display-values settings are kept but not used by the
 * stand-in GraphicalView.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer implements Serializable {
	private boolean zoomButtonsVisible;
	private float startAngle;
	private boolean displayValues;
	private boolean zoomEnabled = true;
	private float legendTextSize = 12;
	private String chartTitle = "";
	private float chartTitleTextSize = 15;
	private int labelsColor = Color.LTGRAY;
	private float labelsTextSize = 10;
	private boolean panEnabled = true;
	private boolean clickEnabled;
	/** top, left, bottom, right */
	private int[] margins = new int[]{20, 30, 10, 20};
	private List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();

	public void setZoomButtonsVisible(boolean visible) {
		zoomButtonsVisible = visible;
	}

	public void setStartAngle(float angle) {
		startAngle = angle;
	}

	public float getStartAngle() {
		return startAngle;
	}

	public void setDisplayValues(boolean display) {
		displayValues = display;
	}

	public void setZoomEnabled(boolean enabled) {
		zoomEnabled = enabled;
	}

	public void setLegendTextSize(float size) {
		legendTextSize = size;
	}

	public void setChartTitle(String title) {
		chartTitle = title;
	}

	public String getChartTitle() {
		return chartTitle;
	}

	public void setChartTitleTextSize(float size) {
		chartTitleTextSize = size;
	}

	public float getChartTitleTextSize() {
		return chartTitleTextSize;
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public int getLabelsColor() {
		return labelsColor;
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setPanEnabled(boolean enabled) {
		panEnabled = enabled;
	}

	public void setClickEnabled(boolean enabled) {
		clickEnabled = enabled;
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public int[] getMargins() {
		return margins;
	}

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}
}
