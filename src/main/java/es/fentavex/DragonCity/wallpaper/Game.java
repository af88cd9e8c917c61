package es.fentavex.DragonCity.wallpaper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;

import es.fentavex.DragonCity.android.R;

/**
 * Holds the bubbles, their bitmaps and the touch state, and runs collisions, movement and drawing
 * for one surface.
 */
public class Game {

	private Context context;
	private Resources res;
	private float offset; // offset variable
	private int width = 1,height = 1; // Variables of the Width and height surface

	private ImageManager iMgr = null; //  Manager bmp
	
	private Bitmap bmpBackground = null;
	private Bitmap bmpBackground2 = null;

	private int maxBubbles = 15;
	private int maxDraw=6;
	private int maxExplode=12;
	private int timeExplode=20;
	private int id=0;
	private Bubble[] bubbles = null;
	private Bitmap[] bmpBubble = null;
	private Bitmap[] bmpExplode = null;
	/**
	 * Must hold maxExplode (12) ids, since init reads one per explosion frame.
	 */
	private int[] explodeImages = {R.drawable.bubblesexplode001,R.drawable.bubblesexplode002,R.drawable.bubblesexplode003,R.drawable.bubblesexplode004,R.drawable.bubblesexplode005,R.drawable.bubblesexplode006,R.drawable.bubblesexplode007,R.drawable.bubblesexplode008,R.drawable.bubblesexplode009,R.drawable.bubblesexplode010,R.drawable.bubblesexplode011,R.drawable.bubblesexplode012};

	private int touchedBubble=0;
	private boolean colision=true;

	public Game(){
		this.width = 1;
		this.height = 1;
		this.iMgr = ImageManager.getInstance();
	}
	
	// Draw function
	public void doDraw(Canvas canvas) {
		// Taller than wide uses bg, otherwise bg0. Each is drawn at 0,0 at the size it was last
		// scaled to.
		if (width<height)
		{
		    // Draw the background
    		canvas.drawBitmap(bmpBackground, 0, 0, new Paint());
    	}
	    else
	    {
	    	// Draw the background
    		canvas.drawBitmap(bmpBackground2, 0, 0, new Paint());
	    }
		for (int i=0;i<maxBubbles;i++){
			if(bubbles[i].explode==0)
			{
				// Draw the Bubble
				bubbles[i].doDraw(canvas, bmpBubble[i%maxDraw]);
			}
			else
			{
				// Draw the explode animation
				bubbles[i].doDraw(canvas, bmpExplode[bubbles[i].explode/timeExplode]);
			}
		}
	}

