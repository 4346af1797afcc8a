/*
 * Holds a user's profile as parsed from JSON by Gson, with each property filled from its
 * SerializedName key, and lets Android pass it between components as a Parcelable. writeToParcel
 * writes the fields in one fixed order, and UserCreator reads them back in exactly that order. The
 * nested QrCodes and SharePreferences values write themselves inline into the same parcel. Any
 * field that is added or moved must change the writer and both creators together. mapToUserData
 * copies the profile into UserData: for example, industry ["Retail", "Tech"] becomes "Retail,
 * Tech", and a null phone becomes "".
 */
package com.google.cloud.next.user

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.cloud.next.content.UserData
import com.google.gson.annotations.SerializedName

/**
 * A user.
 *
 * Fields annotated with SerializedName take their values from the matching JSON keys.
 */
@SuppressLint("ParcelCreator")
data class User(
    @SerializedName("uid") val uid: String = "",
    @SerializedName("email") val email: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("job_title") val job_title: String = "",
    @SerializedName("company") val company: String = "",
    @SerializedName("industry") val industry: List<String> = emptyList(),
    @SerializedName("photo") val photo: String = "",
    @SerializedName("phone") val phone: String? = "",
    @SerializedName("badge_photo") val badge_photo: String = "",
    @SerializedName("interests") val interests: List<String> = emptyList(),
    @SerializedName("attendee_types") val attendee_types: List<AttendeeType> = emptyList(),
    @SerializedName("registered") val registered: Boolean = false,
    @SerializedName("can_reserve_meetings") val can_reserve_meetings: Boolean = true,
    @SerializedName("can_reserve_sessions") val can_reserve_sessions: Boolean = true,
    @SerializedName("gaia_email") val gaia_email: String = "",
    @SerializedName("linkedin") val linkedin: String = "",
    @SerializedName("twitter") val twitter: String = "",
    @SerializedName("qrcodes") val qrcodes: QrCodes = QrCodes(),
    @SerializedName("share_preferences") val share_preferences: SharePreferences = SharePreferences(),
    @SerializedName("view_tokens") val view_tokens: List<String> = emptyList(),
    @SerializedName("schedule_tokens") val schedule_tokens: List<String> = emptyList()
) : Parcelable {

    // No parcel flags are reported for any user.
    override fun describeContents() = 0

    // The order of these writes is the only format the parcel has, because nothing is tagged by
    // name. Phone is the only nullable string, and Parcel.writeString accepts null for it.
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(uid)
        writeString(email)
        writeString(name)
        writeString(job_title)
        writeString(company)
        writeStringList(industry)
        writeString(photo)
        writeString(phone)
        writeString(badge_photo)
        writeStringList(interests)
        // A count goes before the attendee records so the reader knows how many to read back. For
        // example, two attendee types write 2, followed by two records.
        writeInt(attendee_types.size)
        attendee_types.forEach { it.writeToParcel(dest, 0) }
        // Booleans are stored as ints, with true as 1 and false as 0. The reader turns any nonzero
        // int back into true.
        writeInt((if (registered) 1 else 0))
        writeInt((if (can_reserve_meetings) 1 else 0))
        writeInt((if (can_reserve_sessions) 1 else 0))
        writeString(gaia_email)
        writeString(linkedin)
        writeString(twitter)
        // The nested QR codes and then the share preferences are written with no length or marker.
        // UserCreator must call their creators at exactly this point in its sequence.
        qrcodes.writeToParcel(this, 0)
        share_preferences.writeToParcel(this, 0)
        writeStringList(view_tokens)
        writeStringList(schedule_tokens)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<User> = UserCreator()

        /** Creates a fake user. */
        fun createTestUser(): User {
            // Only the fields named here are set. Every other field keeps its default, so phone is
            // "" and both reservation flags are true.
            return User(
                uid = "2LQsU2CfpWYsSi3950QFaHom3Qu1",
                email = "testuser@company.example",
                name = "Test User",
                job_title = "CEO",
                company = "Example Co",
                attendee_types = listOf(AttendeeType.createTestAttendee()),
                registered = true
            )
        }
    }

    // Rebuilds a User positionally, with one read per constructor argument, in the same order that
    // writeToParcel used. Each !! throws NullPointerException if a non-null field reads back as
    // null. Phone is the only string read without that check.
    class UserCreator : Parcelable.Creator<User> {
        /**
         * The attendee argument reads the count first and then that many AttendeeType records. A
         * count of 0 gives an empty list.
         */
        override fun createFromParcel(source: Parcel) = User(
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.createStringArrayList()!!,
            source.readString()!!,
            source.readString(),
            source.readString()!!,
            source.createStringArrayList()!!,
            ArrayList<AttendeeType>().apply { repeat(source.readInt()) { add(AttendeeType.CREATOR.createFromParcel(source)) } },
            source.readInt() != 0,
            source.readInt() != 0,
            source.readInt() != 0,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            QrCodes.CREATOR.createFromParcel(source),
            SharePreferences.CREATOR.createFromParcel(source),
            source.createStringArrayList()!!,
            source.createStringArrayList()!!
        )
        override fun newArray(size: Int) = arrayOfNulls<User>(size)
    }

    /** Maps this user to a UserData. */
    fun mapToUserData(): UserData = UserData(
        id = uid,
        email = email,
        name = name,
        title = job_title,
        company = company,
        industry = industry.joinToString(separator = ", "),
        photoUrl = photo,
        phone = phone ?: "",
        badgePhotoUrl = badge_photo,
        linkedin = linkedin,
        twitter = twitter,
        registered = registered,
        canReserveMeetings = can_reserve_meetings,
        canReserveSessions = can_reserve_sessions,
        gaiaEmail = gaia_email,
        qrCodes = UserData.QrCodesData(
            sessionCheckInUrl = qrcodes.badging,
            connectUrl = qrcodes.networking
        ),
        attendeeTypes = attendee_types.map { it.mapToAttendeeTypeData() },
        viewTokens = view_tokens,
        scheduleTokens = schedule_tokens,
        sharePreferences = share_preferences
    )

    // Holds two strings, badging and networking. mapToUserData exposes them as sessionCheckInUrl
    // and connectUrl.
    data class QrCodes(
        @SerializedName("badging") val badging: String = "",
        @SerializedName("networking") val networking: String = ""
    ) : Parcelable {

        // Writes badging first and networking second. QrCodesCreator depends on that order.
        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeString(badging)
            writeString(networking)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<QrCodes> = QrCodesCreator()
        }

        // Reads the two strings in the order they were written. Each read uses !!, so a null in
        // either position throws.
        class QrCodesCreator : Parcelable.Creator<QrCodes> {
            override fun createFromParcel(source: Parcel): QrCodes = QrCodes(
                source.readString()!!,
                source.readString()!!
            )
            override fun newArray(size: Int) = arrayOfNulls<QrCodes>(size)
        }
    }

    // Holds six sharing flags, all false unless the JSON sets them. The whole object is passed
    // unchanged into UserData.
    data class SharePreferences (
        @SerializedName("company") val company: Boolean = false,
        @SerializedName("job_title") val job_title: Boolean = false,
        @SerializedName("phone") val phone: Boolean = false,
        @SerializedName("email") val email: Boolean = false,
        @SerializedName("linkedin") val linkedin: Boolean = false,
        @SerializedName("twitter") val twitter: Boolean = false
    ) : Parcelable {

        /**
         * Writes one int per flag, six in all, in declaration order. Inside a User parcel these
         * six ints follow the QR codes and come before the view tokens.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeInt((if (company) 1 else 0))
            writeInt((if (job_title) 1 else 0))
            writeInt((if (phone) 1 else 0))
            writeInt((if (email) 1 else 0))
            writeInt((if (linkedin) 1 else 0))
            writeInt((if (twitter) 1 else 0))
        }
        override fun describeContents() = 0
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SharePreferences> = SharePreferencesCreator()
        }
        class SharePreferencesCreator : Parcelable.Creator<SharePreferences> {
            /**
             * Reads the six ints in the same order they were written and treats any nonzero value
             * as true.
             */
            override fun createFromParcel(source: Parcel): SharePreferences = SharePreferences(
                source.readInt() != 0,
                source.readInt() != 0,
                source.readInt() != 0,
                source.readInt() != 0,
                source.readInt() != 0,
                source.readInt() != 0
            )
            override fun newArray(size: Int) = arrayOfNulls<SharePreferences>(size)
        }
    }
}
