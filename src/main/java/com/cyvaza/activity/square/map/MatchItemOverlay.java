/*
 * Draws a map overlay of user markers and opens a profile screen when one is tapped. setItems
 * swaps in a list of OverlayItem objects and calls populate, after which the ItemizedOverlay base
 * pulls each entry through size and createItem. draw then places the frame marker and each item's
 * own marker at its projected pixel point. The items list is shared by createItem, size and onTap,
 * so it must hold OverlayItem instances and match what was last populated.
 */
package com.cyvaza.activity.square.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.cyvaza.activity.match.ProfileActivity;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.util.StreamUtils;
import com.mapbar.android.maps.ItemizedOverlay;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.OverlayItem;
import com.mapbar.android.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public class MatchItemOverlay extends ItemizedOverlay
{
    
    protected List items = new ArrayList();
    /**
     * The current user is read once when the overlay is built; onTap uses its sex value.
     */
    protected UserInfo currentUser = AppServices.getInstance().getConfigManager().getCurrentUser();
    // 构造上下文对象
    protected Context context;
    protected Drawable defaultMarker;
    Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Screen density factor that scales the pixel offsets of the marker frame in draw.
     */
    protected double density;
    
    public MatchItemOverlay(Context context, Drawable marker)
    {
        super(marker);
        this.defaultMarker = marker;
        this.context = context;
        density = StreamUtils.getDensity(this.context);
    }
    
    // 添加覆盖对象,并通过populate()方法保存这些覆盖对象
    public void setItems(List itemList)
    {
        this.items = itemList;
        logger.log("itemList.size=" + items.size());
        // populate must follow the list swap so the base class rebuilds its items from the new
        // size and createItem.
        populate();
    }
    
    /**
     * 将items通过createItem()返回OverlayItem类型
     */
    @Override
    protected OverlayItem createItem(int i)
    {
        return (OverlayItem)items.get(i);
    }
    
    /**
     * 绘制覆盖对象
     */
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow)
    {
        Projection projection = mapView.getProjection();
        int size = size();
        if (size == 0)
        {
            return;
        }
        for (int i = 0; i < size; i++)
        {
            // size() is read again on each pass, so if the list shrinks during drawing the
            // remaining indices are skipped instead of read.
            if (i < size())
            {
                OverlayItem item = getItem(i);
                
                Point createPoint = projection.toPixels(item.getPoint(), null);
                Drawable avatar = item.getMarker(0);
                if (avatar != null)
                {
                    int avatarWidth = avatar.getIntrinsicWidth() / 2;
                    int avatarHeight = avatar.getIntrinsicHeight();
                    // avatarWidth is half the width, so the avatar's bottom centre sits on the
                    // anchor: a 40x40 avatar gets bounds (-20,-40,20,0).
                    avatar.setBounds(-avatarWidth, -avatarHeight, avatarWidth, 0);
                    
                    // The frame reaches 4 density units past each side, 17 above and 14 below; at
                    // density 2 with that avatar it is (-28,-74,28,28).
                    defaultMarker.setBounds(-avatarWidth - (int)(4 * density), -avatarHeight - (int)(17 * density), avatarWidth + (int)(4 * density),
                            (int)(14 * density));
                    drawAt(canvas, defaultMarker, createPoint.x, createPoint.y, false);
                    // Lifting the avatar by 14 density units places it inside the frame's area, at
                    // -68 to -28 in the example.
                    drawAt(canvas, avatar, createPoint.x, createPoint.y - (int)(14 * density), false);
                } else
                {
                    drawAt(canvas, defaultMarker, createPoint.x, createPoint.y, false);
                }
                
            }
        }
    }
    
    // 当覆盖对象被点击后触发的事件
    @Override
    public boolean onTap(int i)
    {
        Intent intent = new Intent(context, ProfileActivity.class);
        // The item's title carries the uid handed to the profile screen.
        intent.putExtra("uid", ((OverlayItem)items.get(i)).getTitle());
        logger.log("onTap uid=" + ((OverlayItem)items.get(i)).getTitle());
        intent.putExtra("isMatchBtnEnable", true); // 允许配对
        // The passed value is the opposite of the current user's: "f" gives "m", any other value
        // gives "f".
        intent.putExtra("sex", currentUser.sex.equals("f") ? "m" : "f"); // 如果本人是女则
        // 对方是男,反之一样
        context.startActivity(intent);
        return false;
    }
    
    /**
     * 覆盖对象集合个数
     */
    @Override
    public int size()
    {
        return items.size();
    }
}
