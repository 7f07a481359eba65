/*
 * Holds one user's profile, notification settings, partner conditions and mail templates as public
 * fields, and converts them to and from a string map. load reads the map, parsing int fields from
 * decimal strings, decrypting the password with Encrypter and building a new MatchCondition,
 * SearchCondition and RecentItems from the nested maps. toMap does the reverse with the same key
 * names, encrypting the password and deriving a search condition from the match condition when
 * none is set. The store saves users through this pair, so a key renamed on one side must be
 * renamed on the other.
 */
package com.cyvaza.service.config;

import com.cyvaza.util.Encrypter;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户信息类
 * 
 * 
 */
public class UserInfo {

    /**
     * Integer.parseInt throws NumberFormatException for null or non-numeric text, so load fails on
     * any int key missing from the map; toInt("3") gives 3.
     */
    protected int toInt(String value) {
        return Integer.parseInt(value);
    }

    /**
     * Decimal form of an int, the inverse of toInt, so every int field written by toMap comes back
     * through load unchanged.
     */
    protected String toStr(int value) {
        return String.valueOf(value);
    }

    /** --- user basic info--- */
    public String userId;
    public String userName;
    /**
     * Held decrypted in memory; only the map from toMap carries the encrypted form.
     */
    public String password;
    public String savePassword;

    /**
     * This and the other int fields below are stored as decimal strings and parsed on load.
     */
    public int level;
    public int characters;
    public int nation;
    public int income;
    public int bloodType;
    public int auto;
    public int house;
    public int industry;
    public String sex;
    public String nickname;
    public String workLocation;
    public String workSubLocation;

    public int haveAvatar;
    public String checkAvatarLastDate;
    public String stampNotifyDate;
    public String myNote;
    public String birthYear;
    public String birthDay;
    public int zodiac;
    /**
     * Set to "true" by load when the map gives no value.
     */
    public String systemLuck;
    public String luckContent;
    /**
     * Defaults to "true" in load when absent or null.
     */
    public String isFirstLaunch;
    public String notifyThisLogin;
    // 消息服务
    public String socketIson;
    /**
     * Like socketIson, these message settings stay strings that load and toMap copy without
     * parsing.
     */
    public String socketTimeInterval;
    public String socketAudioType;
    public String socketVibrateType;
    public String socketTimeFrom;
    public String socketTimeEnd;

    public int children;
    public String avatarUrl;
    public String serviceType;
    public String ifDistanceNotify;
    public String ifSharedLocation;
    public String distanceNotify;

    /**
     * load replaces this and the next two fields with new objects even when their nested map is
     * absent, so after load none of them is null.
     */
    public MatchCondition matchCondition;
    public SearchCondition searchCondition;
    public RecentItems mailTemplates;

    /**
     * Read only from the setting map; when that map is absent load leaves the current value, which
     * is 0 on a new object.
     */
    public int imageQuality;
    // The send mode the mail screen remembers when its box is ticked.
    public int sendOption;

    /**
     * Builds a search condition from the match condition, copying its ranges, marriage, education
     * and locations, with the opposite sex and income 0: sex "m" gives "f", and "f" or any other
     * value gives "m". Needs matchCondition and sex to be non-null.
     */
    protected void initSearchCondition() {
        searchCondition = new SearchCondition();
        searchCondition.education = matchCondition.education;
        searchCondition.minAge = matchCondition.minAge;
        searchCondition.maxAge = matchCondition.maxAge;
        searchCondition.minHeight = matchCondition.minHeight;
        searchCondition.maxHeight = matchCondition.maxHeight;
        searchCondition.marriage = matchCondition.marriage;
        searchCondition.workLocation = matchCondition.workLocation;
        searchCondition.workSubLocation = matchCondition.workSubLocation;
        searchCondition.sex = sex.equals("m") ? "f"
                : "m";
        searchCondition.income = 0;
    }

