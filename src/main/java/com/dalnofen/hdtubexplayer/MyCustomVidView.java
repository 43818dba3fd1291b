package com.dalnofen.hdtubexplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MyCustomVidView extends VideoView {

    int fixedHeight=300,fixedWidth=800;

    public MyCustomVidView(Context context) {
        super(context);
    }

    public MyCustomVidView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // variable 'fixedHeight' and 'fixedWidth' are for a video to adjust view at the time video is in full screen mode and short screen mode

    public void setFixedVideoSize(int width,int height) {
        fixedHeight = height;
        fixedWidth = width;
        // Also resizes the surface buffer, so the frame matches the new measured size.
        getHolder().setFixedSize(width, height);
        requestLayout();
        invalidate();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs. The view always takes fixedWidth by fixedHeight,
        // which is 800x300 until setFixedVideoSize is called.
        setMeasuredDimension(fixedWidth, fixedHeight);
    }
}
