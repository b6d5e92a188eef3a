package com.lt.pms.yl.model.separator;

/**
 * ListView某项的视图的行为。
 */
public interface ItemView {

	/**
	 * 在这方法内准备好ListView某项中各个组件的引用。
	 */
	void prepareItemView();

	/**
	 * 根据对象设置列表项视图。
	 * 
	 * @param object
	 */
	public void setObject(Item object);

	/**
	 * 设置该项是否为选中状态。
	 * 
	 * @param selected
	 */
	public void setCheck(boolean selected);

}
