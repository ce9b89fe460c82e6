/*
 * Mutable holder for one location sample: coordinates, accuracy, speed, location type, error code,
 * GPS accuracy status and a millisecond timestamp. Each field stays zero until its setter runs.
 * ReportManager fills one from an AMap fix and serializes it to JSON for tracking.
 */
package com.cytavel.map.location.report.model;

public class LocationRecord {

  private double latitude = 0.0;
  private double longitude = 0.0;
  private float accuracy = 0;
  private float speed = 0;
  private float bearing = 0;
  private float altitude = 0;
  private long sequence = 0;

  private long duration = 0;
  private int locationType = 0;
  /**
   * ReportManager copies this from the fix without filtering on it, so a record can describe a
   * failed fix.
   */
  private int errorCode = 0;
  private int gpsAccuracyStatus = 0;
  /**
   * Milliseconds since the epoch, which ReportManager takes from System.currentTimeMillis.
   */
  private long time = 0;


  public double getLatitude() {
    return latitude;
  }

  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  public float getAccuracy() {
    return accuracy;
  }

  public void setAccuracy(float accuracy) {
    this.accuracy = accuracy;
  }

  public float getSpeed() {
    return speed;
  }

  public void setSpeed(float speed) {
    this.speed = speed;
  }

  public int getLocationType() {
    return locationType;
  }

  public void setLocationType(int locationType) {
    this.locationType = locationType;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public void setErrorCode(int errorCode) {
    this.errorCode = errorCode;
  }

  public int getGpsAccuracyStatus() {
    return gpsAccuracyStatus;
  }

  public void setGpsAccuracyStatus(int gpsAccuracyStatus) {
    this.gpsAccuracyStatus = gpsAccuracyStatus;
  }

  public long getTime() {
    return time;
  }

  public void setTime(long time) {
    this.time = time;
  }
}
