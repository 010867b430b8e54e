// Stand-in for SmartLocation's LocationParams (io.nlopez.smartlocation): the least time (ms) and
// the least distance (m) between two continuous fixes. The only accuracy, HIGH, is GPS's.
package io.nlopez.smartlocation.location.config;

public class LocationParams {
    private final float distance;
    private final long interval;

    private LocationParams(Builder builder) {
        distance = builder.distance;
        interval = builder.interval;
    }

    public float getDistance() {
        return distance;
    }

    public long getInterval() {
        return interval;
    }

    public static class Builder {
        private float distance;
        private long interval;

        public Builder setAccuracy(LocationAccuracy accuracy) {
            return this;
        }

        public Builder setDistance(float distance) {
            this.distance = distance;
            return this;
        }

        public Builder setInterval(long interval) {
            this.interval = interval;
            return this;
        }

        public LocationParams build() {
            return new LocationParams(this);
        }
    }
}
