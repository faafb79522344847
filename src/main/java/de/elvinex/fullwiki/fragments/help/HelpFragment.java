/*
 * Builds the help screen as one flat list for HelpCollapseAdapter: FAQ, team and credits sections,
 * each a SectionItem header followed by its entries. Entries come from pairing two string arrays
 * by index. FAQ and team pairs become collapsible CollapseItems, and credits become LinkItems that
 * carry a name and a link. Insertion order is display order.
 */
package de.elvinex.fullwiki.fragments.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import de.elvinex.fullwiki.R;
import de.elvinex.fullwiki.utils.help.faq.CollapseItem;
import de.elvinex.fullwiki.utils.help.faq.FAQItem;
import de.elvinex.fullwiki.utils.help.faq.HelpCollapseAdapter;
import de.elvinex.fullwiki.utils.help.faq.LinkItem;
import de.elvinex.fullwiki.utils.help.faq.SectionItem;

import java.util.ArrayList;
import java.util.List;

public class HelpFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_help_faq, container, false);

        ListView listView = rootView.findViewById(R.id.list_faq);
        // createItems runs on every view creation, so the list is rebuilt from resources each
        // time.
        listView.setAdapter(new HelpCollapseAdapter(getContext(), createItems()));

        return rootView;
    }

    private List<FAQItem> createItems() {
        List<FAQItem> items = new ArrayList<>();

        String faq_title = getString(R.string.help_faq_title);
        String[] faq_question = getResources().getStringArray(R.array.help_faq_questions);
        String[] faq_answer = getResources().getStringArray(R.array.help_faq_answers);

        // Add Faq
        items.add(new SectionItem(faq_title));

        // The answers array needs at least as many entries as the questions array, and extra
        // answers are ignored; for example, three questions and four answers give three
        // CollapseItems.
        for (int i = 0; i < faq_question.length; i++) {
            items.add(new CollapseItem(faq_question[i], faq_answer[i]));
        }

        // Add Team
        String team_title = getString(R.string.help_team_title);
        String[] team_name = getResources().getStringArray(R.array.help_team);
        String[] team_job = getResources().getStringArray(R.array.help_team_names);

        items.add(new SectionItem(team_title));

        // Same index pairing: the help_team entry becomes the collapse title and the
        // help_team_names entry becomes its content.
        for (int i = 0; i < team_name.length; i++) {
            items.add(new CollapseItem(team_name[i], team_job[i]));

        }

        // Add Credits
        String credit_title = getString(R.string.help_credits_title);
        String[] credit_name = getResources().getStringArray(R.array.help_credits);
        String[] credit_link = getResources().getStringArray(R.array.help_credits_links);

        items.add(new SectionItem(credit_title));

        // Each credit name is paired with the link at the same index.
        for (int i = 0; i < credit_name.length; i++) {
            items.add(new LinkItem(credit_name[i], credit_link[i]));
        }

        return items;

    }

}
