/*
 * Static Android helpers for screen size and brightness, view and drawable sizes, text line
 * counting and ellipsizing, sp-to-pixel conversion, a tiled background, and a daily start counter
 * kept in preferences as "count,day". Both start-count methods share that one preference entry:
 * setStartCountRecord writes it and getStartCountRecord reads the count back.
 */
package com.ralrebex.qgs.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

public class ContextUtil {
	
	public static int getScreenBrightness(final Activity activity) {
		int nowBrightnessValue = 0;
		ContentResolver resolver = activity.getContentResolver();
		try {
			nowBrightnessValue = android.provider.Settings.System.getInt(
					resolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
		}
		// When the setting is not found the exception is swallowed and 0 is returned.
		return nowBrightnessValue;
	}

    /**
     * Inflates the layout with no parent and returns the minimum height of its root background,
     * not a measured view height; -1 means the root has no background.
     */
    public  static int getViewHeight(Context context,int layout) {

        View v = LayoutInflater.from(context).inflate(layout, null);
        return v.getBackground()==null? -1 : v.getBackground().getMinimumHeight();
    }

	
	public static int getViewWidth(Context context,int layout) {
		
    	View v = LayoutInflater.from(context).inflate(layout, null);  
        return v.getBackground()==null? -1 : v.getBackground().getMinimumWidth();
	}
	
	public static int getDrawableWidth(Context context,int id) {
		
		Drawable drawable = context.getResources().getDrawable(id);
		return drawable==null?-1:drawable.getMinimumWidth();
	}

    public  static int getDrawableHeight(Context context, int id) {

        Drawable drawable = context.getResources().getDrawable(id);
        return drawable==null?-1:drawable.getMinimumHeight();
    }

    public static int getDisplayHeight(Activity activity){
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        return display.getHeight();
    }

    public static int getDisplayWidth(Activity activity){
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        return display.getWidth();
    }

    /**
     * Uses the top edge of the window's visible display frame as the status bar height.
     */
    public static int getStateBarHeight(Activity activity) {
        Rect rectangle= new Rect();
        Window window= activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return rectangle.top;
    }

	/**
	 * Lays the text out with the TextView's paint at the given width, with no extra line spacing
	 * and no font padding, then counts the wrapped lines.
	 */
	public static int getTextLineNum(String text, int width, TextView txt) {
		Layout layout = new StaticLayout(text, txt.getPaint(), width,
				Alignment.ALIGN_NORMAL, 1, 0, false);
		return layout.getLineCount();
	}

	
	public static int spTopx(float spValue , Activity activity) {
		WindowManager wm = activity.getWindowManager();
		Display display =wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		float fontScale = dm.scaledDensity;
		// Adding 0.5 before the int cast rounds to nearest for positive values: 15sp at a scaled
		// density of 1.5 gives 22.5 + 0.5 = 23.
		return (int) (spValue * fontScale + 0.5f);

	}   
	
	public static void addBackForImageView(ImageView img,int color,int rs) {
		
		if (img!=null) {
			
			// CENTER shows the resource unscaled, with the background color filling the rest of
			// the view.
			img.setScaleType(ScaleType.CENTER);
			img.setBackgroundColor(color);
			img.setImageResource(rs);
		}
	
	}


	public static Drawable getRepeatBg(Context context, Bitmap bitmap) {
		Bitmap target = bitmap;
		BitmapDrawable bd = new BitmapDrawable(target);

		// Repeating in both directions tiles the bitmap across whatever bounds the drawable is
		// given.
		bd.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
		bd.setDither(true);

		return bd;
	}
	
	public static int getStartCountRecord(Context context) {
		int count=0;
		String str=PreferenceUtil.getInstance(context).getString("user_start_count", "");
		
		if(!"".equals(str)){
			
			// The stored value has the form "count,day", so the count is the text before the first
			// comma; the day is not checked here.
			int index=str.indexOf(",");
			count=Integer.parseInt(str.substring(0,index));
		}
		
		return count;
	}
	
	public static void setStartCountRecord(Context context) {
		
		int count=0;
		String today=Dates.getDate()[0];
		
		String str=PreferenceUtil.getInstance(context).getString("user_start_count", "");
		
		if(!"".equals(str)){
			
			int index=str.indexOf(",");
			String todayTemp=str.substring(index+1,str.length());
			
			// The count carries over only when the stored day equals today: a stored count of 3
			// with today's day becomes 4, while a count stored with any other day restarts at 1.
			if(today.equals(todayTemp)){
				count=Integer.parseInt(str.substring(0,index));
			}
		}
		++count;
		PreferenceUtil.getInstance(context).putString("user_start_count",count+","+today);
	}
	
	public static  void setEllipsize(final TextView textView,final int lineNum) {
		ViewTreeObserver observer = textView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {   
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = textView.getViewTreeObserver();
                // The listener removes itself on the first layout pass, so truncation runs once
                // and the setText below does not trigger it again.
                obs.removeGlobalOnLayoutListener(this);
                if (textView.getLineCount() > lineNum) {
                    int lineEndIndex = textView.getLayout().getLineEnd(lineNum -1);
                    String text = textView.getText().subSequence(0, lineEndIndex -1) + "...";
                    textView.setText(text);
                }
            }
        });
	}
}
