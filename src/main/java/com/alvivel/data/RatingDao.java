/*
 * Fetches one post's rating records and renders them as an HTML fragment: getPostRating builds the
 * rating URL for the selected host, downloads the page, has DecryptHTML parse it into RatingBean
 * entries and writes one table row for each.
 */
package com.alvivel.data;

import com.alvivel.bean.RatingBean;
import com.alvivel.comm.DecryptHTML;
import com.alvivel.comm.ForumConfig;
import com.alvivel.comm.GlobalApp;
import com.alvivel.comm.HttpHelper;

import java.util.List;

public class RatingDao {
    DecryptHTML decryptHtml = new DecryptHTML();
    HttpHelper httpHelper = new HttpHelper();
    public String getPostRating(String tid, String pid){
        String url = ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex] + ForumConfig.Stage1ViewRatingPath + "&tid="+tid+"&pid="+pid;
        String html = httpHelper.getWebCode(url,true);
        List<RatingBean> ratingBeans =  decryptHtml.GetRatingList(html);

        StringBuilder content = new StringBuilder();

        // Counts rows written; a divider follows a row only while more remain, so three ratings
        // get dividers after rows one and two (i=1 and 2, both below 3) but none after row three.
        int i=0;
        // With no ratings the result is an empty string, not an empty table.
        if(ratingBeans.size() != 0){
            content.append("<div class=\"rating\"><div class=\"ratingtitle\">评分记录：</div><table>");
            for (RatingBean item:ratingBeans){
                content.append("<tr><td width=\"40%\">");
                content.append(item.getUserName());
                content.append("</td><td width=\"20%\">");
                content.append(item.getRate());
                content.append("</td><td>");
                content.append(GetShortReason(item.getReason()));
                content.append("</td></tr>");

                i++;
                if (ratingBeans.size() > i){
                    content.append("<tr><td colspan=\"3\"><div class=\"line\" /></td></tr>");
                }
            }
            content.append("</table></div>");
        }
        return content.toString();
    }

    /**
     * Keeps at most ForumConfig.ratingReasonLength characters; with a limit of 10, a 15-character
     * reason keeps only its first 10.
     */
    private String GetShortReason(String reason) {
        if(reason.length() > ForumConfig.ratingReasonLength){
            return reason.substring(0,ForumConfig.ratingReasonLength);
        }else {
            return reason;
        }
    }
}
