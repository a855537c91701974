/*
 * Draws a vertical approval timeline for a list of QueryShenPi records. Each entry has a circle, a
 * status label and one formatted date line, and gray connectors join the circles. Red marks
 * entries whose approval flag is "1". initPaints sizes text and radius from the screen width and
 * builds the per-entry paints. onDraw lays entries out at stepHeight intervals and chooses each
 * date's prefix from keywords in the status name. It formats the time by its length. Any exception
 * during drawing is caught and printed, and the rest of that frame is skipped.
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

import com.zentadex.xmgjj.drawquery.QueryShenPi;
import com.zentadex.xmgjj.utils.AppUtils;

import java.util.List;

public class QueryTip extends View {

    private List<QueryShenPi> queryList;

    private Paint[] linePaints;
    private Paint[] circlePaints;
    private Paint[] labelPaints;
    private Paint textPaint;

    private float circleRadius = 35;
    private float stepHeight = 50;

    private int grayColor = Color.rgb(170, 170, 170);
    private int redColor = Color.rgb(255, 0, 0);
    private int textSize = 0;
    private int labelTextSize = 0;
    /**
     * count is set before the empty check, so an empty list leaves it at 0 and a null list leaves
     * it at its default.
     */
    private int count = 0;


    public QueryTip(Context context, List<QueryShenPi> queryList) {
        super(context);
        initPaints(context, null, 0, queryList);

    }

    //动态添加画笔
    private void initPaints(Context context, AttributeSet attrs, int defStyleAttr, List<QueryShenPi> queryList) {
        this.queryList = queryList;
        if (null == queryList) return;
        count = queryList.size();
        int size = queryList.size();
        if (size < 1) return;
        // linePaints is allocated only when there are at least two entries. With one entry it
        // stays null, and every use of it is guarded by the same 1 < count test or by a loop that
        // runs zero times.
        if(1<count)
        linePaints = new Paint[size - 1];
        circlePaints = new Paint[size];



        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // The vertical spacing is one seventh of the screen height, truncated. For example, 1920
        // gives 274.
        stepHeight = wm.getDefaultDisplay().getHeight() / 7;
        //根据屏幕宽度设置字号和半径
        if (width > 1000 && width < 1500) {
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
            // Both the label and the circle turn red only when the approval flag equals "1".
            if (queryList.get(i).getApprFlag().equals("1")) {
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
        for (int i = 0; i < count - 1; i++) {

            linePaints[i] = new Paint();
            linePaints[i].setColor(grayColor);
            linePaints[i].setAntiAlias(true);
            linePaints[i].setStrokeWidth(3);
        }
        for (int i = 0; i < count; i++) {
            circlePaints[i] = new Paint();
            circlePaints[i].setAntiAlias(true);

            if (queryList.get(i).getApprFlag().equals("1")) {
                circlePaints[i].setColor(redColor);
            } else {
                circlePaints[i].setColor(grayColor);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            if (null == queryList) return;
            if (queryList.size() < 1) return;
            if(1<count){
                // The connector runs from the bottom of the first circle at 2r to the top of the
                // second at r + stepHeight.
                canvas.drawLine(circleRadius, circleRadius * 2 + stepHeight * 0, circleRadius, circleRadius * 1 + stepHeight * 1, linePaints[0]);

            }
            canvas.drawCircle(circleRadius, circleRadius * 1 + stepHeight * 0, circleRadius, circlePaints[0]);
            canvas.drawText(queryList.get(0).getApprStatusName(), circleRadius * 4, circleRadius * 1, labelPaints[0]);
            String text = queryList.get(0).getApprTime();
            String str = "";
            // An 8-character time goes to formatDateChinese, and any other length goes to
            // formatDateTimeSafe.
            if (text.length() == 8) {
                str = AppUtils.formatDateChinese(text);
            } else {
                str = AppUtils.formatDateTimeSafe(text);
            }
            // The first entry always gets the acceptance-date prefix, whatever its flag says.
            canvas.drawText("受理日期:" + str, circleRadius * 4, circleRadius * 3 + circleRadius / 2, textPaint);
            if(1<count) {
                for (int i = 1; i < count; i++) {
                    // Entry i is centered at y = 2r·i + stepHeight·i, the same layout
                    // LoanProgressView uses.
                    canvas.drawCircle(circleRadius, circleRadius * (i * 2) + stepHeight * i, circleRadius, circlePaints[i]);
                    canvas.drawText(queryList.get(i).getApprStatusName(), circleRadius * 4, circleRadius / 3 + circleRadius * i * 2 + stepHeight * i, labelPaints[i]);
                    String texts2 = queryList.get(i).getApprStatusName();
                    String remarks = "";

                    // The keyword checks run in order and the first match wins. A prefix is added
                    // only when that entry's flag is "1", so unfinished or unmatched entries show
                    // the bare date.
                    if (texts2.contains("已受理")) {
                        if (queryList.get(i).getApprFlag().equals("1")) {
                            remarks += "受理日期:";

                        }
                    } else if (texts2.contains("审批通过") || texts2.contains("审批不通过")) {
                        if (queryList.get(i).getApprFlag().equals("1")) {
                            remarks += "审批日期:";
                        }
                    } else if (texts2.contains("已入账")) {
                        if (queryList.get(i).getApprFlag().equals("1")) {
                            remarks += "入账日期:";
                        }
                    } else if (texts2.contains("授权")) {
                        if (queryList.get(i).getApprFlag().equals("1")) {
                            remarks += "授权日期:";
                        }
                    }
                    if (queryList.get(i).getApprTime().length() == 8) {
                        str = AppUtils.formatDateChinese(queryList.get(i).getApprTime());
                    } else {
                        str = AppUtils.formatDateTimeSafe(queryList.get(i).getApprTime());
                    }

                    // Each entry shows a single date line at 2.5r below its circle offset. Status
                    // text is not split into rows.
                    canvas.drawText(remarks + str, circleRadius * 4, circleRadius * i * 2 + circleRadius * 5 / 2 + stepHeight * i, textPaint);
                }
            for (int i = 1; i < count - 1; i++) {
                // Connector i joins the bottom of circle i to the top of circle i+1. It runs only
                // when there are three or more entries, because connector 0 is drawn above.
                canvas.drawLine(circleRadius, circleRadius * (i * 2 + 1) + stepHeight * i, circleRadius, circleRadius * (i * 2 + 1) + stepHeight * (i + 1), linePaints[i]);

            }
            }
        }catch(Exception e){
            e.printStackTrace();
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
        // The height is fixed at two thirds of the screen height, whatever the entry count. For
        // example, 1920 gives 1280, so later entries can fall outside the view.
        setMeasuredDimension(width, wm.getDefaultDisplay().getHeight() * 2 / 3);
    }
}