    /**
     * Fills every field from a map shaped like toMap's output, as the store builds from one user
     * element. Each int key must be present and numeric or a NumberFormatException ends the load
     * partway; the store catches it and skips that user.
     */
    public void load(Map userInfo) {

        this.userId = (String) userInfo.get("id");
        this.userName = (String) userInfo.get("name");
        Encrypter encrypter = new Encrypter();
        // The stored value is the Encrypter output written by toMap; decrypt turns it back into
        // the plain password held in the field.
        this.password = encrypter.decrypt((String) userInfo.get("password"));
        this.savePassword = (String) userInfo.get("savepassword");
        this.sex = (String) userInfo.get("sex");
        this.nickname = (String) userInfo.get("nickname");
        this.workLocation = (String) userInfo.get("worklocation");
        this.workSubLocation = (String) userInfo
                .get("worksublocation");

        // children through characters must all be numeric strings; the first bad one stops load
        // with only the fields above set.
        this.children = toInt((String) userInfo.get("children"));
        this.level = toInt((String) userInfo.get("level"));
        this.income = toInt((String) userInfo.get("income"));
        this.bloodType = toInt((String) userInfo
                .get("bloodtype"));
        this.house = toInt((String) userInfo.get("house"));
        this.auto = toInt((String) userInfo.get("auto"));

        this.industry = toInt((String) userInfo.get("industry"));
        this.nation = toInt((String) userInfo.get("nation"));
        this.characters = toInt((String) userInfo
                .get("characters"));
        this.avatarUrl = (String) userInfo.get("avatarurl");
        this.serviceType = (String) userInfo.get("servicetype");
        this.ifDistanceNotify = (String) userInfo.get("ifdistancenotify");
        this.ifSharedLocation = (String) userInfo
                .get("ifsharedlocation");
        this.distanceNotify = (String) userInfo.get("distancenotify");
        this.haveAvatar = toInt((String) userInfo.get("haveAvatar"));
        this.checkAvatarLastDate = (String) userInfo
                .get("checkAvatarLastDate");
        this.stampNotifyDate = (String) userInfo.get("stampNotifyDate");
        this.myNote = (String) userInfo.get("myNote");
        this.birthYear = (String) userInfo.get("birthYear");
        this.birthDay = (String) userInfo.get("birthDay");
        this.zodiac = toInt((String) userInfo.get("zodiac"));
        // A missing key leaves the field as it was, which on a new object is null and is then
        // turned into "true" just below.
        if (userInfo.containsKey("isSystemLuck")) {
            this.systemLuck = (String) userInfo.get("isSystemLuck");
        }
        if (this.systemLuck == null) {
            this.systemLuck = "true";
        }
        this.luckContent = (String) userInfo.get("luckContent");

        this.socketIson = (String) userInfo.get("socketIson");
        this.socketTimeInterval = (String) userInfo
                .get("socketTimeInterval");
        this.socketAudioType = (String) userInfo
                .get("socketAudioType");
        this.socketVibrateType = (String) userInfo
                .get("socketVibrateType");
        this.socketTimeFrom = (String) userInfo
                .get("socketTimeFrom");
        this.socketTimeEnd = (String) userInfo
                .get("socketTimeEnd");
        this.isFirstLaunch = (String) userInfo
                .get("isFirstLaunch");
        this.notifyThisLogin = (String) userInfo
                .get("notifyThisLogin");
        if (this.isFirstLaunch == null) {
            this.isFirstLaunch = "true";
        }
        // A users.xml from the first version has no sendOption; it reads as 0.
        this.sendOption = userInfo.containsKey("sendOption") ? toInt((String) userInfo.get("sendOption")) : 0;

        // The nested match map uses lower-case keys except workLocation and workSubLocation,
        // matching toMap; without the map the new MatchCondition keeps its own defaults.
        Map matchCondition = (Map) userInfo.get("matchcondition");
        this.matchCondition = new MatchCondition();
        if (matchCondition != null) {
            this.matchCondition.minAge = (String) matchCondition.get("minage");
            this.matchCondition.maxAge = (String) matchCondition.get("maxage");
            this.matchCondition.minHeight = (String) matchCondition.get("minheight");
            this.matchCondition.maxHeight = (String) matchCondition.get("maxheight");
            // These four are ints, so each key must be present in the nested map.
            this.matchCondition.certified = toInt((String) matchCondition.get("certified"));
            this.matchCondition.marriage = toInt((String) matchCondition.get("marriage"));
            this.matchCondition.education = toInt((String) matchCondition.get("education"));
            this.matchCondition.avatar = toInt((String) matchCondition.get("avatar"));
            this.matchCondition.workLocation = (String) matchCondition.get("workLocation");
            this.matchCondition.workSubLocation = (String) matchCondition.get("workSubLocation");

        }

        // Keys in this sub-map carry a "search" prefix.
        Map searchCondition = (Map) userInfo.get("searchcondition");
        // Always a new object here, so after load toMap needs its initSearchCondition fallback
        // only if the field is later set to null.
        this.searchCondition = new SearchCondition();
        if (searchCondition != null) {
            this.searchCondition.sex = (String) searchCondition
                    .get("searchSex");
            this.searchCondition.minAge = (String) searchCondition
                    .get("searchminage");
            this.searchCondition.maxAge = (String) searchCondition
                    .get("searchmaxage");
            this.searchCondition.minHeight = (String) searchCondition
                    .get("searchminheight");
            this.searchCondition.maxHeight = (String) searchCondition
                    .get("searchmaxheight");
            this.searchCondition.marriage = toInt((String) searchCondition
                    .get("searchmarriage"));
            this.searchCondition.education = toInt((String) searchCondition
                    .get("searcheducation"));
            this.searchCondition.income = toInt((String) searchCondition
                    .get("searchincome"));
            this.searchCondition.workLocation = (String) searchCondition
                    .get("searchworkLocation");
            this.searchCondition.workSubLocation = (String) searchCondition
                    .get("searchworkSubLocation");
        }

        // Slots 0 to 4 are read from keys template0 to template4; a missing key stores null in its
        // slot, and RecentItems.contains stops scanning at the first null.
        Map mailTemplates = (Map) userInfo.get("mailtemplate");
        this.mailTemplates = new RecentItems();
        if (mailTemplates != null) {
            for (int i = 0; i < this.mailTemplates.size(); i++) {
                this.mailTemplates.set(i, (String) mailTemplates.get("template" + i));
            }
        }

        HashMap setting = (HashMap) userInfo.get("setting");
        if (setting != null) {
            // imageQuality must be present once the setting map exists, since Integer.valueOf
            // rejects null; the result is unboxed into the int field.
            imageQuality = Integer.valueOf((String) setting.get("imageQuality"));
        }
    }

