/*
 * Stand-in for AChartEngine's org.achartengine.model.SeriesSelection (not served by any registry).
 * Own code: the slice a touch fell on, as returned by GraphicalView.getCurrentSeriesAndPoint().
 */
package org.achartengine.model;

public class SeriesSelection {
	private int pointIndex;

	public SeriesSelection(int pointIndex) {
		this.pointIndex = pointIndex;
	}

	public int getPointIndex() {
		return pointIndex;
	}
}