	// Move all the bubbles
	public void doMove(long elapsed) {
		// Collision Detection
		if (this.colision)
		{
			// Circles overlap when the centre distance is below the sum of radii. If a centre lies
			// inside the other circle, one bubble pops. Otherwise both are steered apart.
			for (int i=0;i<maxBubbles;i++){
				boolean apear=false;
				// check collisions
				for (int j=i+1;j<maxBubbles && bubbles[i].explode==0;j++){
					// squared distance between the centres
					double firstSqrDist=((bubbles[i].x-bubbles[j].x)*(bubbles[i].x-bubbles[j].x)+(bubbles[i].y-bubbles[j].y)*(bubbles[i].y-bubbles[j].y));
					if (firstSqrDist<
							(bubbles[i].radius+bubbles[j].radius)*(bubbles[i].radius+bubbles[j].radius))
					{
						if ((firstSqrDist<bubbles[i].radius*bubbles[i].radius ||
								firstSqrDist<bubbles[j].radius*bubbles[j].radius) && bubbles[j].explode==0)
						{
							// A freshly spawned bubble that lands on another is respawned instead
							// of popping. apear for i is cleared at the end of its pass unless i
							// was respawned here.
							if (bubbles[j].apear)
							{
								bubbles[j].spawn(width,height,getId());
								continue;
							}
							else if(bubbles[i].apear)
							{
								apear=true;
								bubbles[i].spawn(width,height,getId());
								continue;
							}
							// touchedBubble is 0 for none, or +-(index+1) for the held bubble. The
							// held one always survives and the other pops.
							if (i==touchedBubble-1||i==touchedBubble*-1-1)
							{
								bubbles[j].explode=1;
							}
							else if(j==touchedBubble-1||j==touchedBubble*-1-1)
							{
								bubbles[i].explode=1;
							}
							// both who impact?
							else if (bubbles[i].id<bubbles[j].id &&
									bubbles[i].id+maxBubbles*100>bubbles[j].id)
							{
								// explode the j
								bubbles[j].explode=1;
							}
							else
							{
								// explode the i
								bubbles[i].explode=1;
							}
						}
						else
						{
							// Move both 
							if (bubbles[i].y>bubbles[j].y)
							{
								// move the i up
								bubbles[i].moveUp();
								
								// move the j down
								bubbles[j].moveDown();
							}
							else
							{
								// move the i down
								bubbles[i].moveDown();
								
								// move the j up
								bubbles[j].moveUp();
							}
						}
					}
				}
				bubbles[i].apear=apear;
			}
		}
		for (int i=0;i<maxBubbles;i++){
			if(bubbles[i].explode==0)
			{
				// avoid touched
				if (!(i==touchedBubble-1||i==touchedBubble*-1-1))
				{
					// Move the Bubble
					bubbles[i].doMove(elapsed,width,height);
				}
			}
			else
			{
				// Explote
				bubbles[i].explode+=elapsed;
				if (bubbles[i].explode>=maxExplode*timeExplode)
				{
					// respawn
					bubbles[i].spawn(width,height,getId());
				}
			}
			// Once fully off either side, the bubble comes back as a new one.
			if (bubbles[i].x-bubbles[i].radius>width||bubbles[i].x+bubbles[i].radius<0)
			{
				bubbles[i].spawn(width,height,getId());
			}
		}
	}
	
	// Get the bubble ID
	public int getId()
	{
		{
			id++;
			// Ids run from 1 to maxBubbles*1000-1 and then wrap.
			if(id>=maxBubbles*1000) id=1;
			return id;
		}
	}

	// init the app
	public void init(SurfaceHolder renderHolder, Context newContext) {
		// width and height are still 1 here, so the backgrounds start 1x1. setElements rescales
		// them once a real size is known.
		this.context = newContext;	
		this.res = context.getResources();
		this.id = 0;

		// Create the background
		bmpBackground = Bitmap.createScaledBitmap(iMgr.getBMP(res,
				R.drawable.bg), width, height, true);	

		// Create the background2
		bmpBackground2 = Bitmap.createScaledBitmap(iMgr.getBMP(res,
				R.drawable.bg0), width, height, true);	
		
		//Create the bubbles
		bmpBubble=new Bitmap[this.maxDraw];
		for (int i=0;i<maxDraw;i++){
			if (i==0)
				bmpBubble[i]=iMgr.getBMP(res,R.drawable.bubble1);
			else if (i==1)
				bmpBubble[i]=iMgr.getBMP(res,R.drawable.bubble2);
			else if (i==2)
				bmpBubble[i]=iMgr.getBMP(res,R.drawable.bubble3);
			else if (i==3)
				bmpBubble[i]=iMgr.getBMP(res,R.drawable.bubble4);
			else if (i==4)
				bmpBubble[i]=iMgr.getBMP(res,R.drawable.bubble5);
			else if (i==5)
				bmpBubble[i]=iMgr.getBMP(res,R.drawable.bubble6);
		}
		// Create the Bubbles
		setMaxBubbles(maxBubbles);
		
		//Create the bubblesexplode
		bmpExplode=new Bitmap[this.maxExplode];
		// Assign the bitmaps of bubble explode
		for (int i=0;i<maxExplode;i++){
			bmpExplode[i]=iMgr.getBMP(res,explodeImages[i]);
		}
	}
	/**
	 * Sets colision to value.
	 */
	public void setColision(boolean value)
	{
		if (this.colision!=value)
			this.colision=!this.colision;
	}
    void setElements() {
		if (this.width!=1 && this.height!=1)
		{
			this.bmpBackground = Bitmap.createScaledBitmap(iMgr.getBMP(res, R.drawable.bg), width, height, true);	
			this.bmpBackground2 = Bitmap.createScaledBitmap(iMgr.getBMP(res, R.drawable.bg0), width, height, true);	
		}
		this.setMaxBubbles(this.maxBubbles);
	}

