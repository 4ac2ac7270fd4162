/*
 * Gson data holder; the JSON key "number" fills the result field.
 */
package com.ixnetro.lot.model;

import com.google.gson.annotations.SerializedName;

public class LotInstructionModel {

    public String name;
    public String issue;
    @SerializedName("number")
    public String result;
}
