/*
 * Static helpers for the Android app. It builds the three subject definitions, each with a base
 * URL, language entries naming list files and titles, and colors; an admin preference can replace
 * the URL. It also opens mail, store and website intents, checks connectivity, shows an update
 * dialog that cannot be dismissed, and shows a rating prompt throttled by timestamps in a private
 * preference file.
 */
package de.elvinex.wiki.utilities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import de.elvinex.wiki.R;
import de.elvinex.wiki.items.list.GlossarItem;
import de.elvinex.wiki.items.list.ThemenItem;
import de.elvinex.wiki.items.location.FachItem;
import de.elvinex.wiki.items.location.FachLanguageItem;
import de.elvinex.wiki.items.location.SubjectType;

import java.util.Date;

public class App
{
	public static final String API_URL = "https://learning.example";

	private static String getUrlWithSchema(String host)
	{
		// Only SDK levels above N get https; level 24 (N) and below get plain http.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N)
		{
			return "https://" + host;
		}
		
		return "http://" + host;
	}

	public static FachItem getMathFach(Context context)
	{
		String path = getUrlWithSchema("math.learning.example/");

		// Frage nach, ob der Pfad überschrieben werden soll
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The stored path replaces the default only when the overwrite flag is set, and is used
		// as-is, without getUrlWithSchema; if the key is missing, the default stays.
		if (preferences.getBoolean(PrefTokens.SETTINGS_ADMIN_PATH_OVERWRITE, false))
		{
			path = preferences.getString(PrefTokens.SETTINGS_ADMIN_PATH_MATH, path);
		}

		// Each language entry gives a code, list file names and titles; the "de" entry passes a
		// third title together with the glossary file name.
		FachItem math = new FachItem(path, new FachLanguageItem[]
		{
			new FachLanguageItem("en", new String[]{"gruppenliste.xml", "oberstufenliste.xml"}, new String[]{context.getString(R.string.math_mittelstufe), context.getString(R.string.math_oberstufe)}),
			new FachLanguageItem("de", new String[]{"gruppenliste.xml", "oberstufenliste.xml"}, new String[]{context.getString(R.string.math_mittelstufe), context.getString(R.string.math_oberstufe),
								context.getString(R.string.math_glossar)}, "glossarliste.xml"),
			new FachLanguageItem("ru", new String[]{"gruppenliste.xml", "oberstufenliste.xml"}, new String[]{context.getString(R.string.math_mittelstufe), context.getString(R.string.math_oberstufe)})
		}, SubjectType.MATH, "math.zip");
		math.setColors(R.color.math, R.color.math_dark, R.color.math_light);
		return math;
	}

	public static FachItem getGermanFach(Context context)
	{
		String path = getUrlWithSchema("german.learning.example/");

		// Frage nach, ob der Pfad überschrieben werden soll
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		if (preferences.getBoolean(PrefTokens.SETTINGS_ADMIN_PATH_OVERWRITE, false))
		{
			path = preferences.getString(PrefTokens.SETTINGS_ADMIN_PATH_GERMAN, path);
		}

		// German offers only a "de" entry.
		FachItem german = new FachItem(path, new FachLanguageItem[]
				{
						new FachLanguageItem("de", new String[]{"gruppenliste.xml", "gruppenliste2.xml"}, new String[]{context.getString(R.string.german_mittelstufe), context.getString(R.string.german_oberstufe),
								context.getString(R.string.german_glossar)}, "glossarliste.xml")
				}, SubjectType.GERMAN, "german.zip");
		german.setColors(R.color.german, R.color.german_dark, R.color.german_light);
		return german;
	}

	public static FachItem getPhysicsFach(Context context)
	{
		String path = getUrlWithSchema("physics.learning.example/");

		// Frage nach, ob der Pfad überschrieben werden soll
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		if (preferences.getBoolean(PrefTokens.SETTINGS_ADMIN_PATH_OVERWRITE, false))
		{
			path = preferences.getString(PrefTokens.SETTINGS_ADMIN_PATH_PHYSICS, path);
		}

		FachItem physics = new FachItem(path, new FachLanguageItem[]
		{
			new FachLanguageItem("de", new String[]{"gruppenliste.xml", "oberstufenliste.xml"}, new String[]{context.getString(R.string.physics_mittelstufe), context.getString(R.string.physics_oberstufe),
								context.getString(R.string.physics_glossar)}, "glossarliste.xml")
		}, SubjectType.PHYSICS, "physics.zip");
		physics.setColors(R.color.physics, R.color.physics_dark, R.color.physics_light);
		return physics;
	}

