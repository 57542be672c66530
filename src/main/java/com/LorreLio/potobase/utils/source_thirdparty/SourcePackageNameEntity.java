/*
 * Holds a serializable list of distinct, non-empty package-name strings that grows through
 * addItem. The list stays null until the first accepted item, so getSourcePackageNameList returns
 * null on a fresh instance.
 */
package com.LorreLio.potobase.utils.source_thirdparty;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SourcePackageNameEntity implements Serializable {

	private static final String TAG = "SourcePackageNameEntity";

	List<String> sourcePackageNameList;

	public List<String> getSourcePackageNameList() {
		return sourcePackageNameList;
	}

	/**
	 * 增加一个包名
	 * 
	 * @param item 包名
	 * @return 是否增加成功
	 */
	public boolean addItem(String item) {

		if (!TextUtils.isEmpty(item)) {
			if (null == sourcePackageNameList) {
				sourcePackageNameList = new ArrayList<String>();
			}
		} else {
			return false;
		}

		// A linear scan with equals keeps entries unique. A duplicate returns false and leaves the
		// list unchanged, so each check costs one pass over the list.
		for (int i = 0; i < sourcePackageNameList.size(); i++) {
			if (item.equals(sourcePackageNameList.get(i))) {
				// 说明这个item已经存在, 增加失败
				return false;
			}
		}

		sourcePackageNameList.add(item);

		return true ;
	}

	@Override
	public String toString() {
		return "SourcePackageNameEntity{" +
				"sourcePackageNameList=" + sourcePackageNameList +
				'}';
	}
}
