package com.cyvaza.activity.square.visitors;

/**
 * One visitor of the user's profile, as Visitors.parseVisitors reads it. visitTime is in seconds.
 */
class VisitorInfo
{
    String uid;
    long visitTime;
    String nickname;
    String sex;
    int age;
    int education;
    int income;
    String height;
    int workLocation;
    int workSubLocation;
    String avatarKey;
}
