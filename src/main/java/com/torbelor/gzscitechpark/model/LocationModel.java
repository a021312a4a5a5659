package com.torbelor.gzscitechpark.model;

/**
 * 定位结果，以JSON传给页面
 */
public class LocationModel {
    private String city;
    private double longitude;
    private double latitude;
    private String address;

    public LocationModel(String city, double longitude, double latitude, String address) {
        this.city = city;
        this.longitude = longitude;
        this.latitude = latitude;
        this.address = address;
    }
}
