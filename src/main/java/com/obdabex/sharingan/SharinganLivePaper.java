/*
 * Runs a live wallpaper whose engine repaints an animated eye over a scrolling background. While
 * the wallpaper is visible it redraws about every 33 ms. A preference picks the middle eye layer,
 * and each surface size change rescales the other layers and the background. drawFrame paints
 * through drawEye and then reposts itself on the Handler the service shares with its engines, so
 * the visibility and surface callbacks start or stop the loop. Every frame advances the rotation
 * angle and the pulse phase.
 */
package com.obdabex.sharingan;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class SharinganLivePaper extends WallpaperService
{
	public final static String SHARED_PREFS_NAME = "settings";
	
    /**
     * Built with no arguments, it posts mDrawEye to the looper of the thread that created the
     * service.
     */
    private final Handler mHandler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Engine onCreateEngine() {
        return new MyEngine();
    }

    class MyEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener
	{

		private final Paint mPaint = new Paint();
		private float mOffset = 0;
		private float bgx = 0;
		private float sfwidth;
		private float mCenterX;
		private float mCenterY;
		private float mTouchX = -1;
		private float mRotation = 0;
		private float mPulsePhase = 0;
		private int minwh;
		private Bitmap bme1,bme2,bme3,bmb1;
		private String typesharingan;

		private boolean mVisible;
		private final Runnable mDrawEye = new Runnable()
		{
			@Override
			public void run()
			{
				drawFrame();
			}
		};
		private SharedPreferences mPrefs;

		public MyEngine()
		{
			mPrefs = SharinganLivePaper.this.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			// Passing a null key loads bme2 at once, because drawEye reads its width on the first
			// frame.
			onSharedPreferenceChanged(mPrefs, null);
		}

		public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
		{
			// A stored value matching none of the names below leaves bme2 unchanged. bme2 is never
			// rescaled here; drawEye sizes it through s2.
			typesharingan = prefs.getString("typesharingan", "e2_3");
			if (typesharingan.equals("e2_1"))
				bme2 = BitmapFactory.decodeResource(getResources(), R.drawable.e2_1);
			else if (typesharingan.equals("e2_2"))
				bme2 = BitmapFactory.decodeResource(getResources(), R.drawable.e2_2);
			else if (typesharingan.equals("e2_3"))
				bme2 = BitmapFactory.decodeResource(getResources(), R.drawable.e2_3);
			else if (typesharingan.equals("e2_4"))
				bme2 = BitmapFactory.decodeResource(getResources(), R.drawable.e2_4);
			else if (typesharingan.equals("e2_5"))
				bme2 = BitmapFactory.decodeResource(getResources(), R.drawable.e2_5);
			else if (typesharingan.equals("e2_6"))
				bme2 = BitmapFactory.decodeResource(getResources(), R.drawable.e2_6);
			else if (typesharingan.equals("e2_7"))
				bme2 = BitmapFactory.decodeResource(getResources(), R.drawable.e2_7);
			else if (typesharingan.equals("e2_8"))
				bme2 = BitmapFactory.decodeResource(getResources(), R.drawable.e2_8);
			else if (typesharingan.equals("e2_9"))
				bme2 = BitmapFactory.decodeResource(getResources(), R.drawable.e2_9);
			else if (typesharingan.equals("e2_10"))
				bme2 = BitmapFactory.decodeResource(getResources(), R.drawable.e2_10);
			else if (typesharingan.equals("e2_11"))
				bme2 = BitmapFactory.decodeResource(getResources(), R.drawable.e2_11);
			else if (typesharingan.equals("e2_12"))
				bme2 = BitmapFactory.decodeResource(getResources(), R.drawable.e2_12);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder)
		{
			System.out.println("onCreate");
		    super.onCreate(surfaceHolder);
		}

		@Override
		public void onDestroy()
		{
		    super.onDestroy();
		    // Removing the pending runnable stops the frame loop after the engine is gone.
		    mHandler.removeCallbacks(mDrawEye);
		    mPrefs.unregisterOnSharedPreferenceChangeListener(this);
		}

	    @Override
	    public void onOffsetsChanged(float xOffset, float yOffset,
	            float xStep, float yStep, int xPixels, int yPixels) {
			mOffset = xOffset;
	    }
	    
		@Override
		public void onVisibilityChanged(boolean visible)
		{
			System.out.println("onVisibilityChanged");
			mVisible = visible;
			if (visible)
			{
				// drawFrame reposts itself while mVisible is true, so this call restarts the loop.
				drawFrame();
			}
			else
			{
				mHandler.removeCallbacks(mDrawEye);
			}
		}


		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
			 super.onSurfaceChanged(holder, format, width, height);
			System.out.println("onSurfaceChanged width:"+width+" height:"+height);
			 // For a 1080x1920 surface the eye layers become 1080 square and the background 1920
			 // square. The background is then 840 px wider than the screen, which leaves room to
			 // scroll it.
			 minwh = Math.min(width,height);
			int maxwh = Math.max(width,height);
			Bitmap decoded = BitmapFactory.decodeResource(getResources(), R.drawable.e1);
			bme1 = Bitmap.createScaledBitmap(decoded, minwh, minwh, true);
			decoded.recycle();
			decoded = BitmapFactory.decodeResource(getResources(), R.drawable.e3);
			bme3 = Bitmap.createScaledBitmap(decoded, minwh, minwh, true);
			decoded.recycle();
			decoded = BitmapFactory.decodeResource(getResources(), R.drawable.b1);
			bmb1 = Bitmap.createScaledBitmap(decoded, maxwh, maxwh, true);
			mCenterX = width / 2.0f;
			mCenterY = height / 2.0f;
			sfwidth = width;
			// drawEye needs bme1, bme3 and bmb1, and they are first set here.
			drawFrame();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder)
		{
			 super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder)
		{
			super.onSurfaceDestroyed(holder);
			// With mVisible false, drawFrame no longer reposts, so no frame is drawn on the
			// destroyed surface.
			mVisible = false;
			mHandler.removeCallbacks(mDrawEye);
		}


	    @Override
	    public void onTouchEvent(MotionEvent event) {
	    	if (event.getAction() == MotionEvent.ACTION_MOVE) {
	    		 mTouchX = event.getX();
	    	} else {
	    		 // Any action other than ACTION_MOVE resets the position to -1.
	    		 mTouchX = -1;
	    	}
	        System.out.println("onTouchEvent x="+mTouchX);
	        super.onTouchEvent(event);
	    }
	    
	    /*
	     * Draw one frame of the animation. This method gets called repeatedly
	     * by posting a delayed Runnable.
	     */
	    void drawFrame() {
	        final SurfaceHolder holder = getSurfaceHolder();
	
	        Canvas c = null;
	        try {
	            c = holder.lockCanvas();
	            if (c != null) {
	                drawEye(c);
	            }
	        } finally {
	            if (c != null) holder.unlockCanvasAndPost(c);
	        }
	
	        // Reschedule the next redraw
	        mHandler.removeCallbacks(mDrawEye);
	        // Removing callbacks first keeps at most one frame pending, even when several
	        // callbacks call drawFrame.
	        if (mVisible) {
	            mHandler.postDelayed(mDrawEye, 33);
	        }
	    }

		/*
		 * Draw the scrolling background, a pulsing red disc and the three
		 * eye layers, the outer two rotating in opposite directions.
		 */
		void drawEye(Canvas c)
		{
			// bgx moves one pixel per frame toward mOffset times half the background width, and
			// moving right stops at background width minus screen width. With a 1920 background
			// and an offset of 0.5, it creeps toward 480.
			if (mOffset*bmb1.getWidth()/2 > bgx && bgx<bmb1.getWidth()-sfwidth)bgx+=1;
			if (mOffset*bmb1.getWidth()/2 < bgx) bgx-=1;
			c.drawBitmap(bmb1, -1*bgx, 0, mPaint);	
			
			Matrix matrix = new Matrix();
			// Each scale maps its bitmap to the full screen width. On a 1920x1080 surface, bme1 is
			// 1080 wide, so s1 is about 1.78.
			float s1 = mCenterX / bme1.getWidth() * 2;
			float s2 = mCenterX / bme2.getWidth() * 2;				
			// The red channel pulses between 200 and 240 as mPulsePhase advances.
			mPaint.setARGB(255, (int) (220 + Math.cos(mPulsePhase) * 20), 0, 0);
			
			// The radius works out to 90% of half the screen width, so the disc sits just inside
			// the outer layer.
			c.drawCircle(mCenterX, mCenterY, (float)(bme1.getWidth()/2*s1*0.9), mPaint);
			// The reset clears the red colour so the bitmaps draw unfilled by it.
			mPaint.reset();
			setmatrix(matrix, bme1, s1, 1);
			c.drawBitmap(bme1, matrix, mPaint);
			matrix.reset();
			setmatrix(matrix, bme2, s2, -1);
			c.drawBitmap(bme2, matrix, mPaint);
			matrix.reset();
			// bme3 reuses s1 because onSurfaceChanged gave it the same size as bme1.
			setmatrix(matrix, bme3, s1, 0);
			c.drawBitmap(bme3, matrix, mPaint);
			matrix.reset();
				mPaint.reset();

			// At 0.2 degrees per frame a full turn takes 1800 frames, roughly a minute. The pulse
			// advances 0.2 radians per frame, so one cycle takes about 31 frames.
			mRotation = (mRotation+0.2f)%360.0f;
			mPulsePhase = (mPulsePhase+0.2f)%(float)(2*Math.PI);
		}
	
		void setmatrix(Matrix m, Bitmap b, float s, int direction)
		{
			// The steps scale at the origin, rotate about the scaled bitmap's centre, then
			// translate that centre onto the screen centre. This order keeps the rotation pivot
			// correct. The integer halving drops half a pixel for odd sizes.
			float tdx = (mCenterX - b.getWidth() / 2 * s);
			float tdy = (mCenterY - b.getHeight() / 2 * s);
			float rpx = b.getWidth() / 2 * s;
			float rpy = b.getHeight() / 2 * s;
			m.postScale(s, s);
			// A direction of 1 or -1 turns the layer one way or the other at the same rate, and 0
			// leaves it still.
			if (direction != 0)
			m.postRotate(mRotation * direction, rpx, rpy);
			m.postTranslate(tdx, tdy);
		}


	    
	}
}
