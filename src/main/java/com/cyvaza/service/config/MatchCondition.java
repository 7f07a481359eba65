package com.cyvaza.service.config;

/**
 * The user's mate-selection criteria, kept in users.xml under matchcondition.
 */
public class MatchCondition {
    public String minAge;
    public String maxAge;
    public String minHeight;
    public String maxHeight;
    public String workLocation;
    public String workSubLocation;
    public int certified;
    public int marriage;
    public int education;
    public int avatar;
}
