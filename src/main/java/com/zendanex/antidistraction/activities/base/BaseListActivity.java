/*
 * Abstract, empty base for list activities; it adds nothing to ListActivity.
 */
package com.zendanex.antidistraction.activities.base;

import android.app.ListActivity;

public abstract class BaseListActivity extends ListActivity {
}
