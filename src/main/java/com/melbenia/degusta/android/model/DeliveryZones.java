/*
 * Keeps an array of zones, each an int id and a region name.
 */
package com.melbenia.degusta.android.model;

/**
 * Zones the delivery reaches.
 */
public class DeliveryZones {
    Zone[] delivery_zones;

    /**
     * Zone is a non-static inner class, so new Zone() needs an enclosing DeliveryZones; this
     * method lets callers outside the class create one from an instance.
     */
    public Zone newInstanceZone() {
        return new Zone();
    }

    public Zone[] getDelivery_zones() {
        return delivery_zones;
    }

    public class Zone {
        int id;
        String region;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }
    }
}
