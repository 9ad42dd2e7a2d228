/*
 * Article title and HTML body; Serializable so it can travel as an intent extra.
 */
package com.newstand.model;

import java.io.Serializable;

public class GetArticle implements Serializable {
    private String title;
    private String body;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
