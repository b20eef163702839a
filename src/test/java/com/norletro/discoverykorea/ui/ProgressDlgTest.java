/*
 * Checks the loading dialog built by ProgressDlg.progressDlgImage: it stays up after back, is not
 * cancelable, and its content view is a RelativeLayout with a half-transparent black background.
 * That layout holds an ImageView with a drawable, a rotate animation and a width of 70 dp.
 */
package com.norletro.discoverykorea.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 17: the loading dialog. */
@RunWith(RobolectricTestRunner.class)
public class ProgressDlgTest {
    @Test
    @Config(qualifiers = "xhdpi")
    public void showsATurningImageAndCannotBeCancelled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = ProgressDlg.progressDlgImage(activity);
        dialog.show();
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());

        RelativeLayout base = (RelativeLayout) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // Alpha 0x80 is 128 of 255, about half opacity, over black.
        assertEquals(Color.argb(0x80, 0, 0, 0), ((ColorDrawable) base.getBackground()).getColor());
        ImageView image = (ImageView) base.getChildAt(0);
        assertNotNull(image.getDrawable());
        assertTrue(image.getAnimation() instanceof RotateAnimation);
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(70 * density), image.getLayoutParams().width);
    }
}
