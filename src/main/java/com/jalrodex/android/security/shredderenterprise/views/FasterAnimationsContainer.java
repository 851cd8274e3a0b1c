/*
 * Plays a frame-by-frame image animation in one shared ImageView by chaining a Runnable on a
 * Handler with one AsyncTask per frame. start() posts a FrameRunnable, which picks the next Frame
 * and launches a FrameLoadTask. That task decodes the drawable resource in the background, shows
 * it, reports the frame index, and then reposts the same runnable after the frame's duration. The
 * chain checks shouldRun and the static view only at the start of each run, so stop() takes effect
 * at the next frame boundary. requestSafeStop() ends the chain only after frame 0 has been shown.
 */
package com.jalrodex.android.security.shredderenterprise.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageView;

import java.util.ArrayList;

public class FasterAnimationsContainer {
    /**
     * Shared instance created lazily by getInstance(); the public constructor still allows other
     * instances, but all of them draw into the same static animationView.
     */
    public static FasterAnimationsContainer instance   = null;
    public ArrayList< Frame > frames;
    /**
     * Index of the last frame handed out by advanceFrame(); it is -1 after init(), so the first
     * advance yields 0.
     */
    public int                 currentFrame;
    /**
     * Cleared by stop() and read by FrameRunnable before each frame to decide whether the chain
     * goes on.
     */
    public boolean             shouldRun;
    /**
     * True while a runnable chain is posted or running, so that start() does not post a second
     * chain.
     */
    public    boolean             mIsRunning;
    /**
     * Set by requestSafeStop(). When frame 0 has just been shown with this flag set, FrameLoadTask
     * calls stop(), and the stop is reported through onAnimationStoppedOnRequest. It is cleared by
     * start() and after the stop is reported.
     */
    public boolean             stopRequested;
    /**
     * stopFrame and stopLoop are only stored and passed to the stopped listener; they do not
     * choose where the animation stops.
     */
    public int                 stopFrame;
    public int                 stopLoop;
    public Handler             handler;
    /**
     * Static, so each getInstance() call replaces the view that every instance's runnable draws
     * into; a null view makes the next FrameRunnable end the chain.
     */
    public static ImageView animationView = null;
    public OnAnimationStoppedListener    stoppedListener;
    public OnAnimationFrameChangedListener frameChangedListener;

    /**
     * Rebinds the shared view on every call, even when the instance already exists.
     */
    public static FasterAnimationsContainer getInstance(ImageView view) {
        if ( instance == null ) {
            instance = new FasterAnimationsContainer();
        }
        animationView = view;
        return instance;
    }

    public FasterAnimationsContainer() {
        init();
    }

    public void addAllFrames( int[] imagesResourseId, int duration ) {
        for ( int resourseId : imagesResourseId ) {
            frames.add( new Frame( resourseId, duration ) );
        }
    }

    public void addFrame( int imageResourseId, int duration ) {
        frames.add( new Frame( imageResourseId, duration ) );
    }

    public void addFrame( int index, int imageResourseId, int duration ) {
        frames.add( index, new Frame( imageResourseId, duration ) );
    }

    /**
     * Discards any frames added before and resets playback state. The new Handler binds to the
     * Looper of the calling thread, so every frame step runs on that thread.
     */
    public void init() {
        frames = new ArrayList< Frame >();
        handler = new Handler();
        if ( mIsRunning )
            stop();
        shouldRun = false;
        mIsRunning = false;
        currentFrame = -1;
    }

    /**
     * Wraps at the end of the list: with 3 frames the index goes 0, 1, 2, 0. With an empty list,
     * get(0) throws IndexOutOfBoundsException.
     */
    public final Frame advanceFrame() {
        currentFrame++;
        if ( currentFrame >= frames.size() ) currentFrame = 0;
        return frames.get( currentFrame );
    }

    public void removeAllFrames() {
        frames.clear();
    }

    public void removeFrame( int index ) {
        frames.remove( index );
    }

