/*
 * Boots the application: stores the instance for static context access, loads native libraries and
 * builds the React Native host, whose package list wires in VLC playback, casting and other native
 * modules. ACRA crash reporting starts in attachBaseContext, before onCreate, so onCreate can
 * attach an MD5 hash of the bundled JavaScript asset to reports. The video callback manager and
 * the selected cast renderer field are shared objects: the same instances reach VLCPackage,
 * VLCCastPackage and MainActivity. On Android O and later, startup registers two silent
 * notification channels.
 */
package com.ralteno;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import androidx.databinding.ObservableField;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.modules.i18nmanager.I18nUtil;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.reactnative.androidsdk.FBSDKPackage;
import com.facebook.soloader.SoLoader;
import com.horcrux.svg.SvgPackage;
import com.reactnativecommunity.netinfo.NetInfoPackage;
import com.stellarscript.orientation.view.OrientationViewPackage;
import com.stellarscript.system.ui.flags.SystemUiFlagsPackage;
import com.ralteno.chromecast.ChromecastPackage;
import com.ralteno.crashreporting.CrashReportingPackage;
import com.ralteno.edittext.StremioTextInputPackage;
import com.ralteno.focusable.FocusableViewPackage;
import com.ralteno.gradient.GradientPackage;
import com.ralteno.icon.IconPackage;
import com.ralteno.intentmanager.IntentManagerPackage;
import com.ralteno.progress.CircularProgressPackage;
import com.ralteno.protocolHandler.ProtocolHandlerPackage;
import com.ralteno.rctyoutubevideo.RCTYoutubeVideoPackage;
import com.ralteno.recyclers.RecyclerViewPackage;
import com.ralteno.server.StremioServerPackage;
import com.ralteno.server.StremioServerService;
import com.ralteno.subtitles.SubtitlesPackage;
import com.ralteno.switchview.SwitchPackage;
import com.ralteno.utils.StremioUtils;
import com.ralteno.utils.StremioUtilsPackage;
import com.ralteno.vlc.VLCPackage;
import com.ralteno.vlc.video.VLCVideoCallbackManager;
import com.ralteno.vlccast.VLCCastPackage;
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;

import io.realm.react.RealmReactPackage;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;
import org.videolan.libvlc.RendererItem;

/**
 * Each crash report carries the listed fields. Logcat is read with -t 800 and -v time, which gives
 * the last 800 lines with timestamps.
 */
@ReportsCrashes(
  formUri = "https://collector.tracepot.com/TRACEPOT_APP_ID",
  customReportContent = {
    ReportField.REPORT_ID,
    ReportField.APP_VERSION_CODE,
    ReportField.APP_VERSION_NAME,
    ReportField.PACKAGE_NAME,
    ReportField.FILE_PATH,
    ReportField.PHONE_MODEL,
    ReportField.BRAND,
    ReportField.PRODUCT,
    ReportField.ANDROID_VERSION,
    ReportField.BUILD,
    ReportField.TOTAL_MEM_SIZE,
    ReportField.AVAILABLE_MEM_SIZE,
    ReportField.STACK_TRACE,
    ReportField.INITIAL_CONFIGURATION,
    ReportField.CRASH_CONFIGURATION,
    ReportField.DISPLAY,
    ReportField.USER_APP_START_DATE,
    ReportField.USER_CRASH_DATE,
    ReportField.LOGCAT,
    ReportField.IS_SILENT,
    ReportField.INSTALLATION_ID,
    ReportField.USER_EMAIL,
    ReportField.DEVICE_FEATURES,
    ReportField.ENVIRONMENT,
    ReportField.SHARED_PREFERENCES,
    ReportField.SETTINGS_SYSTEM,
    ReportField.SETTINGS_SECURE,
    ReportField.SETTINGS_GLOBAL,
    ReportField.MEDIA_CODEC_LIST,
    ReportField.THREAD_DETAILS,
    ReportField.CUSTOM_DATA,
    ReportField.BUILD_CONFIG
  },
  logcatArguments = {
    "-t",
    "800",
    "-v",
    "time"
  }
)
public class MainApplication extends Application implements ReactApplication {
  // Set in onCreate and read by getAppContext and getAppResources, and null before onCreate runs.
  // It is volatile so that other threads see the assigned instance.
  private static volatile Application sApplication;

  // Option strings handed to VLCPackage when the package list is built.
  public static final ArrayList<String> VLC_OPTIONS = new ArrayList<String>(Arrays.asList("-vvv", "--http-reconnect"));
  // One static instance, shared by VLCPackage and by MainActivity, which forwards new intents and
  // key presses to it.
  public static final VLCVideoCallbackManager sVideoCallbackManager = new VLCVideoCallbackManager();

