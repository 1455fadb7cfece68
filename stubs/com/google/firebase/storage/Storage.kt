// Stand-in for Firebase Storage's storage, reference and upload task (E_2): only the links kind 9 follows.
package com.google.firebase.storage

import core.App

class FirebaseStorage(@JvmField val a: App)

class StorageReference(@JvmField val b: FirebaseStorage)

class E_2(@JvmField val l: StorageReference, @JvmField val q: h2.a_2?, @JvmField val r: b2.b_2?)
