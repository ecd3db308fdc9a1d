/*
 * URL templates for the client's account, subscription, order, coupon, notice, search, ad and
 * upload endpoints. Every template starts with a %s for the server base, and any further %s slots
 * are query values filled in the order they appear, as with String.format(template, base, ...).
 */
package app.util;

public abstract class ApiEndpoints {
    public static final String loginUrl = "%s/api/us/client/v1/passport/auth/login";
    public static final String sendEmailVerifyUrl = "%s/api/us/client/v1/passport/comm/sendEmailVerify";
    public static final String registerUrl = "%s/api/us/client/v1/passport/auth/register";
    public static final String forgetUrl = "%s/api/us/client/v1/passport/auth/forget";
    public static final String userInfoUrl = "%s/api/us/client/v1/user/info";
    /**
     * Values go into the query exactly as given; nothing here URL-encodes them, so a name
     * containing & or = changes the query.
     */
    public static final String userInfoGetUrl = "%s/api/usconf/client/conf/user/info/get?name=%s";
    public static final String getSubscribeUrl = "%s/api/us/client/v1/user/getSubscribe";
    /**
     * This template has three slots: the base, a suffix attached directly to the sing-box flag,
     * and the token. For example, base B, suffix "" and token T give
     * B/api/us/client/v1/client/subscribe?flag=sing-box&token=T.
     */
    public static final String subscribeUrl = "%s/api/us/client/v1/client/subscribe?flag=sing-box%s&token=%s";
    public static final String orderFetchUrl = "%s/api/us/client/v1/user/order/fetch";
    public static final String couponPageUrl = "%s/api/usconf/client/conf/user/coupon/page";
    public static final String couponSaveUrl = "%s/api/usconf/client/conf/user/coupon/save";
    /**
     * Unlike the others, this path sits under /api/openapi rather than /api/us or /api/usconf.
     */
    public static final String customGetUrl = "%s/api/openapi/usconf/client/client/custom/get?type=%s";
    public static final String noticeQueryUrl = "%s/api/usconf/client/user/notice/query?type=%s&email=%s";
    public static final String noticeUpdateUrl = "%s/api/usconf/client/user/notice/update?id=%s";
    public static final String searchInitUrl = "%s/api/usconf/client/conf/user/search/init?email=%s";
    public static final String searchQueryUrl = "%s/api/usconf/client/conf/user/search/query?email=%s";
    public static final String searchSaveUrl = "%s/api/usconf/client/conf/user/search/save";
    public static final String searchDeleteUrl = "%s/api/usconf/client/conf/user/search/delete?id=%s";
    /**
     * The type comes first and the email second, matching the order of the format arguments.
     */
    public static final String searchDeleteAllUrl = "%s/api/usconf/client/conf/user/search/deleteAll?type=%s&email=%s";
    public static final String adQueryUrl = "%s/api/usconf/client/conf/ad/query";
    public static final String uploadFilePageUrl = "%s/api/usconf/client/conf/upload/file/page";
}
