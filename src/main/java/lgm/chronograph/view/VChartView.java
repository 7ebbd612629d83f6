/*
 * Plots how far each stored shot speed deviates from the row's average, as a percentage inside a
 * band of plus or minus range. Points outside the band become arrows at its edge. setData supplies
 * the row and its speeds and requests a redraw; onDraw then lays out the average caption, the axis
 * labels, three guide lines and one marker per non-zero speed. A fixed 30 slots divide the
 * horizontal axis, and the tick labels are placed to match.
 */
package lgm.chronograph.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import lgm.chronograph.R;
import lgm.chronograph.db.Config;
import lgm.chronograph.db.DataList;
import lgm.chronograph.db.Speed;
import lgm.chronograph.unit.Common;

public class VChartView extends View {

    private DataList row = new DataList();
    /**
     * Plotted in list order. The element at index i sits in slot i + 1.
     */
    private List<Speed> speeds = new ArrayList<>();
    /**
     * Number of slots on the x axis. The tick labels below assume 30, with each sixth of the width
     * covering five slots.
     */
    private int speedsSize = 30;

    /**
     * Field initializers run after the super constructor, so getContext() is already available to
     * these dp conversions.
     */
    private int lineMarginLeft = Common.dp2px(this.getContext(), 40);
    private int lineMarginRight = Common.dp2px(this.getContext(), 15);
    private int lineMarginTop = Common.dp2px(this.getContext(), 20);
    private int lineMarginBottom = Common.dp2px(this.getContext(), 0);
    private int bottomTextBoxHeight = Common.dp2px(this.getContext(), 56);
    private int linePaddingLeft = Common.dp2px(this.getContext(), 10);
    private int linePaddingRight = Common.dp2px(this.getContext(), 10);
    private int range = 10;

    public VChartView(Context context) {
        super(context);
    }
    public VChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Height of the plotting band between the top and bottom guide lines, with the caption
        // area kept below it.
        final int lineHeight = this.getMeasuredHeight() - this.lineMarginTop - this.lineMarginBottom - this.bottomTextBoxHeight;
        float avg = this.row.avg;
        // Only the displayed caption is converted to feet per second. The plot uses the raw avg,
        // and a percentage is the same in either unit.
        if (Config.standard == 1)
            avg = Common.mps2fps(avg);
        DecimalFormat dec = new DecimalFormat("0.0");
        String speedsAvgStr = dec.format(avg);

        // Rows rated one to three stars get a band of plus or minus 10 percent. Any other star
        // count, including 0, gets plus or minus 5.
        if (this.row.stars > 0 && this.row.stars < 4)
            this.range = 10;
        else
            this.range = 5;

