/*
 * Holds one user's map position with identity, coordinates and a timestamp; two instances count as
 * equal when their uid strings match, and clone makes a shallow field copy.
 */
package com.cyvaza.activity.square.map;

public class MapItemInfo implements Cloneable
{
    public String uid;
    public String nickname;
    public String avatarUrl;
    public String address;
    
    public double latitude;
    public double longitude;
    public long timestamp;
    
    @Override
    public Object clone() throws CloneNotSupportedException 
    {
        return super.clone();
    }
    
    @Override
    public boolean equals(Object obj)
    {
        MapItemInfo mii = (MapItemInfo)obj;
        return uid.equals(mii.uid);
    }
    
    @Override
    public int hashCode()
    {
        return 0;
    }
}