    /**
     * Ints are written as decimal strings and nested data as maps under matchcondition,
     * searchcondition, mailtemplate and setting, matching what load reads back.
     */
    public Map toMap() {
        Map userInfo = new HashMap();

        userInfo.put("id", this.userId);
        userInfo.put("name", this.userName);
        Encrypter encrypter = new Encrypter();

        // The field holds plain text; the map gets the Encrypter output, which load decrypts
        // again.
        userInfo.put("password", encrypter.encrypt(password));
        userInfo.put("savepassword", this.savePassword);

        userInfo.put("sex", this.sex);
        userInfo.put("nickname", this.nickname);
        userInfo.put("worklocation", this.workLocation);
        userInfo.put("worksublocation", this.workSubLocation);
        userInfo.put("children", this.toStr(this.children));
        userInfo.put("level", this.toStr(this.level));
        userInfo.put("income", this.toStr(this.income));
        userInfo.put("bloodtype", this.toStr(this.bloodType));
        userInfo.put("house", this.toStr(this.house));
        userInfo.put("auto", this.toStr(this.auto));
        userInfo.put("industry", this.toStr(this.industry));
        userInfo.put("nation", this.toStr(this.nation));
        userInfo.put("characters", this.toStr(this.characters));
        userInfo.put("avatarurl", this.avatarUrl);
        userInfo.put("servicetype", this.serviceType);
        userInfo.put("ifdistancenotify", this.ifDistanceNotify);
        userInfo.put("ifsharedlocation", this.ifSharedLocation);
        userInfo.put("distancenotify", this.distanceNotify);
        userInfo.put("haveAvatar", this.toStr(this.haveAvatar));
        userInfo.put("checkAvatarLastDate", this.checkAvatarLastDate);
        userInfo.put("stampNotifyDate", this.stampNotifyDate);
        userInfo.put("myNote", this.myNote);
        userInfo.put("birthYear", this.birthYear);
        userInfo.put("birthDay", this.birthDay);
        userInfo.put("zodiac", this.toStr(this.zodiac));
        userInfo.put("isSystemLuck", this.systemLuck);
        userInfo.put("luckContent", this.luckContent);

        userInfo.put("isFirstLaunch", this.isFirstLaunch);
        userInfo.put("notifyThisLogin", this.notifyThisLogin);

        userInfo.put("socketIson", this.socketIson);
        userInfo.put("socketTimeInterval",
                this.socketTimeInterval);
        userInfo.put("socketAudioType", this.socketAudioType);
        userInfo.put("socketVibrateType",
                this.socketVibrateType);
        userInfo.put("socketTimeFrom", this.socketTimeFrom);
        userInfo.put("socketTimeEnd", this.socketTimeEnd);
        // Written on every save so load's containsKey check finds it next time.
        userInfo.put("sendOption", this.toStr(this.sendOption));

        Map matchCondition = new HashMap();

        Map searchCondition = new HashMap();
        // A user whose searchCondition was never set gets one derived from matchCondition, and it
        // is kept on this object, not only written out.
        if (this.searchCondition == null) {
            this.initSearchCondition();
        }

        // The nested map is attached before it is filled; it is the same HashMap object, so the
        // puts below still reach the result.
        userInfo.put("searchcondition", searchCondition);
        searchCondition.put("searchSex", this.searchCondition.sex);
        searchCondition.put("searchincome",
                this.toStr(this.searchCondition.income));
        searchCondition.put("searchminage", this.searchCondition.minAge);
        searchCondition.put("searchmaxage", this.searchCondition.maxAge);
        searchCondition.put("searchminheight", this.searchCondition.minHeight);
        searchCondition.put("searchmaxheight", this.searchCondition.maxHeight);
        searchCondition.put("searchmarriage",
                this.toStr(this.searchCondition.marriage));
        searchCondition.put("searcheducation",
                this.toStr(this.searchCondition.education));
        searchCondition.put("searchworkLocation", this.searchCondition.workLocation);
        searchCondition.put("searchworkSubLocation",
                this.searchCondition.workSubLocation);

        // matchCondition must be non-null here, as load ensures; it is read without a check.
        userInfo.put("matchcondition", matchCondition);
        matchCondition.put("minage", this.matchCondition.minAge);
        matchCondition.put("maxage", this.matchCondition.maxAge);
        matchCondition.put("minheight", this.matchCondition.minHeight);
        matchCondition.put("maxheight", this.matchCondition.maxHeight);
        matchCondition.put("certified", this.toStr(this.matchCondition.certified));
        matchCondition.put("marriage", this.toStr(this.matchCondition.marriage));
        matchCondition.put("education", this.toStr(this.matchCondition.education));
        matchCondition.put("avatar", this.toStr(this.matchCondition.avatar));
        matchCondition.put("workLocation", this.matchCondition.workLocation);
        matchCondition.put("workSubLocation", this.matchCondition.workSubLocation);

        // A missing list becomes five empty strings, so the result always holds template0 to
        // template4.
        if (this.mailTemplates == null) {
            this.mailTemplates = new RecentItems();
        }

        Map mailTemplates = new HashMap();
        userInfo.put("mailtemplate", mailTemplates);
        for (int i = 0; i < this.mailTemplates.size(); i++) {
            mailTemplates.put("template" + i, this.mailTemplates.get(i));
        }

        Map setting = new HashMap();
        userInfo.put("setting", setting);

        // Written as a decimal string; load reads it back with Integer.valueOf.
        setting.put("imageQuality", String.valueOf(imageQuality));

        return userInfo;
    }

    /**
     * One-line summary for logs: the password is masked with asterisks, and the nested conditions
     * are appended through their own toString.
     */
    public String toString() {
        return userId + ",name:" + userName + ",password:******"
                + ",sex:" + sex + ",nickname:" + nickname + ",\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"
                + workLocation + ",Sub\ufffd\ufffd" + workSubLocation + ",\ufffd\ufffd\ufffd\u0175\u023c\ufffd\ufffd\ufffd"
                + level + ",\ufffd\ufffd\ufffd\ub8fa" + income + ",\ufffd\ufffd\ufffd\ufffd" + bloodType + ",\u05e1\ufffd\ufffd\ufffd\ufffd"
                + house + ",\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + auto + ",\u05b0\u04b5\ufffd\ufffd" + industry + ",\ufffd\ufffd\ufffd\u58fa"
                + nation + ",\ufffd\ufffd\ufffd\u0523\ufffd" + characters + ",servicetype\ufffd\ufffd"
                + serviceType + ",\ufffd\ufffd\u017c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + matchCondition + ",\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"
                + searchCondition;
    }
}
