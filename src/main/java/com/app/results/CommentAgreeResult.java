package com.app.results;

//用户点赞返回

/**
 * @类名 CommentAgreeResult
 */
public class CommentAgreeResult extends AppResultBase {
    /**
     * 点赞数量
     */
    public int AgreeCount;
    /**
     * 是否提升
     */
    public boolean Increased;
}
