/*
 * Shows a group of exercises loaded from an XML page one at a time, with arrow buttons to move
 * between them, an optional answer spinner and a solve button that marks the chosen answer and
 * reveals the explanation. onCreateView inflates the layout before calling the base class so the
 * progress bar can be found, then starts LoadXML. That task reads the page from its URL when
 * online or from a file when offline, and on success fills the parallel lists and calls
 * createTask, which sets the statement, wires the arrows and shows the current task through
 * setTask. The task texts, explanations and spinner choices are indexed by currentTask, and lsg is
 * keyed by it.
 */
package de.elvinex.wiki.fragments.tabs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.elvinex.wiki.R;
import de.elvinex.wiki.items.location.LocationState;
import de.elvinex.wiki.parser.xml.XML_ReadAufgabenGroup;
import de.elvinex.wiki.utilities.App;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment für Aufgaben
 */
public class AufgabeSeiteFragment extends SeiteFragment {
	/**
	 * Statement shown above all tasks; "[[" and "]]" in it become "<" and ">" before HTML
	 * rendering.
	 */
	private String aufgabenstellung;
	private ArrayList<String> aufgaben;
	private ArrayList<String> description = new ArrayList<>();
	private ArrayList<ArrayList<String>> spinnerList = new ArrayList<>();
	/**
	 * Maps a task index to the spinner position of its correct answer; tasks without an entry have
	 * no checked answer.
	 */
	private HashMap<Integer, Integer> lsg = new HashMap<>();
	/**
	 * Index of the shown task, starting at 0; the arrow handlers keep it between 0 and
	 * aufgaben.size() - 1.
	 */
	Integer currentTask = 0;


    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// root is set before the base call, which looks up the progress bar inside it.
		root = (ViewGroup)inflater.inflate(R.layout.fragment_aufgabe,null);
		super.onCreateView(inflater, container, savedInstanceState);

