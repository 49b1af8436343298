/*
 * One page of posts from the app API, held as a list of reply items.
 */
package com.alvivel.bean;

import java.util.List;

/**
 * App 接口的帖子一页
 */
public class AppPostListBean {
    private List<AppPostItemBean> list;

    public List<AppPostItemBean> getList() {
        return list;
    }
}
