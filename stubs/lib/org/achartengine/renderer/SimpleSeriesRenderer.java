/*
 * Stand-in for AChartEngine's org.achartengine.renderer.SimpleSeriesRenderer (not served by any
 * registry). Own code: the colour and highlight state of one pie slice.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import java.io.Serializable;

public class SimpleSeriesRenderer implements Serializable {
	private int color = Color.BLUE;
	private boolean highlighted;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public boolean isHighlighted() {
		return highlighted;
	}
}
