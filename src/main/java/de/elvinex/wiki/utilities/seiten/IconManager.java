package de.elvinex.wiki.utilities.seiten;

import de.elvinex.wiki.R;

/**
 * Maps the icon numbers of the content (1 page, 2 task, 999 quiz) to drawables. Unknown numbers
 * get the page icon.
 */
public class IconManager {

    public static int getTopicIcon(int icon) {
        switch (icon) {
            case 2:
                return R.drawable.ic_type_task;
            case 999:
                return R.drawable.ic_type_quiz;
            default:
                return R.drawable.ic_type_page;
        }
    }

    /**
     * The same icons in white, for dark themes and coloured tab bars.
     */
    public static int getWhiteIcon(int icon) {
        switch (icon) {
            case 2:
                return R.drawable.ic_type_task_white;
            case 999:
                return R.drawable.ic_type_quiz_white;
            default:
                return R.drawable.ic_type_page_white;
        }
    }

    public static int getWhiteLockedIcon() {
        return R.drawable.ic_type_locked_white;
    }
}
