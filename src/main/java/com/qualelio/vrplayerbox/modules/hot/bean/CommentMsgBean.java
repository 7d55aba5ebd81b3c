/*
 * Immutable holder for one comment's nickname, avatar, text and creation time. HotActivity fills
 * it from a comments reply, and the values are kept exactly as given.
 */
package com.qualelio.vrplayerbox.modules.hot.bean;

/**
 * 微视的一条评论
 */
public class CommentMsgBean {
    private String user_nick;
    private String avatar;
    private String comment;
    private String created_at;

    public CommentMsgBean(String user_nick, String avatar, String comment, String created_at) {
        this.user_nick = user_nick;
        this.avatar = avatar;
        this.comment = comment;
        this.created_at = created_at;
    }

    public String getUser_nick() {
        return user_nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getComment() {
        return comment;
    }

    public String getCreated_at() {
        return created_at;
    }
}
