/*
 * Draws a waveform with a moving cursor. Samples go into a circular buffer of y positions, one for
 * every XSTEP pixels across the width, and are drawn as line segments with a dot at the write
 * position. onSizeChanged sizes the buffers and starts the frame loop. setCurrentValue and
 * PointCalculator post their work to the same Handler, so buffer writes and the segment rebuild in
 * getPointValue run one at a time. The loop repeats every FRAME_DELAY ms while isForeground is
 * true; shouldUpdate(false) ends it after the next frame.
 */
package at.galvozo.galvozo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import at.galvozo.galvozo.util.ViewUtils;

public class ECGChart extends View{
	private static final String TAG = "ECGChart";
	private final int DOT_OUTER_CIR_RADIUS = ViewUtils.dip2px(getContext(), 3);

	private final int HEIGHT_PADDING = ViewUtils.dip2px(getContext(), 5);
	private final int XSTEP = ViewUtils.dip2px(getContext(), 1);

	private static final int HR_LINE_COLOR = Color.parseColor("#999999");
	private static final int DOT_BIG_COLOR = HR_LINE_COLOR;

	private static final int FRAME_DELAY = 16;
	/**
	 * Static, so every chart instance posts to this one Handler.
	 */
	private static final Handler mHandler = new Handler();

	Paint bigCirPaint;
	Paint linePaint;
	Path p;
	Path p2;

	int[] pointValues;
	float[] pts;

	int pointValueSize;
	int baseline;
	int highline;
	int maxHeightValue;

	boolean isForeground = false;

	private int view_width = 0;
	private int view_height = 0;

	private int currentPoint;

	public ECGChart(Context context) {
		this(context, null);
	}

	public ECGChart(Context context, AttributeSet attrs) {
		super(context, attrs);

		setLayerType(View.LAYER_TYPE_NONE, null);

		p = new Path();
		p2 = new Path();
		currentPoint=0;

		init();
		isForeground = true;
	}

	private void init() {

		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		linePaint.setStrokeWidth(ViewUtils.dip2px(getContext(), 2));
		linePaint.setColor(HR_LINE_COLOR);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setPathEffect(new CornerPathEffect(0.5f));

		bigCirPaint = new Paint();
		bigCirPaint.setAntiAlias(true);
		bigCirPaint.setColor(DOT_BIG_COLOR);
	}

	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
		super.onSizeChanged(xNew, yNew, xOld, yOld);
		view_width = xNew;
		view_height = yNew;
		maxHeightValue = view_height - HEIGHT_PADDING;
		// For example, a width of 1080 px with an XSTEP of 3 px gives 361 points, the last at x =
		// 1080, so the line reaches the right edge. pts holds four floats per point for the
		// segments between neighbours.
		pointValueSize = xNew / XSTEP + 1;
		pointValues = new int[pointValueSize];
		pts = new float[pointValueSize * 4];
		// The new buffer is written from its left edge.
		currentPoint = 0;

		// baseline is the vertical middle. highline is half the padded height, the distance a
		// full-scale sample moves from the baseline.
		baseline = view_height / 2;	
		highline = maxHeightValue / 2;

		for(int i = 0;i < pointValueSize ;i++){
			pointValues[i] = baseline;
		}

		mHandler.post(new PointCalculator());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawPath(canvas);
		drawPointer(canvas);
	}

	private void getPointValue() {
		// Segment i joins point i to point i + 1. The invalidate call then schedules onDraw with
		// the rebuilt pts.
		for (int i = 0; i < pointValueSize - 1; i++) {
			int index = i * 4;
			pts[index] = XSTEP * i;
			pts[index + 1] = pointValues[i];
			pts[index + 2] = (i + 1) * XSTEP;
			pts[index + 3] = pointValues[i + 1];
		}
		invalidate();
	}

	private void drawPointer(Canvas canvas)
	{
		canvas.drawCircle(currentPoint * XSTEP, pointValues[currentPoint], DOT_OUTER_CIR_RADIUS, bigCirPaint);
	}

	private void drawPath(Canvas canvas) {
		canvas.drawLines(pts, linePaint);
	}

	public void setCurrentValue(final Short[] currentValue) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for(Short value : currentValue) {
					// Null samples are skipped without advancing the cursor. Before the first
					// layout pointValues is null and the whole batch is dropped.
					if((pointValues != null) && (value != null)) {
						// Maps a sample to y. For a height of 400 px with 10 px padding, baseline
						// is 200 and highline is 195; 16384 gives 200 - 195 * 0.50002 = 102.5,
						// truncated to 102. Short.MAX_VALUE gives 5, and negative samples fall
						// below the middle.
						pointValues[currentPoint] = (int)(baseline - highline*((float)value/Short.MAX_VALUE));
						currentPoint++;
						// Wraps to 0, so the oldest point is overwritten next.
						if(currentPoint > pointValues.length-1)
							currentPoint = 0;
					}
				}
			}
		});
	}

	public void shouldUpdate(boolean flag) {
		isForeground = flag;
		if(isForeground) {
			mHandler.post(new PointCalculator());
		}
	}

	class PointCalculator implements Runnable {
		@Override
		public void run() {
			// The rebuild runs as a separate message, after any sample batches already queued on
			// the Handler.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(pointValues != null) {
                        getPointValue();
					}
				}
			});
			// Read on every frame, so shouldUpdate(false) stops the repeat after the frame in
			// progress.
			if(isForeground)
			{
				mHandler.postDelayed(this, FRAME_DELAY);
			}
		}
	}
}
