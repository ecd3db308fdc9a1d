/*
 * Plain data object for one plan configuration. It holds eight nullable strings: id, tag, name,
 * subtitle, sid, plan message, flag message and plan value. Each has a getter and setter that
 * store and return the value exactly as given, with no validation and no derived values.
 */
package com.xb.xboardnext.vo;

public class PlanConf {

    private String id;
    private String tag;
    private String name;
    private String subTitle;
    private String sid;
    private String planMsg;
    private String flagMsg;
    /**
     * Kept as a String and never parsed here, so any numeric meaning is left to callers.
     */
    private String planValue;

    public String getFlagMsg() {
        return flagMsg;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPlanMsg() {
        return planMsg;
    }

    public String getPlanValue() {
        return planValue;
    }

    public String getSid() {
        return sid;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTag() {
        return tag;
    }

    public void setFlagMsg(String flagMsg) {
        this.flagMsg = flagMsg;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlanMsg(String planMsg) {
        this.planMsg = planMsg;
    }

    public void setPlanValue(String planValue) {
        this.planValue = planValue;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
