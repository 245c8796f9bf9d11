package com.paypal.here.commons;

/**
 * Don't instantiate just using methods and vars
 */
public class Url
{
    private Url()
    {
    }

    /********************* Google Service **********************************/

    /**
     * Google Reverse Geocode URL
     *
     * @return the google reverse geocode URL
     */
    public static final String googleReverseGeocodeURL(double latitude, double longitude)
    {

        String value = "http://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude
                + "&sensor=false";
        return value;
    }

}
