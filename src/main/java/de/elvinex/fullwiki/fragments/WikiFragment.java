/*
 * Base for the pager's list pages: onCreateView reads the location state from the host activity
 * and picks a load path. Online with a network it calls the subclass's connecting, and online
 * without one it shows the internet error. Otherwise checkOffline loads the local list file
 * through createOfflineMode or shows the offline error. Subclasses must assign root before calling
 * super.onCreateView, name their list through getList, and empty their own views in clearViews,
 * which both error screens call first.
 */
package de.elvinex.fullwiki.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import de.elvinex.fullwiki.R;
import de.elvinex.fullwiki.activities.WikiTabActivity;
import de.elvinex.wiki.download.OfflineDownloader;
import de.elvinex.wiki.download.Reloadable;
import de.elvinex.wiki.items.location.LocationItem;
import de.elvinex.wiki.items.location.LocationState;
import de.elvinex.wiki.items.location.Statable;
import de.elvinex.wiki.items.location.StateItem;
import de.elvinex.wiki.utilities.App;

import java.io.File;

public abstract class WikiFragment extends Fragment implements Statable {

    /**
     * The load currently running; each new load cancels it before starting another.
     */
    AsyncTask<Void, Void, Boolean> task;
    /**
     * The location a tapped topic will open, kept so a later callback can reach it.
     */
    LocationItem linkedLoc;
    protected ProgressBar progressBar;

    /**
     * Copy of the activity's state taken in onCreateView; getState falls back to it while the
     * fragment is detached.
     */
    private StateItem state;
    protected ViewGroup root;

    protected abstract String getList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Without a host activity nothing is set up and no view is returned.
        if (activity == null) {
            return null;
        }

        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        // root must already have been inflated by the subclass.
        progressBar = (ProgressBar) root.findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);

        // The host activity must implement Statable, otherwise this cast throws.
        state = ((Statable) getActivity()).getState();
        // A missing state restarts the same activity class and closes this one, and no load is
        // started.
        if (getState() == null) {
            Intent i = new Intent(activity, activity.getClass());

            startActivity(i);
            activity.finish();
        } else {
            if (getState().currentState == LocationState.ONLINE) {
                // The refresh button is hidden in online mode.
                activity.findViewById(R.id.refresh).setVisibility(View.GONE);

                if (!App.isNetworkAvailable(getActivity())) {
                    setInternetError();
                } else {
                    connecting();
                }

            } else {
                checkOffline();
            }
        }


        return root;
    }

    @Override
    public StateItem getState() {
        if (getActivity() == null) {
            return state;
        } else {
            return ((Statable) getActivity()).getState();
        }
    }

    protected String getListUrl() {

        // The state's current path plus the list name, used as the online source and as the
        // offline file.
        return getState().getCurrentPath(getContext()) + getList();
    }

    protected boolean isWerbungOff() {

        WikiTabActivity activity = (WikiTabActivity) getActivity();
        // The host must be a WikiTabActivity for this cast. Ads count as off when the activity or
        // its products are absent.
        return activity == null || activity.products == null || activity.products.isWerbungOff();
    }

    public void checkOffline() {
        if (task != null) {
            task.cancel(true);
            progressBar.setVisibility(View.GONE);
        }
        // Same path as getListUrl; parsing is attempted only if the file exists.
        File offline = new File(getState().getCurrentPath(getContext()) + getList());

        if (offline.exists()) {
            createOfflineMode();
        } else {
            setOfflineError();
        }
    }

    protected abstract void createOfflineMode();

    protected abstract void clearViews();

    protected void setOfflineError() {
        Activity activity = getActivity();
        // A detached fragment gets no error view.
        if (activity == null) {
            return;
        }

        clearViews();
        root.findViewById(R.id.layout_error_connection).setVisibility(View.VISIBLE);

        ((TextView) root.findViewById(R.id.errortitle)).setText(R.string.error_offline_title);
        TextView message = (TextView) root.findViewById(R.id.errormsg);
        message.setVisibility(View.VISIBLE);
        message.setText(R.string.error_offline);
        ((ImageView) root.findViewById(R.id.errorImage)).setImageResource(R.drawable.ic_offline);
        Button btn = (Button) root.findViewById(R.id.load_button);
        btn.setText(R.string.download);

        // The button starts a download of the current subject through OfflineDownloader, which
        // checks the network first.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getState() != null) {
                    OfflineDownloader.checkNetworkAndStart(activity, getState().currentFach);
                }
            }
        });
        btn.setVisibility(View.VISIBLE);
    }

    public abstract void connecting();

    public void setInternetError() {
        setError(R.string.error_internet_title, R.string.error_internet);
    }

    public void setError() {
        setError(R.string.error_verbindungsfehler, R.string.error_verbindung);
    }

    public void setError(int eT, int eM) {
        // The host activity must implement Reloadable, and the retry button calls its
        // checkNetwork.
        final Reloadable l = (Reloadable) getActivity();
        if (l == null) {
            return;
        }

        clearViews();
        root.findViewById(R.id.layout_error_connection).setVisibility(View.VISIBLE);

        ((TextView) root.findViewById(R.id.errortitle)).setText(eT);
        ((TextView) root.findViewById(R.id.errormsg)).setText(eM);
        ((ImageView) root.findViewById(R.id.errorImage)).setImageResource(R.drawable.ic_space);
        Button btn = (Button) root.findViewById(R.id.load_button);
        btn.setText(R.string.option_versuchen);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                l.checkNetwork();
            }
        });
        btn.setVisibility(View.VISIBLE);
    }

    public void hideEror() {
        // Only hides the panel; the list content is left as it is.
        root.findViewById(R.id.layout_error_connection).setVisibility(View.GONE);
    }
}
