/*
 * A title and message pair that Jackson writes as a JSON object with the keys title and message.
 */
package com.daltanor.android.nabuopensdk.models;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A notification shown on the band.
 */
public class NabuNotification {
    @JsonProperty("title")      public String title;
    @JsonProperty("message")    public String message;

    public NabuNotification(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
