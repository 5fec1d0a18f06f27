/*
 * Stand-in for Afinal's FinalActivity (the library is not served on Maven Central).
 * The app injects no views through it, so it is a plain Activity.
 */
package net.tsz.afinal;

import android.app.Activity;

/**
 * Fields marked for Afinal's view injection stay unset here, unlike Afinal's FinalActivity, which
 * fills them when the content view is set.
 */
public class FinalActivity extends Activity {
}
