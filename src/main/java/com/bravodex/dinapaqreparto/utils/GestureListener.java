/*
 * Turns horizontal flings and long presses into activity launches by intent action string. Each
 * setter stores the context, an action and an extras list, then returns this so the listener can
 * be handed to a GestureDetector. onFling classifies the gesture and calls onLeftSwipe or
 * onRightSwipe, which, like onLongPress, build an Intent, add the extras and start it. The extras
 * field is shared: each setter replaces it, so the list from the most recent setter call is sent
 * with all three gestures.
 */
package com.bravodex.dinapaqreparto.utils;

import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.List;

public class GestureListener extends GestureDetector.SimpleOnGestureListener {
	
	/**
	 * The distances are in pixels between the start and end touch points. The velocity limit is in
	 * the pixels per second that GestureDetector passes to onFling.
	 */
	private final static int SWIPE_MIN_DISTANCE = 50;
	private final static int SWIPE_MAX_OFF_PATH = 200;
	private final static int SWIPE_THRESHOLD_VELOCITY = 200;
	
	private Context context;
	private String actionLeft;
	private String actionRight;
	private String actionLongPress;
	private Intent go;
	private List<TipoParametro> extras;
	

	/**
	 * Returning true reports the down event as handled. GestureDetector returns this from
	 * onTouchEvent, and a view that returns false for the down event receives no further events of
	 * that gesture, so no fling.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		
		float x = e.getX();
	    float y = e.getY();
	    
	    return true;
	}

	
	/**
	 * Returning true marks double taps as consumed; no action is taken.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		
		float x = e.getX();
	    float y = e.getY();		   	    
	    return true;
	}	
	
	
	/**
	 * Does nothing until a setter has supplied a context, or when the left action is null or
	 * blank.
	 */
	public void onLeftSwipe() {
	
		if (context!=null) {
			
			if (actionLeft!=null && !actionLeft.trim().equals("")) {
				
				go = new Intent(actionLeft);				
				
				if (extras!=null && extras.size()>0) {
					for (int i = 0; i < extras.size(); i++) {
						// Each value is sent as a string under its id. When two entries share an
						// id, the later one overwrites the earlier.
						go.putExtra(extras.get(i).getId(),extras.get(i).getValor().toString());
					}					
				}
				
				context.startActivity(go);
			}
			
		}		
		
	}
	public void onRightSwipe() {
		
		if (context!=null) {
			
			if (actionRight!=null && !actionRight.trim().equals("")) {
				
				go = new Intent(actionRight);				
				
				if (extras!=null && extras.size()>0) {
					for (int i = 0; i < extras.size(); i++) {
						go.putExtra(extras.get(i).getId(),extras.get(i).getValor().toString());
					}					
				}
				
				context.startActivity(go);
			}
			
		}		
				
	}	
	
	/**
	 * Overrides the base long-press callback and follows the same rules as the swipes, using
	 * actionLongPress.
	 */
	public void onLongPress(MotionEvent e) {
		
	    super.onLongPress(e);
	    if (context!=null) {
	    	
	    	if (actionLongPress!=null && !actionLongPress.trim().equals("")) {
				
				go = new Intent(actionLongPress);				
				
				if (extras!=null && extras.size()>0) {
					for (int i = 0; i < extras.size(); i++) {
						go.putExtra(extras.get(i).getId(),extras.get(i).getValor().toString());
					}					
				}
				
				context.startActivity(go);
			}
	    }	    
	    
	}
	
	/**
	 * The start x minus the end x gives direction. Example: from x 300 to x 200, diff is 100,
	 * which is over 50, so with horizontal speed over 200 it is a left swipe. From 200 to 300,
	 * -diff is 100, so it is a right swipe. Vertical drift above 200 cancels either case.
	 */
	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2,
			float velocityX, float velocityY) {
		
		try {
            float diffAbs = Math.abs(event1.getY() - event2.getY());
            float diff = event1.getX() - event2.getX();
            if (diffAbs > SWIPE_MAX_OFF_PATH)
                return false;
   
            // Left swipe
            if (diff > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {                
                onLeftSwipe();
                
            } else if (-diff > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {                
                // Right swipe
            	onRightSwipe();
            }            
        } catch (Exception e) {   
        	
        	// Any exception here is logged instead of propagating, and the fling still returns
        	// false.
        	LogManager.getInstance().logError("Error on gestures", e);  
            
        }
        // Returns false even after a swipe was handled.
        return false;	
		
	}	
	
	/**
	 * Overwrites the context and the shared extras as well as the left action; all three setters
	 * do the same.
	 */
	public GestureDetector.OnGestureListener setEventSwipeLeft(Context context, String action, List<TipoParametro> listExtras) {
		
		this.context=context;
		actionLeft = action;
		extras = listExtras;
    
		return this;
	}
	
	
	public GestureDetector.OnGestureListener setEventSwipeRight(Context context, String action, List<TipoParametro> listExtras) {
		
		this.context=context;
		actionRight = action;
		extras = listExtras;
		
		return this;
	}
	
	
	public GestureDetector.OnGestureListener setEventLongPress(Context context, String action, List<TipoParametro> listExtras) {
		
		this.context=context;
		actionLongPress = action;
		extras = listExtras;
		
		return this;
	    
	}

}
