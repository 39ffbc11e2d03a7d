package com.velreren.report.upload.feedback;

/**
 * A user's feedback: what went wrong, and how to reach the user.
 */
public class Feedback {

    private final String content;
    private final String contact;

    public Feedback(String content, String contact) {
        this.content = content;
        this.contact = contact;
    }

    public String getContent() {
        return content;
    }

    public String getContact() {
        return contact;
    }
}
