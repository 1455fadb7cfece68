// Stand-in for Firestore's client instance: only the database it belongs to.
package com.google.firebase.firestore

import model.DatabaseRef

class FirebaseFirestore(@JvmField val c: DatabaseRef)
