/*
 * Moves one sprite horizontally at a random signed speed while its y follows a sine wave around a
 * baseline. Game calls create or spawn to initialise it, doMove each frame, moveUp or moveDown to
 * start a collision swerve, and doDraw to paint a bitmap scaled to its circle. The col counter
 * links these calls: the swerve methods set it and doMove counts it down.
 */
package es.fentavex.DragonCity.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Random;

public class Bubble {
	public int radius;

	private double vel;
	
	public int explode=0;
	public boolean apear=false;
	public int col=0;
	public int id=0;
	
	private double baseVel = 15.0;
	private int baseRadius = 100;

	private Paint paint=null;
	private Rect destrect=new Rect(0,0,0,0);
	private Random random=null;
	
	public double x=0, y=0, origX=0, origY=0;
	
	public Bubble()
	{
		this.explode=0;
		this.apear=true;
		this.col=0;
		this.id=0;
		paint = new Paint();      
		paint.setFilterBitmap(true);
		random = new Random();
	}
	/**
	 * radius comes out between 75 and 124, because nextInt(100)/2 gives 0..49 and 75 is added.
	 */
	public void create( int width, int height,int newId){
		// Temp size of dragon bitmap
		radius=random.nextInt(baseRadius)/2+baseRadius*3/4;
		// set position in the screen
		x=random.nextDouble()*(width+radius)-radius;
		y=random.nextDouble()*(height-radius*2)+radius;
		// set movemente formula
		origX=random.nextDouble()*360;
		origY=y;
		vel=random.nextDouble()*baseVel+baseVel/2.0;
		// Reset variables dragon
		explode=0;
		apear=true;
		col=0;
		id=newId;
		// invert the formula?
		if(random.nextInt(2)==0)
		{
			vel=vel*-1.0;
		}
	}
	public void doDraw(Canvas canvas,Bitmap bmp) {
		if (bmp!=null)
		{
			// Scale the image
			destrect.set((int)(x-radius), (int)(y-radius), (int)(x+radius), (int)(y+radius));
			canvas.drawBitmap(bmp, null, destrect, paint);	
		}
	}
	public void doMove(long elapsed, int width, int height) {
		// set formula
		x += (vel * elapsed) / 1000.0;
		// col 1, 2, 10 or 20 doubles the wave amplitude to 100 px for the frame. The values 11,
		// 12, 21 and 22 mean both swerves are pending, and y holds still. Each frame subtracts
		// from col until it is 0 again, e.g. 22 -> 11 -> 0.
		switch(col){
		case 1:
		case 2:
			y = origY + (Math.sin(Math.toRadians(x+origX)) * 50.0*2);
			col--;
			break;
		case 10:
		case 20:
			y = origY + (Math.sin(Math.toRadians(x+origX)) * 50.0*2);
			col -= 10;
			break;
		case 11:
		case 12:
		case 21:
		case 22:
			col -= 11;
			break;
		default:
			y = origY + (Math.sin(Math.toRadians(x+origX)) * 50.0);
			break;
		}
	}

	/**
	 * The units digit of col becomes 2 and its tens digit is kept. The new phase puts the sine at
	 * 0 at the current x, and origY = y, so the curve starts without a jump and y shrinks
	 * whichever way x travels.
	 */
	public void moveDown() {
		// change formula
		col = (col/10)*10;
		col += 2;
		if (vel>0) {
			origX = 180-x;
		} else {
			origX = -x;
		}
		origY = y;
	}


	public void moveUp() {
		// change formula
		col = col%10;
		col += 20;
		if (vel>0) {
			origX = -x;
		} else {
			origX = 180-x;
		}
		origY = y;
	}
	
	/**
	 * x starts just off the left edge, with x+radius in [0,1), or at x-radius == width when moving
	 * left. Neither meets Game's strict off-screen test, so the bubble is not respawned at once.
	 */
	public void spawn(int width, int height,int newId){
		radius=random.nextInt(baseRadius)/2+baseRadius*3/4;
		// set position in the screen
		x=random.nextDouble()-radius;
		y=random.nextDouble()*(height-radius*2)+radius;
		origX=random.nextDouble()*360;
		origY=y;
		vel=random.nextDouble()*baseVel+baseVel/2.0;
		explode=0;
		apear=true;
		col=0;
		id=newId;
		if(random.nextInt(2)==0)
		{
			x=radius+width;
			vel=vel*-1.0;
		}
	}
}
