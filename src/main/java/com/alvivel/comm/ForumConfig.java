/*
 * Holds the shared address pieces and sizes the client uses: host bases, relative request paths
 * and a few numeric limits, all as compile-time constants.
 */
package com.alvivel.comm;

public class ForumConfig {
    public final static String UpdateDNS = "upd.client.example";
    public final static String UpdateUrl = "https://updates.client.example/";
    /**
     * The leading dot makes the cookie domain cover the host and its subdomains, per the cookie
     * rules.
     */
    public static final String[] CookieDomain = { ".stage1st.com" };
    /**
     * Entries carry no trailing slash while relative paths start with one, so plain concatenation
     * gives a single slash between them.
     */
    public static final String[] Stage1HostPath = { "https://stage1st.com/2b" };
    /**
     * AvatarHelper appends "/" and the uid path to this host, so it must stay without a trailing
     * slash.
     */
    public final static String Stage1AvatarHost = "https://avatar.stage1st.com";
    public final static String Stage1AvatarUrl = "/000/";
    /**
     * Paths ending in id=, page=, aid= or a similar parameter expect the value appended directly
     * after them.
     */
    public final static String Stage1AddFavPostOp = "/home.php?mod=spacecp&ac=favorite&type=thread&spaceuid=0&inajax=1&id=";
    public final static String Stage1DelFavPostOp = "/apps.php?q=collection&a=del&ajax=1&id=";
    public final static String Stage1HomePath = "/forum.php";
    public final static String Stage1APPLoginUrl = "https://app.stage1st.com/2b/api/app/user/login";
    public final static String Stage1APPPostUrl = "https://app.stage1st.com/2b/api/app/thread/page";
    public final static String Stage1LoginPath = "/member.php?mod=logging&action=login&loginsubmit=yes&infloat=yes&lssubmit=yes&inajax=1";
    public final static String Stage1LoginFormPath = "/member.php?mod=logging&action=login&infloat=yes&handlekey=login&inajax=0&ajaxtarget=fwin_content_login&mobile=no";
    public final static String Stage1NewTopicList = "/searcher.php?type=special&condition=latest&authorid=&page=";
    /**
     * The api/mobile paths request version=4, except Stage1PostPath, which asks for version=1.
     */
    public final static String Stage1ForumPath = "/api/mobile/index.php?mobile=no&version=4&module=forumdisplay&submodule=checkpost&tpp=100";
    public final static String Stage1ReplyActPath = "/api/mobile/index.php?mobile=no&version=4&module=sendreply&replysubmit=yes";
    public final static String Stage1PostActPath = "/api/mobile/index.php?mobile=no&version=4&module=newthread&topicsubmit=yes";
    /**
     * Ends with ppp=, so appending 40 gives ppp=40.
     */
    public final static String Stage1PostPath = "/api/mobile/index.php?mobile=no&version=1&module=viewthread&submodule=checkpost&ppp=";
    public final static String Stage1PostBefore = "/api/mobile/index.php?mobile=no&version=4&module=secure&type=post";
    public final static String Stage1RatePrePostPath = "/forum.php?mod=misc&action=rate&infloat=yes&inajax=1";
    public final static String Stage1RatePostPath = "/forum.php?mod=misc&action=rate&ratesubmit=yes&infloat=yes&inajax=1";
    public final static String Stage1AttachString = "/job.php?action=download&aid=";
    public final static String Stage1AddAttachPath = "/misc.php?mod=swfupload&operation=upload&simple=1";
    /**
     * Ends with &, so further query parameters are appended right after it.
     */
    public final static String Stage1EditInfoPath = "/forum.php?mod=post&action=edit&page=1&";
    public final static String Stage1EditPostPath = "/forum.php?mod=post&action=edit&extra=&editsubmit=yes";
    /**
     * Search text appended after srchtxt= must be URL-encoded, since it becomes part of the query
     * string.
     */
    public final static String Stage1SearchPostPath = "/search.php?searchsubmit=yes&mod=forum&srchtxt=";
    public final static String Stage1VotePostPath = "/forum.php?mod=misc&action=votepoll&pollsubmit=yes&quickforward=yes&inajax=1";
    public final static String Stage1MyPostPath = "/api/mobile/index.php?mobile=no&version=4&module=mythread";
    public final static String Stage1MyFavPostPath = "/api/mobile/index.php?mobile=no&version=4&module=myfavthread";
    public final static String Stage1MyReplyPath = "";
    public final static String Stage1ViewFormHashPath = "/api/mobile/index.php?mobile=no&version=4&module=toplist";
    public final static int MaxHistoryTopicCount = 100;
    public final static int pageSize = 40;
    public final static String Stage1ViewRatingPath = "/forum.php?mod=misc&action=viewratings&inajax=1";
    public final static int ratingReasonLength = 15;
}
