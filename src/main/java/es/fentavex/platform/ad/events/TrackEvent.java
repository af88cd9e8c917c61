/*
 * Base of every tracked event: its TrackEventType selects the case in each tracker's trackEvent,
 * and each subclass sets the one protected field it carries, leaving the others at their defaults.
 */
package es.fentavex.platform.ad.events;

public abstract class TrackEvent 
{
    public static enum TrackEventType
    {
        INSTALL ("install"),
        LAUNCH ("launch"),
        SIGNUP ("signup"),
        LEVELUP ("levelup"),
        TUTORIAL ("completetutorial"),
        PURCHASE ("purchase");
        
        /**
         * Lowercase name returned by getName; AdX builds event names from it, e.g. LEVELUP at
         * level 7 gives levelup7.
         */
        public final String name;       
            
        private TrackEventType(String s) 
        {
            name = s;
        }
    }
    
    private TrackEventType type;

    
    public TrackEventType getType()
    {
        return type;
    }
    
    public String getName()
    {
        return type.name;
    }
    
    
    protected boolean withFB;
    public boolean getWithFB()
    {
       return withFB;
    }

    
    protected boolean newInstall;
    public boolean isNewInstall()
    {
       return newInstall;
    }
        
    
    protected int level;
    public int getLevel()
    {
        return level;
    }
    
    
    protected float revenue;
    public float getRevenue()
    {
        return revenue;
    }


    public TrackEvent(TrackEventType type)
    {
        this.type = type;
        this.level = 0;
        this.revenue = 0.0f;
        this.newInstall = false;
    }
}
