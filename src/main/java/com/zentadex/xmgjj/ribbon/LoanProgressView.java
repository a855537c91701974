/*
 * Draws a vertical step timeline for a list of LoanProgress records. Each step is a circle, a name
 * label and message rows, and gray lines join consecutive circles. initPaints sizes the text and
 * radius from the screen width and builds one paint per circle, label and gap. Red or gray comes
 * from each record's finish flag. onDraw uses those arrays by index and repeats the list guards,
 * because a null or empty list leaves them unallocated. onMeasure gives a height that grows with
 * the step count.
 */
package com.zentadex.xmgjj.ribbon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.zentadex.xmgjj.entity.LoanProgress;

import java.util.List;

public class LoanProgressView extends View {

    private List<LoanProgress> progressList;

    private Paint[] linePaints;
    private Paint[] circlePaints;
    private Paint[] labelPaints;
    private Paint textPaint;
    /**
     * These defaults survive when no width branch in initPaints matches.
     */
    private float circleRadius = 35;
    private float stepHeight = 50;
    private int grayColor = Color.rgb(170, 170, 170);
    private int redColor = Color.rgb(255, 0, 0);
    private int textSize = 0;
    private int labelTextSize = 0;
    /**
     * count holds the number of steps. It stays 0 when the list is null or empty.
     */
    private int count = 0;


    public LoanProgressView(Context context, List<LoanProgress> progress) {
        super(context);
        initPaints(context, null, 0, progress);
    }

    //动态添加画笔
    private void initPaints(Context context, AttributeSet attrs, int defStyleAttr, List<LoanProgress> progress) {
        progressList = progress;
        // Returning early leaves every paint array null. onDraw's identical guards keep it from
        // touching them.
        if (null == progressList) return;
        int size = progressList.size();
        if (size < 1) return;

        // There is one line paint per gap between consecutive steps, so there are size-1 of them.
        linePaints = new Paint[size - 1];
        circlePaints = new Paint[size];
        count = size;

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Integer division sets the vertical spacing. For example, a 1920-pixel height gives 274.
        stepHeight = wm.getDefaultDisplay().getHeight() / 7;
        //根据屏幕宽度设置字号和半径
        if (width > 1000 && width < 1500) {
            // The first branch covers widths from 1001 to 1499. The second is reached only at 1000
            // or below. A width of exactly 1500 matches no branch, so circleRadius stays 35 and
            // both text sizes stay 0.
            textSize = 35;
            labelTextSize = 40;
            circleRadius = 35;
        } else if (width < 1050) {
            textSize = 28;
            labelTextSize = 35;
            circleRadius = 30;
        } else if (width > 1500) {
            textSize = 40;
            labelTextSize = 45;
            circleRadius = 45;
        }

        labelPaints = new Paint[size];

        for (int i = 0; i < count; i++) {
            labelPaints[i] = new Paint();
            labelPaints[i].setAntiAlias(true);
            labelPaints[i].setTextSize(labelTextSize);
            labelPaints[i].setUnderlineText(false);
            // A finish flag equal to "1" marks a completed step and draws it in red. Any other
            // value draws it in gray.
            if (progress.get(i).getFinishFlag().equals("1")) {
                labelPaints[i].setColor(redColor);
            } else {
                labelPaints[i].setColor(grayColor);
            }
        }


        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setUnderlineText(false);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.rgb(11, 11, 11));

        Log.e("count", "" + count);
        // With a single step this loop runs zero times, matching the empty linePaints array.
        for (int i = 0; i < count - 1; i++) {

            linePaints[i] = new Paint();
            linePaints[i].setColor(grayColor);
            linePaints[i].setAntiAlias(true);
            linePaints[i].setStrokeWidth(3);
        }
        for (int i = 0; i < count; i++) {
            circlePaints[i] = new Paint();
            circlePaints[i].setAntiAlias(true);

            if (progress.get(i).getFinishFlag().equals("1")) {
                circlePaints[i].setColor(redColor);
            } else {
                circlePaints[i].setColor(grayColor);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null == progressList) return;
        if (progressList.size() < 1) return;
        //画线
        if (count > 1) {
            // The first line runs from the bottom of circle 0 at 2r down to r + stepHeight, which
            // is the top of circle 1.
            canvas.drawLine(circleRadius, circleRadius * 2 + stepHeight * 0, circleRadius, circleRadius * 1 + stepHeight * 1, linePaints[0]);
        }
        // Circle i is centered at x = r and y = 2r·i + stepHeight·i. For example, with r = 35 and
        // stepHeight = 274, circle 1 sits at y = 344.
        canvas.drawCircle(circleRadius, circleRadius * 1 + stepHeight * 0, circleRadius, circlePaints[0]);
        canvas.drawText(progressList.get(0).getProcessName(), circleRadius * 4, circleRadius * 1, labelPaints[0]);

        String text = progressList.get(0).getProcessMsg();
        // The message is split on single spaces, and each piece goes on its own row 2r apart. Step
        // 0's rows start at 3.5r.
        String texts[] = text.split(" ");
        for (int i = 0; i < texts.length; i++) {
            canvas.drawText(texts[i], circleRadius * 4, circleRadius * 3 + circleRadius / 2 + i * 2 * circleRadius, textPaint);
        }
        for (int i = 1; i < count; i++) {
            canvas.drawCircle(circleRadius, circleRadius * (i * 2) + stepHeight * i, circleRadius, circlePaints[i]);
            // The label's baseline sits r/3 below the circle's center, at x = 4r.
            canvas.drawText(progressList.get(i).getProcessName(), circleRadius * 4, circleRadius / 3 + circleRadius * i * 2 + stepHeight * i, labelPaints[i]);

            String texts2[] = progressList.get(i).getProcessMsg().split(" ");

            for (int j = 0; j < texts2.length; j++) {
                // Message rows for step i start at 2.5r below that step's circle offset.
                canvas.drawText(texts2[j], circleRadius * 4, circleRadius * i * 2 + circleRadius * 5 / 2 + stepHeight * i + j * 2 * circleRadius, textPaint);
            }

        }
        for (int i = 1; i < count - 1; i++) {
            canvas.drawLine(circleRadius, circleRadius * (i * 2 + 1) + stepHeight * i, circleRadius, circleRadius * (i * 2 + 1) + stepHeight * (i + 1), linePaints[i]);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // The height is stepHeight × (count + 2) + 2r. For example, 3 steps with stepHeight 274
        // and r = 35 give 1440 pixels. The width is the full screen width.
        setMeasuredDimension(width, (int)(stepHeight * (count + 2) + circleRadius * 2));
    }
}
