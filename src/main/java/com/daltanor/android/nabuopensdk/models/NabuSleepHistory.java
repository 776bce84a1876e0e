/*
 * Jackson model of one sleep record; JSON key good fills deepSleep and bad fills lightSleep, and
 * fields absent from the JSON keep their -1, empty or 0 defaults.
 */
package com.daltanor.android.nabuopensdk.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class NabuSleepHistory {
    @JsonProperty("record_date")    public long recordDate = -1;
    @JsonProperty("band_id")        public String bandId = "";
    @JsonProperty("model")          public String model = "";
    @JsonProperty("efficiency")         public float efficiency = -1;
    @JsonProperty("good")           public int deepSleep = 0;
    @JsonProperty("bad")            public int lightSleep = 0;

}
