/*
 * Callback interface through which a caller is handed a SwipeMenu to fill in create.
 */
package com.calvora.ztx.swipelistview;

public interface SwipeMenuCreator
{
  void create(SwipeMenu menu);
}
