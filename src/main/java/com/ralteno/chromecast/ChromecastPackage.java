/*
 * Registers the cast native module and the cast button and video view managers with React Native;
 * MainApplication adds an instance to its package list.
 */
package com.ralteno.chromecast;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.ralteno.chromecast.button.ChromecastButtonViewManager;
import com.ralteno.chromecast.module.ChromecastModule;
import com.ralteno.chromecast.video.ChromecastVideoViewManager;

import java.util.Arrays;
import java.util.List;

public final class ChromecastPackage implements ReactPackage {
  public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
    // Each call builds a new module bound to the given context.
    return Arrays.<NativeModule>asList(new ChromecastModule(reactApplicationContext));
  }

  public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
    return Arrays.<ViewManager>asList(new ChromecastButtonViewManager(), new ChromecastVideoViewManager());
  }
}
