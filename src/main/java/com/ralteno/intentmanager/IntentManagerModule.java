/*
 * React Native module that opens an external activity, such as a video player, with an intent
 * built from JavaScript parameter maps, then passes that activity's result back to a JavaScript
 * callback. performActivityIntent fills the intent and may fetch a subtitle file on a background
 * thread before starting the activity on the UI thread. It stores the callback in a static map
 * keyed by request code. handleActivityResult expects the host activity's results, removes that
 * callback and invokes it with a map built by getResultArgs.
 */
package com.ralteno.intentmanager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import bolts.Continuation;
import bolts.Task;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.MapBuilder;
import com.ralteno.utils.StremioUtils;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

public final class IntentManagerModule extends ReactContextBaseJavaModule {

    private static final String REACT_CLASS = IntentManagerModule.class.getSimpleName();

    private static final String DATA_TYPE_KEY = "DATA_TYPE";

    private static final String DATA_URI_KEY = "DATA_URI";

    private static final String SUBS_DATA_TYPE = "subs";

    private static final String POSITION_KEY = "position";

    private static final String DURATION_KEY = "duration";

    /**
     * The only request code used, so a second launch before a result arrives replaces the first
     * pending callback.
     */
    private static final int EXTERNAL_PLAYER_CODE = 1;

    private static final String MX_PLAYER_RESULT_ACTION = "com.mxtech.intent.result.VIEW";

    private static final String VLC_PLAYER_RESULT_ACTION = "org.videolan.vlc.player.result";

    private static final String VLC_SUBS_DATA_TYPE = "subtitles_location";

    private static final String MPV_PLAYER_RESULT_ACTION = "is.xyz.mpv.MPVActivity.result";

    private static final String COMPLETED_KEY = "completed";

    /**
     * Static and concurrent because results arrive through a static method on a different call
     * path from the React method that stores callbacks.
     */
    private static final Map<Integer, Callback> INTENT_CALLBACK_MAP = new ConcurrentHashMap<>();