		loadAufgabenXML();
		return root;
	}

	private void createTask() {
		progressBar.setVisibility(View.GONE);
		((TextView)root.findViewById(R.id.level)).setText(title);

		TextView as = root.findViewById(R.id.as);
		// The bracket markup becomes HTML tags, e.g. "[[b]]x[[/b]]" turns into "<b>x</b>".
		String asText = getString(R.string.aufgabenstellung) + " " + aufgabenstellung.replace("[[", "<").replace("]]", ">");

		// The flag-taking fromHtml exists from Android N; older versions use the single-argument
		// form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			as.setText(Html.fromHtml(asText, Html.FROM_HTML_MODE_COMPACT));
		} else{
			as.setText(Html.fromHtml(asText));
		}

		ButtonControler();
		setTask();
	}

	private void setTask(){

		//Pfeiltasten
		if(currentTask == 0)
			root.findViewById(R.id.pfeil_l).setVisibility(View.INVISIBLE);
		else
			root.findViewById(R.id.pfeil_l).setVisibility(View.VISIBLE);
		// With three tasks, index 2 hides the right arrow and the counter below reads "3/3".
		if(currentTask+1 == aufgaben.size())
			root.findViewById(R.id.pfeil_r).setVisibility(View.INVISIBLE);
		else
			root.findViewById(R.id.pfeil_r).setVisibility(View.VISIBLE);

		((TextView)root.findViewById(R.id.seitennummer)).setText((currentTask +1) + "/" + aufgaben.size());

		//Aufgabentext
		TextView task = root.findViewById(R.id.task);
		String taskText = aufgaben.get(currentTask).replace("[[", "<").replace("]]", ">");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			task.setText(Html.fromHtml(taskText, Html.FROM_HTML_MODE_COMPACT));
		} else{
			task.setText(Html.fromHtml(taskText));
		}

		//Spinner
        final Spinner spinner = root.findViewById(R.id.lsg);
        // Tasks without spinner elements get no answer choice, and the spinner is hidden.
        if(  spinnerList.size() >= currentTask+1 && !spinnerList.get(currentTask).isEmpty() ){
        	  ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity() , R.layout.item_spinner, spinnerList.get(currentTask));
        	  spinner.setAdapter(adapter);
        	  spinner.setVisibility(View.VISIBLE);
        	  spinner.setEnabled(true);
                    Log.d("SPINNER", "SPINNER- Size" + spinnerList.size());
        }else{
            spinner.setVisibility(View.GONE);
            Log.d("SPINNER", "SPINNER- GOOOOONE" + spinnerList.size());
        }

        final RelativeLayout buttons = root.findViewById(R.id.buttons);
        // Each call hides the result, explanation and button row, so moving to another task hides
        // the previous answer.
        buttons.setVisibility(View.GONE);

        final TextView des = root.findViewById(R.id.description);
        des.setVisibility(View.GONE);
        final TextView richtig = root.findViewById(R.id.richtig);
        richtig.setVisibility(View.GONE);

        Button loesen = (Button)root.findViewById(R.id.loesen);
        loesen.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
                richtig.setVisibility(View.VISIBLE);

                // With lsg {0: 2}, choosing spinner position 2 in task 0 shows the green "right"
                // text; tasks without an entry show only the solution label.
                if(lsg.containsKey(currentTask)){
                    if(lsg.get(currentTask) == spinner.getSelectedItemPosition()){
                        richtig.setText(R.string.richtig);
                        richtig.setTextColor(Color.GREEN);
                    }else {
                        richtig.setText(R.string.falsch);
                        richtig.setTextColor(Color.RED);
                    }
                }else{
                    richtig.setText(R.string.loesung);
                }

                // description needs an entry for every task index, or get throws here.
                String descText = description.get(currentTask).replace("[[", "<").replace("]]", ">");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    des.setText(Html.fromHtml(descText, Html.FROM_HTML_MODE_COMPACT));
                } else{
                    des.setText(Html.fromHtml(descText));
                }

                Log.d("LOOOOG", description.get(currentTask));
                des.setVisibility(View.VISIBLE);
                buttons.setVisibility(View.VISIBLE);
                // The spinner stays locked after solving until setTask runs again for a task.
                spinner.setEnabled(false);

            }
        });

	}

	//Pfeiltasten um die Aufgaben zu wechseln
	private void ButtonControler(){
		((ImageButton)root.findViewById(R.id.pfeil_l)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bound check keeps the index from going below 0 even if the hidden button is
				// triggered.
				if(currentTask > 0){
					currentTask--;
					setTask();
				}
			}
		});

		((ImageButton)root.findViewById(R.id.pfeil_r)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops at the last task, so currentTask never reaches aufgaben.size().
				if(currentTask+1 < aufgaben.size()){
					currentTask++;
					setTask();
				}
			}
		});

	}

    //Aufgabe Laden
    private void loadAufgabenXML(){
        // A new LoadXML is created on each call because an AsyncTask instance can run only once;
        // the retry buttons call this again.
        new LoadXML().execute();
    }

    //Lädt die XML Datei im Hintergrund
    private class LoadXML extends AsyncTask<Void, Void, Boolean> {
        XML_ReadAufgabenGroup readAufgabenGroup;

        @Override
        protected void onPreExecute() {
            // Online with no network: a retry dialog is shown and this task is cancelled, so
            // onCancelled runs instead of onPostExecute.
            if(location.currentState == LocationState.ONLINE && !App.isNetworkAvailable(getActivity())){
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.error_verbindungsfehler)
                        .setMessage(R.string.error_internet)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing the dialog closes the whole activity, as the cancel
                                // button does.
                                getActivity().finish();
                            }
                        })
                        .setNegativeButton(R.string.option_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().finish();
                            }
                        }).setPositiveButton(R.string.option_versuchen, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadAufgabenXML();
                    }
                }).show();
                this.cancel(true);
            }
            // The parser is created even when the task was just cancelled, so onCancelled finds it
            // non-null and can disconnect it.
            readAufgabenGroup = new XML_ReadAufgabenGroup();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // Online pages are fetched from base path plus page name; the offline file parse
            // result is not checked and always reports success.
            if(location.currentState == LocationState.ONLINE)
                return readAufgabenGroup.parseUrl(pfad + seite);
            else{
                readAufgabenGroup.parseFile(new File(pfad + seite));
                return true;
            }
        }
        @Override
        protected void onPostExecute(Boolean result) {
            // The fragment may have been detached while the task ran, and then there is no
            // activity to update.
            if(getActivity() == null)
                return;

            if (!result){
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.error_verbindungsfehler)
                        .setMessage(R.string.error_verbindung)
                        .setCancelable(false)
                        .setNegativeButton(R.string.option_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().finish();
                            }
                        }).setPositiveButton(R.string.option_versuchen, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadAufgabenXML();
                    }
                }).show();
            }else{
                // The parser's lists replace the fields as a whole, so their sizes and indexes
                // come from the same XML.
                aufgabenstellung = readAufgabenGroup.getAs();
                aufgaben = readAufgabenGroup.getAufgabe();
                description = readAufgabenGroup.getDescription();
                spinnerList = readAufgabenGroup.getSpinner();
                lsg = readAufgabenGroup.getLsg();
                createTask();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if(readAufgabenGroup != null)
                readAufgabenGroup.disconnect();
        }
    }

}
