/*
 * ArrayList whose get returns null, instead of throwing, for indexes at or past the end.
 */
package com.calvora.ztx.util;

import java.util.ArrayList;

public class DataArrayList extends ArrayList{
	
	@Override
	public Object get(int index) {
		return index >= size() ? null : super.get(index);
	}
}
