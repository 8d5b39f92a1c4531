// Stand-in for achartengine (a small line chart), written from this app's callers.
package org.achartengine.chart;

/**
 * How the points of a series are marked.
 */
public enum PointStyle {
    CIRCLE
}
