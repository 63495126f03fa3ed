/*
 * A plain coordinate pair with public double fields, both 0 until set.
 */
package com.welnoto.ischool.common;

/**
 * 经纬度
 */
public class LongitudeLatitude {
    public double longitude;
    public double latitude;
}
