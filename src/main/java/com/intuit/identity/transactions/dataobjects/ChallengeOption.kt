/*
 * Models one sign-in challenge option: Gson fills it from JSON through the SerializedName keys,
 * and Android passes it between components as a Parcelable. writeToParcel flattens the fields into
 * a Parcel, and the CREATOR companion rebuilds an instance by reading them back in the same order.
 * The nested TokenFormat writes its own three fields inline at its place in the parent's stream.
 */
package com.intuit.identity.transactions.dataobjects

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.intuit.identity.feature.sio.http.graphql.models.common.SignInOption
import com.intuit.identity.network.AuthChallenge

data class ChallengeOption(
    @SerializedName("type") val type: AuthChallenge? = null,
    @SerializedName("primary") val primary: Boolean = false,
    @SerializedName("value") val value: String? = null,
    @SerializedName("country") val country: String? = null,
    @SerializedName("tokenFormat") val tokenFormat: TokenFormat? = null,
    @SerializedName("gracePeriodMillis") val gracePeriodMillis: Long = 0,
    @SerializedName("optionID") val optionID: String? = null,
    // Not written to the parcel; restored as null
    @SerializedName("digitalIdentities") val digitalIdentities: List<SignInOption.SignInDigitalIdentityCandidate>? = null
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<ChallengeOption> {
        /**
         * Reads must follow writeToParcel's order exactly; a change on one side without the other
         * shifts every later read.
         */
        override fun createFromParcel(parcel: Parcel): ChallengeOption {
            return ChallengeOption(
                type = if (parcel.readInt() == 0) null else AuthChallenge.valueOf(parcel.readString()!!),
                primary = parcel.readInt() != 0,
                value = parcel.readString(),
                country = parcel.readString(),
                tokenFormat = if (parcel.readInt() == 0) null else TokenFormat.createFromParcel(parcel),
                gracePeriodMillis = parcel.readLong(),
                optionID = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ChallengeOption?> {
            return arrayOfNulls(size)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // An int flag comes before the optional enum: 0 means null with nothing after it, 1 means
        // the name string follows. AuthChallenge.valueOf throws if the name matches no constant.
        if (this.type == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(this.type.name)
        }
        // Stored as 1 or 0; the reader treats any nonzero value as true.
        dest.writeInt(if (primary) 1 else 0)
        dest.writeString(value)
        dest.writeString(country)
        // Same null-flag scheme as type; when present, TokenFormat's fields follow directly in
        // this parcel.
        if (this.tokenFormat == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            this.tokenFormat.writeToParcel(dest, flags)
        }
        dest.writeLong(gracePeriodMillis)
        dest.writeString(optionID)
    }


    data class TokenFormat(
        @SerializedName("type") val type: String? = null,
        @SerializedName("minLength") val minLength: Int = 0,
        @SerializedName("maxLength") val maxLength: Int = 0
    ) : Parcelable {
        companion object CREATOR : Parcelable.Creator<TokenFormat> {
            override fun createFromParcel(parcel: Parcel): TokenFormat {
                return TokenFormat(
                    type = parcel.readString(),
                    minLength = parcel.readInt(),
                    maxLength = parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<TokenFormat?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Written in the order type, minLength, maxLength, which createFromParcel reads back in
         * that order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(type)
            parcel.writeInt(minLength)
            parcel.writeInt(maxLength)
        }


    }
}
