package com.telvazo.customer.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/** A group row of the expandable fare list; each child is a map with keys "name" and "amount". */
public class FareBean implements Serializable {
    String name;
    String time;
    String amount;
    String description;
    ArrayList<HashMap<String, String>> childList = new ArrayList<>();

    public ArrayList<HashMap<String, String>> getChildList() {
        return childList;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }
}
