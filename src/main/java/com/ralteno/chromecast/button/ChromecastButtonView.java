/*
 * A MediaRouteButton that is handed to CastButtonFactory in its constructor, so it is set up for
 * Cast before React lays it out.
 */
package com.ralteno.chromecast.button;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastButtonFactory;

final class ChromecastButtonView extends MediaRouteButton {
    ChromecastButtonView(Context context) {
        super(context);
        CastButtonFactory.setUpMediaRouteButton(context, this);
    }
}
