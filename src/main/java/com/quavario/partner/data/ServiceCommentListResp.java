/*
 * Holds a status code, a message, total_num, has_more and a list of DetailResp.CommentItem.
 */
package com.quavario.partner.data;

import java.util.List;

public class ServiceCommentListResp {

    public int code;
    public int total_num;
    public int has_more;
    public String msg;
    public List<DetailResp.CommentItem> data;
}
