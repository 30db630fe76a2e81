/*
 * Holds shared string constants: the preference key for the first-launch flag, the bundle keys for
 * book and excerpt IDs, and the event keys for usage statistics.
 */
package com.pelletro.zhai.utils;

/**
 * All values are compile-time constants, so Java inlines them into the classes that use them;
 * changing one requires recompiling those classes.
 */
public class Constant {

    //是否第一次打开应用的参数名
    public static final String FIRST_OPEN_APP_V1 = "first_open_app_v1";

    /**
     * The values "bookid" and "excerptid" equal the literal bundle keys written by
     * ZhaiApplication's push click handler, so changing one here without the other makes them
     * differ.
     */
    public static final String BOOKID_PARAMETER = "bookid";
    public static final String EXCERPT_PARAMETER = "excerptid";

    /********************
     * 统计事件的key*
     ********************/
    public static final String u_C_Sign_BookPage             = "u_C_Sign_BookPage";	        //书页打标签
    public static final String u_C_Share_Settings            = "";	//设置分享
    public static final String u_C_CleanUp_Settings          = "";	//一键清除缓存
    public static final String u_C_Logout_Settings           = "";	//设置注销
    public static final String u_C_Submit_Feedback           = "";	//发送意见反馈表单
    public static final String U_S_PAGE_HOME_KEY             = "S_Page_Home";	//首页AcitivyKey
    /**
     * From here through u_C_CopeLink_Share_BookPage, each value drops the "u_" prefix of its
     * constant name, while u_C_Sign_BookPage above and the group starting at u_C_Comment_BookPage
     * keep it. A key's value therefore can't be derived from its constant name.
     */
    public static final String u_C_Me_Home                   = "C_Me_Home";	        //我的按钮
    public static final String u_C_Sign_Home                 = "C_Sign_Home";	    //打标签Home
    public static final String u_C_MySign_Home               = "C_MySign_Home";     //我的标签
    public static final String u_C_BookPage_Home             = "C_BookPage_Home";	//Home页，书籍收藏按钮
    public static final String u_C_UnreadMessage_Home        = "C_UnreadMessage_Home";//未读通知
    public static final String u_C_ReadingMode_Home          = "C_ReadingMode_Home";//读书模式
    public static final String u_C_Sign_ReadingMode          = "C_Sign_ReadingMode";//读书模式,打标签
    public static final String u_C_BookPage_ReadingMode      = "C_BookPage_ReadingMode";//读书模式，展开书页
    public static final String u_C_CopyWords_ReadingMode     = "C_CopyWords_ReadingMode";//读书模式，复制
    public static final String u_C_Unfold_BookPage           = "C_Unfold_BookPage";	//Home页 ，展开书页
    public static final String u_C_BookPage_MySign           = "C_BookPage_MySign";	//我的标签，展开书页
    public static final String u_C_ShareBookPage_BookPage    = "C_ShareBookPage_BookPage";//书页，资料卡分享，
    public static final String u_C_WeChat_Share_BookPage     = "C_WeChat_Share_BookPage";	//书页，微信分享
    public static final String u_C_Moments_Share_BookPage    = "C_Moments_Share_BookPage";	//书页分享，到朋友圈
    public static final String u_C_Weibo_Share_BookPage      = "C_Weibo_Share_BookPage";	//书页发微博
    public static final String u_C_CopeLink_Share_BookPage   = "C_CopeLink_Share_BookPage";	//书页复制分享链接
    /**
     * These four values repeat their constant names in full, "u_" prefix included.
     */
    public static final String u_C_Comment_BookPage          = "u_C_Comment_BookPage";     //书页点击评论
    public static final String u_C_ShareExcerpt_BookPage     = "u_C_ShareExcerpt_BookPage";     //书页点击卡片右下角
    public static final String u_C_Sign_ExcerptPage          = "u_C_Sign_ExcerptPage";	        //书页左上角标签
    public static final String u_C_ExcerptPage_BookPage      = "u_C_ExcerptPage_BookPage";     //点击书页，进入书页页面




    public static final String u_C_ShareExcerpt_ExcerptPage     = "";		        //卡片页分享
    public static final String u_C_Weibo_Share_ExcerptPage    = "";	            //卡片页发微博
    public static final String u_C_WeChat_Share_ExcerptPage   = "";	            //卡片页微信分享
    public static final String u_C_Moments_Share_ExcerptPage  = "";	            //卡片页点击朋友圈
    public static final String u_C_CopeLink_Share_ExcerptPage = "";	            //卡片页复制链接
    public static final String u_C_Reply_ExcerptPage          = "";	            //卡片评论页回复
    public static final String u_C_SendComment_ExcerptPage    = "";	            //卡片评论页发评论
    public static final String u_C_Comment_ExcerptPage          = "";
    public static final String u_C_Delete_ExcerptPage         = "";		        //删除
    public static final String u_C_EditLabel_Me               = "";	                    //我的，编辑标签
    public static final String u_C_Settings_Me                = "";	                    //我的，设置
    public static final String u_C_Feedback_Me                = "";	                    //我的，意见反馈
    public static final String u_C_EditDetails_Me             = "";	                    //我的，编辑资料
    public static final String u_C_QQ_Login                   = "";	                    //QQ登录
    public static final String u_C_Cellphone_Login            = "";	                    //手机号登陆
    public static final String u_C_WeChat_Login               = "";	                    //微信登录
    public static final String u_C_Weibo_Login                = "";	                    //微博登录
    public static final String u_C_OpenSign_ChooseLabel       = "";	            //齐标签，开始齐
    public static final String u_C_Login_ChooseLabel          = "";	                    //选择标签登录
    public static final String u_C_Save_EditLabel             = "";	                    //编辑标签，保存
    public static final String u_C_Save_EditDetails           = "";	                    //编辑个人资料，修改
}
