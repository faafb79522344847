/*
 * Base for wiki page fragments: it holds the page name, base path and title set through setSeite,
 * takes the location state from the hosting activity, and saves page and path so a recreated
 * fragment can restore them. Subclasses assign root before calling onCreateView so the progress
 * bar can be found in it, and the activity must implement Statable.
 */
package de.elvinex.wiki.fragments.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import de.elvinex.wiki.R;
import de.elvinex.wiki.items.location.Statable;
import de.elvinex.wiki.items.location.StateItem;

/**
 * Allgemeines Template für einzelne Fragmente
 */
public class SeiteFragment extends Fragment {
	protected String seite;
	protected String pfad;
	protected String title;
	protected StateItem location;
	protected ProgressBar progressBar;
	protected ViewGroup root;

	/**
	 * Daten für das Fragment setzen
	 * @param seite Seite
	 * @param pfad Wikipfad
	 * @param title Seitentitel
	 */
	public void setSeite(String seite, String pfad,  String title){
		this.seite = seite;
		this.pfad = pfad;
		this.title = title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View retval = super.onCreateView(inflater, container, savedInstanceState);

		if(getActivity() == null)
			return retval;

		//Falls Fragment neu erstellt wird
		if(pfad == null || seite == null){
			// After recreation the fields set by setSeite are gone, so page and path are read back
			// from the bundle written by onSaveInstanceState; the title is not saved.
			String lpfad = savedInstanceState.getString("pfad");
			String lseite = savedInstanceState.getString("seite");

			// Without both values the page cannot be shown, so the activity is closed and no view
			// is returned.
			if(lpfad == null || lseite == null){
				getActivity().finish();
				return null;
			}

			this.pfad = lpfad;
			this.seite =lseite;
		}

		location = ((Statable) getActivity()).getState();

		// root stays null when a subclass did not assign it before this call, and then no progress
		// bar is found.
		if(root != null)
			progressBar = root.findViewById(R.id.progress);

		return retval;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("seite", seite);
		outState.putString("pfad", pfad);
	}
}