  // The same field object goes to both VLCPackage and VLCCastPackage, so a renderer set through
  // one is seen by the other.
  private final ObservableField<RendererItem> mSelectedCastRenderer = new ObservableField<RendererItem>();

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      // Developer support is off, so the host loads the bundled JavaScript rather than a
      // development server.
      return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      @SuppressWarnings("UnnecessaryLocalVariable") List<ReactPackage> packages =
          Arrays.<ReactPackage>asList(
              new MainReactPackage(),
              new CrashReportingPackage(),
              new ChromecastPackage(),
              new RealmReactPackage(),
              new VLCPackage(
                  MainApplication.this,
                  VLC_OPTIONS,
                  new VideoViewOnKeyListener(),
                  MainApplication.sVideoCallbackManager,
                  MainApplication.this.mSelectedCastRenderer
              ),
              new VLCCastPackage(MainApplication.this.mSelectedCastRenderer),
              new FBSDKPackage(),
              new SystemUiFlagsPackage(),
              new IntentManagerPackage(),
              new FocusableViewPackage(),
              new StremioUtilsPackage(),
              new OrientationViewPackage(),
              new IconPackage(),
              new SwitchPackage(),
              new RecyclerViewPackage(),
              new CircularProgressPackage(),
              new GradientPackage(),
              new StremioTextInputPackage(),
              new ProtocolHandlerPackage(),
              new NetInfoPackage(),
              new SubtitlesPackage(),
              new StremioServerPackage(),
              new RCTYoutubeVideoPackage(),
              new SvgPackage(),
              new SafeAreaContextPackage()
      );
      return packages;
    }

    @Override
    protected String getJSMainModuleName() {
      return "index";
    }
  };

  @Override
  public void onCreate() {
    // Must be assigned first, because SoLoader.init below and the bundle hashing both get the
    // context through getAppContext, which would otherwise return null.
    sApplication = this;
    SoLoader.init(getAppContext(), false);
    I18nUtil.getInstance().allowRTL(getApplicationContext(), false);
    super.onCreate();
    // Runs after ACRA.init in attachBaseContext, so the error reporter is ready to accept custom
    // data.
    putACRABundleHashCustomData();
    setupNotificationChannels();
  }

  @Override
  protected void attachBaseContext(Context base) {
    // attachBaseContext runs before onCreate, so ACRA is active for crashes during the rest of
    // startup. super is called first so the application has its base context before ACRA.init
    // receives it.
    super.attachBaseContext(base);
    
    // initialize ACRA
    ACRA.init(MainApplication.this);
  }

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  public static Context getAppContext() {
    return sApplication;
  }

  // Precondition: onCreate has run; otherwise sApplication is null and this throws
  // NullPointerException.
  public static Resources getAppResources() {
    return sApplication.getResources();
  }

  // Stores the MD5 of the bundled JavaScript asset as custom report data under bundle_hash. It
  // stores the string - instead when MD5 is unavailable or the asset cannot be read.
  private void putACRABundleHashCustomData(){
    MessageDigest messageDigest;
    try {
      messageDigest = MessageDigest.getInstance("MD5");
    } catch(NoSuchAlgorithmException e) {
      e.printStackTrace();
      ACRA.getErrorReporter().putCustomData("bundle_hash", "-");
      return;
    }

    String bundleSource = StremioUtils.readAssetFile(MainApplication.getAppContext(), "index.android.bundle");

    if (bundleSource == null) {
      ACRA.getErrorReporter().putCustomData("bundle_hash", "-");
      return;
    }

    messageDigest.reset();
    // getBytes encodes with the platform default charset, and the digest is taken over those
    // bytes.
    byte[] bundleBytes = bundleSource.getBytes();
    messageDigest.update(bundleBytes, 0, bundleBytes.length);
    byte[] bundleMD5 = messageDigest.digest();

    // Signum 1 makes the digest read as a positive number. toString(16) omits leading zeros, so a
    // digest whose first byte is 0x0f yields a 31-character string beginning with f.
    String bundleMD5Str = new BigInteger(1, bundleMD5).toString(16);

    messageDigest.reset();
    ACRA.getErrorReporter().putCustomData("bundle_hash", bundleMD5Str);
  }

  // NotificationChannel exists only from Android O (API 26), so older versions skip this method's
  // work.
  private void setupNotificationChannels() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // The channel id is resolved by resource name at runtime. If react_native_vlc2_channel_id is
      // absent, getIdentifier returns 0 and getString throws Resources.NotFoundException.
      String channelId = getResources().getString(getResources().getIdentifier("react_native_vlc2_channel_id", "string", getPackageName()));
      // Both channels use default importance but turn off lights, sound, badge and vibration.
      NotificationChannel vlc2Channel = new NotificationChannel(channelId, "Playback", NotificationManager.IMPORTANCE_DEFAULT);
      vlc2Channel.enableLights(false);
      vlc2Channel.setSound(null, null);
      vlc2Channel.setShowBadge(false);
      vlc2Channel.enableVibration(false);
      vlc2Channel.setDescription("Playback");
      
      NotificationChannel serverChannel = new NotificationChannel(StremioServerService.NOTIFICATION_CHANNEL_ID, "Stremio Server", NotificationManager.IMPORTANCE_DEFAULT);
      serverChannel.enableLights(false);
      serverChannel.setSound(null, null);
      serverChannel.setShowBadge(false);
      serverChannel.enableVibration(false);
      serverChannel.setDescription("Stremio Streaming Server");
      
      NotificationManager notificationManager = getSystemService(NotificationManager.class);
      if (notificationManager != null) {
        notificationManager.createNotificationChannel(vlc2Channel);
        notificationManager.createNotificationChannel(serverChannel);
      }
    }
  }
}
