// Stand-in for achartengine (a small line chart), written from this app's callers.
package org.achartengine.model;

/**
 * A point picked on the chart.
 */
public class SeriesSelection {
    private final double xValue;
    private final double value;

    public SeriesSelection(double xValue, double value) {
        this.xValue = xValue;
        this.value = value;
    }

    public double getXValue() {
        return xValue;
    }

    public double getValue() {
        return value;
    }
}