    public void replaceFrame( int index, int imageResourseId, int duration ) {
        frames.set( index, new Frame( imageResourseId, duration ) );
    }

    /**
     * The stop comes at the next point where frame 0 has been shown, which is the start of a new
     * loop; frameIndex and loopIndex are only handed back to the listener.
     */
    public void requestSafeStop( int frameIndex, int loopIndex ) {
        stopRequested = true;
        stopFrame = frameIndex;
        stopLoop = loopIndex;
    }

    public void setOnAnimationStoppedListener( OnAnimationStoppedListener listener ) {
        stoppedListener = listener;
    }

    public void setOnAnimationFrameChangedListener( OnAnimationFrameChangedListener listener ) {
        frameChangedListener = listener;
    }

    public void start() {
        shouldRun = true;
        stopRequested = false;
        // Only one runnable chain may exist; if it is already running or posted, clearing
        // stopRequested and setting shouldRun keeps that chain going.
        if ( mIsRunning ) return;
        mIsRunning = true;
        handler.post( new FrameRunnable() );
    }

    /**
     * Takes effect on the next FrameRunnable run, after the current frame's duration; a frame that
     * is already loading is still shown.
     */
    public void stop() {
        shouldRun = false;
    }


    public class Frame {
        public int resourceId;
        public int duration;

        public Frame( int resourceId, int duration ) {
            this.resourceId = resourceId;
            this.duration = duration;
        }

        public int getDuration() {
            return duration;
        }

        public int getResourceId() {
            return resourceId;
        }
    }

    /**
     * One step of the chain: it either ends the chain and reports why, or advances and starts
     * loading the next frame.
     */
    public class FrameRunnable implements Runnable {
        @Override
        public void run() {
            ImageView animationView = FasterAnimationsContainer.getAnimationView();
            if ( 
            		!FasterAnimationsContainer.getShouldRun(  FasterAnimationsContainer.this ) ||
                    animationView == null ) {
                // Clearing mIsRunning lets a later start() post a new chain.
                mIsRunning = false;
                if ( stoppedListener != null ) {
                    // With no pending safe-stop request, the end is reported as a plain stop; with
                    // one, onAnimationStoppedOnRequest is called instead.
                    if ( !isStopRequested( FasterAnimationsContainer.this ) ) {
                        FasterAnimationsContainer.getStoppedListener( FasterAnimationsContainer.this ).onAnimationStopped
                        	( FasterAnimationsContainer.getStopFrame( FasterAnimationsContainer.this ), 
                        			FasterAnimationsContainer.getStopLoop( FasterAnimationsContainer.this ) 
                        			);
                    } else {
                        FasterAnimationsContainer.getStoppedListener( FasterAnimationsContainer.this ).onAnimationStoppedOnRequest
                        	( FasterAnimationsContainer.getStopFrame( FasterAnimationsContainer.this ), 
                        			FasterAnimationsContainer.getStopLoop( FasterAnimationsContainer.this ) 
                        			);
                    }
                    // Reset only when a listener is set; without one, stopRequested stays true
                    // until start() clears it.
                    setStopRequested( FasterAnimationsContainer.this, false );
                }
                return;
            }
            mIsRunning = true;
            Frame frame = FasterAnimationsContainer.nextFrame( FasterAnimationsContainer.this );
            // The task receives this runnable so that it can repost it once the frame is
            // displayed.
            FrameLoadTask flt = new FrameLoadTask( animationView, this, frame );
            try{
            	flt.execute( frame.getResourceId() );
            } catch( Exception ex ){
            	ex.printStackTrace();
            }
        }
    }

    /**
     * Decodes one frame's drawable on a background thread, then on the main thread displays it and
     * schedules the next step.
     */
    public class FrameLoadTask extends AsyncTask< Integer, Void, Drawable > {
    	public ImageView view;
        public Frame frame;
        public FrameRunnable runnable;

