/*
 * Jackson model of a user profile whose twelve JSON keys map to string fields, each defaulting to
 * an empty string; toString joins the birth date with the body fields.
 */
package com.daltanor.android.nabuopensdk.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserProfile{
    @JsonProperty("firstname")   public String firstname = "";
    @JsonProperty("lastname")    public String lastname = "";
    @JsonProperty("uuid")         public String razerID = "";
    @JsonProperty("avatar")        public String avatarUrl = "";
    @JsonProperty("nickname")         public String nickName = "";
    @JsonProperty("birth_year")       public String birthYear = "";
    @JsonProperty("birth_month")		public String birthMonth = "";
    @JsonProperty("birth_day")		public String birthDay = "";
    @JsonProperty("gender")		public String gender = "";
    @JsonProperty("height")		public String height = "";
    @JsonProperty("weight")		public String weight = "";
    @JsonProperty("unit")		public String unit = "";


    @Override
    public String toString() {
        // Gives day-month-year, then gender, height, weight and unit separated by spaces: 5, 3,
        // 1990, f, 170, 60, metric give "5-3-1990 f 170 60 metric". With all defaults the result
        // is two dashes followed by four spaces.
        return birthDay + "-" + birthMonth + "-" + birthYear+ " "+gender+ " "+height+ " "+weight+ " "+unit;

    }
}
