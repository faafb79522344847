/*
 * Downloads a JSON document from a URL during construction and pulls Android version data from its
 * "android" object: the current version, the minimum version, and a map from old version codes to
 * expiry date strings. Construction blocks on network I/O and throws IOException if the URL cannot
 * be read. Both version numbers stay 0 when their keys are absent. After that, the getters only
 * read the stored values, and getDate parses a stored string on each call.
 */
package de.elvinex.wiki.parser;

import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class JSON_VersionController {
    private int currentVersion;
    private int minVersion;
    /**
     * Keyed by versionCode; a later entry with the same code replaces the earlier one.
     */
    private HashMap<Integer, String> versionList = new HashMap<>();

    public JSON_VersionController(String urlString) throws IOException, RuntimeException {
        URL url = new URL(urlString);
        InputStream in = url.openStream();
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            getData(reader);
        } finally {
            reader.close();
        }
    }

    private void getData(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            System.out.println("Objekt: " + name);
            // Every top-level value is entered as an object, so a non-object value there makes
            // JsonReader throw.
            reader.beginObject();
            if (name.equals("android")) {
                while (reader.hasNext()) {
                    name = reader.nextName();
                    System.out.println(name);
                    if (name.equals("currentVersion")) {
                        currentVersion = reader.nextInt();
                    } else if (name.equals("minVersion")) {
                        minVersion = reader.nextInt();
                    } else if (name.equals("oldVersions")) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            reader.beginObject();
                            Integer tempVersionCode = null;
                            String tempDate = null;
                            while (reader.hasNext()) {
                                name = reader.nextName();
                                if (name.equals("versionCode")) {
                                    tempVersionCode = reader.nextInt();
                                } else if (name.equals("expiresOn")) {
                                    tempDate = reader.nextString();
                                } else reader.skipValue();

                            }
                            // Entries missing either versionCode or expiresOn are dropped.
                            if (tempVersionCode != null && tempDate != null) {
                                // Try to add those variables as a new set of versionCode and expiresOn to the List
                                versionList.put(tempVersionCode,tempDate);
                            }
                            reader.endObject();

                        }
                        reader.endArray();
                    } else reader.skipValue();
                }
                // Stops right after the android object and leaves later keys unread; the
                // constructor's finally still closes the reader.
                return;
            } else {
                while (reader.hasNext()) reader.skipValue();
                reader.endObject();
            }
        }
        reader.endObject();
    }

    public int getMaxVersion(){
        return currentVersion;
    }
    public int getMinVersion(){
        return minVersion;
    }
    /**
     * Returns null when no expiry is stored for the code, or when the string does not parse with
     * the yyyy-MM-dd pattern.
     */
    public Date getDate (int forVersion){
        String date = versionList.get(forVersion);
        if(date == null) return null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
}
