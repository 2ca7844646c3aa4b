package com.zalnenex.humanperform.Model;

/**
 * Holds the text of a header row in a mixed payment list.
 */
public class TitleModel {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
