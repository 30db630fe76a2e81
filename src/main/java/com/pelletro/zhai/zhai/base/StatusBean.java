/*
 * Status part of a server response, made of a numeric code and the server's message. getMessage
 * substitutes fixed local text for codes 200, 201, 400, 401, 402 and 404. Every other code,
 * including 403, falls back to the server's own message.
 */
package com.pelletro.zhai.zhai.base;

public class StatusBean {
    /**
     * 200 操作成功
     * 201 已更新至最新版本
     * <p>
     * 400 其他错误
     * 401 参数错误
     * 402 登录验证失败
     * 403 未通过登陆验证
     * <p>
     * 404 所访问的对象已被删除
     */
    public static final int SUCCESS_OPERATION = 200;
    public static final int NO_UPDATE = 201;
    public static final int OTHER_ERROR = 400;
    public static final int PARAM_ERROR = 401;
    public static final int LOGIN_FAILED = 402;
    public static final int VERIFY_FAILED = 403;
    public static final int RECORD_HAS_DEL=404;
    /**
     * Compared against the constants above; 200 marks success.
     */
    private int code;
    //使用服务器返回
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        String s;
        switch (code) {
            case SUCCESS_OPERATION:
                s = "操作成功";
                break;
            case PARAM_ERROR:
                s = "抱歉，服务器已失联，我们会尽快解决这个问题";
                break;
            case LOGIN_FAILED:
                s = "验证码无效，请输入正确的验证码";
                break;
            case OTHER_ERROR:
                s = "网络中断，请检查网络连接";
                break;
            case NO_UPDATE:
                s = "已更新至最新版本";
                break;
            case RECORD_HAS_DEL:
                s = "本条印记已被作者删除";
                break;
            default:
                // Unlisted codes such as 403 or 500 show the server's text, which is null if none
                // was set.
                s = message;
                break;
        }
        return s;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