        final Paint paint = new Paint();
        paint.setStrokeWidth(3);
        paint.setTextSize(Common.sp2px(this.getContext(), 18));
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);

        // Centres the caption inside the bottom text box, which fills the full width.
        final FPoint point = this.getTextCenter(paint,
                0, this.getMeasuredHeight() - this.bottomTextBoxHeight,
                this.getMeasuredWidth(), this.bottomTextBoxHeight);

        canvas.drawText(
                this.getResources().getString(R.string.text_vchar)+"="+speedsAvgStr+this.getResources().getString((Config.standard == 0) ? R.string.mps : R.string.fps),
                point.x,
                point.y,
                paint
        );

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(Common.sp2px(this.getContext(), 14));
        canvas.drawText(this.range + "%", this.lineMarginLeft - 5, this.lineMarginTop + 10, paint);
        canvas.drawText("avg", this.lineMarginLeft - 5, this.lineMarginTop + (lineHeight/2) + 7, paint);
        canvas.drawText("-" + this.range + "%", this.lineMarginLeft - 5, this.lineMarginTop + lineHeight + 10, paint);

        paint.setColor(Color.parseColor("#ff0000"));
        paint.setTextAlign(Paint.Align.CENTER);
        final int kall = this.getMeasuredWidth() - this.lineMarginLeft - this.lineMarginRight - this.linePaddingLeft - this.linePaddingRight;
        // One sixth of the usable width equals five of the 30 slots, so k * n marks slot 5n.
        final float k = (float) kall /6;
        // Placed at slot 1, one slot width from the padded left edge, matching where the first
        // speed is drawn.
        canvas.drawText("1", this.lineMarginLeft + this.linePaddingLeft + ((float) kall /this.speedsSize), this.lineMarginTop + (lineHeight/2) + 25, paint);
        canvas.drawText("5", this.lineMarginLeft + this.linePaddingLeft + k, this.lineMarginTop + (lineHeight/2) + 25, paint);
        canvas.drawText("10", this.lineMarginLeft + this.linePaddingLeft + (2 * k), this.lineMarginTop + (lineHeight/2) + 25, paint);
        canvas.drawText("15", this.lineMarginLeft + this.linePaddingLeft + (3 * k), this.lineMarginTop + (lineHeight/2) + 25, paint);
        canvas.drawText("20", this.lineMarginLeft + this.linePaddingLeft + (4 * k), this.lineMarginTop + (lineHeight/2) + 25, paint);
        canvas.drawText("25", this.lineMarginLeft + this.linePaddingLeft + (5 * k), this.lineMarginTop + (lineHeight/2) + 25, paint);
        canvas.drawText("30", this.lineMarginLeft + this.linePaddingLeft + (6 * k), this.lineMarginTop + (lineHeight/2) + 25, paint);

        paint.setColor(Color.parseColor("#000000"));
        canvas.drawLine(this.lineMarginLeft, this.lineMarginTop, this.getMeasuredWidth() - this.lineMarginRight, this.lineMarginTop, paint);

        paint.setColor(Color.parseColor("#ff0000"));
        canvas.drawLine(this.lineMarginLeft, this.lineMarginTop + (lineHeight/2), this.getMeasuredWidth() - this.lineMarginRight, this.lineMarginTop + (lineHeight/2), paint);

        paint.setColor(Color.parseColor("#000000"));
        canvas.drawLine(this.lineMarginLeft, this.lineMarginTop + lineHeight, this.getMeasuredWidth() - this.lineMarginRight, this.lineMarginTop + lineHeight, paint);

        final int cpx = Common.dp2px(this.getContext(), 5);
        for (int i = 0; i < this.speeds.size(); i++) {
            float f = this.speeds.get(i).speed;
            // A zero speed gets no marker, but its slot stays empty so later points keep their
            // positions.
            if (f != 0) {
                final float x = this.lineMarginLeft + this.linePaddingLeft + (((float) kall /this.speedsSize) * (i + 1));
                // Deviation from the average as a percentage. Shifting it by range maps -range to
                // 0 and +range to 2 * range, which is then scaled from the bottom line upward. For
                // example, avg 100, speed 105 and range 10 give p = 5 and p2 = 15, so y = top +
                // lineHeight / 4.
                final float p = (f - this.row.avg) / this.row.avg * 100;
                final float p2 = p + this.range;
                final float y = this.lineMarginTop + lineHeight - ((float) lineHeight /(this.range*2)) * p2;

                // Values beyond the band are clamped to its edge and shown as an arrow pointing
                // the way the value left the band.
                if (y < this.lineMarginTop)
                    this.drawArrow(canvas, x, this.lineMarginTop, 0);
                else if (y > (this.lineMarginTop + lineHeight))
                    this.drawArrow(canvas, x, this.lineMarginTop + lineHeight, 1);
                else
                    canvas.drawCircle(x, y, cpx, paint);
            }
        }
    }

    /**
     * Direction 0 points up from y and 1 points down. Any other value draws nothing.
     */
    private void drawArrow(Canvas canvas, float x, float y, int direction) {
        final Paint paint = new Paint();
        paint.setStrokeWidth(4);
        paint.setColor(Color.RED);

        final int p1 = Common.dp2px(this.getContext(), 8);
        final int p2 = Common.dp2px(this.getContext(), 5);

        if (direction == 0) {
            canvas.drawLine(x, y, x, y + p1, paint);
            canvas.drawLine(x, y, x - p2, y + p2, paint);
            canvas.drawLine(x, y, x + p2, y + p2, paint);
        }
        else if (direction == 1) {
            canvas.drawLine(x, y, x, y - p1, paint);
            canvas.drawLine(x, y, x - p2, y - p2, paint);
            canvas.drawLine(x, y, x + p2, y - p2, paint);
        }
    }

    /**
     * Keeps the given objects as they are and only schedules a redraw, so both must be ready
     * before the next onDraw.
     */
    public void setData(DataList _row, List<Speed> _speeds) {
        this.row = _row;
        this.speeds = _speeds;
        this.draw();
    }

    private void draw() {
        this.invalidate();
    }

    public class FPoint {
        public float x = 0;
        public float y = 0;
    }

    /**
     * Same centring as in SwitchView. It returns the box's horizontal middle and a baseline that
     * centres the font's full height vertically.
     */
    private FPoint getTextCenter(Paint paint, float x, float y, float width, float height) {
        final FPoint point = new FPoint();
        point.x = x + width / 2f;
        final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        final float fontHeight = fontMetrics.bottom - fontMetrics.top;
        final float textBottom = (height - fontHeight) / 2f - fontMetrics.top;
        point.y = y + textBottom;
        return point;
    }
}
