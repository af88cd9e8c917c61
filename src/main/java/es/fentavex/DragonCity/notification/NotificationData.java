/*
 * Carries one notification's fields and flattens them into a Parcel so they can travel in intents
 * or bundles. writeToParcel and the Parcel constructor must handle the fields in the same order:
 * id, icon, text, title, count, alarm id, notify-at. Android rebuilds instances through CREATOR,
 * which calls that constructor. Setters return the instance so values can be chained in one
 * expression.
 */
package es.fentavex.DragonCity.notification;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationData implements Parcelable
{
    private int _id;
    private int _icon;
    private int _alarmId;
    private int _count;
    private long _notifyAt;
    private String _text;
    private String _title;

    public NotificationData()
    {
        
    }
    
    /**
     * Reads must follow writeToParcel's order exactly, since a Parcel holds no field names; moving
     * one read shifts every later field.
     */
    public NotificationData(Parcel source)
    {
        _id = source.readInt();
        _icon = source.readInt();
        _text = source.readString();
        _title = source.readString();
        _count = source.readInt();
        _alarmId = source.readInt();
        _notifyAt = source.readLong();    
    }
    
    public int getId()
    {
        return _id;
    }
    
    /**
     * Each setter returns this, so a caller can chain setId, setIcon, setText and the rest.
     */
    public NotificationData setId(int value)
    {
        _id = value;
        return this;
    }
    
    public int getIcon()
    {
        return _icon;
    }
    
    public NotificationData setIcon(int value)
    {
        _icon = value;
        return this;
    }
    
    public String getText()
    {
        return _text;
    }
    
    public NotificationData setText(String value)
    {
        _text = value;
        return this;
    }
    
    public String getTitle()
    {
        return _title;
    }
    
    public NotificationData setTitle(String value)
    {
        _title = value;
        return this;
    }
    
    public int getCount()
    {
        return _count;
    }
    
    public NotificationData setCount(int value)
    {
        _count = value;
        return this;
    }
    
    public int getAlarmId()
    {
        return _alarmId;
    }
    
    public NotificationData setAlarmId(int value)
    {
        _alarmId = value;
        return this;
    }
    
    public long getNotifyAt()
    {
        return _notifyAt;
    }
    
    public NotificationData setNotifyAt(long value)
    {
        _notifyAt = value;
        return this;
    }
    
    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Keep this sequence in step with the Parcel constructor; the two strings sit between icon
        // and count.
        dest.writeInt(_id);
        dest.writeInt(_icon);
        dest.writeString(_text);
        dest.writeString(_title);
        dest.writeInt(_count);
        dest.writeInt(_alarmId);
        dest.writeLong(_notifyAt);
    }
 
    /**
     * Android looks up a static field named CREATOR when unmarshalling, so its name and visibility
     * must stay as they are.
     */
    public static final Parcelable.Creator<NotificationData> CREATOR = new Parcelable.Creator<NotificationData>()
    {
        public NotificationData createFromParcel(Parcel in)
        {
            return new NotificationData(in);
        }

        public NotificationData[] newArray(int size)
        {
            return new NotificationData[size];
        }
    };
}
