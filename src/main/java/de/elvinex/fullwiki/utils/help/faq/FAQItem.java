/*
 * Abstract base for FAQ list entries that holds a title; isSection defaults to false.
 */
package de.elvinex.fullwiki.utils.help.faq;

public abstract class FAQItem {
    private String title;

    public FAQItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSection() {
        return false;
    }
}
