// Stand-in for the voice SDK's RegistrationListener and RegistrationException (see Voice.kt):
// the results of registering for incoming calls.
package com.twilio.voice

interface RegistrationListener {
    fun onRegistered(accessToken: String, fcmToken: String)
    fun onError(registrationException: RegistrationException, accessToken: String, fcmToken: String)
}

class RegistrationException(val errorCode: Int, message: String) : Exception(message)
