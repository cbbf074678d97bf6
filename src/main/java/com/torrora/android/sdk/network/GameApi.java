/*
 * Maps each SDK server call to a request path and hands it to the ServerApi singleton, which posts
 * the form parameters to a base URL and returns the parsed JSON reply. Every post goes through the
 * same retry and host rotation in postRequest, so these methods never return null: a failed
 * request yields an object with result false and an error text. The calls block until the server
 * answers or every host has failed, and Android refuses network access on the main thread, so they
 * belong on a worker thread.
 */
package com.torrora.android.sdk.network;

import java.util.Map;

import org.json.JSONObject;

public class GameApi {
    /**
     * 脸书活动初始化接口
     */
    public static JSONObject initFbActivity(Map<String, String> params) {
        // The path is appended to the base URL as is, and the reply is returned with no checks on
        // its content.
        return ServerApi.getInstance().postRequest("/v1/auth/fbActInit", params);
    }

    /**
     * 脸书点赞事件
     */
    public static JSONObject reportFbLike(Map<String, String> params) {
        // Parameter values are URL-encoded into the form body while keys are sent as given, so
        // keys must already be form-safe.
        return ServerApi.getInstance().postRequest("/v1/auth/fbLikeEvent", params);
    }

    /**
     * 邀请好友
     */
    public static JSONObject reportFbInvite(Map<String, String> params) {
        return ServerApi.getInstance().postRequest("/v1/auth/fbInviteEvent", params);
    }

    /**
     * 分享推文
     */
    public static JSONObject reportFbShare(Map<String, String> params) {
        return ServerApi.getInstance().postRequest("/v1/auth/fbShareEvent", params);
    }

    /**
     * 奖品领取接口
     */
    public static JSONObject reportFbClaim(Map<String, String> params) {
        return ServerApi.getInstance().postRequest("/v1/auth/fbUserClaimEvent", params);
    }

    /**
     * Makes a single GET to the server-list address instead of using the rotating base URLs, and
     * still returns an error object rather than null on failure.
     */
    public static JSONObject fetchServerList() {
        return ServerApi.getInstance().fetchBackupDomains();
    }

    /**
     * 系统初始化
     */
    public static JSONObject systemInit(Map<String, String> params) {
        // Each call may take several attempts: two per base URL, starting at the last host that
        // answered, each with an 8-second connect limit.
        return ServerApi.getInstance().postRequest("/v1/system/init", params);
    }

    /**
     * Writes the response body to the file at path and returns true only after the whole body has
     * been copied; a non-200 reply or an I/O error gives false.
     */
    public static boolean downloadFile(String path, String url) {
        return HttpUtil.downloadFile(path, url);
    }

    /**
     * 检查 UI 样式类型
     */
    public static JSONObject checkLayoutType(Map<String, String> params) {
        return ServerApi.getInstance().postRequest("/v1/auth/jianchaLayLx", params);
    }

    /**
     * 查看玩家的迁移码
     */
    public static JSONObject viewMigrationCode(Map<String, String> params) {
        return ServerApi.getInstance().postRequest("/v1/auth/viewMigCode", params);
    }

    /**
     * 检查游客是否注册过
     */
    public static JSONObject checkVisitorRegistered(Map<String, String> params) {
        return ServerApi.getInstance().postRequest("/v1/user/ckRegVistor", params);
    }

    /**
     * 使用礼包码
     */
    public static JSONObject activateCdKey(Map<String, String> params) {
        return ServerApi.getInstance().postRequest("/v1/user/actCdKey", params);
    }

    /**
     * 自动登录接口
     */
    public static JSONObject autoLogin(Map<String, String> params) {
        return ServerApi.getInstance().postRequest("/v1/user/autoLogin", params);
    }

    /**
     * 正常用户登录接口
     */
    public static JSONObject loginByName(Map<String, String> params) {
        // Any HTTP 200 reply whose body parses as JSON comes back as is, so a false result field
        // from the server reaches the caller unchanged and must be checked there.
        return ServerApi.getInstance().postRequest("/v1/user/loginByName", params);
    }

    /**
     * 其他SDK登录接口
     */
    public static JSONObject loginByOtherSdk(Map<String, String> params) {
        return ServerApi.getInstance().postRequest("/v1/user/userLoginByOtherSdk", params);
    }

