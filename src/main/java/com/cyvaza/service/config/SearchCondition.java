package com.cyvaza.service.config;

/**
 * The user's saved people-search criteria, kept in users.xml under searchcondition.
 */
public class SearchCondition {
    public String sex;
    public String minAge;
    public String maxAge;
    public String minHeight;
    public String maxHeight;
    public String workLocation;
    public String workSubLocation;
    public int marriage;
    public int education;
    public int income;
}
