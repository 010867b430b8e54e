// Stand-in for SmartLocation's LocationAccuracy (io.nlopez.smartlocation): the accuracy the app
// asks for, which the GPS provider serves.
package io.nlopez.smartlocation.location.config;

public enum LocationAccuracy {
    HIGH
}
