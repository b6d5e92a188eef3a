/*
 * Stand-in for AChartEngine's org.achartengine.GraphicalView (not served by any registry).
 * Own code: a View that draws a pie chart with Canvas from the series and renderer it was given:
 * the chart title on top, one slice per item (size by value, colour from the item's
 * SimpleSeriesRenderer, starting at the renderer's start angle, clockwise), each slice's category as
 * its label, and a highlighted slice pulled out from the centre. getCurrentSeriesAndPoint() tells
 * which slice the last touch fell on.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;

public class GraphicalView extends View {
	private CategorySeries mSeries;
	private DefaultRenderer mRenderer;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mTouchX = -1;
	private float mTouchY = -1;
	// Pie geometry of the last layout: centre and radius.
	private float mCx;
	private float mCy;
	private float mRadius;

	public GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
		super(context);
		mSeries = series;
		mRenderer = renderer;
	}

	public void repaint() {
		invalidate();
	}

	/**
	 * The slice under the last touch point, or null when the touch missed the pie.
	 */
	public SeriesSelection getCurrentSeriesAndPoint() {
		measurePie();
		double total = total();
		float dx = mTouchX - mCx;
		float dy = mTouchY - mCy;
		if (total <= 0 || mTouchX < 0 || dx * dx + dy * dy > mRadius * mRadius) {
			return null;
		}
		double angle = Math.toDegrees(Math.atan2(dy, dx)) - mRenderer.getStartAngle();
		angle = ((angle % 360) + 360) % 360;
		double end = 0;
		for (int i = 0; i < mSeries.getItemCount(); i++) {
			end += mSeries.getValue(i) / total * 360;
			if (angle < end) {
				return new SeriesSelection(i);
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
			mTouchX = event.getX();
			mTouchY = event.getY();
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		measurePie();
		String title = mRenderer.getChartTitle();
		if (title != null && title.length() > 0) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mRenderer.getLabelsColor());
			mPaint.setTextSize(mRenderer.getChartTitleTextSize());
			mPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(title, getWidth() / 2f, mRenderer.getMargins()[0] + mRenderer.getChartTitleTextSize(), mPaint);
		}
		double total = total();
		if (total <= 0) {
			return;
		}
		float angle = mRenderer.getStartAngle();
		mPaint.setTextSize(mRenderer.getLabelsTextSize());
		for (int i = 0; i < mSeries.getItemCount(); i++) {
			float sweep = (float) (mSeries.getValue(i) / total * 360);
			double mid = Math.toRadians(angle + sweep / 2);
			float cos = (float) Math.cos(mid);
			float sin = (float) Math.sin(mid);
			float cx = mCx;
			float cy = mCy;
			if (i < mRenderer.getSeriesRendererCount() && mRenderer.getSeriesRendererAt(i).isHighlighted()) {
				cx += cos * mRadius / 10;
				cy += sin * mRadius / 10;
			}
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(i < mRenderer.getSeriesRendererCount() ? mRenderer.getSeriesRendererAt(i).getColor() : Color.GRAY);
			canvas.drawArc(new RectF(cx - mRadius, cy - mRadius, cx + mRadius, cy + mRadius), angle, sweep, true, mPaint);
			// Label: a short line out of the slice, then the category text beside it.
			mPaint.setColor(mRenderer.getLabelsColor());
			float x1 = cx + cos * mRadius;
			float y1 = cy + sin * mRadius;
			float x2 = cx + cos * mRadius * 1.15f;
			float y2 = cy + sin * mRadius * 1.15f;
			canvas.drawLine(x1, y1, x2, y2, mPaint);
			String label = mSeries.getCategory(i);
			float w = mPaint.measureText(label);
			float x = cos >= 0 ? x2 + 5 : x2 - 5 - w;
			x = Math.max(0, Math.min(x, getWidth() - w));
			mPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(label, x, y2 + mRenderer.getLabelsTextSize() / 3, mPaint);
			angle += sweep;
		}
	}

	private double total() {
		double total = 0;
		for (int i = 0; i < mSeries.getItemCount(); i++) {
			total += mSeries.getValue(i);
		}
		return total;
	}

	/**
	 * Pie area: the view less the margins (top, left, bottom, right) and the title line; the pie
	 * takes half of its smaller side, leaving room for the labels.
	 */
	private void measurePie() {
		int[] m = mRenderer.getMargins();
		float top = m[0] + mRenderer.getChartTitleTextSize() * 1.5f;
		float left = m[1];
		float bottom = getHeight() - m[2];
		float right = getWidth() - m[3];
		mCx = (left + right) / 2;
		mCy = (top + bottom) / 2;
		mRadius = Math.max(0, Math.min(right - left, bottom - top) / 4);
	}
}
