// Stand-in for achartengine (a small line chart), written from this app's callers.
package org.achartengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * A line chart: each series is drawn as lines between its points, with a mark at each point,
 * scaled so the renderer's axis minimum and maximum meet the edges of the chart area (the view
 * less its margins and, when X labels are shown, a strip for them at the bottom). Points outside
 * the range are drawn all the same, beyond the edges.
 */
public class GraphicalView extends View {
    /** How far, in pixels at density 1, a touch may fall from a point and still pick it. */
    private static final float PICK_DISTANCE = 20;

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint();
    private boolean touched;
    private float touchX;
    private float touchY;
    private double[] picked;

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    public void repaint() {
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the touch position is recorded here; achartengine's view also pans and zooms the
        // chart on touch when the renderer enables it, and this renderer's pan and zoom setters do
        // nothing.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
            touched = true;
            touchX = event.getX();
            touchY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Picks the point nearest the last touch, if one lies close enough; the popup then belongs
     * to it.
     *
     * @return the picked point, or null
     */
    public SeriesSelection getCurrentSeriesAndPoint() {
        // Unlike achartengine's method, which only looks up the point, this one also stores the
        // result, so the point it picks, or none, decides the popup drawn by the next onDraw.
        picked = null;
        if (!touched) {
            return null;
        }
        RectF area = chartArea();
        float best = Math.max(PICK_DISTANCE * renderer.getDensity(), renderer.getPointSize() * 2);
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                float distance = (float) Math.hypot(screenX(series.getX(i), area) - touchX,
                        screenY(series.getY(i), area) - touchY);
                if (distance <= best) {
                    best = distance;
                    picked = new double[] {series.getX(i), series.getY(i)};
                }
            }
        }
        // achartengine's selection also gives the series index and point index; this one carries
        // only the picked point's x and y values.
        return picked == null ? null : new SeriesSelection(picked[0], picked[1]);
    }

    private RectF chartArea() {
        int[] margins = renderer.getMargins();
        float bottom = getHeight() - margins[2];
        if (renderer.isShowXLabels()) {
            bottom -= renderer.getLabelsTextSize() * 1.5f;
        }
        if (renderer.isShowLegend()) {
            bottom -= renderer.getLabelsTextSize() * 1.5f;
        }
        return new RectF(margins[1], margins[0], getWidth() - margins[3], bottom);
    }

    private float screenX(double x, RectF area) {
        double span = renderer.getXAxisMax() - renderer.getXAxisMin();
        return (float) (area.left + (x - renderer.getXAxisMin()) / (span == 0 ? 1 : span) * area.width());
    }

    private float screenY(double y, RectF area) {
        double span = renderer.getYAxisMax() - renderer.getYAxisMin();
        return (float) (area.bottom - (y - renderer.getYAxisMin()) / (span == 0 ? 1 : span) * area.height());
    }

    private static String label(double value) {
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.format("%.1f", value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF area = chartArea();
        paint.reset();
        paint.setAntiAlias(renderer.isAntialiasing());
        paint.setTypeface(renderer.getCustomTypeFace());
        paint.setTextSize(renderer.getLabelsTextSize());

        if (renderer.isApplyBackgroundColor()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(renderer.getMarginsColor());
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            paint.setColor(renderer.getBackgroundColor());
            canvas.drawRect(area, paint);
        }

        // Y labels, each with its grid line
        int yLabels = renderer.getYLabels();
        for (int i = 0; i < yLabels; i++) {
            double value = renderer.getYAxisMin();
            if (yLabels > 1) {
                value += (renderer.getYAxisMax() - renderer.getYAxisMin()) * i / (yLabels - 1);
            }
            float y = screenY(value, area);
            if (renderer.isShowGridX()) {
                paint.setColor(renderer.getGridColor());
                canvas.drawLine(area.left, y, area.right, y, paint);
            }
            if (renderer.isShowYLabels()) {
                paint.setColor(renderer.getYLabelsColor());
                paint.setTextAlign(renderer.getYLabelsAlign());
                float x = renderer.getYLabelsAlign() == Paint.Align.RIGHT ? area.left - 4 : area.left + 4;
                canvas.drawText(label(value), x, y - 4, paint);
            }
        }

        // X labels: the numeric ones, then the text ones
        if (renderer.isShowXLabels()) {
            paint.setColor(renderer.getXLabelsColor());
            paint.setTextAlign(Paint.Align.CENTER);
            float y = area.bottom + renderer.getLabelsTextSize() * 1.25f;
            int xLabels = renderer.getXLabels();
            for (int i = 0; i < xLabels; i++) {
                double value = renderer.getXAxisMin();
                if (xLabels > 1) {
                    value += (renderer.getXAxisMax() - renderer.getXAxisMin()) * i / (xLabels - 1);
                }
                canvas.drawText(label(value), screenX(value, area), y, paint);
            }
            for (int i = 0; i < renderer.getXTextLabelCount(); i++) {
                canvas.drawText(renderer.getXTextLabel(i), screenX(renderer.getXTextLabelLocation(i), area), y, paint);
            }
        }

        if (renderer.isShowAxes()) {
            paint.setColor(renderer.getXLabelsColor());
            canvas.drawLine(area.left, area.bottom, area.right, area.bottom, paint);
            canvas.drawLine(area.left, area.top, area.left, area.bottom, paint);
        }

        // The series: lines, then point marks
        int count = Math.min(dataset.getSeriesCount(), renderer.getSeriesRendererCount());
        for (int s = 0; s < count; s++) {
            XYSeries series = dataset.getSeriesAt(s);
            XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
            paint.setColor(seriesRenderer.getColor());
            paint.setStrokeWidth(seriesRenderer.getLineWidth());
            paint.setStyle(Paint.Style.STROKE);
            for (int i = 1; i < series.getItemCount(); i++) {
                canvas.drawLine(screenX(series.getX(i - 1), area), screenY(series.getY(i - 1), area),
                        screenX(series.getX(i), area), screenY(series.getY(i), area), paint);
            }
            if (seriesRenderer.getPointStyle() == PointStyle.CIRCLE) {
                paint.setStyle(seriesRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
                for (int i = 0; i < series.getItemCount(); i++) {
                    canvas.drawCircle(screenX(series.getX(i), area), screenY(series.getY(i), area),
                            renderer.getPointSize(), paint);
                }
            }
        }
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);

        if (renderer.isShowLegend()) {
            float x = area.left;
            float y = getHeight() - renderer.getMargins()[2] - renderer.getLabelsTextSize() * 0.25f;
            paint.setTextAlign(Paint.Align.LEFT);
            for (int s = 0; s < count; s++) {
                String title = dataset.getSeriesAt(s).getTitle();
                paint.setColor(renderer.getSeriesRendererAt(s).getColor());
                canvas.drawText(title, x, y, paint);
                x += paint.measureText(title) + renderer.getLabelsTextSize();
            }
        }

        if (renderer.isPopupsEnabled() && picked != null && renderer.getPopupXValue() != null
                && renderer.getPopupYValue() != null) {
            drawPopup(canvas, area);
        }
    }

    private void drawPopup(Canvas canvas, RectF area) {
        float px = screenX(picked[0], area);
        float py = screenY(picked[1], area);
        String first = renderer.getPopupXValue();
        String second = renderer.getPopupYValue();
        float pad = 6 * renderer.getDensity();
        float textSize = renderer.getLabelsTextSize();
        float width = Math.max(paint.measureText(first), paint.measureText(second)) + 2 * pad;
        float height = 2 * textSize + 2 * pad;
        boolean left = px < area.centerX();
        float top = Math.max(0, py - renderer.getPointSize() - height);
        RectF box = left ? new RectF(px, top, px + width, top + height) : new RectF(px - width, top, px, top + height);

        Bitmap bubble = left ? renderer.getLeftBubble() : renderer.getRightBubble();
        if (bubble != null) {
            canvas.drawBitmap(bubble, null, box, paint);
        }
        paint.setColor(renderer.getXLabelsColor());
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(first, box.centerX(), box.top + pad + textSize * 0.9f, paint);
        canvas.drawText(second, box.centerX(), box.top + pad + textSize * 1.9f, paint);
    }
}
