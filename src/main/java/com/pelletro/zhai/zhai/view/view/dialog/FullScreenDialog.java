/*
 * Full-screen dialog whose content can grow out of an on-screen rectangle and shrink back into it.
 * The five-argument showDialog records the rectangle and starts a scale, slide and fade-in on the
 * content view, setting isShowEnd when that animation completes. dismiss then plays the mirror
 * animation into the same rectangle before really closing. If no opening animation has finished
 * when dismiss is called, the window closes at once. isDissmiss turns repeated dismiss calls into
 * no-ops until the next showDialog.
 */
package com.pelletro.zhai.zhai.view.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.pelletro.zhai.R;

public class FullScreenDialog extends Dialog
{
	/**
	 * Duration in milliseconds shared by the opening and the closing animation sets.
	 */
	private long durationMillis = 200;
	
	/**
	 * Display size in pixels from the application resources, read once in the constructor; the
	 * rectangle's size is divided by these values to get the scale factors.
	 */
	protected int screenWidth;  
	protected int screenHeight;  
	
	/**
	 * Set only by the animated showDialog. The closing animation runs on it, and that path is
	 * reached only after an opening animation has ended.
	 */
	private View  view = null;  
	
	private boolean isShowEnd = false;
	
	/**
	 * x, y, width and height describe, in pixels, the rectangle the content grows from and shrinks
	 * back to.
	 */
	private int x;
	
	private int y;
	
	private int width;
	
	private int height;
	
	private boolean isDissmiss = false;

	public FullScreenDialog(Context context)
	{
		super(context, R.style.dialog_full_title);
		DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
		screenHeight = metrics.heightPixels;  
        screenWidth = metrics.widthPixels;
        setCanceledOnTouchOutside(true);
	}
	
	public void showDialog(View infoView)
	{
		setContentView(infoView);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		show();
		isDissmiss = false;
	}
	
    public void showDialog(View infoView , int x, int y, int width, int height)
    {
    	this.x = x;
    	this.y = y;
    	this.width = width;
    	this.height = height;
    	setContentView(infoView);
    	getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    	// The set is built before show() and started on the content view once show() has put that
    	// view into the window.
    	AnimationSet anim = initShowAnimation();  
        show();
        view = infoView;
        view.startAnimation(anim);
        isDissmiss = false;
    }
    
    
    private AnimationSet initShowAnimation()  
    {
    	AnimationSet set = new AnimationSet(false); 
    	// Start scale is the rectangle's share of the screen: a 540×480 rectangle on a 1080×1920
    	// screen gives w = 0.5 and h = 0.25. The pivot is the view's top-left corner, so the
    	// scaled corner lands where the translation places it.
    	float h = height/(float)screenHeight;
    	float w = width/(float)screenWidth;
    	// Slides from offset (x, y) to the view's own position while the scale runs, moving the
    	// top-left corner from the rectangle's corner to the screen's.
    	TranslateAnimation translateAnimation = new TranslateAnimation(x, 0, y, 0);
    	ScaleAnimation scaleAnimation = new ScaleAnimation(w,1,h,1,Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
    	AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
    	set.addAnimation(scaleAnimation);
    	set.addAnimation(translateAnimation);
        set.addAnimation(alphaAnimation);
        set.setDuration(durationMillis); 
        set.setAnimationListener(new Animation.AnimationListener()
		{
			
			@Override
			public void onAnimationStart(Animation animation)
			{
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The closing animation in dismiss is played only once this flag is true.
				isShowEnd = true;
			}
		});
        
        return set;
    }  
    
    public void dismiss() 
    {
    	// Further calls are ignored until the next showDialog resets the flag, so a second dismiss
    	// during the closing animation does not restart it.
    	if (!isDissmiss)
    	{
    		isDissmiss = true;
			// With no finished opening animation there is nothing to reverse, so the dialog closes
			// immediately.
			if (!isShowEnd)
			{
				superDismiss();
				return ;
			}
    		
    		AnimationSet set = new AnimationSet(false); 
    		float h = height/(float)screenHeight;
    		float w = width/(float)screenWidth;
    		
    		// Mirror of the opening set: moves back to (x, y), scales down to the same w and h,
    		// and fades out.
    		TranslateAnimation translateAnimation = new TranslateAnimation(0, x, 0, y);
    		ScaleAnimation scaleAnimation = new ScaleAnimation(1,w,1,h,Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
    		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
    		
    		set.addAnimation(scaleAnimation);
        	set.addAnimation(translateAnimation);
            set.addAnimation(alphaAnimation);
            
            set.setDuration(durationMillis); 
            set.setAnimationListener(new Animation.AnimationListener()
    		{
    			
    			@Override
    			public void onAnimationStart(Animation animation)
    			{
    				
    			}
    			
    			@Override
    			public void onAnimationRepeat(Animation animation)
    			{
    				
    			}
    			
    			@Override
    			public void onAnimationEnd(Animation animation)
    			{
    				// Cleared so that a later dismiss with no completed opening animation closes
    				// immediately.
    				isShowEnd = false;
    				// Posts the real dismiss to the current thread's looper, so it runs after this
    				// animation callback has returned.
    				new Handler().post(new Runnable()
					{
						
						@Override
						public void run()
						{
							superDismiss();
						}
					});
    			}
    		});
    			
            view.startAnimation(set);
    	}
	} 
    
    /**
     * Reaches Dialog.dismiss past this class's override; the anonymous listener's own super would
     * not refer to the dialog.
     */
    private void superDismiss()
    {
    	super.dismiss();
    }
}
