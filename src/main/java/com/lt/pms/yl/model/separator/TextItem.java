package com.lt.pms.yl.model.separator;

/**
 * 带文字的项。The text is the sort key of the staff lists; Hanzi2Pinyin fills it.
 */
public abstract class TextItem extends Item {

	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
