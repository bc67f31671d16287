/* Stands in for the RongCloud IM SDK's received message (io.rong.imlib.model.Message); the IM SDK is not rebuilt. */
package io.rong.imlib.model;

public class Message {
    private MessageContent content;

    public Message() {
    }

    public Message(MessageContent content) {
        this.content = content;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }
}
