/*
 * Checks the RCTSubtitlesView manager. Its view's TextView must render the text prop as HTML, size
 * it in scaled pixels and paint the background colour. Null props must reset the size and the
 * text. The xhdpi qualifier fixes the display density, so the sp-to-pixel factor is known.
 */
package com.ralteno.subtitles;

import static org.junit.Assert.*;

import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.*;
import com.ralteno.utils.StartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class SubtitlesPackageTest {
    @Test
    public void showsHtmlTextAtSizeOverBackground() {
        StartedApp app = new StartedApp(null);
        ViewManager m = new SubtitlesPackage().createViewManagers(app.mContext).get(0);
        assertEquals("RCTSubtitlesView", m.getName());
        // The colour goes in as a double, as JavaScript numbers do; 0xFF112233 is an opaque ARGB
        // colour.
        SubtitlesView v = (SubtitlesView) m.createView(2, new ThemedReactContext(app.mContext, app.mController.get()), new ReactStylesDiffMap(JavaOnlyMap.of(
                "text", "<b>Hi</b><br>there", "textSize", 20.0, "textBackgroundColor", (double) 0xFF112233)), null, null);
        TextView t = (TextView) v.getChildAt(0);
        // <br> becomes a newline and the bold tags leave only their text.
        assertEquals("Hi\nthere", t.getText().toString());
        assertEquals(0xFF112233, ((ColorDrawable) t.getBackground()).getColor());
        float sp = t.getResources().getDisplayMetrics().scaledDensity;
        // textSize is in sp, so 20 becomes 20 times the scaled density in pixels.
        assertEquals(20 * sp, t.getTextSize(), 0);
        m.updateProperties(v, new ReactStylesDiffMap(JavaOnlyMap.of("textSize", null)));
        // A null textSize falls back to 16 sp.
        assertEquals(16 * sp, t.getTextSize(), 0);
        m.updateProperties(v, new ReactStylesDiffMap(JavaOnlyMap.of("text", null)));
        // A null text clears the view to an empty string.
        assertEquals("", t.getText().toString());
    }
}
