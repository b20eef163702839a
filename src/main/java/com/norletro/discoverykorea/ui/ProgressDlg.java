/*
 * Builds a modal loading dialog but does not show it. It covers the whole window with a
 * half-transparent black layer and spins a 70 dp loading image at the centre. The caller must call
 * show() and later dismiss it, because the user cannot cancel it.
 */
package com.norletro.discoverykorea.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norletro.discoverykorea.R;
import com.norletro.discoverykorea.utill.CommonUtil;
import com.norletro.discoverykorea.utill.SupportDepractedUtil;

public class ProgressDlg {
    public static Dialog progressDlgImage( Context pa_context ) {
        Dialog pa_dlgRes = new Dialog(pa_context);
        pa_dlgRes.getWindow().getContext().setTheme(android.R.style.Theme_Translucent_NoTitleBar);

        RelativeLayout pa_baseLayout = new RelativeLayout(pa_context);
        pa_dlgRes.setContentView(pa_baseLayout);
        // Sized after setContentView, which has given the layout its params, so the layer fills
        // the dialog window.
        pa_baseLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        pa_baseLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        // An alpha of 0x80 is 128 of 255, about 50% opacity over the content behind.
        pa_baseLayout.setBackgroundColor(Color.argb(0x80, 0x00,0x00,0x00));

        // 이미지 보여주기
        ImageView pa_imageView = new ImageView( pa_context );
        pa_imageView.setImageDrawable( SupportDepractedUtil.getDrawable(pa_context, R.drawable.loading) );
        pa_baseLayout.addView(pa_imageView);

        // 이미지 크기 설정
        RelativeLayout.LayoutParams pa_params = (RelativeLayout.LayoutParams)pa_imageView.getLayoutParams();
        pa_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        pa_params.width = CommonUtil.PixelFromDP(pa_context, 70);
        pa_params.height = CommonUtil.PixelFromDP(pa_context, 70);

        // Pivots at half the image's own width and height, so it turns about its centre. It makes
        // one full turn every 800 ms, repeats forever (-1 means infinite) and keeps a constant
        // speed through the linear interpolator.
        RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(800);
        anim.setRepeatCount(-1);
        anim.setInterpolator(new LinearInterpolator());
        pa_imageView.startAnimation(anim);

        pa_dlgRes.setCancelable(false);
        return pa_dlgRes;
    }
}
