/*
 * Plain data object for a plan group. It holds display fields (name, title, colors and icon), a
 * sort order, status and two Long timestamps. Its one derived value is ids, which getIds parses
 * from planId, a JSON array of strings, each time it is called.
 */
package com.xb.xboardnext.vo;

import com.xb.xboardnext.web.JsonUtil;

import java.util.List;

public class PlanGroup {

    private String id;
    private String name;
    private String title;
    private String status;
    private String bgColor;
    private String nmColor;
    private String icon;
    private Integer sort;
    private Long ctime;
    private Long utime;
    private String sid;
    private String planId;
    //----------------------计算值-----------------------
    private List<String> ids;

    public String getBgColor() {
        return bgColor;
    }

    public Long getCtime() {
        return ctime;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    /**
     * Re-parses planId on every call instead of caching it. With no try/catch here, unlike
     * ChatLog.getFile, any exception from fromJsonList reaches the caller. When planId is null or
     * empty, the last stored ids is returned, which may be null.
     */
    public List<String> getIds() {
        if (planId != null && !planId.isEmpty()) {
            ids = JsonUtil.fromJsonList(String.class, planId);
        }
        return ids;
    }

    public String getName() {
        return name;
    }

    public String getNmColor() {
        return nmColor;
    }

    public String getPlanId() {
        return planId;
    }

    public String getSid() {
        return sid;
    }

    public Integer getSort() {
        return sort;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public Long getUtime() {
        return utime;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setCtime(Long ctime) {
        this.ctime = ctime;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNmColor(String nmColor) {
        this.nmColor = nmColor;
    }

    /**
     * The new planId only takes effect at the next getIds call; nothing is rebuilt here.
     */
    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUtime(Long utime) {
        this.utime = utime;
    }
}