        public FrameLoadTask( ImageView view, FasterAnimationsContainer.FrameRunnable fr, Frame frame ) {
            this.view = view;
            this.frame = frame;
            this.runnable = fr;
        }

        @Override
        public Drawable doInBackground( Integer... params ) {
        	Context context = view.getContext();
            return context.getResources().getDrawable( params[ 0 ] );
        }

        @Override
        public void onPostExecute( Drawable img ) {
            super.onPostExecute( img );
            // A null drawable leaves the previous image in place, and the chain still continues.
            if ( img != null ) {
                view.setImageDrawable( img );
            }
            if ( FasterAnimationsContainer.getFrameChangedListener( FasterAnimationsContainer.this ) != null ) {
            	FasterAnimationsContainer.getFrameChangedListener( FasterAnimationsContainer.this ).onAnimationFrameChanged( FasterAnimationsContainer.getCurrentFrame( FasterAnimationsContainer.this ) );
            }
            // currentFrame is 0 right after the first frame of a loop is shown, so a requested
            // stop leaves frame 0 on screen.
            if ( FasterAnimationsContainer.getFrames( FasterAnimationsContainer.this ) != null 
            		&& FasterAnimationsContainer.getCurrentFrame( FasterAnimationsContainer.this ) == 0 
            			&& isStopRequested( FasterAnimationsContainer.this ) ){
                stop();
            }
            // Reposted even after stop(), because the next run is the one that clears mIsRunning
            // and notifies the listener.
            FasterAnimationsContainer.getHandler( FasterAnimationsContainer.this ).postDelayed( runnable, frame
                    .getDuration() );
        }
    }

    /**
     * Static accessors that the inner classes use to read and write the given instance's fields.
     */
    public static boolean getShouldRun( FasterAnimationsContainer fasterAnimationsContainer ){
    	return fasterAnimationsContainer.shouldRun;
    }
    
    public static Handler getHandler( FasterAnimationsContainer fasterAnimationsContainer ){
    	return fasterAnimationsContainer.handler;
    }
    
    public static ArrayList<Frame> getFrames( FasterAnimationsContainer fasterAnimationsContainer ){
    	return fasterAnimationsContainer.frames;
    }
    public static Frame nextFrame( FasterAnimationsContainer fasterAnimationsContainer ){
    	return fasterAnimationsContainer.advanceFrame() ;
    }
    
    public static int getStopFrame( FasterAnimationsContainer fasterAnimationsContainer ){
    	return fasterAnimationsContainer.stopFrame;
    }
    
    public static boolean isStopRequested( FasterAnimationsContainer fasterAnimationsContainer ){
    	return fasterAnimationsContainer.stopRequested;
    }
    
    public static boolean setStopRequested( FasterAnimationsContainer fasterAnimationsContainer, boolean stopRequested ){
    	fasterAnimationsContainer.stopRequested = stopRequested;
    	return fasterAnimationsContainer.stopRequested;
    }
    public static OnAnimationStoppedListener getStoppedListener( FasterAnimationsContainer fac ){
    	return fac.stoppedListener;
    }
    
    public static int getStopLoop( FasterAnimationsContainer fac){
    	return fac.stopLoop;
    }
    
    public static OnAnimationFrameChangedListener getFrameChangedListener( FasterAnimationsContainer fac) {
        return fac.frameChangedListener;
    }
    
    public static int getCurrentFrame( FasterAnimationsContainer fac ){
    	return fac.currentFrame;
    }
    
    public static ImageView getAnimationView(){
    	return animationView;
    }

    /**
     * onAnimationStopped is called when the chain ends with no safe-stop request pending, and
     * onAnimationStoppedOnRequest when one was pending; both receive the stored stopFrame and
     * stopLoop.
     */
    public interface OnAnimationStoppedListener {
        void onAnimationStopped( int frameIndex, int loopIndex );

        void onAnimationStoppedOnRequest( int frameIndex, int loopIndex );
    }

    public interface OnAnimationFrameChangedListener {
        void onAnimationFrameChanged( int frameIndex );
    }
}
