// Stand-in for Firebase Instance ID: no Firebase server; the token is made on the device.
package com.google.firebase.iid

interface InstanceIdResult {
    val token: String
}
