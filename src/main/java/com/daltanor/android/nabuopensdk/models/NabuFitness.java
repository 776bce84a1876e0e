/*
 * Holds one live sample that Jackson reads from JSON and that toString prints for logs. The nested
 * Fitness object carries the values, and @JsonUnwrapped lets its keys sit at the JSON's top level
 * rather than under a "fitness" key.
 */
package com.daltanor.android.nabuopensdk.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

/**
 * One live fitness sample. The keys sit at the top level of the JSON, as in the utility app's
 * live-data broadcast, and fill the fields of fitness.
 */
public class NabuFitness {
    @JsonUnwrapped public Fitness fitness = new Fitness();

    public static class Fitness {
        @JsonProperty("steps")          public int steps = 0;
        @JsonProperty("calories")       public int calories = 0;
        /**
         * Metres.
         */
        @JsonProperty("distance")       public float distanceWalked = 0;
        /**
         * Jackson coerces a JSON number into this String, so activeMinutes 30 arrives as "30". A
         * key missing from the JSON leaves the initial value.
         */
        @JsonProperty("activeMinutes")  public String activeMinutes = "";
    }

    @Override
    public String toString() {
        return "NabuFitness [" +
                "steps=" + fitness.steps +
                ", calories=" + fitness.calories +
                ", distanceWalked=" + fitness.distanceWalked +
                ", activeMinutes=" + fitness.activeMinutes +
                "]";
    }
}
