package com.velveto.projects.dynamicfiedsmodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

// class represents dynamic fields data for form tag
public class Forms {

    /**
     * Stays an empty list when the key is absent.
     */
    @SerializedName("form")
    public List<Form> form = new ArrayList<>();

}