	public static void unclosableUpdateDialog(final Context context)
	{
		AlertDialog dialog = new AlertDialog.Builder(context)
			.setTitle(R.string.error_update)
			.setMessage(R.string.error_oldversion)
			.setCancelable(false)
			.setPositiveButton(R.string.option_update, null)
			.show();

		// The button exists only after show(); a listener set directly on it replaces the default
		// dismiss, so with setCancelable(false) the dialog stays open after opening the store.
		final Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

		positive.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				App.openCurrentApp(context);
			}
		});
	}

	// The source of the correct pages can be given through two inputs
	public static void openEmail(Context context, ThemenItem themenItem, String html)
	{
		// Without a themenItem, the subject is the app name and the body starts empty.
		String subject = context.getString(R.string.app_name);
		String body = "";

		if (themenItem != null)
		{
			subject = themenItem.titel;
			body = context.getString(R.string.mail_body_thema, subject);
		}

		// When html is given, it sets the body even if themenItem did; "page.html" yields "page.",
		// while the subject stays the theme title.
		if (html != null)
		{
			String ort = html.replace("html", "").replace("htm", "");
			body = context.getString(R.string.mail_body_thema, ort);
		}

		openEmail(context, subject, body);
	}

	public static void openEmail(Context context, GlossarItem glossarItem)
	{
		String subject = context.getString(R.string.glossary);
		// The body always starts with the glossary id text; a name adds itself in parentheses to
		// the subject and puts the theme line in front of the body.
		String body = context.getString(R.string.mail_body_glossary_id, glossarItem.id);

		if (glossarItem.name != null)
		{
			subject = subject + " (" + glossarItem.name + ")";
			body = context.getString(R.string.mail_body_thema, subject) + body;
		}

		openEmail(context, subject, body);
	}

	private static void openEmail(Context context, String subject, String w_body)
	{
		// Used when the package lookup below fails.
		String version = context.getString(R.string.mail_version_unknown);
		String device = Build.MODEL;
		String os = Build.VERSION.RELEASE;

		try
		{
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Version, device model and OS release are appended after the caller's text.
		String body = w_body + context.getString(R.string.mail_body, version, device, os);
		String mailSubject = context.getString(R.string.mail_subject, subject);

		// E-mail App
		Intent mail = new Intent(Intent.ACTION_VIEW);
		// Subject and body are URI-encoded so spaces, "&" and line breaks do not break the mailto
		// query.
		mail.setData(Uri.parse("mailto:" + context.getResources().getString(R.string.mail) + "?subject=" + Uri.encode(mailSubject) + "&body=" + Uri.encode(body)));

		try
		{
			context.startActivity(mail);
		}
		catch (ActivityNotFoundException e)
		{
			// A short toast appears when no app handles mailto.
			Toast.makeText(context, context.getString(R.string.error_mail_client), Toast.LENGTH_SHORT).show();
		}
	}

	public static boolean isNetworkAvailable(Context context)
	{
		// A null context or a missing service reports the network as available, so callers go on
		// and try it.
		if (context == null) return true;

		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivity == null) return true;

		NetworkInfo activeNetworkInfo = connectivity.getActiveNetworkInfo();

		// False when there is no active network or it is not connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	static public void askRating(final Context context)
	{
		// Options
		final long appStartTimeout = 2*24*60*60*1000; // 2 day / first day definition
		// ----

		// Check for settings
		final SharedPreferences prefs = context.getSharedPreferences(PrefTokens.REMEMBER, Context.MODE_PRIVATE);
		// Once the rate or never button clears this flag, the prompt never shows again.
		if (!prefs.getBoolean(PrefTokens.REMEMBER_RATING_ASK, true)) return;
		// ----


		// Check for the timeout
		long rating_last = prefs.getLong(PrefTokens.REMEMBER_RATING_LAST, -1);

		// On the first call the current time is stored, so the first prompt comes two days later.
		if (rating_last == -1)
		{
			rating_last = System.currentTimeMillis();
			prefs.edit().putLong(PrefTokens.REMEMBER_RATING_LAST, System.currentTimeMillis()).apply();
		}

		Date dateNow = new Date(System.currentTimeMillis());
		Date dateLast = new Date(rating_last + appStartTimeout);
		// With the last time T, the dialog shows only once now is at or after T + 172,800,000.
		if (dateNow.before(dateLast)) return;
		// ----

		AlertDialog.Builder w_build = new AlertDialog.Builder(context);

		w_build.setTitle(R.string.rate_title)
				.setMessage(R.string.rate_text)
				.setPositiveButton(R.string.rate_button, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Rating turns prompts off for good and opens the store page.
						prefs.edit().putBoolean(PrefTokens.REMEMBER_RATING_ASK, false).apply();
						App.openCurrentApp(context);
					}
				})
				.setNeutralButton(R.string.rate_button_later, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Later and cancel reset the timer, so the next prompt comes two days from
						// now.
						prefs.edit().putLong(PrefTokens.REMEMBER_RATING_LAST, System.currentTimeMillis()).apply();
					}
				})
				.setNegativeButton(R.string.rate_button_never, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						prefs.edit().putBoolean(PrefTokens.REMEMBER_RATING_ASK, false).apply();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						prefs.edit().putLong(PrefTokens.REMEMBER_RATING_LAST, System.currentTimeMillis()).apply();
					}
				})
				.setCancelable(true)
				.show();
	}

	public static void openApp(Context context, String app)
	{
		try
		{
			// The market scheme opens a store app; when none handles it, the web store URL is
			// opened.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app)));
		}
		catch (ActivityNotFoundException anfe)
		{
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app)));
		}
	}

	public static void openCurrentApp(Context context)
	{
		openApp(context, context.getPackageName());
	}

	public static void openWebsite(Context context, String url)
	{
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Get the app's version name, or an empty string on failure.
	 */
	public static String getVersion(Context context)
	{
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionName;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Reached only when the package lookup throws.
		return "";
	}
}
