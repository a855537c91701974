/*
 * Custom view that sizes itself from the screen's dimensions rather than from its parent's
 * constraints. Initialization reads the display width and height once and prepares an anti-aliased
 * paint. It also sets the chart width from the screen width. Drawing and layout defer to View.
 */
package com.zentadex.xmgjj.ribbon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

public class GjjLoanDiagram  extends View {

    private Paint paint;
    /**
     * These field defaults apply only until initView runs. chartWidth is then replaced.
     */
    private float chartWidth = 200;
    private float chartHeight = 100;
    private float margin = 10;
    private int screenWidth = 0;
    private int screenHeight = 0;

    public GjjLoanDiagram(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public GjjLoanDiagram(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public GjjLoanDiagram(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    //初始化各种属性信息
    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(255,117,117));

        // The screen size is captured once at construction. A later rotation does not update it.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        // The product is computed in int arithmetic and then widened, so a 1080-pixel width gives
        // 756.
        chartWidth = screenWidth*7/10;
    }




    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored. The view always claims the full screen width and twice
        // the screen height, so an enclosing scroll container is needed to see all of it.
        setMeasuredDimension(screenWidth,screenHeight*2);
    }
}
