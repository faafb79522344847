package de.elvinex.fullwiki.utils.help.faq;

/**
 * FAQ entry whose row expands to show its description.
 */
public class CollapseItem extends FAQItem {

    private String description;

    public CollapseItem(String title, String description) {
        super(title);
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
