/*
 * Band record with four string fields that Jackson fills from the keys band_id, model, name and
 * serial_number, and that can pass between Android components as a Parcelable. writeToParcel
 * writes the fields, and CREATOR rebuilds a band through the Parcel constructor, which reads them
 * back.
 */
package com.daltanor.android.nabuopensdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NabuBand implements Parcelable {
    @JsonProperty("band_id")    public String bandId;
    @JsonProperty("model")      public String model;
    @JsonProperty("name")       public String name;
    @JsonProperty("serial_number") public String serialNumber;

    public static final Parcelable.Creator<NabuBand> CREATOR = new Parcelable.Creator<NabuBand>() {
        @Override
        public NabuBand createFromParcel(Parcel source) {
            return new NabuBand(source);
        }

        @Override
        public NabuBand[] newArray(int size) {
            return new NabuBand[size];
        }
    };

    public NabuBand() {

    }

    /**
     * Reads the strings in the same order writeToParcel writes them (bandId, model, name,
     * serialNumber). Changing or adding a field in only one of the two places shifts every value
     * that follows it.
     */
    NabuBand(Parcel source) {
        bandId = source.readString();
        model = source.readString();
        name = source.readString();
        serialNumber = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "NabuBand [" +
                "bandId=" + bandId +
                ", model=" + model +
                ", name=" + name +
                ", serialNumber=" + serialNumber +
                "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bandId);
        dest.writeString(model);
        dest.writeString(name);
        dest.writeString(serialNumber);
    }
}
