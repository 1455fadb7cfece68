package com.symevel.medpls

import android.support.v4.media.session.a_2
import app.firestore.platform.PlatformHandler
import app.alarm.AlarmBridge
import app.alarm.AlarmMethodHandler
import app.alarm.TaskDispatcher
import bindings.EngineActivityBinding
import fileselector.FileSelectorApiSetup
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

/** The launcher: the main Flutter screen; its engine serves the alarm calls and the file selector. */
class MainActivity : FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        a_2.applicationContext = applicationContext
        MethodChannel(messenger, "medpls/alarms")
            .setMethodCallHandler(TaskDispatcher(AlarmMethodHandler(applicationContext), 0))
        // The plugin registrant's part: the file selector on this engine, with this activity's results.
        FileSelectorApiSetup.setUp(messenger, PlatformHandler(EngineActivityBinding(this).also { binding = it }, 0))
        // The main isolate says "isolateReady" once its alarm-action handler runs; then the bridge uses this engine.
        MethodChannel(messenger, AlarmBridge.CHANNEL).setMethodCallHandler { call, result ->
            if (call.method == "isolateReady") {
                AlarmBridge.warm = true
                AlarmBridge.instance?.run { start(); flushQueued() }
                result.success(null)
            } else {
                result.notImplemented()
            }
        }
        AlarmBridge.cachedFlutterEngine = messenger
        // A background engine still running hands over by closing; the bridge then restarts on this one.
        AlarmBridge.instance?.takeIf { it.backgroundEngine != null }?.requestClose {}
    }

    override fun cleanUpFlutterEngine(flutterEngine: FlutterEngine) {
        AlarmBridge.cachedFlutterEngine = null
        AlarmBridge.warm = false
        AlarmBridge.instance?.takeIf { it.backgroundEngine == null }?.stop()
    }
}
