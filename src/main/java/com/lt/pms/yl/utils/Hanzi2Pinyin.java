/*
 * Sorts staff items by the pinyin of their names. Each name is transliterated with a lazily
 * created ICU Transliterator and stored in the item's text. A new list holding the same Staff
 * objects is then sorted by that text, ignoring case. The input items are modified in place rather
 * than copied.
 */
package com.lt.pms.yl.utils;

import android.icu.text.Transliterator;

import com.lt.pms.yl.model.Staff;
import com.lt.pms.yl.model.separator.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 人员按姓名拼音排序。每个人的text设为"拼音#__#姓名"(如"zhangsan#__#张三")：
 * 按text排序即按拼音排序，text的首字母即分组字母，显示时取"#__#"后面的姓名。
 */
public class Hanzi2Pinyin {

	/**
	 * Created on first use and shared; the synchronized toPinyin covers both its creation and
	 * every call.
	 */
	private static Transliterator sTransliterator;

	/**
	 * 返回按拼音排好序的新列表，列表中每项都必须是Staff。
	 */
	public List<Item> getPinyinList(List<Item> list) {
		List<Item> result = new ArrayList<Item>();
		for (Item item : list) {
			// Any non-Staff item throws ClassCastException here.
			Staff s = (Staff) item;
			String name = s.getName();
			s.setText(toPinyin(name) + "#__#" + name);
			result.add(s);
		}
		Collections.sort(result, new Comparator<Item>() {

			@Override
			public int compare(Item lhs, Item rhs) {
				// The whole text is compared, so a shorter pinyin that is a prefix sorts first:
				// "li#__#..." precedes "lin#__#..." because '#' is below 'n'.
				return ((Staff) lhs).getText().compareToIgnoreCase(((Staff) rhs).getText());
			}
		});
		return result;
	}

	/**
	 * 汉字转成不带声调的小写拼音，去掉空格，如"张三"为"zhangsan"；其他字符不变。
	 */
	private static synchronized String toPinyin(String text) {
		if (sTransliterator == null) {
			// Han-Latin gives pinyin with tone marks and Latin-ASCII strips the marks, so the
			// result is plain letters separated by spaces before they are removed.
			sTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		return sTransliterator.transliterate(text).replace(" ", "").toLowerCase(Locale.US);
	}
}
