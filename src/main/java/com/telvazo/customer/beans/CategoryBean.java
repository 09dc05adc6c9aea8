/*
 * Serializable holder for one ride category, with every value kept as text and no parsing or
 * checks, so fares reach callers exactly as they were set. Only some fields can be read back:
 * status, created_at, updated_at, base_fare and per_min_fare have setters but no getters here. The
 * isSelected flag is separate from the data and exists only for the UI to toggle.
 */
package com.telvazo.customer.beans;

import java.io.Serializable;

/** One ride category (car type) of the home screen slider. */
public class CategoryBean implements Serializable {
    String id;
    String icon;
    String name;
    String capacity;
    String status;
    String created_at;
    String updated_at;
    /**
     * Fares are strings, so "10" and "10.00" are different values here; parse them before any
     * arithmetic or comparison.
     */
    String base_fare;
    String minimum_fare;
    String per_min_fare;
    String per_km_fare;
    String minimum_fare_km;
    /**
     * False by default and changed only by setSelected; nothing clears the other categories, so
     * keeping a single selection is up to the caller.
     */
    boolean isSelected;
    /** Local car image; nothing sets it, the icon is loaded from the URL. */
    int imageId;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Returns 0 while imageId is unset, and 0 is Android's null resource id, so it must not be
     * passed to an image view as a real drawable.
     */
    public int getImageId() {
        return imageId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setBase_fare(String base_fare) {
        this.base_fare = base_fare;
    }

    public String getMinimum_fare() {
        return minimum_fare;
    }

    public void setMinimum_fare(String minimum_fare) {
        this.minimum_fare = minimum_fare;
    }

    public void setPer_min_fare(String per_min_fare) {
        this.per_min_fare = per_min_fare;
    }

    public String getPer_km_fare() {
        return per_km_fare;
    }

    public void setPer_km_fare(String per_km_fare) {
        this.per_km_fare = per_km_fare;
    }

    public String getMinimum_fare_km() {
        return minimum_fare_km;
    }

    public void setMinimum_fare_km(String minimum_fare_km) {
        this.minimum_fare_km = minimum_fare_km;
    }
}