	/**
	 * Replaces the whole array with new bubbles. Ids keep counting from the shared counter.
	 */
	public void setMaxBubbles(int amount)
	{
		this.maxBubbles=amount;		
		// Assign the number of Bubbles
		this.bubbles=new Bubble[this.maxBubbles];
		for (int i=0;i<maxBubbles;i++){
			this.bubbles[i]=new Bubble();
			this.bubbles[i].create(width,height,getId());
		}
	}

    /**
     * After this, doDraw and doMove must not run until setElements. Only the touch handlers check
     * for null.
     */
    void setNullElements() {
		// Delete elements
    	bmpBackground=null;
    	bmpBackground2=null;
		bubbles=null;
	}
    
	// Sets the Offset variable
	public void setOffset(float xOffset) {
		// Scroll position in pixels, e.g. 0.5 on a 480 wide surface gives 240. It is clamped to
		// 0..2*width-1.
		this.offset = width * xOffset;
		if (offset < 0) offset = 0;
		else if (offset > width * 2 - 1) offset = width * 2 - 1;
	}

	// Sets the surface x,y size
	public void setSurfaceSize(int newWidth, int newHeight) {
		this.width = newWidth;
		this.height = newHeight;
	}
	
	// Touch down (pick the touched bubble)
	public void touchDown(float x, float y){
		if (bubbles!=null)
		{
			// Searches from the last index, which is drawn on top, so the visible bubble wins.
			for (int i=maxBubbles-1;i>=0;i--)
			{
				if (((bubbles[i].x-x)*(bubbles[i].x-x)+(bubbles[i].y-y)*(bubbles[i].y-y)<bubbles[i].radius*bubbles[i].radius) &&bubbles[i].explode==0)
				{				
					touchedBubble=i+1;
					return;
				}
			}
		}
		touchedBubble=0;
		return;
	}
	
	// Move the finger
	public void touchMove(float x, float y)
	{
		if(bubbles!=null)
		{
			if (touchedBubble!=0)
			{
				int pos=touchedBubble;
				// The sign only marks whether the finger left; the index is the same.
				if (0>pos){pos=pos*-1;}
				pos--;
				// was exploted before?
				if (bubbles[pos].explode!=0)
				{
					// reset the bubble
					touchedBubble=0;
				}
				else
				{
					// Still working correctly?
					if (touchedBubble>0)
					{
						// check if we are outside the bubble
						if (!((bubbles[pos].x-x)*(bubbles[pos].x-x)+(bubbles[pos].y-y)*(bubbles[pos].y-y)<bubbles[pos].radius*bubbles[pos].radius))
						{
							// Yep we are outside
							// change sign of touchedBubble
							touchedBubble*=-1;
						}
					}
				}
			}
		}
	}
	
	// Touch up ( check if we have to explode the bubble
	public void touchUp(float x, float y)
	{
		if (bubbles!=null)
		{
			// Check if we are outside the bubble ?
			if (touchedBubble>0)
			{
				// it wasnt outside?
				int pos=touchedBubble-1;
				if (((bubbles[pos].x-x)*(bubbles[pos].x-x)+(bubbles[pos].y-y)*(bubbles[pos].y-y)<bubbles[pos].radius*bubbles[pos].radius) && bubbles[pos].explode==0)
				{
					// ok was inside
					// explode the bubble
					bubbles[pos].explode=1;
				}
			}
		}
		// reset the bubble
		touchedBubble=0;
	}
}
