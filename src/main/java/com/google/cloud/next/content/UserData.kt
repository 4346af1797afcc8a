/*
 * Models a user's profile, permissions, QR code links, tokens and attendee types, and flattens it
 * to and from an Android Parcel by hand. writeToParcel and CREATOR.createFromParcel handle the
 * fields by position in the same order. They nest QrCodesData, each AttendeeTypeData and
 * User.SharePreferences inline, so adding or reordering a field means changing both sides
 * together. copyWithoutDetails gives a copy stripped of personal details.
 */
package com.google.cloud.next.content

import android.os.Parcel
import android.os.Parcelable
import com.google.cloud.next.user.User

data class UserData @JvmOverloads constructor(
        val identifier: Long = 0L,
        val id: String = "",
        val name: String = "",
        val email: String = "",
        val title: String = "",
        val linkedin: String = "",
        val twitter: String = "",
        val industry: String = "",
        val photoUrl: String = "",
        val badgePhotoUrl: String = "",
        val phone: String = "",
        val company: String = "",
        val registered: Boolean = false,
        val canReserveMeetings: Boolean = true,
        val canReserveSessions: Boolean = true,
        val gaiaEmail: String = "",
        val qrCodes: QrCodesData = QrCodesData(),
        val viewTokens: List<String> = emptyList(),
        val scheduleTokens: List<String> = emptyList(),
        val attendeeTypes: List<AttendeeTypeData> = emptyList(),
        val sharePreferences: User.SharePreferences = User.SharePreferences()
) : Parcelable {

    val isRegistered get() = registered
    /**
     * True when any attendee type has the value "leader"; an empty list gives false.
     */
    val isLeader get() = attendeeTypes.any { attendeeTypeData: AttendeeTypeData -> attendeeTypeData.value == "leader" }



    /**
     * Blanks the contact and profile fields, the connect QR link and the share preferences. It
     * keeps id, registered, both reservation flags, the session check-in URL, both token lists and
     * the attendee types.
     */
    fun copyWithoutDetails() = copy(
            identifier = 0L,
            name = "",
            email = "",
            title = "",
            linkedin = "",
            twitter = "",
            industry = "",
            photoUrl = "",
            badgePhotoUrl = "",
            phone = "",
            company = "",
            gaiaEmail = "",
            qrCodes = qrCodes.copy(connectUrl = ""),
            sharePreferences = User.SharePreferences()
    )

    fun isCanReserveMeetings() = canReserveMeetings
    fun isCanReserveSessions() = canReserveSessions

    /**
     * Prefers the badge photo: badgePhotoUrl "" and photoUrl "a" gives "a", and both empty give
     * "".
     */
    val profilePhotoUrl: String get() {
        if (badgePhotoUrl.isNotEmpty()) return badgePhotoUrl
        if (photoUrl.isNotEmpty()) return photoUrl
        return ""

    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(identifier)
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(email)
        dest.writeString(title)
        dest.writeString(linkedin)
        dest.writeString(twitter)
        dest.writeString(industry)
        dest.writeString(photoUrl)
        dest.writeString(badgePhotoUrl)
        dest.writeString(phone)
        dest.writeString(company)
        // Booleans are written as ints 1 or 0; createFromParcel turns any non-zero value back into
        // true.
        dest.writeInt(if (registered) 1 else 0)
        dest.writeInt(if (canReserveMeetings) 1 else 0)
        dest.writeInt(if (canReserveSessions) 1 else 0)
        dest.writeString(gaiaEmail)
        // Nested values are written without a class name, so the reader calls each type's CREATOR
        // directly at this same position.
        qrCodes.writeToParcel(dest, 0)
        dest.writeStringList(viewTokens)
        dest.writeStringList(scheduleTokens)
        // The count comes before the items so the reader knows how many AttendeeTypeData records
        // follow; two types write 2, then two label/value/order triples.
        dest.writeInt(attendeeTypes.size)
        attendeeTypes.forEach { it.writeToParcel(dest, 0) }
        sharePreferences.writeToParcel(dest, 0)
    }

    /**
     * Holds the two QR code URLs, written as two strings in declaration order.
     */
    data class QrCodesData @JvmOverloads constructor(
            val sessionCheckInUrl: String = "",
            val connectUrl: String = ""
    ) : Parcelable {

        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(sessionCheckInUrl)
            dest.writeString(connectUrl)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<QrCodesData> = object : Parcelable.Creator<QrCodesData> {
                override fun createFromParcel(source: Parcel): QrCodesData =
                        QrCodesData(
                                source.readString(),
                                source.readString()
                        )

                override fun newArray(size: Int): Array<QrCodesData?> = arrayOfNulls(size)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserData> = object : Parcelable.Creator<UserData> {
            // Arguments are positional and must follow writeToParcel's order exactly; a mismatch
            // shifts every later read onto the wrong field.
            override fun createFromParcel(source: Parcel): UserData =
                    UserData(
                            source.readLong(),
                            source.readString(),
                            source.readString(),
                            source.readString(),
                            source.readString(),
                            source.readString(),
                            source.readString(),
                            source.readString(),
                            source.readString(),
                            source.readString(),
                            source.readString(),
                            source.readString(),
                            source.readInt() != 0,
                            source.readInt() != 0,
                            source.readInt() != 0,
                            source.readString(),
                            QrCodesData.CREATOR.createFromParcel(source),
                            source.createStringArrayList(),
                            source.createStringArrayList(),
                            source.readInt().let { size ->
                                ArrayList<AttendeeTypeData>(size).apply {
                                    repeat(size) {
                                        add(AttendeeTypeData.CREATOR.createFromParcel(source))
                                    }
                                }
                            },
                            User.SharePreferences.CREATOR.createFromParcel(source)
                    )

            override fun newArray(size: Int): Array<UserData?> = arrayOfNulls(size)
        }
    }
}