    /**
     * 注册正式用户
     */
    public static JSONObject registerUser(Map<String, String> params) {
        return ServerApi.getInstance().postRequest("/v1/user/registerUser", params);
    }

    /**
     * 获取用户信息接口
     */
    public static JSONObject getUserInfo(Map<String, String> params) {
        return ServerApi.getInstance().postRequest("/v1/auth/getUserInfo", params);
    }

    /**
     * 绑定邮箱接口
     */
    public static JSONObject bindMail(Map<String, String> params) {
        return ServerApi.getInstance().postRequest("/v1/auth/bindMail", params);
    }

    /**
     * 注册游客接口
     */
    public static JSONObject registerVisitor(Map<String, String> params) {
        return ServerApi.getInstance().postRequest("/v1/user/registerVisitor", params);
    }

    /**
     * 发送邮件验证码
     */
    public static JSONObject sendCodeByEmail(Map<String, String> params) {
        return ServerApi.getInstance().postRequest("/v1/user/sendCodeByEmail", params);
    }

    /**
     * 修改密码
     */
    public static JSONObject changePassword(Map<String, String> params) {
        return ServerApi.getInstance().postRequest("/v1/auth/changePassword", params);
    }

    /**
     * 根据邮箱找回密码
     */
    public static JSONObject findPasswordByEmail(Map<String, String> params) {
        return ServerApi.getInstance().postRequest("/v1/user/findPassByEmail", params);
    }

    /**
     * 绑定其他SDK
     */
    public static JSONObject bindOtherSdk(Map<String, String> params) {
        return ServerApi.getInstance().postRequest("/v1/auth/userBindOtherSdk", params);
    }

    /**
     * 解绑其他账号信息接口
     */
    public static JSONObject unbindOtherSdk(Map<String, String> params) {
        return ServerApi.getInstance().postRequest("/v1/auth/unBindOtherInfo", params);
    }

    /**
     * 设置游戏角色信息接口
     */
    public static JSONObject setGameRoleInfo(Map<String, String> params) {
        return ServerApi.getInstance().postRequest("/v1/auth/setGameRoleInfo", params);
    }

    /**
     * 获取游戏公告
     */
    public static JSONObject getNotice(Map<String, String> params) {
        return ServerApi.getInstance().postRequest("/v1/system/getNotice", params);
    }

    /**
     * 获取服务协议接口
     */
    public static JSONObject getServerAgreement(Map<String, String> params) {
        return ServerApi.getInstance().postRequest("/v1/user/getServerAgreement", params);
    }

    /**
     * 玩家注销账号(将账号转入回收站)接口
     */
    public static JSONObject deleteUserAccount(Map<String, String> params) {
        return ServerApi.getInstance().postRequest("/v1/auth/cUserTrash", params);
    }

    /**
     * 创建订单, SDK上报到服务器
     */
    public static JSONObject createOrder(Map<String, String> params) {
        return ServerApi.getInstance().postRequest("/v1/auth/createOrder", params);
    }

    /**
     * google play
     */
    public static JSONObject verifyGooglePlay(Map<String, String> params) {
        // Uses the same form post as the others; since params holds only strings, any purchase
        // data has to be flattened into string values first.
        return ServerApi.getInstance().postRequest("/v1/user/postGooglePlayVerify", params);
    }

    /**
     * onestore
     */
    public static JSONObject verifyOnestore(Map<String, String> params) {
        return ServerApi.getInstance().postRequest("/v1/user/postOnestoreVerify", params);
    }

    /**
     * 获取协议
     */
    public static JSONObject getAgreement(Map<String, String> params) {
        return ServerApi.getInstance().postRequest("/v1/system/getAgreement", params);
    }

    /**
     * 获取账号页面地址
     */
    public static JSONObject getAccountUrl(Map<String, String> params) {
        return ServerApi.getInstance().postRequest("/v1/auth/getAccountUrl", params);
    }

    /**
     * 玩家在线情况上报接口
     */
    public static JSONObject reportOnline(Map<String, String> params) {
        // Like any other post here, a report sent while the network is down runs the full retry
        // sequence before returning the error object.
        return ServerApi.getInstance().postRequest("/v1/auth/userOnLine", params);
    }
}
