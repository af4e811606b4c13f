package com.melrovel.recoveryphoto.photobackup.bill

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * The remote config, with defaults for the ids of the free-trial ("free") and the paid ("paid")
 * subscription.
 */
class RemoteFirebaseHelpers private constructor() {
    val config: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance().apply {
        setDefaultsAsync(mapOf("free" to "sub_free_trial", "paid" to "sub_paid"))
    }

    companion object {
        private val instance = RemoteFirebaseHelpers()

        fun getInstance(): RemoteFirebaseHelpers = instance
    }
}
