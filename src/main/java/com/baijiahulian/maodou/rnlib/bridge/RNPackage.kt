/*
 * Registers the bridge with React Native: each call to createNativeModules returns a new list
 * holding one RNNativeModule bound to the given context. No view managers are provided, so the
 * package adds no native UI components.
 */
package com.baijiahulian.maodou.rnlib.bridge

import android.view.View
import com.baijiahulian.maodou.rnlib.module.RNNativeModule
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.SimpleViewManager
import java.util.Collections

class RNPackage : ReactPackage {

  override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
    return mutableListOf<NativeModule>().apply {
      add(RNNativeModule(reactContext))
    }
  }

  override fun createViewManagers(reactContext: ReactApplicationContext): List<SimpleViewManager<View>> {
    return Collections.emptyList()
  }
}
