/*
 * FAQ header entry whose isSection is true, so HelpCollapseAdapter renders it without click
 * handling.
 */
package de.elvinex.fullwiki.utils.help.faq;

public class SectionItem extends FAQItem {
    public SectionItem(String title) {
        super(title);
    }

    @Override
    public boolean isSection() {
        return true;
    }
}
