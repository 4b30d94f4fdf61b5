/*
 * Holds a user's consent settings as four values: a tracking flag, an app consent state, an
 * intelligence consent state and a consent MCC number. The same four values can be built from a
 * colon-separated string, which toString produces, or from a Parcel, which writeToParcel fills in
 * a fixed order. clone, equals and hashCode all work on these four values, so two objects with
 * matching values are interchangeable.
 */
package com.lorsatia.tbird.core.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorsatia.tbird.core.engine.common.util.Logger;

import java.util.Locale;
import java.util.Objects;

public class DataConsentState implements Parcelable, Cloneable {

    public final static int STATE_UNKNOWN = 0;
    public final static int STATE_REVOKED = 1;
    public final static int STATE_GRANTED = 2;

    //Whether to collect user data
    public boolean trackConsentFlag = true;
    //App consent defines 3 states
    //0 - consent not asked nor revoked.
    //1 - revoked consent.
    //2 - consent granted.
    public int appConsent = STATE_UNKNOWN;

    public int intelligenceConsent = STATE_UNKNOWN;
    /**
     * Stays 0 by default and becomes -1 when setConsentMcc is given text that doesn't parse as an
     * integer.
     */
    public int consentMcc			= 0;

    /**
     * Constructor, initializes object fields with default values.
     */
    public DataConsentState() {

    }

    /**
     * Splits on colons. "1:2:0:310" sets all four fields, while "0:1:1" sets three and leaves
     * consentMcc at 0. A null string, or any other number of parts, leaves every default in place.
     */
    public DataConsentState( String consentString )
    {
        if ( consentString != null )
        {
            // String.split drops trailing empty parts, so "1:2:0:" yields three parts and is
            // handled as the three-part form.
            String[] splitParams = consentString.split(":");
            try {

                if (splitParams.length == 4) {

                    // Only the value 1 turns tracking on; 0, 2 or any other number turns it off.
                    trackConsentFlag    = Integer.parseInt(splitParams[0]) == 1;
                    appConsent          = Integer.parseInt(splitParams[1]);
                    intelligenceConsent = Integer.parseInt(splitParams[2]);
                    consentMcc          = Integer.parseInt(splitParams[3]);

                } else if (splitParams.length == 3) {

                    trackConsentFlag    = Integer.parseInt(splitParams[0]) == 1;
                    appConsent          = Integer.parseInt(splitParams[1]);
                    intelligenceConsent = Integer.parseInt(splitParams[2]);

                }
            }catch( NumberFormatException exception ) {
                // Every field is reset because some may already have been set before the failure;
                // "0:x:1:5" sets trackConsentFlag to false and then throws on "x", and this puts
                // it back to true.
                trackConsentFlag = true;
                appConsent = STATE_UNKNOWN;
                intelligenceConsent = STATE_UNKNOWN;
                consentMcc=0;
                Logger.error("DataConsentState", "There was an issue parsing the DataConsentState String, using default values");
            }

        }
    }


    @Override
    public Object clone() {
        Object clone = null;

        try {

            // All four fields are primitives, so the field-by-field copy from Object.clone is
            // fully independent of the original.
            clone = super.clone();

        } catch (CloneNotSupportedException e) {

            e.printStackTrace();
            return null;

        }

        return clone;
    }

    public DataConsentState(Parcel in)
    {
        // The read order must match writeToParcel: one byte for the flag, then three ints.
        trackConsentFlag    = in.readByte() != 0;
        appConsent          = in.readInt();
        intelligenceConsent = in.readInt();
        consentMcc          = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is written as a byte, 1 or 0, because the constructor above reads it back
        // with readByte.
        dest.writeByte( (byte) (trackConsentFlag ? 1 : 0 ) );
        dest.writeInt(appConsent);
        dest.writeInt(intelligenceConsent);
        dest.writeInt(consentMcc);
    }

    public void trackConsent(boolean trackConsentFlag )
    {
        this.trackConsentFlag = trackConsentFlag;
    }
    public boolean trackConsent()
    {
        return this.trackConsentFlag;
    }
    public void setAppConsent( int appConsent )
    {
        this.appConsent = appConsent;
    }
    public int getAppConsent()
    {
        return this.appConsent;
    }

    public void setIntelligenceConsent( int intelligenceConsent )
    {
        this.intelligenceConsent = intelligenceConsent;
    }

    public int getIntelligenceConsent()
    {
        return this.intelligenceConsent;
    }

    public void setConsentMcc(String consentMcc ) {
        try {
            // Any failure, including null or "abc", stores -1 instead of throwing; "310" stores
            // 310.
            this.consentMcc = Integer.parseInt(consentMcc);
        }catch ( Exception ex )
        {
            this.consentMcc = -1 ;
        }
    }
    public void setConsentMcc(int consentMcc ) {
            this.consentMcc = consentMcc;
    }

    public int getConsentMcc()
    {
        return this.consentMcc;
    }

    @Override
    public boolean equals(Object obj)
    {
        if ( obj == null )
            return false;

        if ( obj instanceof DataConsentState )
        {
            DataConsentState other = (DataConsentState)obj;
            // All four fields must match; hashCode below uses the same four so that equal objects
            // hash alike.
            return ( other.trackConsentFlag == this.trackConsentFlag
                    && other.appConsent == this.appConsent
                    && other.intelligenceConsent == this.intelligenceConsent
            && other.consentMcc == this.consentMcc);
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(this.trackConsentFlag, this.appConsent, this.intelligenceConsent, this.consentMcc);
    }

    @Override
    public String toString()
    {
        // Produces the four-part form the string constructor reads back, e.g. "1:2:0:310";
        // Locale.US keeps the digits ASCII.
        return String.format(Locale.US,"%d:%d:%d:%d", this.trackConsentFlag? 1 : 0 , this.appConsent, this.intelligenceConsent, this.consentMcc);
    }


    public static final Parcelable.Creator<DataConsentState> CREATOR = new DataConsentStateCreator();
}
