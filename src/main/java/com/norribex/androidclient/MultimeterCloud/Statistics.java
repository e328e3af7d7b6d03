/*
 * Draws a fixed statistics report for a multimeter session instead of showing list rows: a title,
 * a header box with project and session details, a "Statistics" heading, and a nine-row striped
 * table of labels and values. All text comes from the public static strings, so callers set them
 * before the view is drawn or invalidated. onSizeChanged stores the current size, and onDraw
 * derives every scale factor from it. onMeasure always reports a height of 800 pixels.
 */
package com.norribex.androidclient.MultimeterCloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

public class Statistics extends ListView {
    private static final String TAG = "Sudoku";
    public static String projectname ="";
    public static String firsttime ="";
    public static String endtime ="";
    public static String username ="";
    public static String multimetername ="";
    public static String meterid ="";
    
    public static String SampleCount ="";
    public static String TimeRange ="";
    public static String SampleFreq ="";
    public static String MinMax ="";
    public static String Mean ="";
    public static String Sample ="";
    public static String Pop ="";
    public static String Rms ="";
    public static String Ave ="";
    
    /**
     * width and height hold the last size reported by onSizeChanged, and these starting values
     * apply until the first layout; textHeight is the unscaled title baseline.
     */
    private float width=30f;
    private float height=100f;
    float  textHeight=60f;
	public Statistics(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.WHITE);
		setFocusable(true);
        setFocusableInTouchMode(true); 
        Log.e(TAG, "onSizeChanged: width   "+getHeight());
	}

	
    /**
     * Stores the size so onDraw can scale against the current width and choose portrait or
     * landscape by comparing width with height.
     */
    @Override 
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
    { 
        width=w; 
        height=h; 
        Log.e(TAG, "onSizeChanged: width "+width+"   "+oldw+", height "+height+"   "+oldh);
        super.onSizeChanged(w, h, oldw, oldh); 
    } 
	/**
	 * Accepts the parent's width spec as the width but ignores the height spec and always reports
	 * 800 pixels.
	 */
	@Override 
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){  
		  int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
		  setMeasuredDimension(widthSpecSize, 800);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		float systemscale = (float) 0.0;
		float splaceyheight=20f;
		float scale = 1;
		
		// Portrait scales against a 480-pixel-wide design and landscape against an 800-pixel one,
		// with 0.2 added to text sizes. For example, a 480x800 view gives 20-pixel title text and
		// an 800x480 view gives 24.
		if(width<height){
			scale=(float) (width/480.0);
			systemscale=0;
		}else{
			scale=(float) (width/800.0);
			systemscale=(float) 0.2;
		}
		
		// One Paint serves every element, so its color, size and stroke are set again before each
		// group of draw calls.
		Paint  p= new Paint(); 
		p.setTextSize(20*(scale+systemscale));
		p.setColor(Color.BLACK);
		p.setAntiAlias(true); 
		p.setFlags(Paint.ANTI_ALIAS_FLAG); 
		
		String titile = " Project"; 
		Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL); 
		p.setTypeface(font); 
		float cx= width/2-40*scale;
		// 每次绘制都从原始高度缩放，避免重复累乘
		float textHeight=this.textHeight*scale;
		splaceyheight=splaceyheight*scale;
	    // Eight black copies offset by one pixel, with a white copy drawn last at the centre, give
	    // white title text with a black outline.
	    canvas.drawText(titile, cx-1, textHeight, p); 
	    canvas.drawText(titile, cx+1, textHeight, p); 
	    canvas.drawText(titile, cx, textHeight-1, p); 
	    canvas.drawText(titile, cx, textHeight+1, p); 
	    canvas.drawText(titile, cx+1, textHeight+1, p); 
	    canvas.drawText(titile, cx-1, textHeight-1, p); 
	    canvas.drawText(titile, cx+1, textHeight-1, p); 
	    canvas.drawText(titile, cx-1, textHeight+1, p); 
	    p.setColor(Color.WHITE); 
	    canvas.drawText(titile, cx, textHeight, p); 
	  
	    float forbidden = 30f;
	    
	    p.setColor(Color.rgb(129, 129, 129));
	    float headleft=splaceyheight;
	    float headrigth=width-splaceyheight;
	    // headY is the top of the header box, at 70 pixels when the scale is 1. The line at
	    // forbidden*scale is drawn above it.
	    float headY=70f*scale;
		canvas.drawLine(headleft,forbidden*scale,headrigth, forbidden*scale, p);
		canvas.drawLine(headleft, headY,headrigth, headY, p);
		
		Log.e("=============>","lineY"+headY);
        // The header box height and the text offsets below are not multiplied by scale, so only
        // the box's horizontal extent follows the view width.
        int headh=100;
        
		canvas.drawLine(headleft,headY+headh,headrigth, headY+headh, p);
		canvas.drawLine(width/2, headY,width/2, headY+headh, p);
		p.setColor(Color.BLACK);
		p.setTextSize(14*(scale+systemscale));
		// The left column's baselines sit 30, 55 and 80 pixels below headY, and the right column
		// starts 10 pixels past the centre divider.
		canvas.drawText("Project Name: "+projectname, splaceyheight, headY+forbidden,p);
		canvas.drawText("First Time:"+firsttime,splaceyheight, headY+25+forbidden,p);
		canvas.drawText("Last Time:"+endtime,splaceyheight, headY+50+forbidden,p);

		canvas.drawText("User Name: "+username,width/2+10, headY+forbidden,p);
		canvas.drawText("Multimeter: "+multimetername,width/2+10, headY+25+forbidden,p);
		canvas.drawText("Meter ID: "+ meterid,width/2+10, headY+50+forbidden,p);
		
		p.setTextSize(20*(scale+systemscale));
		 canvas.drawText("Statistics", splaceyheight, headY+50+50+forbidden,p);

		//******************画组件
		int startnum = 0;
		// The table uses its own unscaled 50-pixel side margin instead of the scaled header
		// margin.
		splaceyheight=50f;
		// For example, with scale 1 the table starts at y=220 and its rows end at 220+9*40=580.
		float contentY=headY+headh+50;
		int bx = 40;// 基准线
		int linen = 9;// 总行数
		// Only the first four rows have text labels. Rows 4 to 8 show the five bitmaps instead, so
		// labels and images together cover the nine entries of steValue.
		String[] statext =new String []{"Sample count","Time range","Sample Freq.","Min, Max"};
		String[] steValue =new String []{ SampleCount ,TimeRange ,SampleFreq,MinMax,Mean,Sample,Pop,Rms,Ave};
		Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(),R.drawable.gs1);
		Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(),R.drawable.gs2);
		Bitmap bitmap3 = BitmapFactory.decodeResource(getResources(),R.drawable.gs3);
		Bitmap bitmap4 = BitmapFactory.decodeResource(getResources(),R.drawable.gs4);
		Bitmap bitmap5 = BitmapFactory.decodeResource(getResources(),R.drawable.gs5);
		Bitmap []allbitmap =new Bitmap[] {bitmap1,bitmap2,bitmap3,bitmap4,bitmap5};
		p.setTextSize(12*(scale+systemscale));
		int addW=0;
		// In portrait the value column divider moves 50 pixels right of centre, leaving the labels
		// more room.
		if(width<height){
			addW+=50;
		}
		for (int i = 0; i < linen; i++) {
			p.setColor(Color.rgb(150, 150, 150));
			p.setStrokeWidth(2);
			canvas.drawLine(startnum + splaceyheight, contentY + i*bx,
					width - splaceyheight, contentY + i*bx, p);
			
           // Even rows are white and odd rows light grey. Each fill is drawn after that row's top
           // line, so the line is covered by the fill.
           if(i%2==0){
			p.setColor(Color.WHITE);
           }else {
        	p.setColor(Color.rgb(239, 239, 239));  
          } 
			canvas.drawRect(startnum+splaceyheight, contentY + i*bx,
					width-splaceyheight, contentY + i*bx+bx, p);
			if(i<4){
			p.setColor(Color.BLACK);
		    canvas.drawText(statext[i], startnum+splaceyheight+5,contentY + i*bx+25, p);
			}else if(i<9){
				canvas.drawBitmap(allbitmap[i-4], startnum+splaceyheight,contentY + i*bx, p);
			}
		    p.setColor(Color.BLACK);
		    // Values are drawn 25 pixels below the row top, 10 pixels right of the divider.
		    canvas.drawText(steValue[i],width/2+addW+10,contentY + i*bx+25, p);
	}
		p.setColor(Color.rgb(150, 150, 150));
		p.setStrokeWidth(1);
		// The outer border and the column divider are drawn after all rows, so the fills do not
		// cover them.
		canvas.drawLine(startnum+splaceyheight, contentY, startnum+splaceyheight, bx*linen+contentY, p);
		canvas.drawLine(width-splaceyheight, contentY,width-splaceyheight, bx*linen+contentY, p);
		canvas.drawLine(startnum+splaceyheight, contentY, width-splaceyheight, contentY, p);
		canvas.drawLine(startnum+splaceyheight, bx*linen+contentY, width-splaceyheight, bx*linen+contentY, p);
		canvas.drawLine(width/2+addW, contentY, width/2+addW, bx*linen+contentY, p);

	    p.descent();
	}
	public int getheadheight(){
     return 0;
	}
}
