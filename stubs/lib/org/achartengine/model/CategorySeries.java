/*
 * Stand-in for AChartEngine's org.achartengine.model.CategorySeries (not served by any registry).
 * Own code written from the app's calls: a titled list of (category, value) pairs.
 */
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategorySeries implements Serializable {
	private String title;
	private List<String> categories = new ArrayList<String>();
	private List<Double> values = new ArrayList<Double>();

	public CategorySeries(String title) {
		this.title = title;
	}

	public void add(String category, double value) {
		categories.add(category);
		values.add(value);
	}

	public int getItemCount() {
		return categories.size();
	}

	public String getCategory(int index) {
		return categories.get(index);
	}

	public double getValue(int index) {
		return values.get(index);
	}
}
