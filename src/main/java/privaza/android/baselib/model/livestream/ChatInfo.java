package privaza.android.baselib.model.livestream;

import java.io.Serializable;

/**
 * One chat message of a live stream; replyInfo is the message it answers, if any.
 */
public class ChatInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String text;
    private ChatInfo replyInfo;

    public ChatInfo() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ChatInfo getReplyInfo() {
        return replyInfo;
    }

    public void setReplyInfo(ChatInfo replyInfo) {
        this.replyInfo = replyInfo;
    }
}
