package com.lt.pms.yl.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Chart {
	
	private List<ChartPie> pieList;
	
	private List<ChartRectangle>rectangleList;

	public List<ChartPie> getPieList() {
		return pieList;
	}

	public void setPieList(List<ChartPie> pieList) {
		this.pieList = pieList;
	}

	public List<ChartRectangle> getRectangleList() {
		return rectangleList;
	}

	public void setRectangleList(List<ChartRectangle> rectangleList) {
		this.rectangleList = rectangleList;
	}
	
	/**
	 * @category Chart模块的JSON入口解析
	 * @param response
	 * @return
	 */
	public static Chart parse(JSONObject response){
		Chart chart = new Chart();
		List<ChartPie> pieList = new ArrayList<ChartPie>();
		List<ChartRectangle> recList = new ArrayList<ChartRectangle>();
		try {
			JSONArray pieArray = response.getJSONArray("pie");
			for (int i = 0,length = pieArray.length(); i < length; i++) {
				JSONObject pieObj = pieArray.getJSONObject(i);
				ChartPie cp = ChartPie.parse(pieObj);
				pieList.add(cp);
			}
			chart.setPieList(pieList);
			
			JSONArray recArray = response.getJSONArray("rectangle");
			for (int i = 0,length = recArray.length(); i < length; i++) {
				JSONObject recObj = recArray.getJSONObject(i);
				ChartRectangle cr = ChartRectangle.parse(recObj);
				recList.add(cr);
			}
			chart.setRectangleList(recList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return chart;
		
	}

}
