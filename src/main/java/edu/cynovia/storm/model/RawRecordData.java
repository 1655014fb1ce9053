/*
 * Holds one cow record from Kafka as plain strings. The constructor fills the seven fields taken
 * from a tuple, and the Storm read time is added later through its setter.
 */
package edu.cynovia.storm.model;

/**
 * Represents the structure of each cow data record coming from Kafka
 */
public class RawRecordData {

    /**
     * Records are grouped by this value using String.equals, so "7" and "07" fall into different
     * groups.
     */
    private String idTime;
    /**
     * Parsed later with Double.valueOf, so it must be numeric, except for the "end_File" marker
     * that signals the end of the data.
     */
    private String gravAccX;
    private String rotRateX;
    private String rotRateY;
    private String latitude;
    private String longitude;
    private String kafkaReadDateTime;
    /**
     * Stays null until setStormReadDateTime is called, and it must hold a LocalDateTime.toString()
     * value so it can be parsed back.
     */
    private String stormReadDateTime;

    public RawRecordData(String idTime, String gravAccX, String rotRateX, String rotRateY, String latitude,
                         String longitude, String kafkaReadDateTime) {
        this.idTime = idTime;
        this.gravAccX = gravAccX;
        this.rotRateX = rotRateX;
        this.rotRateY = rotRateY;
        this.latitude = latitude;
        this.longitude = longitude;
        this.kafkaReadDateTime = kafkaReadDateTime;
    }

    public String getIdTime() {
        return idTime;
    }

    public String getGravAccX() {
        return gravAccX;
    }

    public String getRotRateX() {
        return rotRateX;
    }

    public String getRotRateY() {
        return rotRateY;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getKafkaReadDateTime() {
        return kafkaReadDateTime;
    }

    public String getStormReadDateTime() {
        return stormReadDateTime;
    }

    public void setStormReadDateTime(String stormReadDateTime) {
        this.stormReadDateTime = stormReadDateTime;
    }
}