    IntentManagerModule(final ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public Map<String, Object> getConstants() {
        // Exposes the key and type names so the JavaScript side builds parameter maps with the
        // same strings this class reads.
        final Map<String, Object> constants = MapBuilder.newHashMap();
        constants.put("DATA_TYPE_KEY", DATA_TYPE_KEY);
        constants.put("DATA_URI_KEY", DATA_URI_KEY);
        constants.put("ACTION_VIEW", Intent.ACTION_VIEW);
        constants.put("VIDEO_DATA_TYPE", "video/*");
        constants.put("SUBS_DATA_TYPE", SUBS_DATA_TYPE);
        constants.put("POSITION_KEY", POSITION_KEY);
        return constants;
    }

    @ReactMethod
    public void performActivityIntent(final String action,
                                      final ReadableArray params,
                                      final Callback callback) {

        final Activity currentActivity = getCurrentActivity();
        // With no activity the call ends silently and the callback is never invoked.
        if (currentActivity == null) {
            return;
        }

        final Intent intent = new Intent(action);
        intent.putExtra("return_result", true);
        String subsDataUri = null;
        if (params != null && params.size() > 0) {
            for (int i = 0; i < params.size(); i++) {
                final ReadableMap map = params.getMap(i);
                if (map == null) {
                    continue;
                }

                // Any element may carry a position; if several do, the last one read wins.
                if (map.hasKey(POSITION_KEY)) {
                    intent.putExtra(POSITION_KEY, map.getInt(POSITION_KEY));
                }

                // A missing key or an explicit JS null gives null without calling getString.
                String dataUri = map.hasKey(DATA_URI_KEY) && !map.isNull(DATA_URI_KEY) ? map.getString(DATA_URI_KEY) : null;
                String dataType = map.hasKey(DATA_TYPE_KEY) && !map.isNull(DATA_TYPE_KEY) ? map.getString(DATA_TYPE_KEY) : null;

                if (dataUri != null) {
                    // Only the first element's URI becomes the intent data. Later elements need a
                    // type: a subtitle URI is kept for download, and any other type becomes an
                    // extra named by that type. A later element without a type is ignored.
                    if (i == 0) {
                        final Uri uri = Uri.parse(dataUri);
                        if (dataType != null) {
                            intent.setDataAndType(uri, dataType);
                        } else {
                            intent.setData(uri);
                        }
                    } else {
                        if (dataType != null) {
                            if (dataType.equals(SUBS_DATA_TYPE)) {
                                subsDataUri = dataUri;
                            } else {
                                intent.putExtra(dataType, dataUri);
                            }
                        }
                    }
                }
            }
        }

        // Effectively final copy so the anonymous background task can capture it.
        final String finalSubsDataUri = subsDataUri;
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (finalSubsDataUri != null) {
                    // Blocking network and file work, which is why it runs in the background task
                    // and not on the UI thread.
                    final String url = StremioUtils.getProxyCaptionsUrl(StremioUtils.getIpAddress(), finalSubsDataUri, 0L);
                    final String fileUrl = StremioUtils.saveCaptionsToFile(url);
                    intent.putExtra(VLC_SUBS_DATA_TYPE, fileUrl);
                }
                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                // continueWith runs even when the background task failed, so the player still
                // starts, just without the subtitle extra. The callback is stored before the
                // activity starts, so the result handler can find it.
                INTENT_CALLBACK_MAP.put(EXTERNAL_PLAYER_CODE, callback);
                currentActivity.startActivityForResult(intent, EXTERNAL_PLAYER_CODE);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // remove makes sure each callback is invoked at most once; results for unknown request
        // codes are ignored.
        final Callback callback = INTENT_CALLBACK_MAP.remove(requestCode);
        if (callback == null) {
            return;
        }

        try {
            callback.invoke(getResultArgs(intent));
        } catch (Exception e) {
            // If building the result map fails, the callback still gets an empty call, so
            // JavaScript is not left waiting.
            callback.invoke();
        }
    }

    private static WritableMap getResultArgs(Intent data) {
        // A result with no intent yields a null argument for the callback.
        if (data == null) {
            return null;
        }
        final WritableMap map = new WritableNativeMap();
        if (VLC_PLAYER_RESULT_ACTION.equals(data.getAction())) { // VLC Player
            final long position = data.getLongExtra("extra_position", 0L);
            final long duration = data.getLongExtra("extra_duration", 0L);
            // Long extras are cast to int, so values above Integer.MAX_VALUE wrap. A zero duration
            // is taken as completion.
            map.putInt(POSITION_KEY, (int) position);
            map.putInt(DURATION_KEY, (int) duration);
            map.putBoolean(COMPLETED_KEY, duration == 0);
        } else if (MX_PLAYER_RESULT_ACTION.equals(data.getAction())) { // MX Player
            final int position = data.getIntExtra(POSITION_KEY, 0);
            final int duration = data.getIntExtra(DURATION_KEY, 0);
            final String endBy = data.getStringExtra("end_by");
            map.putInt(POSITION_KEY, position);
            map.putInt(DURATION_KEY, duration);
            // Completion comes from the end reason extra and not from the position.
            map.putBoolean(COMPLETED_KEY, "playback_completion".equals(endBy));
        } else if (MPV_PLAYER_RESULT_ACTION.equals(data.getAction())) { // mpv player
            final int position = data.getIntExtra(POSITION_KEY, 0);
            final int duration = data.getIntExtra(DURATION_KEY, 0);
            map.putInt(POSITION_KEY, position);
            map.putInt(DURATION_KEY, duration);
            // Completed only when position and duration are both zero, the defaults when neither
            // extra is present.
            map.putBoolean(COMPLETED_KEY, position == 0 && duration == 0);
        } else {
            // For unrecognised actions only the extras that are present are copied, and no
            // completed flag is set.
            if (data.hasExtra(POSITION_KEY)) {
                map.putInt(POSITION_KEY, data.getIntExtra(POSITION_KEY, 0));
            }
            if (data.hasExtra(DURATION_KEY)) {
                map.putInt(DURATION_KEY, data.getIntExtra(DURATION_KEY, 0));
            }
        }
        return map;
    }
}
