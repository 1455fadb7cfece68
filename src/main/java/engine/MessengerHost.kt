package engine

import io.flutter.plugin.common.BinaryMessenger

/** The engine's messenger to Dart. */
interface MessengerHost : BinaryMessenger
