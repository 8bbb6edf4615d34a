/*
 * Empty base for fragment-hosting activities; it adds nothing to FragmentActivity.
 */
package com.zendanex.antidistraction.activities.base;

import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
}
