/*
 * Runs a live wallpaper whose engine drives a Game through a frame loop. The Handler runs iter,
 * which calls doDraw. doDraw locks the canvas, advances the game by the elapsed milliseconds,
 * draws, posts the canvas and reschedules itself after minMS while visible. bVisible, bSurfaceOK
 * and bDrawing are set by the surface and visibility callbacks, and they decide whether a frame
 * runs. Preference changes adjust the frame delay, the bubble count and collisions.
 */
package es.fentavex.DragonCity.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class DragonCityWallpaper extends WallpaperService {
    /**
     * File name of the private SharedPreferences that holds the Fps, Dragon and Colision keys.
     */
    public static final String SHARED_PREFS_NAME="dragoncitysettings";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public Engine onCreateEngine()
    {
        return new MyEngine();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class MyEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener
    { 	
        private boolean bVisible;

        private Handler handler = new Handler();
        /**
         * The frame task. Frames continue only while doDraw keeps reposting it.
         */
        private Runnable iter = new Runnable() {
            @Override
            public void run() {
                doDraw();	
            }
        };

        private long lastTime;
        private long curTime;
        private long elapsedTime;

        private Game gm=null;
        private boolean bSurfaceOK=false;
        /**
         * Set for the length of doDraw, so a call made while a frame is in progress returns at
         * once.
         */
        private boolean bDrawing=false;

        private SharedPreferences mPrefs=null;
        private double maxFPS=20;
        /**
         * Delay between frames in ms: 1000/20 = 50 by default and 33 at 30 fps. The '999' setting
         * gives 1, because the cast truncates 1.001.
         */
        private long minMS=(long)(1000.0/maxFPS);

        private int lastwidth=-1;
        private int lastheight=-1;

        MyEngine(){
            super();
            bSurfaceOK=false;
            bDrawing=false;
            SurfaceHolder h = getSurfaceHolder();
            gm=new Game();
            // init runs while Game's size is still 1x1, so the backgrounds are 1x1 until
            // setElements rescales them once real dimensions have arrived.
            if (gm!=null) gm.init(h, DragonCityWallpaper.this
                    .getApplicationContext());
            mPrefs = DragonCityWallpaper.this.getSharedPreferences(
                    SHARED_PREFS_NAME, Context.MODE_PRIVATE);
            mPrefs.registerOnSharedPreferenceChangeListener(this);
            // A null key makes the listener load all three settings at startup.
            onSharedPreferenceChanged(mPrefs, null);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder)
        {
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);
            doDraw();
        }

        @Override
        public void onDestroy()
        {
            super.onDestroy();
            // Cancels the queued frame and stops listening, so no callback reaches this destroyed
            // engine.
            handler.removeCallbacks(iter);
            mPrefs.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset)
        {
            if (gm!=null)
            {
                gm.setOffset(xOffset);
            }
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key){
            if (gm!=null)
            {
                // Any value not listed falls back to 20 fps, just as the Dragon branch falls back
                // to 15 bubbles.
                if (key==null || key.contentEquals("Fps")){	
                    String fpsValue=prefs.getString("Fps", "20");
                    if (fpsValue.contentEquals("999"))
                        maxFPS=999.0;
                    else if (fpsValue.contentEquals("30"))
                        maxFPS=30.0;
                    else if (fpsValue.contentEquals("25"))
                        maxFPS=25.0;
                    else if (fpsValue.contentEquals("15"))
                        maxFPS=15.0;
                    else if (fpsValue.contentEquals("10"))
                        maxFPS=10.0;
                    else
                        maxFPS=20.0;
                    minMS=(long)(1000.0/maxFPS);
                }
                // setMaxBubbles replaces the whole bubble array, so changing this setting respawns
                // every bubble.
                if (key==null || key.contentEquals("Dragon")){
                    String dragonValue=prefs.getString("Dragon", "15");
                    if (dragonValue.contentEquals("50"))
                        gm.setMaxBubbles(50);
                    else if (dragonValue.contentEquals("25"))
                        gm.setMaxBubbles(25);
                    else if (dragonValue.contentEquals("10"))
                        gm.setMaxBubbles(10);
                    else if (dragonValue.contentEquals("5"))
                        gm.setMaxBubbles(5);
                    else if (dragonValue.contentEquals("1"))
                        gm.setMaxBubbles(1);
                    else
                        gm.setMaxBubbles(15);
                }
                if (key==null || key.contentEquals("Colision")){
                    String collisionValue=prefs.getString("Colision", "0");
                    // Only the string '1' turns collisions on.
                    if (collisionValue.contentEquals("1"))
                        gm.setColision(true);
                    else
                        gm.setColision(false);
                }
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // The size must reach Game before doDraw, so that spawns and off-screen checks use the
            // new bounds.
            if (gm!=null)
            {
// Set surface size variables
                gm.setSurfaceSize(width,height);
                if (width!=lastwidth || height!=lastheight)
                {
// remember the last surface size
                    lastwidth=width;
                    lastheight=height;
                }
// draw the app
                doDraw();
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder){
            super.onSurfaceCreated(holder);
            bSurfaceOK=true;
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder){
            super.onSurfaceDestroyed(holder);
            bVisible = false;
            bSurfaceOK=false;
            // Clearing both flags and the queued frame stops doDraw from locking a destroyed
            // surface.
            handler.removeCallbacks(iter);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {	
            super.onTouchEvent(event);
            if (gm!=null)
            {
                // Game keeps the touched bubble's index between these calls. Other actions are
                // ignored.
                switch (event.getAction()) 
                {
                    case MotionEvent.ACTION_MOVE:
// move a possible bubble
                        gm.touchMove(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_DOWN:
// touch a bubble
                        gm.touchDown(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_UP:
// release a bubble
                        gm.touchUp(event.getX(),event.getY());
                        break;
                }
            }	
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.bVisible=visible;
            if (visible) {
                // setElements rebuilds the backgrounds and bubbles that setNullElements dropped on
                // hide. It must run before doDraw, which indexes the bubble array.
                if (gm!=null) gm.setElements();
// Force drawing
                doDraw();
            }
            else {
                if (gm!=null) gm.setNullElements();
                handler.removeCallbacks(iter);
            }
        }


        protected void doDraw() {
            if (gm==null || !bVisible || bDrawing || !bSurfaceOK) return;
            bDrawing=true;
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    curTime = System.currentTimeMillis();
                    elapsedTime = curTime - lastTime;
                    lastTime = curTime;
                    // The step is limited to 50 ms. On the first frame lastTime is 0, so the
                    // difference is huge, and after a pause or a clock change it can be seconds or
                    // negative. For example, a 3000 ms gap moves the bubbles as if only 50 ms had
                    // passed.
                    if (elapsedTime<0 || elapsedTime>50) elapsedTime=50;
                    gm.doMove(elapsedTime);
                    gm.doDraw(canvas);
                }
            }
            catch (Exception e){e.printStackTrace();}
            finally {
                // The canvas is posted even if moving or drawing threw, so the surface is
                // released.
                if (canvas != null) try {
                    holder.unlockCanvasAndPost(canvas);
                }
                catch (IllegalArgumentException e) {e.printStackTrace();}
            }
// Schedule the next frame
            bDrawing=false;
            // Removing before posting leaves exactly one frame queued, even though doDraw is also
            // called from surface and visibility callbacks. The next frame comes minMS after this
            // one ends, so the real interval is draw time plus minMS.
            handler.removeCallbacks(iter);
            if (bVisible) {
                handler.postDelayed(iter, minMS);
            }
        }

    }	
}
