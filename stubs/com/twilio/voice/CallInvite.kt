// Stand-in for the voice SDK's CallInvite (see Voice.kt): an incoming call carried in intents;
// accept() answers it at once (onConnected on the main looper).
package com.twilio.voice

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

class CallInvite private constructor(private val callSid: String) : Parcelable {

    fun accept(context: Context, listener: Call.Listener): Call {
        val call = Call(context.applicationContext, callSid, listener)
        Voice.onMain { call.answered(null) }
        return call
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(callSid)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CallInvite> {
            override fun createFromParcel(source: Parcel) = CallInvite(source.readString() ?: "")
            override fun newArray(size: Int) = arrayOfNulls<CallInvite>(size)
        }
    }
}
