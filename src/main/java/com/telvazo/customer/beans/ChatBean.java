/*
 * Two-level holder: the outer object only wraps one Data instance, so getData() must be
 * null-checked before any message field is read. In Data, @SerializedName maps the snake_case keys
 * onto camelCase fields, while unannotated fields such as orderId must match their JSON key
 * exactly.
 */
package com.telvazo.customer.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One chat message. Gson fills it from the socket's "new_message" payload:
 * {"data":{"id","message","from","to","from_type","to_type","ride_id","orderId","created_at"}}.
 */
public class ChatBean implements Serializable {
    /**
     * Null until setData is called or a payload carrying a "data" object is parsed into this
     * object.
     */
    public Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        /**
         * id, to and orderId have setters but no getters, so they can be stored but not read back
         * through this class.
         */
        String id;
        /**
         * Public unlike its neighbours, so it can also be read directly without getMessage.
         */
        public String message;
        String from;
        String to;
        @SerializedName("from_type")
        String fromType;
        @SerializedName("to_type")
        String toType;
        @SerializedName("ride_id")
        String rideId;
        String orderId;
        /**
         * The key created_at reaches date only through this annotation; removing it leaves date
         * null after parsing.
         */
        @SerializedName("created_at")
        String date;

        public void setId(String id) {
            this.id = id;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public void setTo(String to) {
            this.to = to;
        }

        public String getFromType() {
            return fromType;
        }

        public void setFromType(String fromType) {
            this.fromType = fromType;
        }

        public String getToType() {
            return toType;
        }

        public void setToType(String toType) {
            this.toType = toType;
        }

        public String getRideId() {
            return rideId;
        }

        public void setRideId(String rideId) {
            this.rideId = rideId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }
}
