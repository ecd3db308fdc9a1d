/*
 * Plain data object for one chat log entry: string identifiers, names and status flags, plus two
 * Long timestamps, each with a getter and setter. Two values are computed rather than set. getFile
 * lazily parses the fileMsg JSON into a cached FileVo, and getViewId derives an int from id or,
 * failing that, from sid.
 */
package com.xb.xboardnext.vo;

import com.xb.xboardnext.web.JsonUtil;

public class ChatLog {

    private String id;
    private String msg;
    private String status;
    private String cid;
    private String tid;
    private String sid;
    private String cname;
    private String tname;
    private String fileMsg;
    private String edit;
    private String status1;
    private Long ctime;
    private Long ttime;
    //------------------计算值
    private int viewId;
    private FileVo file;

    public String getCid() {
        return cid;
    }

    public String getCname() {
        return cname;
    }

    public Long getCtime() {
        return ctime;
    }

    public String getEdit() {
        return edit;
    }

    /**
     * Parses only while file is still null and fileMsg is non-null, then caches the result. A
     * parse error is swallowed and null is returned, so the next call tries again. A later
     * setFileMsg does not clear the cached file, so a value parsed earlier keeps being returned.
     */
    public FileVo getFile() {
        if (file == null && fileMsg != null) {
            try {
                file = JsonUtil.fromJson(FileVo.class, fileMsg);
            } catch (Exception ignored) {
            }
        }
        return file;
    }

    public String getFileMsg() {
        return fileMsg;
    }

    public String getId() {
        return id;
    }

    public String getMsg() {
        return msg;
    }

    public String getSid() {
        return sid;
    }

    public String getStatus() {
        return status;
    }

    public String getStatus1() {
        return status1;
    }

    public String getTid() {
        return tid;
    }

    public String getTname() {
        return tname;
    }

    public Long getTtime() {
        return ttime;
    }

    /**
     * Prefers id, then sid, and returns 0 when both are null or empty. Math.abs leaves
     * Integer.MIN_VALUE negative, so a string hashing to that value yields a negative id.
     * Different strings can share a hash, so two entries may get the same id.
     */
    public int getViewId() {
        if (id != null && !id.isEmpty()) {
            return Math.abs(id.hashCode());
        }
        if (sid != null && !sid.isEmpty()) {
            return Math.abs(sid.hashCode());
        }
        return 0;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public void setCtime(Long ctime) {
        this.ctime = ctime;
    }

    public void setEdit(String edit) {
        this.edit = edit;
    }

    public void setFileMsg(String fileMsg) {
        this.fileMsg = fileMsg;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatus1(String status1) {
        this.status1 = status1;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }

    public void setTtime(Long ttime) {
        this.ttime = ttime;
    }
}
