/*
 * Stand-in for AChartEngine's org.achartengine.ChartFactory (not served by any registry).
 * Own code written from the app's single call: a pie chart view over a series and its renderer.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class ChartFactory {

	public static GraphicalView getPieChartView(Context context, CategorySeries series, DefaultRenderer renderer) {
		return new GraphicalView(context, series, renderer);
	}
}
