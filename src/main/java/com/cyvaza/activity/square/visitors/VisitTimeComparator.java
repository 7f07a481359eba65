/*
 * Orders VisitorInfo objects by visitTime with the newest first. Visitors passes it to
 * Collections.sort before the list is shown.
 */
package com.cyvaza.activity.square.visitors;

import java.util.Comparator;

/**
 * 按最近访问时间排序
 */
public class VisitTimeComparator implements Comparator
{
    final Visitors visitors;

    public VisitTimeComparator(Visitors visitors1)
    {
        this.visitors=visitors1;
    }
    public int compareVisitTime(VisitorInfo info1, VisitorInfo info2) 
    { 
        long visitTime1= info1.visitTime;
        long visitTime2 = info2.visitTime;
        // Returns -1 when info1 is newer, e.g. 2000 against 1000, so 2000 sorts first; equal times
        // give 0 and keep their order, since Collections.sort is stable.
        if(visitTime1>visitTime2)
        {
            return -1;}
        else if(visitTime1 < visitTime2)
        {
            return 1;}
        else return 0;
    } 
    // 重写compare方法 
    @Override
    public int compare(Object o1,Object o2) 
    { 
        // 类型转换
        VisitorInfo info1 = (VisitorInfo) o1;
        VisitorInfo info2 = (VisitorInfo) o2;
        // 按访问时间比较
        return compareVisitTime(info1,info2); 
    }
}
