/*
 * FAQ entry pairing a title with the link that HelpCollapseAdapter opens on tap.
 */
package de.elvinex.fullwiki.utils.help.faq;

public class LinkItem extends FAQItem {

    private String link;

    public LinkItem(String title, String link) {
        super(title);
        this.link = link;
    }

    public String getLink() {
        return link;
    }
}
