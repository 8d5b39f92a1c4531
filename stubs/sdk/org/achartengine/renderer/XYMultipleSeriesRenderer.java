// Stand-in for achartengine (a small line chart), written from this app's callers.
package org.achartengine.renderer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/**
 * How the whole chart is drawn: axis ranges, margins (top, left, bottom, right), labels, grid,
 * colours, and the series renderers in the dataset's order. A popup (enabled with
 * setEnabledPopups) shows the popup X and Y values in a bubble next to the picked point: the
 * left bubble for points in the left half, the right one otherwise.
 */
public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
    private final List<Double> xTextLabelValues = new ArrayList<Double>();
    private final List<String> xTextLabels = new ArrayList<String>();
    private boolean antialiasing;
    private int xLabelsColor = Color.LTGRAY;
    private int yLabelsColor = Color.LTGRAY;
    private Paint.Align yLabelsAlign = Paint.Align.RIGHT;
    private int gridColor = Color.DKGRAY;
    private boolean showGridX;
    private boolean showAxes = true;
    private boolean showXLabels = true;
    private boolean showYLabels = true;
    private boolean popupsEnabled;
    private float density = 1;
    private Typeface typeface;
    private double xAxisMin;
    private double xAxisMax = 10;
    private double yAxisMin;
    private double yAxisMax = 10;
    private int[] margins = new int[] {20, 30, 10, 20};
    private int marginsColor = Color.TRANSPARENT;
    private int backgroundColor = Color.BLACK;
    private boolean applyBackgroundColor;
    private boolean showLegend = true;
    private float labelsTextSize = 10;
    private float pointSize = 3;
    private Bitmap leftBubble;
    private Bitmap rightBubble;
    private int yLabels = 5;
    private int xLabels = 5;
    private String popupXValue;
    private String popupYValue;

    public void setAntialiasing(boolean antialiasing) {
        this.antialiasing = antialiasing;
    }

    public boolean isAntialiasing() {
        return antialiasing;
    }

    public void setXLabelsColor(int color) {
        xLabelsColor = color;
    }

    public int getXLabelsColor() {
        return xLabelsColor;
    }

    /**
     * The chart has one Y scale, so the scale index is not used.
     */
    public void setYLabelsColor(int scale, int color) {
        yLabelsColor = color;
    }

    public int getYLabelsColor() {
        return yLabelsColor;
    }

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return seriesRenderers.size();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }

    public void setYLabelsAlign(Paint.Align align) {
        yLabelsAlign = align;
    }

    public Paint.Align getYLabelsAlign() {
        return yLabelsAlign;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    /**
     * Grid lines along the X axis, one at each Y label.
     */
    public void setShowGridX(boolean showGridX) {
        this.showGridX = showGridX;
    }

    public boolean isShowGridX() {
        return showGridX;
    }

    public void setShowAxes(boolean showAxes) {
        this.showAxes = showAxes;
    }

    public boolean isShowAxes() {
        return showAxes;
    }

    public void setShowLabels(boolean showXLabels, boolean showYLabels) {
        this.showXLabels = showXLabels;
        this.showYLabels = showYLabels;
    }

    public boolean isShowXLabels() {
        return showXLabels;
    }

    public boolean isShowYLabels() {
        return showYLabels;
    }

    /**
     * The resources give the screen density, which scales the popup's padding.
     */
    public void setEnabledPopups(boolean enabled, Resources resources) {
        popupsEnabled = enabled;
        density = resources.getDisplayMetrics().density;
    }

    public boolean isPopupsEnabled() {
        return popupsEnabled;
    }

    public float getDensity() {
        return density;
    }

    public void setCustomTypeFace(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getCustomTypeFace() {
        return typeface;
    }

    public void setXAxisMin(double min) {
        xAxisMin = min;
    }

    public double getXAxisMin() {
        return xAxisMin;
    }

    public void setXAxisMax(double max) {
        xAxisMax = max;
    }

    public double getXAxisMax() {
        return xAxisMax;
    }

    public void setYAxisMin(double min) {
        yAxisMin = min;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }

    public void setYAxisMax(double max) {
        yAxisMax = max;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    /**
     * @param margins top, left, bottom, right, in pixels
     */
    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public int[] getMargins() {
        return margins;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * This chart never pans, so there is nothing to enable.
     */
    public void setPanEnabled(boolean x, boolean y) {
    }

    /**
     * This chart never zooms, so there is nothing to enable.
     */
    public void setZoomEnabled(boolean x, boolean y) {
    }

    /**
     * When set, the margins are filled with the margins colour and the chart area with the
     * background colour.
     */
    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    /**
     * The legend is a line of series titles under the chart.
     */
    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public boolean isShowLegend() {
        return showLegend;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    /**
     * The radius of the point marks, in pixels.
     */
    public void setPointSize(float size) {
        pointSize = size;
    }

    public float getPointSize() {
        return pointSize;
    }

    /**
     * The popup's backgrounds, stretched to fit its text.
     */
    public void setBubbles(Bitmap left, Bitmap right) {
        leftBubble = left;
        rightBubble = right;
    }

    public Bitmap getLeftBubble() {
        return leftBubble;
    }

    public Bitmap getRightBubble() {
        return rightBubble;
    }

    /**
     * The number of Y labels, evenly spaced from the Y axis minimum to its maximum.
     */
    public void setYLabels(int count) {
        yLabels = count;
    }

    public int getYLabels() {
        return yLabels;
    }

    /**
     * The number of numeric X labels, evenly spaced; text labels are drawn as well.
     */
    public void setXLabels(int count) {
        xLabels = count;
    }

    public int getXLabels() {
        return xLabels;
    }

    /**
     * Adds a label at x, or replaces the text of the one already there.
     */
    public synchronized void addXTextLabel(double x, String text) {
        for (int i = 0; i < xTextLabelValues.size(); i++) {
            if (xTextLabelValues.get(i).doubleValue() == x) {
                xTextLabels.set(i, text);
                return;
            }
        }
        xTextLabelValues.add(Double.valueOf(x));
        xTextLabels.add(text);
    }

    public synchronized int getXTextLabelCount() {
        return xTextLabels.size();
    }

    public synchronized double getXTextLabelLocation(int index) {
        return xTextLabelValues.get(index).doubleValue();
    }

    public synchronized String getXTextLabel(int index) {
        return xTextLabels.get(index);
    }

    public void setPopupXValue(String value) {
        popupXValue = value;
    }

    public String getPopupXValue() {
        return popupXValue;
    }

    public void setPopupYValue(String value) {
        popupYValue = value;
    }

    public String getPopupYValue() {
        return popupYValue;
    }
}
