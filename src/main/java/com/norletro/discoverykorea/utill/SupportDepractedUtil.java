/*
 * Gives callers one static call for loading a drawable resource, so they never go through
 * Resources directly.
 */
package com.norletro.discoverykorea.utill;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SupportDepractedUtil {

    // Resources.getDrawable(int) 는 deprecated 이므로 테마를 적용하는 Context.getDrawable 을 쓴다.
    public static Drawable getDrawable( Context pa_context, int pa_resId ) {
        return pa_context.getDrawable(pa_resId);
    }
}
